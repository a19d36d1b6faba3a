/*
 * Runs the install report off the main thread. doInBackground builds a timestamped, signed request
 * and sends it by GET to the install URL. onPostExecute then checks the reply's code on the main
 * thread: 0 or 400 marks the app installed, stores the install time and keeps the reply's data
 * field for retention requests. Exceptions in either step go to a crash log file instead of
 * propagating.
 */
package com.fenterel.track.service.impl;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.fenterel.track.common.AppInfo;
import com.fenterel.track.common.DeviceInfo;
import com.fenterel.track.net.Config;
import com.fenterel.track.net.Constant;
import com.fenterel.track.net.GetDaoApi;
import com.fenterel.track.net.ParameterKey;
import com.fenterel.track.util.CrashHandler;
import com.fenterel.track.util.LogUtil;
import com.fenterel.track.util.MD5;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class InstallTask extends AsyncTask {
	private TrackServiceImpl service;

	InstallTask(TrackServiceImpl tracksdk) {
		service = tracksdk;
	}

	private  String requestInstall() {
		String response = null;
			try {
				LogUtil.i("mytest", "Install 安装");
				Map params = new HashMap();

				// Seconds since the epoch; the same value goes both into TIME and into the
				// signature.
				long now = System.currentTimeMillis();
				now = now / 1000;
				params.put(ParameterKey.TIME, now + "");
				params.put(
						ParameterKey.SIGN,
						MD5.cryptStrings(service.context, now,
								ParameterKey.APP_ID + "="
										+ AppInfo.getAppId(service.context), ParameterKey.DEVICE
										+ "=" + Build.MODEL, ParameterKey.DEV_ID + "="
										+ DeviceInfo.getAndroidId(service.context),
								ParameterKey.IP + "=" + DeviceInfo.getIP(), ParameterKey.OS
										+ "=" + Build.VERSION.RELEASE, ParameterKey.PL
										+ "=" + "android", ParameterKey.SDK_VER + "="
										+ "2.4"));
				// Returns null when offline or on a non-200 reply, and onPostExecute ignores that.
				response = GetDaoApi.getRequestMap(Config.INSTALL_URL,
						params, service.context);

			} catch (Exception e) {
				try {
					CrashHandler crashHandler = CrashHandler.getInstance();

					// 记录异常信息到文件
					crashHandler.init(service.context);
					crashHandler.saveExInfo(e, "crashlog.txt");
				} catch (Exception ee) {

				}
			}
		return response;
	}

	@Override
	protected final Object doInBackground(Object args[]) {
		return requestInstall();
	}

	@Override
	protected final void onPostExecute(Object result) {
		String response = (String) result;
		super.onPostExecute(response);
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);

				// A missing code becomes -999, which matches neither accepted value.
				int code = jsonObject.optInt(Constant.CODE, -999);
				if (code == 0 || code == 400) {
					TrackServiceImpl.setInstalled(service.context);
					
					// Stored in milliseconds; RetentTask divides it by 1000 before comparing it
					// with its own timestamp in seconds.
					AppInfo.saveString("installtime", ( new Date()).getTime() +"", this.service.context);

					// getString throws if data is absent. The install flag and time above are
					// already saved by then, so only the data save is skipped.
					String newData = jsonObject.getString(Constant.DATA);
					if (!TextUtils.isEmpty(newData)) {
						AppInfo.saveString(Constant.DATA, newData,
								service.context);
					}

					LogUtil.i("mytest", "request succeeded!!!"
							+ "+response-->" + response);
				}
			} catch (Exception e) {
				try {
					CrashHandler crashHandler = CrashHandler.getInstance();

					// 记录异常信息到文件
					crashHandler.init(service.context);
					crashHandler.saveExInfo(e, "crashlog.txt");
				} catch (Exception ee) {

				}
			}
		}
	}

	

}
