/*
 * Tests the login dialog's WebView handling and provides helpers that other tests use to drive the
 * latest shown dialog: go feeds a URL to its WebViewClient as if the page navigated there, and
 * loadError reports a failed load.
 */
package com.android.zing.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.android.zing.ZME_Base;
import com.android.zing.ZME_DialogListener;
import com.android.zing.ZmeTest;
import com.android.zing.lang.LanguageEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZmeDialogTest {
    /** The web view of the dialog shown last. */
    public static WebView web() {
        // The latest dialog must be a ZME_BaseDialog, or the cast fails.
        return ((ZME_BaseDialog) ShadowDialog.getLatestDialog()).mWebView;
    }

    /** The page of the dialog shown last goes to the URL; true when the dialog takes it. */
    public static boolean go(String url) {
        return shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), url);
    }

    /** The page of the dialog shown last fails to load. */
    public static void loadError() {
        // Error code -2 and description "desc" reach a recording listener as "onError -2:desc".
        shadowOf(web()).getWebViewClient().onReceivedError(web(), -2, "desc", "http://localhost/x");
    }

    @Test
    public void redirectsAndLoadErrorReachListener() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        ZME_DialogListener listener = ZmeTest.rec(ZME_DialogListener.class, calls);
        // Each pass opens a new dialog; the empty entry stands for a failed load rather than a
        // redirect.
        for (String page : new String[] {"zmConnect://success?code=abc", "zmConnect://success?error=denied", "zmConnect://cancel", ""}) {
            ZME_Dialog d = new ZME_Dialog(a, "http://localhost/login", listener, LanguageEnum.EN);
            d.show();
            assertEquals("http://localhost/login", shadowOf(d.mWebView).getLastLoadedUrl());
            // An ordinary http URL must be left to the WebView, not taken by the dialog.
            assertFalse(go("http://localhost/next"));
            if (page.isEmpty()) {
                loadError();
            } else {
                assertTrue(go(page));
            }
            // Success, error, cancel and a load failure must all close the dialog.
            assertFalse(d.isShowing());
        }
        // The code query becomes a Bundle for onComplete, and an error query becomes onZmeError.
        assertEquals(Arrays.asList("onComplete Bundle[{code=abc}]", "onZmeError denied", "onCancel", "onError -2:desc"), calls);
    }

    @Test
    public void windowedLoginClosesWithCancel() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ZME_Base zme = new ZME_Base(a, "app");
        zme.setFullscreen(false);
        List<String> calls = new ArrayList<>();
        zme.authorize(a, ZmeTest.rec(ZME_DialogListener.class, calls));
        ZME_Dialog d = (ZME_Dialog) ShadowDialog.getLatestDialog();
        // In windowed mode the content holds two children, and clicking the second must close the
        // dialog with onCancel.
        assertEquals(2, d.mContent.getChildCount());
        d.mContent.getChildAt(1).performClick();
        assertFalse(d.isShowing());
        assertEquals("[onCancel]", calls.toString());
    }
}
