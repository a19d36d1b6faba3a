/*
 * Tests the direct billing flow against TestServer: requestBill first registers the payment by
 * GET, and a returnCode of 1 opens a DB_Dialog whose udbg redirects reach the recorded listener.
 * calls collects every callback across a test, so later assertions see the earlier ones too.
 */
package com.android.zing.directbill;

import static com.android.zing.dialog.ZmeDialogTest.go;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.AsyncTask;

import com.android.zing.ZME_Base;
import com.android.zing.ZmeTest;
import com.android.zing.dialog.DB_Dialog;
import com.android.zing.dialog.ZmeDialogTest;
import com.dorvito.armedwarriors.Game;
import com.dorvito.armedwarriors.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vn.com.vng.app51.lib.app.App365;

@RunWith(RobolectricTestRunner.class)
public class DirectBillingTest {
    private final List<String> calls = new ArrayList<>();
    private Activity a;
    private DB_DirectBilling db;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // Grants internet access and points the development registration and billing addresses at
        // test hosts before DB_DirectBilling is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        App365.DEVELOPMENT_REGISTRATION_URL = "http://sandbox.app365.example/payment/register";
        DB_DirectBilling.DEVELOPMENT_DB_BASE_URL = "http://sandbox.billing.example";
        a = Robolectric.buildActivity(Activity.class).setup().get();
        db = new DB_DirectBilling(new ZME_Base(a, "app"), DB_Environment.DEVELOPMENT);
    }

    private void bill(String registration) {
        TestServer.answer("/payment/register", registration);
        // Always bills on TELCO_MOBI with app app1, transaction tr1, server s1, game g1 and app
        // data ad, the values the tests compare against.
        db.requestBill("", DB_DirectBillChannel.TELCO_MOBI, a, "app1", "tr1", "s1", "g1", "ad",
                ZmeTest.rec(DB_BillingListener.class, calls));
    }

    private DB_Dialog open() {
        bill("{\"returnCode\":1}");
        // Waits for a shown DB_Dialog, since registration answers asynchronously.
        Game.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DB_Dialog && ShadowDialog.getLatestDialog().isShowing());
        return (DB_Dialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void registeredPaymentOpensDialogWhoseSuccessReachesListener() throws Exception {
        DB_Dialog d = open();
        String reg = TestServer.await("GET /payment/register").line;
        // The registration query must list env, appData, transId, serverId and gameCode in this
        // order before source.
        assertTrue(reg, reg.startsWith("GET /payment/register?env=development&appData=ad&transId=tr1&serverId=s1&gameCode=g1&source="));
        Uri u = Uri.parse(shadowOf(ZmeDialogTest.web()).getLastLoadedUrl());
        assertEquals("sandbox.billing.example/chonkenhthanhtoan 2 app1 tr1 ad udbg:// android-1.0 app", u.getHost() + u.getPath()
                + " " + String.join(" ", Arrays.asList("pmcid", "appid", "transid", "appdata", "url_redirect", "ver", "appname")
                .stream().map(u::getQueryParameter).toArray(String[]::new)));
        // pmcid 4 must come back to the listener as TELCO_VIETTEL, along with the amount, game
        // code and signature.
        assertTrue(go("udbg://success?pmcid=4&amount=10&gameCode=g1&signature=sig"));
        assertFalse(d.isShowing());
        assertEquals("[onBillingComplete 4 10 TELCO_VIETTEL g1 sig]", calls.toString());
    }

    @Test
    public void registrationKeepsReservedCharactersInValues() throws Exception {
        TestServer.answer("/payment/register", "{\"returnCode\":1}");
        // The & in appData and the # in transId must be percent-encoded so that parsing gives them
        // back whole and gameCode stays g1.
        db.requestBill("", DB_DirectBillChannel.TELCO_MOBI, a, "app1", "t#1", "s1", "g1", "a&gameCode=x",
                ZmeTest.rec(DB_BillingListener.class, calls));
        // substring(4) drops the leading "GET " to leave a path and query that Uri can parse.
        Uri u = Uri.parse(TestServer.await("GET /payment/register").line.substring(4));
        assertEquals("a&gameCode=x t#1 g1", u.getQueryParameter("appData") + " " + u.getQueryParameter("transId")
                + " " + u.getQueryParameter("gameCode"));
    }

    @Test
    public void cancelFailureAndLoadErrorReachListener() {
        open();
        // URLs outside the udbg scheme must be left to the page.
        assertFalse(go("http://sandbox.billing.example/next"));
        assertTrue(go("udbg://cancel"));
        open();
        // The failed redirect passes its amount and decoded message, with null for the two values
        // it lacks.
        assertTrue(go("udbg://failed?amount=10&message=no%20card"));
        open();
        ZmeDialogTest.loadError();
        assertEquals(Arrays.asList("onBillingCancel", "onBillingError 10 no card null null", "onError -2:desc"), calls);
        // getValueOf accepts a channel name or a numeric code, and gives UNKNOWN for null.
        assertEquals(DB_DirectBillChannel.TELCO_VINA, DB_DirectBillChannel.getValueOf("VinaCard"));
        assertEquals(DB_DirectBillChannel.ZINGCARD, DB_DirectBillChannel.getValueOf("1"));
        assertEquals(DB_DirectBillChannel.UNKNOWN, DB_DirectBillChannel.getValueOf(null));
    }

    @Test
    public void refusedRegistrationToastsAndStopPaymentCloses() throws Exception {
        bill("{\"returnCode\":-3,\"message\":\"bad app\"}");
        Game.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // A refused registration shows a toast with the returned code and message and leaves no
        // dialog showing.
        assertEquals("365: Error registering payment info. Code: -3, Msg: bad app", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        bill("not json");
        Game.idleUntil(() -> calls.size() == 2);
        // The refusal also reached the listener, and a non-JSON answer gives code -9999.
        assertEquals("[onError -3:bad app, onError -9999:response null]", calls.toString());
        calls.clear();
        bill("{\"returnCode\":1}");
        // Stopping during registration must let the task finish without opening the billing dialog
        // or reporting anything.
        db.stopPayment();
        Game.idleUntil(() -> db.mAsyncTask.getStatus() == AsyncTask.Status.FINISHED);
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertFalse(spinner instanceof DB_Dialog || spinner.isShowing());
        DB_Dialog d = open();
        // Stopping with the dialog open must close it, again with no callback.
        db.stopPayment();
        assertFalse(d.isShowing());
        assertTrue(calls.isEmpty());
    }
}
