/*
 * Runs a direct billing request. It first registers the payment with a remote service on a
 * background task. If registration returns code 1, it builds a billing URL and opens it in a
 * DB_Dialog, which reports the outcome to the caller's DB_BillingListener. The environment passed
 * to the constructor picks the development or production server addresses and is also copied into
 * TrackingUtils, which receives the request fields and payment parameters for tracking.
 * requestBill starts the flow, stopPayment tears down the spinner, dialog and pending task, and
 * genDataForTestOnly fetches sample request values from the test endpoint.
 */
package com.android.zing.directbill;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.android.zing.ZME_Base;
import com.android.zing.ZME_Connection;
import com.android.zing.ZME_Error;
import com.android.zing.dialog.DB_Dialog;
import com.android.zing.dialog.ZME_DialogError;
import com.android.zing.lang.MultiLanguage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.vng.app51.lib.app.App365;
import vn.com.vng.app51.lib.app.HttpUtils;
import vn.com.vng.app51.lib.app.TrackingUtils;

public class DB_DirectBilling {
	private static final String TAG = "ZME_ASyncGraphAPI";
	/**
	 * Created lazily by _requestBill and cleared by stopPayment.
	 */
	Handler handler = null;
	private static final String BILLING_REQUEST = "/chonkenhthanhtoan";
	private static final String DB_CLIENT_VERSION = "android-1.0";

	private static final String GENDATA_REQUEST = "/test/gendata";
	
	/**
	 * These addresses are read only in the constructor, so changing them affects only instances
	 * built afterwards.
	 */
	static String DEVELOPMENT_DB_BASE_URL = "http://sandbox.billing.example";
	static String DEVELOPMENT_DB_GENDATA_URL = "http://sandbox.billing.example";
	static String PRODUCTION_DB_BASE_URL = "https://billing.example";
	static String PRODUCTION_DB_GENDATA_URL = "https://billing.example";
	static String DB_SCHEMA = "udbg://";

	/**
	 * The development addresses are the default and stay in place when the environment is neither
	 * value, for example null.
	 */
	private String mDBBaseUrl = DEVELOPMENT_DB_BASE_URL;
	private String mDBGenDataURL = DEVELOPMENT_DB_GENDATA_URL;
	
	private DB_Environment mEnv;
	Context mContext;
	ProgressDialog mSpinner;
	private DB_Dialog db_Dialog;
    ZME_Base zme;
    /**
     * Kept so that stopPayment can cancel a registration request that is still running.
     */
    AsyncTask<Void, Void, JSONObject> mAsyncTask;
	
	public DB_DirectBilling(ZME_Base zme, DB_Environment env) {
		mEnv = env;
		this.zme = zme;
		// TrackingUtils keeps this in a static field, so the most recently built instance sets it
		// for all tracking.
		TrackingUtils.mEnv = env;
		
		if (mEnv == DB_Environment.DEVELOPMENT){
			mDBBaseUrl = DEVELOPMENT_DB_BASE_URL;
			mDBGenDataURL = DEVELOPMENT_DB_GENDATA_URL;
		}
		else if (env == DB_Environment.PRODUCTION){
			mDBBaseUrl = PRODUCTION_DB_BASE_URL;
			mDBGenDataURL = PRODUCTION_DB_GENDATA_URL;
		}
	}
	
	public DB_RequestData genDataForTestOnly() {
		DB_RequestData data = new DB_RequestData();
		
		String urlGet = mDBGenDataURL + GENDATA_REQUEST;
		HashMap<String, String> params = new HashMap<String, String>();
		
		try {
			// Sent with no parameters; optString below turns any missing field into an empty
			// string.
			Object response = ZME_Connection.request(urlGet, params);

			Log.d(TAG, response.toString());
			
			if (response != null) {
				JSONObject json = (JSONObject) response;
				
				data.appId = json.optString("appid");
				data.transID = json.optString("transid");
				data.appData = json.optString("appdata");
			}
		} catch (Exception e) {
			// On failure, the returned object still has its empty default fields.
			Log.e(TAG, "Exception in genDataForTestOnly", e);
		} catch (ZME_Error e) {
			// ZME_Error gets its own catch, which Java allows only because it does not extend
			// Exception.
			e.printStackTrace();
			Log.e(TAG, "Exception in genDataForTestOnly", e);
		}
		
		return data;
	}

	public void requestBill(String mzt, final DB_DirectBillChannel channel,
			Context context, String appId, String transID,
			String serverId, String gameCode, String appData,
			final DB_BillingListener listener) {
		
		// Recorded for tracking before the request starts, even if the request then fails.
		TrackingUtils.mRequestData.appData = appData;
		TrackingUtils.mRequestData.appId = appId;
		TrackingUtils.mRequestData.gameCode = gameCode;
		TrackingUtils.mRequestData.serverId = serverId;
		TrackingUtils.mRequestData.transID = transID;
		
		try {
			_requestBill(mzt, channel, context, appId, transID, serverId, gameCode, appData, listener);
		} catch (Exception e) {
			Log.e(TAG, "Exception in requestBill", e);
			// Only errors thrown while the request is starting land here, reported with code -9999
			// and a message that String.valueOf turns into "null" if absent; background failures
			// arrive through onPostExecute instead.
			listener.onError(new ZME_DialogError(String.valueOf(e.getMessage()), -9999, null));
		}
	}
	
	public void stopPayment() {
		// Each step is guarded on its own, so a missing or already closed spinner or dialog does
		// not stop the rest of the teardown.
		try {mSpinner.dismiss();} catch(Exception e) {}
		try {if(db_Dialog != null) db_Dialog.dismiss();} catch(Exception e) {}
		handler = null;
		mContext = null;
        // A cancelled AsyncTask skips onPostExecute, so no billing dialog opens after stopping.
        if (mAsyncTask != null) mAsyncTask.cancel(true);
	}

	private void _requestBill(String mzt, final DB_DirectBillChannel channel, final Context context,
			final String appId, final String transId,
			final String serverId, final String gameCode, final String appData,
			final DB_BillingListener listener) {		

		this.mContext = context;	
		// The handler is reused across requests until stopPayment clears it.
		if (handler == null) handler = new Handler();
		mSpinner = new ProgressDialog(context);
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage(MultiLanguage.getInstance().lang_loading(zme.getCurrentLang()));
		// The spinner is shown only when a context was given.
		if (this.mContext != null)
			mSpinner.show();
		mAsyncTask = new AsyncTask<Void, Void, JSONObject>()
        {
            @Override
            protected JSONObject doInBackground(Void... params)
            {
                String requestURL = App365.getPaymentRegistrationUrl(mEnv);
                
                // Each value is percent-encoded with Uri.encode and appended to the registration
                // URL as an extra query parameter.
                String extraParameters = "&appData=" + Uri.encode(appData)
                										+ "&transId=" + Uri.encode(transId)
                    									+ "&serverId=" + Uri.encode(serverId)
                    									+ "&gameCode=" + Uri.encode(gameCode)
                    									+ "&source=" + Uri.encode(TrackingUtils.getSourceReferral(mContext))
                    									+ "&subSource=" + Uri.encode(TrackingUtils.getSubSourceReferral(mContext));
                requestURL += extraParameters;
                
                JSONObject result = null;
                String responseText = HttpUtils.requestHttpGET(requestURL);
                
                Log.d(TAG, "Result send: " + responseText);
                
                try {
    		        // A body that is not valid JSON gives null, which onPostExecute reports as an
    		        // error.
    		        JSONObject jsonObject = new JSONObject(responseText);
    		        result = jsonObject;
                } catch (JSONException e) {
    		        e.printStackTrace();
    		        result = null;
                }  
                
                return result;
            }
            
            @Override
            protected void onPostExecute(JSONObject result)
            {
                super.onPostExecute(result);
                
                if (result != null)
                {
                	JSONObject json = result;
                    
                    // optInt gives 0 when returnCode is missing, so a response without it counts
                    // as a failure; only 1 means success.
                    if (json.optInt("returnCode") != 1)
                    {
                        Log.d(TAG, "365: failed registering payment info. Code: " + json.optString("returnCode") + ", Msg: " + json.optString("message"));
                        Toast.makeText(mContext, "365: Error registering payment info. Code: " + json.optString("returnCode") + ", Msg: " + json.optString("message"), Toast.LENGTH_LONG).show();
                        mSpinner.dismiss();
                        listener.onError(new ZME_DialogError(json.optString("message"), json.optInt("returnCode"), null));
                    }
                    else
                    {
                    	
                    	// Bo load progress dialog
                		mSpinner.dismiss();

                		Bundle params = new Bundle();
                        
        		        // The channel code is sent as pmcid; for example, ZINGCARD sends "1".
        		        params.putString("pmcid", channel.getType()); 
        		        params.putString("appid", appId);
        		        params.putString("transid", transId); 
        		        params.putString("appdata", appData);
        		        params.putString("url_redirect", DB_SCHEMA); 
        		        params.putString("mzt", "");
        		        
        		        Log.d(TAG, "===== IT GETS HERE (1)");
        		        
        		        // Parameters for tracking
        		        TrackingUtils.mPaymentParams.putString("pmcid", channel.getType());
        		        TrackingUtils.mPaymentParams.putString("appid", appId);
        		        TrackingUtils.mPaymentParams.putString("tranxid", transId); 
        		        TrackingUtils.mPaymentParams.putString("appdata", appData);
        		                                       
        		        // buildBillingRequestUrl adds display, platform, version, type and appname
        		        // to these values before encoding them.
        		        String url = buildBillingRequestUrl(params, BILLING_REQUEST);
        		        Log.d(TAG, "request URL for ZME_Base: " + url);
        		        
        		        Log.d(TAG, "===== IT GETS HERE (2)");
        		        
        		        // Without the INTERNET permission, only an alert is shown and the listener
        		        // is not called.
        		        if (mContext.checkCallingOrSelfPermission(android.Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
        		            showAlert(mContext, "Error", MultiLanguage.getInstance().lang_requireInternet(zme.getCurrentLang()));  
        		        } else {
        		        	
        		        	boolean isFullScreen = true;
        		        	if (DB_DirectBilling.this.zme != null)
        		        		isFullScreen = zme.isFullscreen();
        		        	TrackingUtils.logInitPayment(mContext, url, isFullScreen, String.valueOf(zme.getCurrentLang()));
        		        	
        		    		Log.d(TAG, "===== IT GETS HERE (3)");

        		        	// Full screen, which is the default when zme is null, uses the
        		        	// four-argument DB_Dialog; otherwise the constructor with an extra
        		        	// true flag is used.
        		        	if (isFullScreen){
           		            	db_Dialog = new DB_Dialog(mContext, url, listener, zme.getCurrentLang());
           		            	db_Dialog.show();
        		        	}else{
           		            	db_Dialog = new DB_Dialog(mContext, url, listener, true, zme.getCurrentLang());
           		            	db_Dialog.show();
        		        	}

        		        }        		        
                    }
                }
                else
                {
                	// A null result, such as one from a parse failure, is reported with code
                	// -9999.
                	mSpinner.dismiss();
                	listener.onError(new ZME_DialogError("response null", -9999, null));
                }
            }
        };
        
        mAsyncTask.execute();
	}

	private String buildBillingRequestUrl(Bundle parameters, final String uri) {
		try {
			String endpoint = mDBBaseUrl + uri;
			
			// These keys are added to the caller's own Bundle, so the params built in
			// onPostExecute gain them too.
			parameters.putString("display", "native");
			parameters.putString("platform", "android");
			parameters.putString("ver", DB_CLIENT_VERSION);
			
			// Only the billing request path adds type and appname.
			if (uri.equals(BILLING_REQUEST)) { 
				parameters.putString("type", "user_agent");
				parameters.putString("appname", this.zme.getAppname());
			}

			// The result is the base URL plus /chonkenhthanhtoan, then ? and the encoded pairs, in
			// the Bundle's key iteration order.
			return endpoint + "?" + encodeUrl(parameters);
		} catch (Exception e) {
			Log.e(TAG, "buildBillingRequestUrl: " + e.getMessage());
		}
		// An exception while building returns an empty string, which the caller still passes to
		// the dialog.
		return "";
	}

	private void showAlert(Context context, final String title,
			final String message) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);

		alertBuilder.setTitle(title);
		alertBuilder.setMessage(message);

		AlertDialog al = alertBuilder.create();
		al.show();
	}
	
    private String encodeUrl(Bundle parameters) {
        // A null Bundle gives an empty query string.
        if (parameters == null) {
            return "";
        }
        
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String key : parameters.keySet()) {
            // The separator goes before every pair except the first, so two keys give a=1&b=2.
            if (first) first = false; else sb.append("&");
            
            try {
				// URLEncoder uses form encoding, so a value of a b becomes a+b.
				sb.append(URLEncoder.encode(key, "utf-8") + "="
						+ URLEncoder.encode(parameters.getString(key), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        }
        
        return sb.toString();
    }
}
