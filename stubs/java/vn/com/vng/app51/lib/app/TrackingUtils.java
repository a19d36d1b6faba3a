/*
 * Replacement for the App365 client's payment tracking: it keeps the payment's
 * data and logs what it is given; the referral is the app's own package and version.
 */
package vn.com.vng.app51.lib.app;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.zing.directbill.DB_Environment;
import com.android.zing.directbill.DB_RequestData;

public class TrackingUtils {
    private static final String TAG = "App365";
    public static DB_Environment mEnv = DB_Environment.DEVELOPMENT;
    public static DB_RequestData mRequestData = new DB_RequestData();
    public static Bundle mPaymentParams = new Bundle();

    public static String getSourceReferral(Context ctx) {
        return ctx.getPackageName();
    }

    public static String getSubSourceReferral(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static void logInitPayment(Context ctx, String url, boolean fullscreen, String lang) {
        Log.i(TAG, "initPayment env=" + mEnv + " url=" + url + " fullscreen=" + fullscreen + " lang=" + lang
                + " params=" + mPaymentParams);
    }

    public static void logWebOpened(Context ctx, String url) {
        Log.i(TAG, "webOpened " + url);
    }
}
