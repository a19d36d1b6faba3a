/*
 * Stand-in for the Alipay payment service, which can't be had: every payment
 * ends unpaid, answered as Alipay answers a payment the user cancelled.
 */
package com.dorvito.armedwarriors.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public class MobileSecurePayer {
    public static final String RESULT_CANCELLED = "resultStatus={6001};memo={用户中途取消支付操作};result={}";

    public boolean pay(String order, Handler callback, int what, Activity activity) {
        Message msg = callback.obtainMessage(what, RESULT_CANCELLED);
        callback.sendMessage(msg);
        return true;
    }
}
