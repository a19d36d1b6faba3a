/*
 * Builds the request signature as a lowercase hex MD5 digest.
 */
package com.fenterel.track.util;

import android.content.Context;

import java.security.MessageDigest;

public class MD5 {

	/**
	 * 请求签名: "key=value"&...&time=时间 的MD5(十六进制)
	 */
	public static String cryptStrings(Context context, long time, String... pairs) {
		StringBuilder sb = new StringBuilder();
		for (String pair : pairs) {
			sb.append(pair).append('&');
		}
		// Pairs "a=1" and "b=2" with time 5 give the input "a=1&b=2&time=5".
		sb.append("time=").append(time);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xFF and padding to two digits gives 32 characters in all; any
				// failure returns "" instead.
				hex.append(String.format("%02x", b & 0xFF));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
