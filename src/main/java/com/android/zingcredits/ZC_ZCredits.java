/*
 * Opens payment web dialogs for credit history, deposit and billing on top of a ZME_Base session.
 * Each public request method checks that zme is set and its session is valid, fetches the access
 * token, and passes it to a private worker. The worker puts the parameters in a Bundle, turns them
 * into a query string on mZCBaseUrl, checks the INTERNET permission and shows the matching dialog,
 * either full-screen or windowed. The constructor fixes the base URLs by environment;
 * genDataForTestOnly and composeSMS stand apart from this flow.
 */
package com.android.zingcredits;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.android.zing.ZME_Base;
import com.android.zing.ZME_Connection;
import com.android.zing.ZME_Error;
import com.android.zing.ZME_ZC_BillingListener;
import com.android.zing.ZME_ZC_DepositListener;
import com.android.zing.ZME_ZC_HistoryListener;
import com.android.zing.api.ZME_ASyncGraphAPI;
import com.android.zing.dialog.ZME_ZC_B_Dialog;
import com.android.zing.dialog.ZME_ZC_D_Dialog;
import com.android.zing.dialog.ZME_ZC_H_Dialog;
import com.android.zing.lang.MultiLanguage;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class ZC_ZCredits extends ZME_ASyncGraphAPI {
	private static final String TAG 					= "ZME_ASyncGraphAPI";
	/**
	 * Paths appended to mZCBaseUrl; GENDATA_REQUEST is appended to mZCGenDataURL instead.
	 */
	private static final String DEPOSIT_REQUEST 		= "/deposit/t";
	private static final String BILLING_REQUEST 		= "/requestform/n";
	
	private static final String GENDATA_REQUEST 		= "/test/gendata";
	private static final String HISTORY_REQUEST 		= "/history";
	
	/**
	 * Sent as the url_redirect query parameter by _requestHistory and _requestDeposit.
	 */
	public static final String ZC_HISTORY 				= "zmCredits://history";
	public static final String ZC_DEPOSIT 				= "zmCredits://deposit";
	public static final String ZC_SMS_DEPOSIT 			= "zmCredits://smsdeposit";
	
	static String DEVELOPMENT_ZC_GENDATA_URL 			= "http://dev.payment.example";
	static String DEVELOPMENT_ZC_BASE_URL 				= "http://dev.payment.example";
	
	static String PRODUCTION_ZC_GENDATA_URL 			= "https://payment.example";
	static String PRODUCTION_ZC_BASE_URL 				= "https://payment.example";
	
	private ZC_Environment mEnv;
	/**
	 * Development URLs are the default; the constructor replaces them only for PRODUCTION, so null
	 * or any other environment keeps them.
	 */
	private String mZCBaseUrl 		= DEVELOPMENT_ZC_BASE_URL;
	private String mZCGenDataURL	= DEVELOPMENT_ZC_GENDATA_URL;
	//------------------------------
	ZME_Base zme;
	//---------------------------------------------
	
	public ZC_ZCredits(ZME_Base zme, ZC_Environment env) {
		super();
		this.mEnv = env;
		this.zme = zme;
		if (env == ZC_Environment.DEVELOPMENT) {
			this.mZCBaseUrl = DEVELOPMENT_ZC_BASE_URL;
			this.mZCGenDataURL = DEVELOPMENT_ZC_GENDATA_URL;
		}
		else if (env == ZC_Environment.PRODUCTION) {
			this.mZCBaseUrl = PRODUCTION_ZC_BASE_URL;
			this.mZCGenDataURL = PRODUCTION_ZC_GENDATA_URL;
		}
	}
	
	
	/**
	 * Note: Just use this function for Test Only.
	 */
	public String genDataForTestOnly() {
		// Stays empty when the request returns null, the response is not a JSONObject, or it has
		// no data field, because those errors are caught and only logged.
		String result					= "";
		//---------------
		String genDataRequestUrl		= mZCGenDataURL + GENDATA_REQUEST;
		HashMap<String, String> params	= new HashMap<String, String>();
		String accessToken				= zme.getAccessToken();
		params.put("access_token", accessToken);
		Log.d(TAG, "genDataForTestOnly=>at=" + (accessToken == null ? "null" : "<hidden>"));
		params.put("amount", "1");
		
		try {
			Object lastResp = ZME_Connection.request(genDataRequestUrl, params);
			if (lastResp != null) {
				JSONObject response = (JSONObject)lastResp;
				if (response!=null) {
					result = response.getString("data");
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "Exception in genDataForTestOnly", ex);
		} catch (ZME_Error e) {
			e.printStackTrace();
			Log.e(TAG, "Exception in genDataForTestOnly", e);
		}
		
		return result;
	}	
	
	public void showHistory(final Context ctx, String appIdOfZingCredits, ZME_ZC_HistoryListener listener) {
		String accessToken = "";
		// A null zme or an invalid session only logs: no dialog opens and the listener is never
		// called. Exceptions from the worker are logged and dropped.
		if (zme == null) {
			Log.i(TAG, "requestDeposit => ZME_Base null");
		}
		else if (!zme.isSessionValid(ctx)) {
			Log.i(TAG, "requestDeposit => session invalid");
		}
		else {
			try {
				accessToken = zme.getAccessToken();
				_requestHistory(ctx, accessToken, appIdOfZingCredits, listener);
			}
			catch(Exception ex) {
				Log.e(TAG, "Exception in showHistory", ex);
			}
		}
	}	
	
	//-------------------------------------------------------------------
	public void requestDeposit(Context ctx, String appIdOfZingCredits, ZME_ZC_DepositListener listener) {
		String accessToken = "";
		// Same guards and error handling as showHistory.
		if (zme == null) {
			Log.i(TAG, "requestDeposit => ZME_Base null");
		}
		else if (!zme.isSessionValid(ctx)) {
			Log.i(TAG, "requestDeposit => session invalid");
		}
		else {
			try {
				accessToken = zme.getAccessToken();
				_requestDeposit(ctx, accessToken, appIdOfZingCredits, listener);
			}
			catch(Exception ex) {
				Log.e(TAG, "Exception in requestDeposit", ex);
			}
		}
	}
	
	public void requestBill(Context ctx, String appIdOfZingCredits, String data, String state, ZME_ZC_BillingListener listener) {
		String accessToken = "";
		// Same guards and error handling as showHistory.
		if (zme == null) {
			Log.i(TAG, "requestBill => ZME_Base null");
		}
		else if (!zme.isSessionValid(ctx)) {
			Log.i(TAG, "requestDeposit => session invalid");
		}
		else {
			try {
				accessToken = zme.getAccessToken();
				_requestBill(ctx, accessToken, appIdOfZingCredits, data, state, listener);
			}
			catch(Exception ex) {
				Log.e(TAG, "Exception in requestBill", ex);
			}
		}
	}
	
	private void _requestHistory(final Context ctx, String accessToken, String appIdOfZingCredits, ZME_ZC_HistoryListener listener) {
		final Bundle params = new Bundle();
		params.putString("appID", appIdOfZingCredits);
		params.putString("access_token", accessToken);
		params.putString("url_redirect", ZC_HISTORY);
		
		// The query carries appID, access_token, url_redirect, display and platform. The log below
		// prints only the base and path, so the token stays out of the log.
		String url = buildDepositRequestUrl(params, HISTORY_REQUEST);
		Log.d(TAG, "request URL for ZME_Base: " + mZCBaseUrl + HISTORY_REQUEST);
		
		// Without the INTERNET permission, a localized alert from MultiLanguage is shown instead
		// of the dialog.
		if (ctx.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
			showAlert(ctx, "Error", MultiLanguage.getInstance().lang_requireInternet(zme.getCurrentLang()));
		}
		else {
			boolean fullScreen = true;
			if (zme != null) {
				fullScreen = zme.isFullscreen();
			}
			// When isFullscreen is false, the dialog constructor overload with the extra true
			// argument is used.
			if (fullScreen) {
				new ZME_ZC_H_Dialog(ctx, url, listener, zme.getCurrentLang()).show();
			}
			else {
				new ZME_ZC_H_Dialog(ctx, url, listener, true, zme.getCurrentLang()).show();
			}
		}		
		
	}	
	
	private void _requestDeposit(final Context ctx, String accessToken, String appIdOfZingCredits, ZME_ZC_DepositListener listener) {
		// Bundle - store params of request
		final Bundle params = new Bundle();
		params.putString("appID", appIdOfZingCredits);
		params.putString("access_token", accessToken);
		params.putString("url_redirect", ZC_DEPOSIT);
		// build dialog_url
		String url = buildDepositRequestUrl(params, DEPOSIT_REQUEST);
		// Logs only the base and path, without the query that holds access_token.
		Log.d(TAG, "request URL for ZME_Base: " + mZCBaseUrl + DEPOSIT_REQUEST);

		if (ctx.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
			showAlert(ctx, "Error", MultiLanguage.getInstance().lang_requireInternet(zme.getCurrentLang()));
		}
		else {
			boolean fullScreen = true;
			if (zme != null) {
				fullScreen = zme.isFullscreen();
			}
			if (fullScreen) {
				new ZME_ZC_D_Dialog(ctx, url, listener, zme.getCurrentLang()).show();
			}
			else {
				new ZME_ZC_D_Dialog(ctx, url, listener, true, zme.getCurrentLang()).show();
			}
		}
	}
	

	private void _requestBill(final Context ctx, String accessToken, String appIdOfZingCredits, String data, String state, ZME_ZC_BillingListener listener) {
		// A null state becomes an empty value, so the query still contains state= and encodeUrl
		// gets no null for it.
		if (state==null) {
			state = "";
		}
		// Bundle - store params of request
		final Bundle params = new Bundle();
		params.putString("state", state);
		params.putString("appID", appIdOfZingCredits);
		params.putString("data", data);
		params.putString("access_token", accessToken);
		// build dialog_url
		String url = buildBillingRequestUrl(params, BILLING_REQUEST);
		Log.d(TAG, "request URL for ZME_Base: " + mZCBaseUrl + BILLING_REQUEST);

		if (ctx.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
			showAlert(ctx, "Error", MultiLanguage.getInstance().lang_requireInternet(zme.getCurrentLang()));
		}
		else {
			boolean fullScreen = true;
			if (zme != null) {
				fullScreen = zme.isFullscreen();
			}
			if (fullScreen) {
				new ZME_ZC_B_Dialog(ctx, url, listener, zme.getCurrentLang()).show();
			}
			else {
				new ZME_ZC_B_Dialog(ctx, url, listener, true, zme.getCurrentLang()).show();
			}
		}
	}	
	
	//-------------------------------------------------------------------
	private void showAlert(Context context, String title, String msg) {
		// A plain dialog with title and message and no buttons.
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
		alertBuilder.setTitle(title);
		alertBuilder.setMessage(msg);
		alertBuilder.create().show();
	}


	private String buildBillingRequestUrl(Bundle parameters, String requestType) {
		String buildRequestUrl = "";
		try {
			// Adds display and platform to the caller's Bundle itself, so that Bundle changes too.
			// On any exception, such as a null value reaching encodeUrl, it logs and returns an
			// empty string.
			String webUrl	 = mZCBaseUrl + requestType;
			parameters.putString("display", "native");
			parameters.putString("platform", "android");
			if ( requestType.equals(BILLING_REQUEST) ) {
				parameters.putString("type", "user_agent");
				parameters.putString("appname", zme.getAppname());
			}
			webUrl += "?" + encodeUrl(parameters);
			buildRequestUrl = webUrl;	
		} catch (Exception ex) {
			Log.e(TAG, "buildBillingRequestUrl: " + ex.getMessage());
		}
		return buildRequestUrl;
	}	
	
	private String buildDepositRequestUrl(Bundle parameters,String requestType) 
	{
		String buildRequestUrl = "";
		try
		{
			String webUrl		 = mZCBaseUrl + requestType;
			parameters.putString("display", "native");
			parameters.putString("platform", "android");
			// Called here only with DEPOSIT_REQUEST and HISTORY_REQUEST, so this branch is never
			// taken; the rest matches buildBillingRequestUrl.
			if ( requestType.equals(BILLING_REQUEST) )
			{
				parameters.putString("type", "user_agent");
				parameters.putString("appname", zme.getAppname());
			}
			webUrl += "?" + encodeUrl(parameters);
			buildRequestUrl = webUrl;	
		}
		catch(Exception ex)
		{
			Log.e(TAG,"buildBillingRequestUrl: "+ex.getMessage());
		}
		return buildRequestUrl;
	}
	
	//-------------------------------------------------------------------
	/**
	 * Generate url-encoded query string
	 * 
	 * @param parameters
	 * @return
	 */
	private String encodeUrl(Bundle parameters) {
		if (parameters != null) {
			StringBuilder sb = new StringBuilder();
			boolean first = true;
			for (String key : parameters.keySet()) {
				if (first) {
					first = false;
				} else {
					sb.append("&");
				}
				sb.append(URLEncoder.encode(key) + "="
						+ URLEncoder.encode(parameters.getString(key)));
			}
			return sb.toString();
		}
		return "";
	}
	//---------------------------------------------------------------------------
	public static void composeSMS(Context context, String phoneNumber, String content) {
		// Opens the messaging app filled in with the number and body. A null context does nothing,
		// and any failure to start it, such as no matching activity, is ignored.
		try {
			Intent smsIntent = new Intent(Intent.ACTION_VIEW);
	        smsIntent.setType("vnd.android-dir/mms-sms");
	        smsIntent.putExtra("address", phoneNumber);
	        smsIntent.putExtra("sms_body", content);
	        if (context != null) {
	        	context.startActivity(smsIntent);
	        }
		}catch(Exception e){}
		
	}
}
