/*
 * Robolectric tests of how engine messages drive the Zing SDK. Each test starts the game and sends
 * it coded messages through Game.message. Login, logout and credit payment are checked through the
 * engine log and ZME_Base sessions. Direct billing is checked against requests recorded by
 * TestServer and the URL loaded in the SDK's web view. Results come back to the engine as "result
 * ..." lines in the log, and tests wait for those lines.
 */
package com.dorvito.armedwarriors;

import static com.android.zing.dialog.ZmeDialogTest.go;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.Uri;

import com.android.zing.ZME_Base;
import com.android.zing.ZmeTest;
import com.android.zing.dialog.DB_Dialog;
import com.android.zing.dialog.ZmeDialogTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import vn.com.vng.app51.lib.app.App365;

@RunWith(RobolectricTestRunner.class)
public class VnSdkTest {
    /**
     * The checked exception is wrapped so log() can be called inside idleUntil lambdas and
     * assertion messages.
     */
    private static String log() {
        try {
            return Game.engineLog();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static GameActivity start() {
        GameActivity game = Game.start();
        // Grants INTERNET on the shadow application, so any check of that permission finds it
        // granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        return game;
    }

    private static GameActivity loggedIn() throws Exception {
        GameActivity game = start();
        ZmeTest.login(game, () -> Game.message("555"));
        // The login is complete only once the engine has logged the token "tok".
        Game.idleUntil(() -> log().contains("result tok\n"));
        return game;
    }

    @Test
    public void engineLogsInAndOut() throws Exception {
        GameActivity game = loggedIn();
        assertTrue(log(), log().contains("result tok\n"));
        // A fresh ZME_Base still sees the session, so the session outlives the object that made
        // it; after message "557" it no longer does.
        assertTrue(new ZME_Base(game, "x").isSessionValid(game));
        Game.message("557");
        assertFalse(new ZME_Base(game, "x").isSessionValid(game));
    }

    @Test
    public void enginePaysWithCredits() throws Exception {
        loggedIn();
        Game.message("5501@data@appId@trans");
        String url = shadowOf(ZmeDialogTest.web()).getLastLoadedUrl();
        // Fields of "5501@data@appId@trans" split on "@" land in the URL: "data" as data, "appId"
        // as appID, "trans" as state.
        assertTrue(url, url.startsWith("http://dev.payment.example/requestform/n?") && url.contains("appID=appId")
                && url.contains("data=data") && url.contains("state=trans") && url.contains("appname=armedwarriors"));
        // go drives the web view to the success callback; its ret value T1 comes back to the
        // engine as "result T1".
        go("zmCredits://success?ret=T1&state=trans");
        assertTrue(log(), log().contains("result T1\n"));
    }

    @Test
    public void enginePaysByDirectBilling() throws Exception {
        start();
        TestServer.start();
        // App365.getPaymentRegistrationUrl appends "?env=" and the lower-cased environment to this
        // address, and the hosts mapping sends it to TestServer.
        App365.DEVELOPMENT_REGISTRATION_URL = "http://sandbox.app365.example/payment/register";
        TestServer.answer("/payment/register", "{\"returnCode\":1}");
        // Fields map as asserted below: "ad" to appData, "tr1" to transId, "1" to pmcid, "s1" to
        // serverId, "g1" to gameCode.
        Game.message("5502@ad@app1@tr1@1@s1@g1");
        Game.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DB_Dialog);
        String reg = TestServer.await("GET /payment/register").line;
        assertTrue(reg, reg.contains("appData=ad&transId=tr1&serverId=s1&gameCode=g1"));
        assertEquals("1", Uri.parse(shadowOf(ZmeDialogTest.web()).getLastLoadedUrl()).getQueryParameter("pmcid"));
        go("udbg://success?pmcid=1&amount=10&gameCode=g1&signature=sig");
        // The success callback hands the transaction id tr1 back to the engine.
        assertTrue(log(), log().contains("result tr1\n"));
    }
}
