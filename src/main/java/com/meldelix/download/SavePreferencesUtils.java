package com.meldelix.download;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Download state kept in one preferences file. Each call builds a light instance on the current
 * application context.
 */
public class SavePreferencesUtils {

	private static final String NAME = "meldelix_download";

	public SharedPreferences sp;

	private SavePreferencesUtils(Context context) {
		Context app = context.getApplicationContext();
		if (app == null) {
			app = context;
		}
		sp = app.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static SavePreferencesUtils getInstance(Context context) {
		return new SavePreferencesUtils(context);
	}

	public void put(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public void put(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}
}
