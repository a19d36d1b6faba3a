/*
 * Supported languages, each carrying a lowercase code that toString returns.
 */
package com.android.zing.lang;

public enum LanguageEnum {
	EN("en"),
	VI("vi"),
	CN("cn");
	
	String value;
	
	private LanguageEnum(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value.toLowerCase();
	}
}
