/*
 * Stand-in for the Alipay secure payment SDK, which can't be had: it only tells
 * whether the Alipay app's package is installed.
 */
package com.dorvito.armedwarriors.alipay;

import android.content.Context;
import android.content.pm.PackageManager;

public class MobileSecurePayHelper {
    public static final String ALIPAY_PACKAGE = "com.alipay.android.app";
    private Context mContext;

    public MobileSecurePayHelper(Context context) {
        mContext = context;
    }

    public boolean detectMobile_sp() {
        try {
            mContext.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
