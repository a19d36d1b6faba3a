/*
 * Static helpers that build and show dialogs: a message box with an icon and one OK button, and a
 * progress dialog that is returned already showing so the caller can dismiss it when the work
 * ends.
 */
package com.dorvito.armedwarriors.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

/*
 * 支付宝界面辅助
 */
public class BaseHelper {

    public static void showDialog(Activity context, String title, String message, int iconId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(iconId);
        builder.setTitle(title);
        builder.setMessage(message);
        // With a null listener the OK button just closes the dialog.
        builder.setPositiveButton(android.R.string.ok, null);
        builder.create().show();
    }

    public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
                                              boolean indeterminate, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }
}
