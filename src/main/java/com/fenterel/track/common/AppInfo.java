/*
 * Reads the TRACK_APPID and TRACK_GID values from the app's manifest meta-data, caching the Bundle
 * in a static field, and keeps strings in one private SharedPreferences file.
 */
package com.fenterel.track.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AppInfo {

	private static final String PREFS_NAME = "fenterel_track";
	// 应用在manifest里声明的meta-data
	private static Bundle metaData = null;

	private static Bundle getMetaData(Context context) {
		if (metaData == null) {
			try {
				ApplicationInfo info = context.getPackageManager().getApplicationInfo(
						context.getPackageName(), PackageManager.GET_META_DATA);
				// On failure this stays null, so the next call tries the lookup again.
				metaData = info.metaData;
			} catch (Exception e) {
			}
		}
		return metaData;
	}

	/**
	 * 应用ID (manifest meta-data TRACK_APPID)
	 */
	public static String getAppId(Context context) {
		Bundle data = getMetaData(context);
		// A missing key makes get return null, which String.valueOf turns into the text "null"; ""
		// comes back only when the meta-data itself is absent.
		return data == null ? "" : String.valueOf(data.get("TRACK_APPID"));
	}

	/**
	 * 游戏ID (manifest meta-data TRACK_GID，与应用ID一起读取)
	 */
	public static String getGId() {
		// Reads only the cache, so it returns "" until getAppId has loaded the meta-data.
		return metaData == null ? "" : String.valueOf(metaData.get("TRACK_GID"));
	}

	public static String getString(String key, String defaultValue, Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return sp.getString(key, defaultValue);
	}

	public static void saveString(String key, String value, Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		sp.edit().putString(key, value).commit();
	}
}
