/*
 * Sends one tracking event off the UI thread: doInBackground puts the event id and description in
 * a map, merges the extraParams hook that subclasses override, and hands the map to the static
 * request, which PurchaseTask also uses. request stamps the time and a signature and returns the
 * server response or null; onPostExecute logs it on the UI thread.
 */
package com.fenterel.track.service.impl;

import android.os.AsyncTask;
import android.os.Build;

import com.fenterel.track.common.AppInfo;
import com.fenterel.track.common.DeviceInfo;
import com.fenterel.track.net.Config;
import com.fenterel.track.net.GetDaoApi;
import com.fenterel.track.net.ParameterKey;
import com.fenterel.track.util.CrashHandler;
import com.fenterel.track.util.LogUtil;
import com.fenterel.track.util.MD5;

import java.util.HashMap;
import java.util.Map;

/**
 * 事件追踪
 */
class EventTask extends AsyncTask {
	TrackServiceImpl service;
	private int eventType;
	private String eventName;

	EventTask(TrackServiceImpl tracksdk, int eventType, String eventName) {
		service = tracksdk;
		this.eventType = eventType;
		this.eventName = eventName;
	}

	/**
	 * 扩展参数
	 */
	Map extraParams() {
		return null;
	}

	@Override
	protected Object doInBackground(Object args[]) {
		Map params = new HashMap();
		params.put(ParameterKey.EVENT_ID, eventType + "");
		params.put(ParameterKey.DESC, eventName);
		Map extra = extraParams();
		if (extra != null) {
			// Extras are merged last, so a key equal to EVENT_ID or DESC replaces the value set
			// above.
			params.putAll(extra);
		}
		return request(service, Config.EVENT_URL, params);
	}

	@Override
	protected void onPostExecute(Object result) {
		LogUtil.i("mytest", "track response-->" + result);
	}

	/**
	 * 加上时间和签名后发送请求，失败时记录到crashlog.txt
	 */
	static String request(TrackServiceImpl service, String url, Map params) {
		try {
			long now = System.currentTimeMillis() / 1000;
			// The same seconds value goes into the map and into the signature; the caller's map is
			// changed in place.
			params.put(ParameterKey.TIME, now + "");
			params.put(ParameterKey.SIGN, MD5.cryptStrings(service.context, now,
					ParameterKey.APP_ID + "=" + AppInfo.getAppId(service.context),
					ParameterKey.DEVICE + "=" + Build.MODEL,
					ParameterKey.DEV_ID + "=" + DeviceInfo.getAndroidId(service.context),
					ParameterKey.IP + "=" + DeviceInfo.getIP(),
					ParameterKey.OS + "=" + Build.VERSION.RELEASE,
					ParameterKey.PL + "=" + "android",
					ParameterKey.SDK_VER + "=" + "2.4"));
			return GetDaoApi.getRequestMap(url, params, service.context);
		} catch (Exception e) {
			try {
				// The trace is appended in the app files directory and null is returned; errors
				// while logging are dropped.
				CrashHandler crashHandler = CrashHandler.getInstance();
				crashHandler.init(service.context);
				crashHandler.saveExInfo(e, "crashlog.txt");
			} catch (Exception ee) {

			}
		}
		return null;
	}
}
