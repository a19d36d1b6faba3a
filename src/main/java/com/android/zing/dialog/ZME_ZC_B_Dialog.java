/*
 * Runs a billing page in the base web dialog and turns its zmCredits custom URLs into billing
 * listener calls. A success URL reports the transaction id and the custom state. A failed URL is
 * mapped by its code to a cancel, not-enough-money or error callback, and both kinds close the
 * dialog. An SMS deposit URL opens an SMS composer. The form_loaded flag is cleared on each page
 * start and set when a finished page's title holds a fixed marker; while it is set, the back key
 * and the close button call a page JavaScript function instead of closing.
 */
package com.android.zing.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.zing.ZME_ZC_BillingListener;
import com.android.zing.lang.LanguageEnum;
import com.android.zingcredits.ZC_ZCredits;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class ZME_ZC_B_Dialog extends ZME_BaseDialog
{
    /**
     * Hides the base TAG, so log lines from this class and its client use this value.
     */
    public static final String TAG = "ZME_ZC_Dialog";

    /**
     * Failure codes arrive as strings in the ret parameter and are compared with equals.
     */
    static final String ZC_FAILED = "zmCredits://failed";
    static final String ZC_ERROR_CODE_CANCEL            = "-1";    // user cancel
    static final String ZC_ERROR_CODE_DATA_ERROR        = "-2";    // Data encoded not valid or was expired
    static final String ZC_ERROR_CODE_NOT_ENOUGH_MONEY  = "-3";    // not enough money
    static final String ZC_ERROR_CODE_TRANSACTION_NOT_AUTHORIZED = "-4"; // You are doing invalid transaction
    static final String ZC_ERROR_CODE_TRANSACTION_WAS_PROCESSED  = "-5"; // This transaction was processed

    static final String ZC_SUCCESS = "zmCredits://success";

    private ZME_ZC_BillingListener mListener;
    /**
     * True only between the end of loading a page whose title carries the marker and the start of
     * the next load.
     */
    private boolean form_loaded = false;

    public ZME_ZC_B_Dialog(Context context, String url, final ZME_ZC_BillingListener listener,LanguageEnum lang)
    {
        super(context, url,lang);
        mWebViewClient   = new ZME_ZC_B_Dialog.ZmeWebViewClient(context);
        mUrl             = url;
        this.mListener   = listener;
        // A key listener sees keys before the dialog's own handling, so onKeyBack can keep the
        // dialog open.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return onKeyBack(dialog, keyCode, event);
            }
        });
    }

    public ZME_ZC_B_Dialog(Context context, String url, final ZME_ZC_BillingListener listener, boolean padding,LanguageEnum lang)
    {
        super(context, url,padding,lang);
        mWebViewClient   = new ZME_ZC_B_Dialog.ZmeWebViewClient(context);
        mUrl             = url;
        this.mListener   = listener;
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return onKeyBack(dialog, keyCode, event);
            }
        });
    }


    /**
     * Returns true to consume the key. With the form loaded, an uncanceled back release calls the
     * page function, while the press still returns false. With the form not loaded, every key
     * returns false and falls through to the dialog's default back handling.
     */
    private boolean onKeyBack(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        boolean res = false;

        if ( form_loaded )
        {
            if ( keyCode == android.view.KeyEvent.KEYCODE_BACK &&
                    event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled() )
            {
                String functionName = "callbackWhenBacked";
                // Builds javascript:callbackWhenBacked(); and runs it in the current page through
                // the WebView; the dialog stays open.
                loadUrl("javascript:" + functionName + "();");

                res = true;
            }
        }
        return res;
    }

    @Override
    protected void onDismiss() {
        if ( form_loaded )
        {
            String functionName = "callbackWhenBacked";
            loadUrl("javascript:" + functionName + "();");

        }
        else
            dismiss();
    }


    private class ZmeWebViewClient extends WebViewClient
    {
        private long startTime = 0L;
        private Context mContext;

        public ZmeWebViewClient(Context ctx)
        {
            mContext = ctx;
        }

        /**
         * Returning true keeps the WebView from loading the URL. Unmatched non-web schemes fall
         * through with true and are dropped.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url)
        {
            Log.d(TAG, "shouldOverrideUrlLoading " + url);

            boolean res = true;
            if ( url.toLowerCase().startsWith(ZC_SUCCESS.toLowerCase()) )
            {
                Bundle values = DialogUtils.parseUrlZC(url);
                Log.d(TAG, "after parse URL : " + values.toString());

                // ret carries the transaction id and state carries the caller's custom data; a
                // missing ret is still reported as completion, with an empty id.
                String trasId = values.getString("ret");
                String customData = values.getString("state");
                if (trasId != null)
                {
                    if ( mListener != null )
                        mListener.onZingCreditsComplete(trasId, customData);
                }
                else
                {
                    if ( mListener != null )
                    mListener.onZingCreditsComplete("", customData);
                }
                ZME_ZC_B_Dialog.this.dismiss();
            }
            else if ( url.toLowerCase().startsWith(ZC_FAILED.toLowerCase()) )
            {
                Bundle values = DialogUtils.parseUrlZC(url);
                Log.d(TAG, "after parse URL : " + values.toString());

                String state = values.getString("state");
                String error_code = values.getString("ret");

                // Mapped by code: for example, ret -3 goes to onZingCreditsNoEnoughMoney, and -2,
                // -4 and -5 go to onZingCreditsError with a fixed message. Any other value,
                // including a missing ret, gets Unknown Error.
                if ( ZC_ERROR_CODE_CANCEL.equals(error_code) )
                {
                    // Only the cancel case passes the state value on.
                    mListener.onZingCreditsCancel(state);
                }
                else if ( ZC_ERROR_CODE_NOT_ENOUGH_MONEY.equals(error_code))
                {
                    mListener.onZingCreditsNoEnoughMoney("Not enough money in ZingCredits");
                }
                else if ( ZC_ERROR_CODE_DATA_ERROR.equals(error_code))
                {
                    mListener.onZingCreditsError(error_code, "Data encoded not valid or was expired");
                }
                else if ( ZC_ERROR_CODE_TRANSACTION_NOT_AUTHORIZED.equals(error_code))
                {
                    mListener.onZingCreditsError(error_code, "You are doing invalid transaction, you're not user login in sdk");
                }
                else if( ZC_ERROR_CODE_TRANSACTION_WAS_PROCESSED.equals(error_code))
                {
                    mListener.onZingCreditsError(error_code, "This transaction was processed");
                }
                else if( ZC_ERROR_CODE_DATA_ERROR.equals(error_code))
                {
                    mListener.onZingCreditsError(error_code, "Data encoded not valid or was expired");
                }
                else
                {
                    mListener.onZingCreditsError(error_code, "Unknown Error");
                }

                ZME_ZC_B_Dialog.this.dismiss();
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
                // Returning false also hands this URL to the WebView after the composer is
                // launched.
                res = false;
            }
            else if ( url.contains(DISPLAY_STRING) )
            {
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

            // Errors go to onError and close the dialog whether or not form_loaded is set.
            mListener.onError(new ZME_DialogError(description, errorCode, failingUrl));
            ZME_ZC_B_Dialog.this.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // Cleared first, so the back key and close button return to plain dismissal while a
            // new page loads.
            form_loaded = false;
            Log.d(TAG, "Webview loading URL: " + url);
            startTime = System.currentTimeMillis();
            super.onPageStarted(view, url, favicon);
            mSpinner.show();
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // getTitle may return null; only a title containing the marker text sets form_loaded.
            if ( view.getTitle() != null )
            {
                String pageTitle = view.getTitle();
                int pos = pageTitle.indexOf("V\u00ed Zing Me");
                if ( pos >= 0 )
                    form_loaded = true;
            }

            double endTime     = (double) (System.currentTimeMillis() - startTime) / 1000;
            NumberFormat nf    = new DecimalFormat("#0.00000");
            String formated_et = nf.format(endTime);
            Log.d(TAG, "Webview finished URL: " + url + " in " + formated_et + " secs");

            super.onPageFinished(view, url);

            // The spinner is hidden whether or not the marker matched.
            mSpinner.dismiss();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Do not load pages with invalid certificates
            handler.cancel();
        }
    }



}
