package com.android.zing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.net.URLEncoder;

class ZME_Utils {

	private static boolean mIsDebug = false;
	
	/**
	 * Shows an alert dialog with the provided information.
	 * 
	 * @param context Context
	 * @param title String Title for dialog.
	 * @param text Text for dialog.
	 */
	public static void showAlert(Context context, String title, String text) {
		final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
		alertBuilder.setTitle(title);
		alertBuilder.setMessage(text);
		alertBuilder.create().show();
	}
	
	/**
     * Returns the package name of the given context encrypted with appname as key,
     * or an empty string if the context is null or encryption fails.
     */
	protected static String getPk(String appname, Context context) {

		String ret = "";

		if (context != null) {

			try { 

				String app = context.getPackageName();

				ret = EncryptFactory.factory(EncryptFactory.AES_256).encode(appname, app);

			} catch (Exception e) {}
		}

		return ret; 
	}

	/**
	 * Builds a URL-encoded query string from the bundle's string values.
	 *
	 * @param parameters
	 * @return the query string, empty if parameters is null
	 */
	public static String encodeUrl(Bundle parameters) {
		if (parameters == null) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (String key: parameters.keySet()) {
			if (first) 
				first = false;
			else 
				sb.append("&");
			sb.append(URLEncoder.encode(key) + "=" 
					+ URLEncoder.encode(parameters.getString(key)));
		}
		return sb.toString();
	}
	
	public static void clearCookies(Context ctx) {
		CookieSyncManager.createInstance(ctx);
		CookieManager cm = CookieManager.getInstance();
		cm.removeAllCookie(); 
	}
	

	/**
	 * Checks whether the given package (me.zing.vn if none is given) is installed on the device.
	 * @param packageName
	 * @return
	 */
	public static boolean checkSSSO(String packageName, Context ctx) {
		boolean is = false;
		PackageManager packageManager = ctx.getPackageManager();
		
		String mPackageName = packageName;
		if (mPackageName == null || mPackageName.isEmpty()) mPackageName = "me.zing.vn";
		
		try {
			if (packageManager.getPackageInfo(mPackageName, PackageManager.GET_ACTIVITIES) != null) {
				is = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}

		return is;
	}
	
	public static boolean isDebug() {
		return mIsDebug;
	}
	
	public static void setIsDebug(boolean isDebug) {
		mIsDebug = isDebug;
	}

}
