package com.android.zing.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.zing.directbill.DB_BillingListener;
import com.android.zing.directbill.DB_DirectBillChannel;
import com.android.zing.lang.LanguageEnum;

/**
 * Direct billing web dialog: the page ends on the udbg:// redirect
 * (udbg://success, udbg://cancel or udbg://failed, with the payment's values).
 */
public class DB_Dialog extends ZME_BaseDialog
{
    public static final String TAG = "DB_Dialog";

    static final String DB_SUCCESS = "udbg://success";
    static final String DB_CANCEL  = "udbg://cancel";
    static final String DB_SCHEMA  = "udbg://";

    private DB_BillingListener mListener;

    public DB_Dialog(Context context, String url, final DB_BillingListener listener, LanguageEnum lang)
    {
        super(context, url, lang);
        // Assigned after the super call, so it replaces whatever the base constructor left in
        // mWebViewClient.
        mWebViewClient = new DB_Dialog.DbWebViewClient();
        mUrl           = url;
        this.mListener = listener;
    }

    public DB_Dialog(Context context, String url, final DB_BillingListener listener, boolean padding, LanguageEnum lang)
    {
        super(context, url, padding, lang);
        mWebViewClient = new DB_Dialog.DbWebViewClient();
        mUrl           = url;
        this.mListener = listener;
    }

    private class DbWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url)
        {
            Log.d(TAG, "shouldOverrideUrlLoading " + url);
            // Only the copy used for prefix tests is lower-cased, so the scheme matches in any
            // case while the original URL is what gets parsed.
            String lower = url.toLowerCase();
            if ( !lower.startsWith(DB_SCHEMA) )
                return false;

            Bundle values = DialogUtils.parseUrl(url);
            if ( lower.startsWith(DB_SUCCESS) )
            {
                // pmcid defaults to an empty string so getValueOf never gets null; the other
                // values are null when absent.
                String pmcid = values.getString("pmcid", "");
                mListener.onBillingComplete(pmcid, values.getString("amount"), DB_DirectBillChannel.getValueOf(pmcid),
                        values.getString("gameCode"), values.getString("signature"));
            }
            else if ( lower.startsWith(DB_CANCEL) )
            {
                mListener.onBillingCancel();
            }
            else
            {
                mListener.onBillingError(values.getString("amount"), values.getString("message"),
                        values.getString("gameCode"), values.getString("signature"));
            }
            // The listener runs while the dialog is still showing. Returning true keeps the
            // WebView from trying to load the custom scheme.
            DB_Dialog.this.dismiss();
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            Log.d(TAG, "onReceivedError with errorCode: " + errorCode);
            super.onReceivedError(view, errorCode, description, failingUrl);

            // The listener hears of the failure before the dialog is dismissed.
            mListener.onError(new ZME_DialogError(description, errorCode, failingUrl));
            DB_Dialog.this.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            // Paired with the dismiss in onPageFinished, so the spinner covers each navigation,
            // redirects included.
            mSpinner.show();
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            mSpinner.dismiss();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            // Do not load pages with invalid certificates
            handler.cancel();
        }
    }
}
