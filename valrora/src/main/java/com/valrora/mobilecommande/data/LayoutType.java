package com.valrora.mobilecommande.data;

/** A kind of printed document and the setting key that holds its layout. */
public class LayoutType {
	private String type;
	private String name;
	private String settingsKey;

	/**
	 * All fields stay null after this constructor, because the class has no setters.
	 */
	public LayoutType() {
		super();
	}

	public LayoutType(String type, String name, String settingsKey) {
		this.type = type;
		this.name = name;
		this.settingsKey = settingsKey;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getSettingsKey() {
		return settingsKey;
	}
}
