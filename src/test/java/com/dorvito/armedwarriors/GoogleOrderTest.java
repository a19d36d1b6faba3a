/*
 * Checks purchase receipts. Message 580 carries a signature and the order JSON, and the game posts
 * them over HTTPS with the device id and the MAC from user.prop. It keeps the order in
 * GoogleIapDBHelper.TABLE and deletes the row only after the server answers with the order id.
 * Orders left unanswered stay stored and are posted again at the next launch, together with other
 * stored orders.
 */
package com.dorvito.armedwarriors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.provider.Settings;

import com.dorvito.armedheroes.google.GoogleIapDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class GoogleOrderTest {
    private static final String DATA = "{\"orderId\":\"GPA.1\",\"productId\":\"gem\"}";
    private static final String GOOGLE = "POST /paycenter/google/notify4egls";

    private static void startAndBuy() throws Exception {
        GameActivity game = Game.start();
        // Device id and MAC must exist before the message, because both go into the posted body.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        MessageServiceTest.putUserProp("MacAddr", "mac1");
        Game.message("580@sig1@" + DATA);
    }

    private static void assertGoogleBody(String body) throws Exception {
        assertEquals("data=" + URLEncoder.encode(DATA, "UTF-8")
                + "&signature=sig1&mac=mac1&codeVersion=1.0.1&deviceid=dev1", body);
    }

    private static long rows() {
        return DatabaseUtils.queryNumEntries(BaseActivity.db, GoogleIapDBHelper.TABLE);
    }

    @Test
    public void receiptIsSentAndTheAnsweredOrderDeleted() throws Exception {
        TestServer.start();
        // The answer equals the order's orderId, which is what lets the row be deleted.
        TestServer.answer("/paycenter/google/notify4egls", "GPA.1");
        startAndBuy();
        TestServer.Request r = TestServer.await(GOOGLE);
        assertGoogleBody(r.body);
        assertTrue(r.secure);
        Game.idleUntil(() -> rows() == 0);
        assertEquals(0, rows());
    }

    @Test
    public void unansweredOrdersStayAndAreSentAgainAtNextStart() throws Exception {
        TestServer.start();
        startAndBuy();
        TestServer.await(GOOGLE);
        // A second stored order with another payment type; clearing the requests makes the awaits
        // below see only what the relaunch sends.
        BaseActivity.kunlunDBmgr.insert(BaseActivity.db, "PP.2", "", "1", "receipt2", "paypal");
        TestServer.REQUESTS.clear();
        Game.launch();
        assertGoogleBody(TestServer.await(GOOGLE).body);
        assertEquals("receipt=receipt2&orderNumber=PP.2", TestServer.await("POST /paycenter/paypal/notify").body);
        // With no order id in any answer, both rows remain.
        assertEquals(2, rows());
    }
}
