/*
 * Shows a page in the base web dialog and turns its navigations to two custom zmConnect URIs into
 * listener callbacks. The nested client checks each URL the page tries to open. The success URI
 * yields onComplete or onZmeError, depending on whether a code parameter is present; the cancel
 * URI yields onCancel; both close the dialog. The back key and the close button also report
 * onCancel, and load errors report onError before the dialog is dismissed.
 */
package com.android.zing.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.zing.ZME_DialogListener;
import com.android.zing.ZME_Error;
import com.android.zing.lang.LanguageEnum;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * 
 * @description Luồng chính của ZME
 * Hien thi webview truy cap user
 */
public class ZME_Dialog extends ZME_BaseDialog
{
    /**
     * Compared case-insensitively as a prefix, so query parameters may follow it.
     */
    static final String REDIRECT_URI = "zmConnect://success";
    static final String CANCEL_URI = "zmConnect://cancel";

    private ZME_DialogListener mListener;

    /**
     * mWebViewClient and mUrl must be set here, before the dialog is shown, because the base
     * onCreate reads them.
     */
    public ZME_Dialog(Context context, String url, final ZME_DialogListener listener,LanguageEnum lang) {
        super(context, url,lang);
        mWebViewClient = new ZmeWebViewClient(context);
        mUrl = url;
        mListener = listener;
    }
    public ZME_Dialog(Context context, String url, final ZME_DialogListener listener, boolean padding,LanguageEnum lang) {
        super(context, url, padding,lang);
        mWebViewClient = new ZmeWebViewClient(context);
        mUrl = url;
        mListener = listener;
    }

    @Override
    public void onBackPressed() {
        // The superclass closes the dialog through the normal back handling; the listener is told
        // about the cancel afterwards.
        super.onBackPressed();

        if ( mListener != null )
            mListener.onCancel();
    }

    @Override
    protected void onDismiss() {
        // Reached from the close button: it dismisses the dialog and then reports a cancel.
        super.onDismiss();

        if ( mListener != null )
            mListener.onCancel();
    }

    class ZmeWebViewClient extends WebViewClient {
        private long startTime           = 0L;
        private Context mContext;

        public ZmeWebViewClient(Context ctx)
        {
            mContext          = ctx;
        }

        /**
         * Returning true stops the WebView from loading the URL, and returning false lets it load.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url)
        {
            Log.d(TAG, "shouldOverrideUrlLoading " + url );

            boolean res = true;
            if (url.toLowerCase().startsWith(REDIRECT_URI.toLowerCase())) {

                Bundle values = DialogUtils.parseUrl(url);
                Log.d(TAG, "after parse URL : " + values.toString());

                String error = values.getString("error");
                String code = values.getString("code");

                // If a code is present the flow counts as success and the listener gets every
                // parsed parameter; otherwise the error value, which may be null, is wrapped and
                // reported.
                if (code != null)
                {
                    if ( mListener != null )
                        mListener.onComplete(values);
                }
                else
                {
                    if ( mListener != null )
                        mListener.onZmeError(new ZME_Error(error));
                }

                // dismiss is called directly rather than onDismiss, so a finished flow does not
                // also report onCancel.
                ZME_Dialog.this.dismiss();

            } else if (url.toLowerCase().startsWith(CANCEL_URI.toLowerCase())) {
                if ( mListener != null )
                    mListener.onCancel();

                ZME_Dialog.this.dismiss();

            } else if (url.contains(DISPLAY_STRING)) {
                res = false;

            } else if (!url.startsWith("http://") && !url.startsWith("https://")) {
                if (url.startsWith("market://")) {
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        if (mContext != null)
                            mContext.startActivity(viewIntent);
                    } catch (Exception e) {
                        // A failed launch is reported as an error, but the dialog stays open.
                        mListener.onZmeError(new ZME_Error("Can not call google playstore"));
                    }
                } else {
                    res = false;
                }
            } else {
                res = false;
			}
            return res;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            Log.d(TAG, "onReceivedError with errorCode: " + errorCode);
            Log.d(TAG, "onReceivedError with error description: " + description);
            super.onReceivedError(view, errorCode, description, failingUrl);

            // The failure is reported and the dialog is then closed, so the page gets no chance to
            // retry.
            mListener.onError( new ZME_DialogError(description, errorCode, failingUrl) );
            ZME_Dialog.this.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            Log.d(TAG, "Webview loading URL: " + url);
            startTime = System.currentTimeMillis();
            super.onPageStarted(view, url, favicon);
            mSpinner.show();
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // Elapsed time in seconds: for example 1234 ms becomes 1.234 and is logged as 1.23400.
            double endTime     = (double) (System.currentTimeMillis() - startTime)/1000;
            NumberFormat nf    = new DecimalFormat("#0.00000");
            String formated_et = nf.format(endTime);
            Log.d(TAG, "Webview finished URL: " + url+ " in " + formated_et + " secs");

            super.onPageFinished(view, url);
            mSpinner.dismiss();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                SslError error) {
            // Do not load pages with invalid certificates
            handler.cancel();
        };
    }
}
