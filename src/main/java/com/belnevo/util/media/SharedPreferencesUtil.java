package com.belnevo.util.media;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, kept under one name; every value is stored as text.
 */
public class SharedPreferencesUtil {

	private static final String NAME = "shopmao";
	private static SharedPreferencesUtil instance;
	private SharedPreferences preferences;

	public SharedPreferencesUtil(Context context) {
		preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static synchronized SharedPreferencesUtil getInstance(Context context) {
		if (instance == null) {
			instance = new SharedPreferencesUtil(context.getApplicationContext());
		}
		return instance;
	}

	public String getValue(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void setValue(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	/** Stored as "true" or "false", so getValue reads it back as text. */
	public void setValue(String key, boolean value) {
		setValue(key, String.valueOf(value));
	}
}
