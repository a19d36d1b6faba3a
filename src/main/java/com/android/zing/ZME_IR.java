/*
 * Keeps the install referrer passed in an intent's "referrer" extra. passIR encodes the referrer
 * with the AES_256 encoder keyed by "IR", then stores it both in a static field and in private
 * shared preferences. getir returns the in-memory value if set, else the stored value, else "".
 * All failures are swallowed.
 */
package com.android.zing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class ZME_IR {
	
	private static final String SHARED_PREFERENCE_NAME = "zme-sdk-1.0";
	
	private static final String KEY = "referrer";
	private static final String LOCAL_IR = "zme-ir";
	
	private static String ir = "";
	
	public static void passIR(Context ctx, Intent intent) {
		try {
			String _ir = intent.getStringExtra(KEY);
			// A missing or empty extra leaves both the field and the stored value untouched.
			if (_ir != null && !_ir.isEmpty()) {
				ir = EncryptFactory.AES_256 + "|" + 
					EncryptFactory.factory(EncryptFactory.AES_256).encode("IR", _ir);
				final SharedPreferences sp = ctx.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
				final SharedPreferences.Editor editor = sp.edit();
				editor.putString(LOCAL_IR, ir);
				// commit writes synchronously, so the value is saved before passIR returns.
				editor.commit();
			}
		} catch (Exception e) {}
	}
	
	public static String getir(Context ctx) {
		
		String ret;
		
		if (ir != null && ir != "") { ret = ir; }
		else {
			ret = "";
			// Without a context, nothing can be read from storage, and the result is "".
			if (ctx != null) {
				try {
					final SharedPreferences sp = ctx.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
					ret = sp.getString(LOCAL_IR, null);
					if (ret == null) ret = "";
				} catch (Exception e) {}
			}
		}
		
		return ret;
	}
}
