/*
 * Drives the payment path from an engine message. A pay message must show a progress dialog, kept
 * in AlipayMessageHandler's static mProgress field, until the result closes it and clears the
 * field. When the payment app is missing, the flow must end without a dialog or a toast.
 */
package com.dorvito.armedwarriors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.dorvito.armedwarriors.alipay.MobileSecurePayHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AlipayPayTest {

    @Test
    public void payMessagesShowProgressUntilTheResultArrives() throws Exception {
        GameActivity game = Game.start();
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = MobileSecurePayHelper.ALIPAY_PACKAGE;
        // Installing the package makes the helper find the payment app, so the pay flow gets past
        // its install check.
        shadowOf(game.getPackageManager()).installPackage(alipay);
        // mProgress is private and static, so reflection reads it with a null receiver.
        Field field = AlipayMessageHandler.class.getDeclaredField("mProgress");
        field.setAccessible(true);
        for (String code : new String[] {"789", "220"}) {
            DemoGLSurfaceView.onNativeMessage(code + "@order" + code);
            // The dialog appears from another thread, so this polls for at most 200 × 50 ms, ten
            // seconds.
            for (int i = 0; i < 200 && field.get(null) == null; i++) {
                Thread.sleep(50);
            }
            ProgressDialog progress = (ProgressDialog) field.get(null);
            assertTrue(progress.isShowing());
            Game.idleUntil(() -> !progress.isShowing());
            assertFalse(progress.isShowing());
            // The field is cleared once the dialog closes, so the second code starts from an empty
            // field.
            assertNull(field.get(null));
            assertEquals(progress, ShadowDialog.getLatestDialog());
        }
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void missingAlipayAppEndsQuietly() {
        GameActivity game = Game.start();
        Dialog before = ShadowDialog.getLatestDialog();
        AlipayMessageHandler.alipay("order", game);
        shadowOf(Looper.getMainLooper()).idle();
        // An unchanged latest dialog shows that nothing new was shown.
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());
    }
}
