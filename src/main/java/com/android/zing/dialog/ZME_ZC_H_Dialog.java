/*
 * Shows a web page in a dialog and steers its navigation through a private WebViewClient that both
 * constructors install. The client closes the dialog and notifies the history listener when the
 * page reaches the history callback scheme, and it opens an SMS composer for the deposit scheme.
 * When a page fails to load, it reports the error to the listener and closes the dialog. While
 * each page loads it shows the inherited spinner, then hides it and logs how long the load took.
 */
package com.android.zing.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.zing.ZME_ZC_HistoryListener;
import com.android.zing.lang.LanguageEnum;
import com.android.zingcredits.ZC_ZCredits;

import java.text.DecimalFormat;

public class ZME_ZC_H_Dialog extends ZME_BaseDialog {
	public static final String TAG = "ZME_ZC_H_Dialog";
	/**
	 * Receives onViewComplete when the history URL is reached and onError when a page fails to
	 * load.
	 */
	private ZME_ZC_HistoryListener mListener;

	public ZME_ZC_H_Dialog(final Context context, final String url,
			final ZME_ZC_HistoryListener listener, final LanguageEnum language) {
		super(context, url, language);
		// The client is an inner class, so it can read this dialog's listener and spinner and can
		// dismiss the dialog.
		this.mWebViewClient = new ZmeWebViewClient(context);
		this.mUrl = url;
		mListener = listener;
	}
	
	public ZME_ZC_H_Dialog(final Context context, final String url,
			final ZME_ZC_HistoryListener listener, boolean isSingleton, final LanguageEnum language) {
		super(context, url, isSingleton, language);
		this.mWebViewClient = new ZmeWebViewClient(context);
		this.mUrl = url;
		mListener = listener;
	}

	private class ZmeWebViewClient extends WebViewClient {
		private Context mContext;

		/**
		 * Set in onPageStarted and read in onPageFinished to time each load.
		 */
		private long startTime = 0;
		public ZmeWebViewClient(Context c) {
			this.mContext = c;
		}

		/*
		 * 
		 * KHi bat dau chuyen den 1 URL moi
		 */

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d(TAG, "shouldOverrideUrlLoading " + url);
			if (url
					.toLowerCase()
					.startsWith("zmCredits://history".toLowerCase())) {
				if (mListener != null)
					mListener.onViewComplete();
				ZME_ZC_H_Dialog.this.dismiss();
				// Returning true stops the WebView from loading the callback URL.
				return true;
			} 
						else if(url.toLowerCase().startsWith("zmCredits://smsdeposit".toLowerCase())) {
				// A missing phone or sms query value becomes an empty string before the composer
				// opens.
				Bundle params = DialogUtils.parseUrlZD(url);
				String phone = params.getString("phone")!=null ? params.getString("phone") : "";
		        // Get sms content 
		        String sms =  params.getString("sms") != null? params.getString("sms") : "";
		        ZC_ZCredits.composeSMS(mContext, phone, sms);
				
				return false;
			}
			else if (url.contains("touch")) {
				ZME_ZC_H_Dialog.this.dismiss();
				return false;
			}
			/*
			 * 
			 * Neu la cac URL dang http:// hoac https:// thi de WEB tu xu ly
			 */
			else if (url.startsWith("http://") || url.startsWith("https://")) {
				return false;
			}
			// Any other scheme is consumed, and nothing is loaded.
			return true;
		}

		/*
		 * 
		 * Bat dau co loi khi web load 1 URL
		 */

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.d(TAG, "onReceivedError with errorCode: " + errorCode);
			Log.d(TAG, "onReceivedError with error description: "
					+ description);
			super.onReceivedError(view, errorCode, description, failingUrl);
			mListener.onError(new ZME_DialogError(description, errorCode,
					failingUrl));
			ZME_ZC_H_Dialog.this.dismiss();
		}

		/*
		 * 
		 * Bat dau load 1 URL moi
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d(TAG, "Webview loading URL: " + url);
			startTime = System.currentTimeMillis();
			super.onPageStarted(view, url, favicon);
			mSpinner.show();
		}

		/*
		 * 
		 * Load xong 1 URL
		 */

		@Override
		public void onPageFinished(WebView view, String url) {
			long endTime = System.currentTimeMillis();
			// Converts milliseconds to seconds: a 1234 ms load is logged as 1.23400 secs.
			double timeEnlapsed = (endTime - startTime)/1000.0;

			DecimalFormat formatter = new DecimalFormat("#0.00000");
			Log.d(TAG, "Webview finished URL: " + url + " in " + formatter.format(timeEnlapsed) + " secs");
			super.onPageFinished(view, url);
			mSpinner.dismiss();
		}
		
		@Override
	    public void onReceivedSslError(WebView view, SslErrorHandler handler,
	            SslError error) {
	        // Cancelling rejects the certificate error, so that page does not load.
	        handler.cancel();
	    }
	}
}
