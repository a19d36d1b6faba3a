/*
 * Signs request parameters in place. helper stamps a seconds timestamp under "ots", drops any old
 * "osig", joins the sorted key=value pairs, and stores the hex form of a native signature as
 * "osig". The Bundle and Map overloads run identical steps. The native methods come from
 * zme_oauth, which is loaded when the class initializes.
 */
package com.android.zing;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Collections;
import java.util.Map;
import java.util.Vector;

class OAuthHelper {
	private final static String TAG = "ZME";
	static {
		System.loadLibrary("zme_oauth");
	}
	
	/**
	 * Adds a timestamp ("ots") and a signature ("osig") of the sorted parameters.
	 */
	protected void helper(Context ctx, Bundle params) {
		if(params == null || ctx == null) return;

		// The timestamp is added before the keys are sorted, so it is part of the signed string;
		// the removal below keeps a stale signature out of it.
		params.putString("ots", String.valueOf((int)(System.currentTimeMillis() / 1000)));
		if(params.containsKey("osig")) params.remove("osig");

		String signingString = "";
		Vector<String> keys = new Vector<String>(params.keySet());
		Collections.sort(keys);

		for(int i = 0 ; i < keys.size() ; i++) {
			String key = keys.get(i);
			String value = params.get(key).toString();
			// Pairs are joined with no separator: {b=2, a=1, ots=100} gives "a=1b=2ots=100".
			signingString += key + "=" + value;
		}

		signingString = _doHelper(ctx, signingString);
		if(signingString == null) signingString = "";
		params.putString("osig", signingString);
	}
	
	/**
	 * Adds a timestamp ("ots") and a signature ("osig") of the sorted parameters.
	 */
	protected void helper(Context ctx, Map<String, String> params) {
		if(params == null || ctx == null) return;

		params.put("ots", String.valueOf((int)(System.currentTimeMillis() / 1000)));
		if(params.containsKey("osig")) params.remove("osig");

		String signingString = "";
		Vector<String> keys = new Vector<String>(params.keySet());
		Collections.sort(keys);

		for(int i = 0 ; i < keys.size() ; i++) {
			String key = keys.get(i);
			String value = params.get(key).toString();
			signingString += key + "=" + value;
		}

		signingString = _doHelper(ctx, signingString);
		if(signingString == null) signingString = "";
		params.put("osig", signingString);
	}

	// Signs the data natively and returns the result as a hex string
	private String _doHelper(Context ctx, String params) {
		String result = null;
		try {
			int ret[] = needHelper2(ctx, params);

			StringBuilder builder = new StringBuilder();
			// Each int is masked to its low byte and written as two hex digits, so 10 becomes "0a"
			// and -1 becomes "ff"; any exception yields null, which helper stores as an empty
			// signature.
			for(int i : ret) {
				String temp = Integer.toHexString(i & 0xFF);
				if(temp.length() < 2) temp = "0" + temp;
				builder.append(temp);
			}
			result = builder.toString();
		} catch(Exception e) {
			Log.d("zme", "doHelper", e);
		}

		return result;
	}

	private final native int[] needHelper2(Context ctx, String source);
	private final native String needHelper(Context ctx, String source);
}
