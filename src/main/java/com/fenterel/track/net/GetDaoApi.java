/*
 * Sends HTTP requests for the tracking tasks through the Apache HTTP client. The two *Map entry
 * points first check that a network is connected, then create a new client for a single request.
 * The GET path merges device and app fields from getBasicParams into the caller's map and encodes
 * everything into the query string. The POST path sends the caller's map as a UTF-8 form body.
 * Both return the body only for status 200, and null otherwise.
 */
package com.fenterel.track.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.fenterel.track.common.AppInfo;
import com.fenterel.track.common.DeviceInfo;
import com.fenterel.track.util.LogUtil;

import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class GetDaoApi {

	/**
	 * Each value is joined to an empty string, so a null from a getter is sent as the text null.
	 * If a getter throws, the returned map holds only the entries added before it.
	 */
	public static Map getBasicParams(Context context) {

		Map map = new HashMap();

		if (context == null)
			return null;

		try {
			map.put(ParameterKey.APP_ID, AppInfo.getAppId(context) + "");

			map.put(ParameterKey.DEVICE, Build.BRAND + "_" + Build.MODEL);
			map.put(ParameterKey.IMEI, DeviceInfo.getIMEI(context) + "");
			map.put(ParameterKey.IP, DeviceInfo.getIP() + "");
			map.put(ParameterKey.MAC, DeviceInfo.getMacAddress(context) + "");
			map.put(ParameterKey.DEV_ID, DeviceInfo.getAndroidId(context) + "");
			map.put(ParameterKey.SDK_VER, "2.4");
			map.put(ParameterKey.PL, "android");
			map.put(ParameterKey.OS, Build.VERSION.RELEASE);
			map.put(ParameterKey.GID, AppInfo.getGId() + "");

			map.put(ParameterKey.NET_TYPE, DeviceInfo.getNetType(context) + "");
			map.put(ParameterKey.OP_CODE, DeviceInfo.getOpCode(context) + "");

			map.put(ParameterKey.CLICK_ID, AppInfo.getString("DataClickId", "", context));
			map.put(ParameterKey.APP_VER, DeviceInfo.getVersionCode(context) + "");

		} catch (Exception e) {

		}
		return map;
	}

	/**
	 * The client's connection manager is shut down in finally, so a client passed here serves one
	 * request only.
	 */
	public static  String getRequest(String url, Map params, DefaultHttpClient client, Context context) {
		String result = null;
		if (url != null && client != null && context != null) {
			HttpResponse response;
			try {

				Map map = getBasicParams(context);
				// The basic fields go into the caller's own map and overwrite entries with the
				// same names. When params is null, nothing is merged and getUrl returns the URL
				// bare.
				if (params != null && map != null)
					params.putAll(map);

				url = getUrl(url, params);

				LogUtil.i("urlparams: " + url);

				HttpGet get = new HttpGet(url);

				final HttpParams httpParameters = new BasicHttpParams();

				// Allows 15 seconds to connect and 15 seconds of socket inactivity. Past that the
				// request throws, and the empty catch leaves the result null.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 15 * 1000);
				HttpConnectionParams.setSoTimeout(httpParameters, 15 * 1000);

				get.setParams(httpParameters);
				response = client.execute(get);
				int statusCode = response.getStatusLine().getStatusCode();

				LogUtil.i("statusCode:_" + statusCode);

				if (statusCode == 200) {

					result = retrieveInputStream(response.getEntity());
				}

			} catch (Exception e) {
			} finally {
				client.getConnectionManager().shutdown();
			}
		}

		return result;
	}

	public static  String getRequestMap(String url, Map params, Context context) {
		String result = null;

		if (url != null && context != null) {
			if (isNetworkConnected(context)) {
				result = getRequest(url, params,
						new DefaultHttpClient(new BasicHttpParams()), context);
			}
		}

		return result;
	}

	/**
	 * Strips spaces from keys and values, then URL-encodes each value as UTF-8. Example: a=x y and
	 * b=1 build &a=xy&b=1, and once the first & is dropped this gives url?a=xy&b=1, in whatever
	 * order the map yields. An empty map gives url followed by a bare ?. Any exception, such as
	 * one from a null value, returns an empty string.
	 */
	public static String getUrl(String url, Map params) {
		if (url == null)
			return null;
		if (params == null)
			return url;

		String result = "";
		try {
			String param = "";

			for (Iterator it = params.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();

				param = param + "&" + key.replaceAll(" ", "") + "="
						+ URLEncoder.encode(params.get(key).toString().replaceAll(" ", ""), "UTF-8");

			}
			param = param.replaceFirst("&", "");
			result = url + "?" + param;
		} catch (Exception e) {

		}
		LogUtil.i("mytest", "geturl:" + result);
		return result;

	}

	/**
	 * Returns true as soon as any network the connectivity service reports is CONNECTED.
	 */
	public static boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo[] netinfo = cm.getAllNetworkInfo();
				if (netinfo != null) {
					for (int i = 0; i < netinfo.length; i++) {
						if (netinfo[i].getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Unlike getRequest, this adds no basic device fields. Each value must be a String, because
	 * the cast below throws on anything else and the call then returns null.
	 */
	public static  String postRequest(String url, Map params, DefaultHttpClient client) {
		String result = null;
		if (url != null && client != null) {
			HttpResponse response;
			try {
				LogUtil.i("urlparams: " + url);
				HttpPost request = new HttpPost(url);

				final HttpParams httpParameters = new BasicHttpParams();

				HttpConnectionParams.setConnectionTimeout(httpParameters, 15 * 1000);
				HttpConnectionParams.setSoTimeout(httpParameters, 15 * 1000);

				List<NameValuePair> data = new ArrayList<NameValuePair>();

				StringBuffer url2 = new StringBuffer();
				if (null != params) {
					Set keSet = params.keySet();
					if (keSet.size() > 0) {
						for (Iterator it = keSet.iterator(); it.hasNext();) {
							String key = (String) it.next();
							String value = (String) params.get(key);
							data.add(new BasicNameValuePair(key, value));
							// url2 exists only for the log line; the pairs themselves go out as
							// the form body.
							url2.append("&" + key + "=" + value);
						}
					}
				}
				LogUtil.i("url: " + url + url2.toString());
				request.setEntity(new UrlEncodedFormEntity(data, "UTF-8"));
				request.setParams(httpParameters);
				response = client.execute(request);
				int statusCode = response.getStatusLine().getStatusCode();

				LogUtil.i("statusCode:_" + statusCode);

				if (statusCode == 200) {
					result = retrieveInputStream(response.getEntity());
				}

			} catch (Exception e) {
			} finally {
				client.getConnectionManager().shutdown();
			}
		}

		return result;
	}

	public static String postRequestMap(String url, Map params, Context context) {
		String result = null;

		if (url != null && context != null) {
			if (isNetworkConnected(context)) {
				result = postRequest(url, params,
						new DefaultHttpClient(new BasicHttpParams()));
			}
		}

		return result;
	}

	/**
	 * Sizes the buffer from Content-Length, or 10000 chars when the length is reported negative. A
	 * length of 0 makes a zero-size buffer, so the first read returns 0 and the result is an empty
	 * string. A read error returns null.
	 */
	public static  String retrieveInputStream(HttpEntity httpEntity) {
		if (httpEntity == null) {
			return null;
		}
		// 得到字节的长度
		int length = (int) httpEntity.getContentLength();
		// 长度未知时使用默认缓冲大小
		if (length < 0)
			length = 10000;

		StringBuffer stringBuffer = new StringBuffer(length);

		try {

			InputStreamReader inputStreamReader = new InputStreamReader(
					httpEntity.getContent(), "UTF-8");
			char buffer[] = new char[length];

			int count;

			// 读取全部，添加到stringBuffer中。
			while ((count = inputStreamReader.read(buffer, 0, buffer.length)) > 0) {
				stringBuffer.append(buffer, 0, count);
			}

		} catch (Exception e) {
			return null;
		}
		String retstring = stringBuffer.toString();
		LogUtil.i("retstring:" + retstring);
		return retstring;
	}

}
