/*
 * Sends at most one retention report per calendar day. doInBackground reads the install time that
 * InstallTask saved. It skips the request if today's retention flag exists or the current second
 * is not after install. Otherwise it sends a signed GET to the retention URL with either the
 * stored install-reply fields or the install time. onPostExecute treats code 0 or 400 as success,
 * sets today's flag through TrackServiceImpl and increments a stored counter.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class RetentTask extends AsyncTask {
	private TrackServiceImpl service;

	RetentTask(TrackServiceImpl tracksdk) {
		service = tracksdk;
	}

	private String requestRetent() {
		String response = null;
			try {
				LogUtil.i("mytest", "retent留存");
				long now = System.currentTimeMillis();
				// The yyyyMMdd day key comes from the millisecond clock before it is cut to
				// seconds, and it must match the key format used by setTodayRetent.
				String nowData = new SimpleDateFormat("yyyyMMdd")
						.format(new Date(now));
				Map params = new HashMap();

				now = now / 1000;

				params.put(ParameterKey.TIME, now + "");

				// If no install time is stored, parseLong receives null and throws. The request is
				// then skipped and logged to the crash file, so retention needs an earlier
				// successful install.
				String createtime = (Long.parseLong(AppInfo.getString(
						"installtime", null, service.context)) / 1000)
						+ "";

				// Example: with install at second 1000, a now of 1000 fails isValidTime and
				// nothing is sent. A now of 1001 passes, as long as no dataretent_ key exists for
				// today.
				if (!service.isValidTime(Long.parseLong(createtime), now)
						|| AppInfo.getString("dataretent_" + nowData, null, service.context) != null) {
					LogUtil.i("mytest", "invalidetime no retent!!!!!!");
				} else {
					LogUtil.i("mytest", "validetime do retent~~~~");

					String data = AppInfo.getString(Constant.DATA, "",
							service.context);

					if (!TextUtils.isEmpty(data)) {
						try {
							// A malformed stored string falls into the empty catch below, and the
							// request goes on with neither stored fields nor createtime.
							JSONObject dataJson = new JSONObject(data);
							// A stored empty object {} is treated like no data, so the install
							// time is sent instead.
							if (dataJson.length() == 0) {
								params.put(ParameterKey.CREATE_TIME, createtime);
								LogUtil.i("mytest",
										"data is onley {} : put createtime instlltime");
							} else {
								// Each field of the stored install reply becomes a request
								// parameter, and createtime is sent only if that data contains it.
								params.putAll(TrackServiceImpl
										.parseKeyAndValueToMap(data));
								LogUtil.i("mytest", "data~~~~" + data);
							}

						} catch (Exception e) {

						}
					} else {
						params.put(ParameterKey.CREATE_TIME, createtime);
						LogUtil.i("mytest",
								"data is null : put createtime installtime");
					}

					params.put(
							ParameterKey.SIGN,
							MD5.cryptStrings(service.context, now,
									ParameterKey.APP_ID + "="
											+ AppInfo.getAppId(service.context),
									ParameterKey.DEVICE + "=" + Build.MODEL,
									ParameterKey.DEV_ID
											+ "="
											+ DeviceInfo.getAndroidId(service.context),
									ParameterKey.IP + "=" + DeviceInfo.getIP(),
									ParameterKey.OS + "=" + Build.VERSION.RELEASE,
									ParameterKey.PL + "=" + "android",
									ParameterKey.SDK_VER + "="
											+ "2.4"));

					response = GetDaoApi.getRequestMap(
							Config.RETENT_URL, params, service.context);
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

		return response;
	}



	@Override
	protected final Object doInBackground(Object args[]) {
		return requestRetent();
	}



	@Override
	protected final void onPostExecute(Object result) {
		String response = (String) result;
		super.onPostExecute(response);
		// Only null is screened out; an empty body reaches the JSON parser, which throws into the
		// catch below.
		if (response != null) {
			try {
				JSONObject jsonobj = new JSONObject(response);
				if (jsonobj.optInt(Constant.CODE, -999) == 0
						|| jsonobj.optInt(Constant.CODE, -999) == 400) {

					LogUtil.i("mytest", "retent留存  成功！" + "+response-->"
							+ response);

					TrackServiceImpl.setTodayRetent(service.context);

					String retentcount = AppInfo.getString(
							"retentcount", "0", service.context);
					int intretentcount = 0;
					try {
						// A stored count that is not a number restarts from 0. Example: "3"
						// becomes 4, and a bad value becomes 1.
						intretentcount = Integer.parseInt(retentcount);
					} catch (Exception e) {

					}

					intretentcount = intretentcount + 1;

					AppInfo.saveString("retentcount", intretentcount
							+ "", service.context);
					LogUtil.i("mytest", "request succeeded retentCount:"
							+ intretentcount);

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
