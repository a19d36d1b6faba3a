/*
 * Runs a deposit page in the base web dialog. When the page navigates to a zmCredits deposit URL,
 * it reports a completed deposit and closes the dialog. An SMS deposit URL opens an SMS composer
 * with the parsed phone number and text, a URL containing the display substring closes the dialog,
 * and web URLs load normally. Back and close are not overridden, so both just dismiss the dialog
 * without a listener callback.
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

import com.android.zing.ZME_ZC_DepositListener;
import com.android.zing.lang.LanguageEnum;
import com.android.zingcredits.ZC_ZCredits;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class ZME_ZC_D_Dialog extends ZME_BaseDialog
{
    public static final String TAG = "ZME_ZC_Dialog";
    private ZME_ZC_DepositListener mListener;

    /**
     * Matched case-insensitively as a prefix; no parameters are read from it.
     */
    static final String ZC_DEPOSIT = "zmCredits://deposit";

    /**
     * mWebViewClient and mUrl are set before the first show, because the base onCreate reads them.
     */
    public ZME_ZC_D_Dialog(Context context, String url, final ZME_ZC_DepositListener listener,LanguageEnum lang)
    {
        super(context, url,lang);
        mWebViewClient = new ZME_ZC_D_Dialog.ZmeWebViewClient(context);
        mUrl           = url;
        this.mListener = listener;
    }

    public ZME_ZC_D_Dialog(Context context, String url, final ZME_ZC_DepositListener listener, boolean padding,LanguageEnum lang)
    {
        super(context, url, padding,lang);
        mWebViewClient = new ZME_ZC_D_Dialog.ZmeWebViewClient(context);
        mUrl           = url;
        this.mListener = listener;
    }


    private class ZmeWebViewClient extends WebViewClient
    {
        private long startTime = 0L;
        private Context mContext;

        public ZmeWebViewClient(Context ctx)
        {
            mContext = ctx;
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url)
        {
            Log.d(TAG, "shouldOverrideUrlLoading " + url);
            boolean res = true;
            if ( url.toLowerCase().startsWith(ZC_DEPOSIT.toLowerCase()) )
            {
                if ( mListener != null )
                    mListener.onDepositComplete();
                ZME_ZC_D_Dialog.this.dismiss();
            }
            else if ( url.toLowerCase().startsWith("zmCredits://smsdeposit".toLowerCase()) )
            {
                // Missing phone or sms parameters become empty strings before the composer is
                // opened.
                Bundle values = DialogUtils.parseUrlZD(url);

                String phoneTo    = values.getString("phone");
                String smsContent = values.getString("sms");

                if ( phoneTo == null )    phoneTo    = "";
                if ( smsContent == null ) smsContent = "";
                ZC_ZCredits.composeSMS(mContext, phoneTo, smsContent);
                // Returning false lets the WebView also load this URL after the composer opens.
                res = false;
                
            }
            else if ( url.contains(DISPLAY_STRING) )
            {
                // In this dialog, a URL containing the substring closes it, and no listener call
                // is made.
                ZME_ZC_D_Dialog.this.dismiss();
                res = false;
            }
            else if (url.startsWith("http://") || url.startsWith("https://"))
                res = false;
            return res;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            Log.d(TAG, "onReceivedError with errorCode: " + errorCode);
            Log.d(TAG, "onReceivedError with error description: " + description);
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Reported through onError, and the dialog is then closed.
            mListener.onError(new ZME_DialogError(description, errorCode, failingUrl));
            ZME_ZC_D_Dialog.this.dismiss();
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
            double endTime     = (double) (System.currentTimeMillis() - startTime) / 1000;
            NumberFormat nf    = new DecimalFormat("#0.00000");
            String formated_et = nf.format(endTime);
            Log.d(TAG, "Webview finished URL: " + url + " in " + formated_et + " secs");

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
