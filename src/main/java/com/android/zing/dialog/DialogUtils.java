package com.android.zing.dialog;

import android.os.Bundle;

import java.net.URLDecoder;

class DialogUtils {

	/**
	 * zmConnect:// redirect: code or error
	 */
	static Bundle parseUrl(String url) {
		return decodeQuery(url);
	}

	/**
	 * zmCredits://success and zmCredits://failed: ret and state
	 */
	static Bundle parseUrlZC(String url) {
		return decodeQuery(url);
	}

	/**
	 * zmCredits://smsdeposit: phone and sms
	 */
	static Bundle parseUrlZD(String url) {
		return decodeQuery(url);
	}

	/**
	 * The decoded values of the query (after '?' or '#') of the URL.
	 */
	private static Bundle decodeQuery(String url) {
		Bundle values = new Bundle();
		int start = url.indexOf('?');
		if (start < 0) start = url.indexOf('#');
		if (start < 0) return values;
		for (String pair : url.substring(start + 1).split("[&#]")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) continue;
			try {
				values.putString(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (Exception e) {
			}
		}
		return values;
	}
}
