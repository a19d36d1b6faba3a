/*
 * Holds one app's session with the login service. authorize opens a ZME_Dialog on LOGIN_URL with
 * the app name and device parameters, and when the dialog returns a code, requestAccessToken
 * trades it for a token on a worker thread. The token and its absolute expiry time go into a
 * private SharedPreferences file, which getAccessToken, isSessionValid and logout read or clear.
 * No token is kept in a field. Token-step callbacks are posted to the main looper. Language and
 * fullscreen changes only affect dialogs opened after they are set.
 */
package com.android.zing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.zing.dialog.ZME_Dialog;
import com.android.zing.dialog.ZME_DialogError;
import com.android.zing.lang.LanguageEnum;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The ZingMe session: login through ZME_Dialog, the access token it gives, logout.
 */
public class ZME_Base {
	private static final String TAG = "ZME_Base";
	private static final String SHARED_PREFERENCE_NAME = "zme-sdk-session";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES = "expires";

	static String LOGIN_URL = "https://login.zme.example/oauth/authorize";
	static String ACCESS_TOKEN_URL = "https://login.zme.example/oauth/access_token";

	private Context mContext;
	private String mAppname;
	private LanguageEnum mCurrentLang = LanguageEnum.VI;
	private boolean mFullscreen = true;

	public ZME_Base(Context context, String appname) {
		mContext = context;
		mAppname = appname;
	}

	/**
	 * Opens the login dialog; a code it returns is exchanged for an access token,
	 * which is kept and handed to the listener (access_token, expires_in).
	 */
	public void authorize(final Activity activity, final ZME_DialogListener listener) {
		Bundle params = new Bundle();
		params.putString("appname", mAppname);
		params.putString("mzt", ZME_Device.getInstance().genMZT("android", mAppname, activity));
		params.putString("pk", ZME_Utils.getPk(mAppname, activity));
		params.putString("ir", ZME_IR.getir(activity));
		params.putString("redirect_uri", "zmConnect://success");
		String url = LOGIN_URL + "?" + ZME_Utils.encodeUrl(params);

		// Only success is intercepted; error, cancel and load failures pass straight through, so
		// the caller's onComplete fires only after the token exchange.
		ZME_DialogListener loginListener = new ZME_DialogListener() {
			public void onComplete(Bundle values) {
				// A redirect without a code gives null here, and that null is what goes into the
				// request parameters.
				requestAccessToken(activity, values.getString("code"), listener);
			}

			public void onZmeError(ZME_Error e) {
				listener.onZmeError(e);
			}

			public void onCancel() {
				listener.onCancel();
			}

			public void onError(ZME_DialogError e) {
				listener.onError(e);
			}
		};
		// Fullscreen uses the four-argument dialog constructor; otherwise the extra true argument
		// is passed.
		if (mFullscreen) {
			new ZME_Dialog(activity, url, loginListener, mCurrentLang).show();
		} else {
			new ZME_Dialog(activity, url, loginListener, true, mCurrentLang).show();
		}
	}

	private void requestAccessToken(final Context ctx, final String code, final ZME_DialogListener listener) {
		// Created on the calling thread but bound to the main looper, so the listener always runs
		// on the UI thread whichever thread did the request.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				final Bundle values = new Bundle();
				ZME_Error error = null;
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("appname", mAppname);
					params.put("code", code);
					JSONObject data = (JSONObject) ZME_Connection.request(ACCESS_TOKEN_URL, params);
					String token = data.getString(KEY_ACCESS_TOKEN);
					long expiresIn = data.optLong("expires_in", 0);
					// expires_in is in seconds. For example, 3600 received at time T ms stores T +
					// 3,600,000. A missing or non-positive value stores 0, which isSessionValid
					// reads as no expiry.
					long expires = expiresIn > 0 ? System.currentTimeMillis() + expiresIn * 1000L : 0;
					// commit blocks until written; this runs on the worker thread, so the UI
					// thread does not wait.
					prefs(ctx).edit().putString(KEY_ACCESS_TOKEN, token).putLong(KEY_EXPIRES, expires).commit();
					values.putString(KEY_ACCESS_TOKEN, token);
					// The listener gets the relative seconds, not the stored absolute time.
					values.putLong("expires_in", expiresIn);
				} catch (ZME_Error e) {
					error = e;
				} catch (Exception e) {
					Log.e(TAG, "requestAccessToken", e);
					// Any other failure, such as a missing access_token key or a response that is
					// not a JSONObject, becomes code -9999. A null message turns into the text
					// "null".
					error = new ZME_Error(String.valueOf(e.getMessage()), -9999);
				}
				// Copied to a final local so the posted Runnable can capture it.
				final ZME_Error err = error;
				handler.post(new Runnable() {
					public void run() {
						if (err != null) listener.onZmeError(err);
						else listener.onComplete(values);
					}
				});
			}
		}).start();
	}

	private SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Reads through the constructor's context, while isSessionValid and logout use the context
	 * passed in; all three open the same file.
	 */
	public String getAccessToken() {
		return prefs(mContext).getString(KEY_ACCESS_TOKEN, null);
	}

	/**
	 * @return true when a kept access token hasn't expired
	 */
	public boolean isSessionValid(Context ctx) {
		SharedPreferences sp = prefs(ctx);
		long expires = sp.getLong(KEY_EXPIRES, 0);
		// True only with a stored token whose expiry is 0 or still in the future.
		return sp.getString(KEY_ACCESS_TOKEN, null) != null
				&& (expires == 0 || System.currentTimeMillis() < expires);
	}

	public void logout(Context ctx) {
		// Removes every key in the session file, token and expiry alike, then clears cookies
		// through ZME_Utils.
		prefs(ctx).edit().clear().commit();
		ZME_Utils.clearCookies(ctx);
	}

	public LanguageEnum getCurrentLang() {
		return mCurrentLang;
	}

	public void setCurrentLang(LanguageEnum lang) {
		mCurrentLang = lang;
	}

	public boolean isFullscreen() {
		return mFullscreen;
	}

	public void setFullscreen(boolean fullscreen) {
		mFullscreen = fullscreen;
	}

	public String getAppname() {
		return mAppname;
	}
}
