package com.android.zing;

import java.security.MessageDigest;

class MD5 {
	/**
	 * @return the lower-case hex MD5 of the UTF-8 bytes of val
	 */
	public static String md5(String val) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(val.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
