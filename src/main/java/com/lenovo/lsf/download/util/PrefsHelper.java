/*
 * Wrapper over SharedPreferences: the first argument names the preference file and the second the
 * entry inside it, and every write commits synchronously. The Context lives in a static field set
 * by the first getInstance call with a non-null context and is never replaced, so getInstance must
 * be called with a context before any read or write.
 */
package com.lenovo.lsf.download.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
	public static Context context;
	public static PrefsHelper instance;

	public static PrefsHelper getInstance(Context ctx) {

		if (instance == null) {
			instance = new PrefsHelper();
		}

		// Only the first non-null context is kept; later ones are ignored.
		if (context == null) {
			context = ctx;
		}
		return instance;
	}

	public void writeInt(String key, String keyStr, int value) {
		SharedPreferences saverPref = context
				.getSharedPreferences(key, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = saverPref.edit();
		editor.putInt(keyStr, value);
		editor.commit();
	}

	public void writeString(String key, String keyStr, String value) {
		SharedPreferences saverPref = context
				.getSharedPreferences(key, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = saverPref.edit();
		editor.putString(keyStr, value);
		editor.commit();
	}

	/**
	 * Returns null when the entry is missing.
	 */
	public String readString(String key, String keyStr) {
		SharedPreferences prefs = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		return prefs.getString(keyStr, null);
	}

	/**
	 * Does the same work as writeInt, as storeString does for writeString.
	 */
	public void storeInt(String key, String keyStr, int value) {
		SharedPreferences saverPref = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = saverPref.edit();
		editor.putInt(keyStr, value);
		editor.commit();
	}

	public void storeString(String key, String keyStr, String value) {
		SharedPreferences saverPref = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = saverPref.edit();
		editor.putString(keyStr, value);
		editor.commit();
	}

	/**
	 * Returns 0 when the entry is missing, so a stored 0 and an absent entry look alike.
	 */
	public int readInt(String key, String keyStr) {
		SharedPreferences prefs = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		return prefs.getInt(keyStr, 0);
	}

	/**
	 * Removes every entry in the named file, not just one key.
	 */
	public void clearPrefs(String key) {
		SharedPreferences saverPref = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = saverPref.edit();
		editor.clear();
		editor.commit();
	}
}
