package com.valrora.simpleinvoice.tools;

import java.util.regex.Pattern;

public class StringTools {

	/**
	 * \p{IsHan} matches any Han-script character, not only those used in Chinese.
	 */
	private static final Pattern CHINESE = Pattern.compile("\\p{IsHan}");

	public static String removeChinese(String str) {
		return CHINESE.matcher(str).replaceAll("");
	}

	public static String removeAllSpace(String str) {
		return str.replaceAll("\\s", "");
	}

	// true if the text contains at least one Chinese character
	public static boolean isChinese(String str) {
		return CHINESE.matcher(str).find();
	}
}
