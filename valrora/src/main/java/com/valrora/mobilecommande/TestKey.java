package com.valrora.mobilecommande;

/** The key given by the back office at sign-in, and the account's print-app type ("5" = warehouse). */
public class TestKey {
	private String key;
	private String type_print_app;

	/**
	 * Both values are stored as given, with no check for null or empty text.
	 */
	public TestKey(String key, String type_print_app) {
		this.key = key;
		this.type_print_app = type_print_app;
	}

	public String getKey() {
		return key;
	}

	public String getType_print_app() {
		return type_print_app;
	}
}
