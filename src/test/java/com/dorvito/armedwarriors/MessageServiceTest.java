/*
 * Checks the daily message service. The game starts it; getservermessage requests /passport/daily
 * with game, channel, locale and MAC taken from user.prop and returns the text or null.
 * getSleepTime aims each wait at a daily window that starts at 17:30 local time. Days overrides
 * getSleepTime so the service loop runs through two queued messages at once and then stops
 * fetching.
 */
package com.dorvito.armedwarriors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {
    private static final long H = 3600000L;

    /**
     * Loads the existing properties first, so other keys in user.prop survive; arguments alternate
     * key and value.
     */
    static void putUserProp(String... keysAndValues) {
        String path = Game.resPath() + "user.prop";
        HashMap<String, String> user = new HashMap<>();
        Bridge.loadProperties(path, user);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            user.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        Bridge.saveProperties(path, user);
    }

    @Test
    public void gameStartsServiceWhichFetchesEachDailyMessageOnce() throws Exception {
        TestServer.start();
        GameActivity game = Game.start();
        assertEquals(MessageService.class.getName(),
                shadowOf(game.getApplication()).getNextStartedService().getComponent().getClassName());
        putUserProp("MacAddr", "mac1", "language", "2");
        MessageService service = Robolectric.buildService(MessageService.class).create().get();
        // No answer is queued yet, so the first call returns null, although the request is still
        // sent and can be awaited.
        assertNull(service.getservermessage());
        TestServer.Request daily = TestServer.await("GET /passport/daily");
        // A language value of "2" gives locale en_US.
        assertEquals("GET /passport/daily?game=armedwarriors&chanId=1&locale=en_US&mac=mac1", daily.line);
        assertTrue(daily.secure);
        TestServer.answer("/passport/daily", "0\nTitle\nText");
        assertEquals("0\nTitle\nText", service.getservermessage());
        // Repeating the same day's message yields null; a different message is returned again.
        assertNull(service.getservermessage());
        TestServer.answer("/passport/daily", "1\nNews\nMore\nhttp://localhost/news");
        assertEquals("1\nNews\nMore\nhttp://localhost/news", service.getservermessage());
    }

    /** Each wait for the daily window ends at once on a day whose message the server has; then no more days. */
    public static class Days extends MessageService {
        /**
         * A message with a link first, then a plain one, so the plain notification is the one left
         * showing.
         */
        static final String[] MESSAGES = {"1\nNews\nMore\nhttp://localhost/news", "0\nTitle\nText"};
        int mDay;

        @Override
        public long getSleepTime() {
            // Once both messages are used, a full day's wait keeps the loop from fetching again
            // during the test.
            if (mDay == MESSAGES.length) {
                return 24 * H;
            }
            // The answer is queued before returning 0, so the service fetches at once and finds
            // it.
            TestServer.answer("/passport/daily", MESSAGES[mDay++]);
            return 0;
        }
    }

    @Test
    public void plainMessageAfterLinkOpensGame() throws Exception {
        TestServer.start();
        Game.start();
        Days service = Robolectric.buildService(Days.class).create().startCommand(0, 1).get();
        ShadowNotificationManager nm = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
        // Waits up to 400 × 50 ms, twenty seconds, for notification 1001.
        for (int i = 0; i < 400 && nm.getNotification(1001) == null; i++) {
            Thread.sleep(50);
        }
        Notification plain = nm.getNotification(1001);
        assertNotNull(plain);
        assertEquals(GameActivity.class.getName(),
                shadowOf(plain.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void sleepTimeAimsAtTheDailyWindow() {
        MessageService service = Robolectric.buildService(MessageService.class).create().get();
        TimeZone zone = TimeZone.getDefault();
        try {
            // At 10:00 the wait is about 7.5 h, reaching 17:30; calling twice gives the same, so
            // asking alone does not use up the day.
            atTime(10, 0);
            assertHalfHourFrom(7.5, service.getSleepTime());
            assertHalfHourFrom(7.5, service.getSleepTime());
            // At 21:00 the wait is 20.5 h, to 17:30 the next day.
            atTime(21, 0);
            assertHalfHourFrom(20.5, service.getSleepTime());
            // At 17:50, inside the window, the wait is under ten minutes; the next call then waits
            // a full day.
            atTime(17, 50);
            assertTrue(service.getSleepTime() < H / 6);
            assertEquals(24 * H, service.getSleepTime());
            // At 18:30 the wait is 23 h, to 17:30 the next day.
            atTime(18, 30);
            assertHalfHourFrom(23, service.getSleepTime());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private static void atTime(int hour, int minute) {
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        // Offset in minutes between the wanted local time and UTC now, wrapped into −720..719; for
        // example UTC 08:00 and a wanted 10:00 give 120, that is GMT+02:00.
        int offset = Math.floorMod(hour * 60 + minute - now.getHour() * 60 - now.getMinute() + 720, 1440) - 720;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+",
                Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    private static void assertHalfHourFrom(double hours, long sleep) {
        // Accepts from one minute before the target up to half an hour after it.
        assertTrue(sleep + "", sleep >= hours * H - 60000 && sleep < (hours + 0.5) * H);
    }
}
