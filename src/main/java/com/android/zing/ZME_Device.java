/*
 * Produces an encoded device token: genMZT collects the device id, app name and platform, and
 * DeviceData adds the current time in seconds. encrypt serializes those four values as JSON and
 * encodes the JSON with the AES_256 encoder, keyed by the app name. The result is joined with "|"
 * after the AES_256 tag and the app name. getInstance creates the single instance lazily on its
 * first call.
 */
package com.android.zing;

import android.content.Context;

import org.json.JSONObject;

class ZME_Device extends DeviceBase {
	
	private static ZME_Device mInstance = null;
	
	public static ZME_Device getInstance() {
		if (mInstance == null) mInstance = new ZME_Device();
		return mInstance;
	}
	
	public String genMZT(String platform, String appname, Context ctx) {
		
		// Null arguments become the text "null", so the JSON always holds a string for both keys.
		if (platform == null) platform = "null";
		if (appname == null) appname = "null";
		
		String devid = "ex";
		
		// If getDeviceId throws, the token carries "ex" as the device id.
		try { devid = getDeviceId(ctx); }	
		catch (Exception e) {}
		
		DeviceData data = new DeviceData();
		data.devid = devid;
		data.appname = appname;
		data.platform = platform;
		
		return data.encrypt();
	}
	
	class DeviceData {

		public String devid = "";
		public String platform = "android";
		public String appname = "";

		private int timestamp = 0; 

		public DeviceData() {
			// Whole seconds since the epoch, taken when the object is built.
			timestamp = (int) (System.currentTimeMillis() / 1000L);
		}

		private String encrypt() {

			String ret = "";

			try { 
				final JSONObject holder = new JSONObject();

				holder.put("devid", this.devid);
				holder.put("platform", this.platform);
				holder.put("appname", this.appname);
				holder.put("timestamp", this.timestamp);

				String val = holder.toString();

				// Yields "<AES_256 tag>|<appname>|<encoded JSON>". Any failure leaves ret as "".
				ret = EncryptFactory.AES_256 + "|" + 
						appname + "|" + 
						EncryptFactory.factory(EncryptFactory.AES_256).encode(appname, val);

			} catch (Exception e) {}

			return ret; 

		}
	}
}
