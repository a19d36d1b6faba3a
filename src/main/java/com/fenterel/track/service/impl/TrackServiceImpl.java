/*
 * Implements the tracking service by starting one AsyncTask per call and passing itself, so each
 * task can reach the shared context. Install and per-day retention state are kept as stored
 * strings through AppInfo. InstallTask sets the install flag on success, and checkInstall reads
 * that flag to decide whether to send the install report again. Static helpers flatten a JSON
 * object into a string map for the retention request.
 */
package com.fenterel.track.service.impl;

import android.content.Context;
import android.text.TextUtils;

import com.fenterel.track.common.AppInfo;
import com.fenterel.track.service.TrackService;
import com.fenterel.track.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class TrackServiceImpl implements TrackService {

	/**
	 * Package-private so that InstallTask and RetentTask can read it directly for stored flags and
	 * requests.
	 */
	Context context;
	
	public TrackServiceImpl(Context context) {
		super();
		this.context = context;
	}

	static void setInstalled(Context context) {
		if (context != null) {
			try {
				AppInfo.saveString("DataFirstInstall", "install", context);
				LogUtil.i("mytest", "setIsInstall:");
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Writes the dataretent_yyyyMMdd key that RetentTask checks before sending, using the date at
	 * the moment of the call.
	 */
	static void setTodayRetent(Context context) {
		if (context != null) {
			try {
				String timekey = new SimpleDateFormat("yyyyMMdd")
						.format(new Date());

				LogUtil.i("mytest", "getTimeKey:" + timekey);
				AppInfo.saveString("dataretent_" + timekey, "retent", context);

				LogUtil.i("mytest", "setIsTodayRetent:");
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Only the presence of a stored DataFirstInstall value is checked, not its content.
	 */
	private static boolean isInstalled(Context context) {
		boolean isInstalled = false;

		if (context != null) {
			try {

				String dataFirstInstall = AppInfo.getString(
						"DataFirstInstall", null, context);
				if (dataFirstInstall != null) {
					isInstalled = true;
				}
				LogUtil.i("mytest", "isInstall:" + isInstalled);
			} catch (Exception e) {

			}

		}

		return isInstalled;
	}

	@Override
	public  void checkInstall() {
		// The flag is written only after a successful reply, so each call made before then starts
		// another InstallTask.
		if (!isInstalled(context)) {
			trackAppInstall();
		}
	}

	public static String getString(JSONObject jsonObject, String key,
			String defaultValue) {

		if (jsonObject != null && !TextUtils.isEmpty(key)) {
			try {
				// optString gives an empty string for a missing key, so defaultValue is returned
				// only when the object is null or the key is empty.
				defaultValue = jsonObject.optString(key);
			} catch (Exception e) {

			}
		}

		return defaultValue;
	}

	/**
	 * Returns null for an empty or unparsable string.
	 */
	public static Map parseKeyAndValueToMap(String jsonString) {
		Map map = null;
		if (!TextUtils.isEmpty(jsonString)) {
			try {
				map = parseKeyAndValueToMap(new JSONObject(jsonString));
			} catch (Exception e) {

			}
		}
		return map;
	}

	/**
	 * Values are read with optString, so numbers and nested objects arrive as text, and
	 * putMapNotEmptyKey drops empty keys.
	 */
	public static Map parseKeyAndValueToMap(JSONObject jsonsobject) {

		if (jsonsobject != null) {
			Map map = new HashMap<Object, Object>();
			for (Iterator iterator = jsonsobject.keys(); iterator.hasNext();) {
				String key = iterator.next().toString();
				String value = getString(jsonsobject, key, "");
				LogUtil.i("mytest", "key-" + key + "-value-" + value);
				putMapNotEmptyKey(map, key, value);
			}
			return map;
		}
		return null;
	}

	/**
	 * Returns true when the pair was stored; a null or empty value is still stored if the key is
	 * non-empty.
	 */
	public static boolean putMapNotEmptyKey(Map map, String key, String value) {
		boolean b = false;
		if (map != null) {
			if (!TextUtils.isEmpty(key)) {
				b = true;
				map.put(key, value);
			}
		}

		return b;
	}

	/**
	 * Both arguments are in seconds and are scaled to milliseconds. The result is true only when
	 * openTime is strictly later, so equal seconds give false.
	 */
	protected boolean isValidTime(long installTime, long openTime) {

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(installTime * 1000);
		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTimeInMillis(openTime * 1000);

		return calendar2.after(calendar);
	}

	@Override
	public void trackAppOpen() {
		// An AsyncTask instance can run only once, so each call creates a new task.
		new RetentTask(this).execute();
	}

	@Override
	public void trackAppInstall() {
		new InstallTask(this).execute();
	}

	@Override
	public void trackAppEvents(int eventType, String eventName) {
		new EventTask(this, eventType, eventName).execute();
	}

	@Override
	public void trackAppEvents(int eventType, String eventName, String params) {
		// ParamsEventTask receives params before eventType and eventName, unlike the order of this
		// method's arguments.
		new ParamsEventTask(this, params, eventType, eventName).execute();
	}

	@Override
	public void trackAppPurchase(String orderId, String orderAmount,
			String orderCurrency, String appstoreOrderId) {
		new PurchaseTask(this, orderId, orderAmount, orderCurrency, appstoreOrderId)
				.execute();
	}

}
