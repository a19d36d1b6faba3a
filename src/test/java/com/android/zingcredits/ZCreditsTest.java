/*
 * Checks that the credits component opens its billing, deposit and history pages in a web dialog
 * only once a session exists, and builds each page URL from the development base URL and the
 * session token. It also checks that the redirect URLs a page navigates to become listener
 * callbacks. Every recording listener made with rec appends to the shared calls list, so each test
 * compares the whole ordered callback sequence at its end. The gendata test exchanges JSON with
 * TestServer instead of a dialog.
 */
package com.android.zingcredits;

import static com.android.zing.ZmeTest.rec;
import static com.android.zing.dialog.ZmeDialogTest.go;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.android.zing.ZME_Base;
import com.android.zing.ZME_DialogListener;
import com.android.zing.ZME_ZC_BillingListener;
import com.android.zing.ZME_ZC_DepositListener;
import com.android.zing.ZME_ZC_HistoryListener;
import com.android.zing.ZmeTest;
import com.android.zing.dialog.ZmeDialogTest;
import com.android.zing.directbill.DB_DirectBilling;
import com.android.zing.directbill.DB_Environment;
import com.android.zing.directbill.DB_RequestData;
import com.dorvito.armedwarriors.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZCreditsTest {
    /**
     * Each recording listener appends one "method args" string here in the order the callbacks
     * fire; the tests compare the whole list.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity a;
    private ZME_Base zme;
    private ZC_ZCredits zc;
    private ZME_ZC_BillingListener bill;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // Set before the component is built, so every page it opens starts with this host and the
        // opened() assertions can name it.
        ZC_ZCredits.DEVELOPMENT_ZC_BASE_URL = "http://dev.payment.example";
        ZC_ZCredits.DEVELOPMENT_ZC_GENDATA_URL = ZC_ZCredits.DEVELOPMENT_ZC_BASE_URL;
        a = Robolectric.buildActivity(Activity.class).setup().get();
        zme = new ZME_Base(a, "app");
        zc = new ZC_ZCredits(zme, ZC_Environment.DEVELOPMENT);
        // Records into calls, so its callbacks interleave in order with those of the deposit and
        // history listeners.
        bill = rec(ZME_ZC_BillingListener.class, calls);
    }

    private void login() throws Exception {
        // The authorize listener gets its own list, so login callbacks never enter calls; after
        // login the session token appears as "tok" in page URLs.
        ZmeTest.login(a, () -> zme.authorize(a, rec(ZME_DialogListener.class, new ArrayList<>())));
    }

    /** Host, path and the given query values of the page the dialog shown last loaded. */
    private static String opened(String... keys) {
        // A key missing from the URL appends "null", which makes a wrong parameter name show up in
        // the compared string.
        Uri u = Uri.parse(shadowOf(ZmeDialogTest.web()).getLastLoadedUrl());
        StringBuilder s = new StringBuilder(u.getHost() + u.getPath());
        for (String k : keys) {
            s.append(' ').append(u.getQueryParameter(k));
        }
        return s.toString();
    }

    @Test
    public void dialogsOpenOnlyWithSessionAndReportTheirEnd() throws Exception {
        ZME_ZC_DepositListener deposit = rec(ZME_ZC_DepositListener.class, calls);
        ZME_ZC_HistoryListener history = rec(ZME_ZC_HistoryListener.class, calls);
        // With no session, none of the three requests may show a dialog or add a callback: calls
        // ends up holding only the three entries made after login.
        zc.requestBill(a, "id", "d", "st", bill);
        zc.requestDeposit(a, "id", deposit);
        zc.showHistory(a, "id", history);
        assertNull(ShadowDialog.getLatestDialog());
        login();
        // The space in "d a" checks the round trip through URL encoding, since getQueryParameter
        // decodes it back.
        zc.requestBill(a, "id", "d a", "st", bill);
        assertEquals("dev.payment.example/requestform/n id d a st tok user_agent app native android",
                opened("appID", "data", "state", "access_token", "type", "appname", "display", "platform"));
        // go feeds a redirect to the shown dialog and returns true when it is consumed; ret=T1
        // with state=st becomes "onZingCreditsComplete T1 st".
        assertTrue(go("zmCredits://success?ret=T1&state=st"));
        zc.requestDeposit(a, "id", deposit);
        assertEquals("dev.payment.example/deposit/t id tok zmCredits://deposit", opened("appID", "access_token", "url_redirect"));
        assertTrue(go("zmCredits://deposit"));
        zc.showHistory(a, "id", history);
        assertEquals("dev.payment.example/history id tok zmCredits://history", opened("appID", "access_token", "url_redirect"));
        assertTrue(go("zmCredits://history"));
        assertEquals(Arrays.asList("onZingCreditsComplete T1 st", "onDepositComplete", "onViewComplete"), calls);
        // The last redirect has closed the history dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void billFailuresSmsAndLoadErrorReachListener() throws Exception {
        login();
        // Each return code opens a fresh bill dialog; the expected list shows -1 as a cancel
        // carrying the state, -3 as not enough money, and the rest as errors with their texts.
        for (String ret : new String[] {"-1", "-2", "-3", "-4", "-5", "-9"}) {
            zc.requestBill(a, "id", "d", "st", bill);
            assertTrue(go("zmCredits://failed?ret=" + ret + "&state=st"));
        }
        zc.requestBill(a, "id", "d", "st", bill);
        // The SMS redirect is not consumed (go returns false) but starts an SMS activity; the
        // encoded %20 arrives as a space in the message body.
        assertFalse(go("zmCredits://smsdeposit?phone=8100&sms=pay%20me"));
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms 8100 pay me", sms.getType() + " " + sms.getStringExtra("address") + " " + sms.getStringExtra("sms_body"));
        // The page load failure hits the dialog opened just above and reaches the bill listener as
        // onError.
        ZmeDialogTest.loadError();
        assertEquals(Arrays.asList("onZingCreditsCancel st",
                "onZingCreditsError -2 Data encoded not valid or was expired",
                "onZingCreditsNoEnoughMoney Not enough money in ZingCredits",
                "onZingCreditsError -4 You are doing invalid transaction, you're not user login in sdk",
                "onZingCreditsError -5 This transaction was processed",
                "onZingCreditsError -9 Unknown Error", "onError -2:desc"), calls);
    }

    @Test
    public void testDataComesFromTheSandboxes() throws Exception {
        login();
        // The answer is queued before the call; genDataForTestOnly returns the inner data.data
        // value.
        TestServer.answer("/test/gendata", "{\"error_code\":0,\"data\":{\"data\":\"xyz\"}}");
        assertEquals("xyz", zc.genDataForTestOnly());
        // The POST must carry the session token and an amount of 1.
        String body = TestServer.await("POST /test/gendata").body;
        assertTrue(body, body.contains("access_token=tok") && body.contains("amount=1"));
        TestServer.answer("/test/gendata", "{\"error_code\":0,\"data\":{\"appid\":\"a1\",\"transid\":\"t1\",\"appdata\":\"d1\"}}");
        // Direct billing reads appid, transid and appdata from the same endpoint's JSON.
        DB_RequestData data = new DB_DirectBilling(zme, DB_Environment.DEVELOPMENT).genDataForTestOnly();
        assertEquals("a1 t1 d1", data.appId + " " + data.transID + " " + data.appData);
    }
}
