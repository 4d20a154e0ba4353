package nl.belnotro.aeroweather.utils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Languages the app can be shown in. The value is the locale code stored in the app language
 * preference; toString gives the name shown in the settings list.
 */
public enum Language {

	English("en", "English");

	private final String value;
	private final String displayName;

	Language(String value, String displayName) {
		this.value = value;
		this.displayName = displayName;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return displayName;
	}

	public static ArrayList<Language> getAllLanguages() {
		return new ArrayList<Language>(Arrays.asList(values()));
	}
}
