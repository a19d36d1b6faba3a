/*
 * Reads device identifiers from system services: the telephony device ID, the secure ANDROID_ID
 * setting and the Wi-Fi MAC address. Each read catches its own exceptions, so such failures do not
 * reach the caller.
 */
package com.android.zing;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

class DeviceBase {
	private static String TAG = "ZME";

	protected static String getDeviceId(Context context) {
		String ret = "";
		try {
			ret = getTelephoneDeviceId(context);
		}catch(Exception e) {
			Log.e(TAG, e.getMessage());
		}
		
		return ret;
	}

	/**
	 * Swallows any exception and then returns an empty string; otherwise returns whatever
	 * TelephonyManager gives, which may be null.
	 */
	private static String getTelephoneDeviceId(Context context) {
		String telDeviceId = "";
		try {
			TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			telDeviceId = mTelephony.getDeviceId();
		} catch (Exception e) {
			;
		}

		return telDeviceId;
	}

	protected static String getAndroidID(Context context) {
		String androidID = "";
		try {
			androidID = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}

		return androidID;
	}
	
	/**
	 * Unlike the other readers, this returns null rather than an empty string when the lookup
	 * fails.
	 */
	protected static String getMacAddress(Context context) {
	    String macAddress = null;
	    try{
	    	WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		    macAddress = wifiInfo.getMacAddress();
	    }catch(Exception e){
	    	;
	    }
	    
	    return macAddress;
	}
}
