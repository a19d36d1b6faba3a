package com.dorvito.armedwarriors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {
    private static final long H = 3600000L;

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
        assertNull(service.getservermessage());
        assertEquals("GET /passport/daily?game=armedwarriors&chanId=1&locale=en_US&mac=mac1",
                TestServer.await("GET /passport/daily").line);
        TestServer.answer("/passport/daily", "0\nTitle\nText");
        assertEquals("0\nTitle\nText", service.getservermessage());
        assertNull(service.getservermessage());
        TestServer.answer("/passport/daily", "1\nNews\nMore\nhttp://localhost/news");
        assertEquals("1\nNews\nMore\nhttp://localhost/news", service.getservermessage());
    }

    @Test
    public void sleepTimeAimsAtTheDailyWindow() {
        MessageService service = Robolectric.buildService(MessageService.class).create().get();
        TimeZone zone = TimeZone.getDefault();
        try {
            atHour(10);
            assertHalfHourFrom(7.5, service.getSleepTime());
            assertHalfHourFrom(7.5, service.getSleepTime());
            atHour(21);
            assertHalfHourFrom(20.5, service.getSleepTime());
            atHour(18);
            assertTrue(service.getSleepTime() < H);
            assertEquals(24 * H, service.getSleepTime());
            assertTrue(service.getSleepTime() < H);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private static void atHour(int hour) {
        int offset = Math.floorMod(hour - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    private static void assertHalfHourFrom(double hours, long sleep) {
        assertTrue(sleep + "", sleep >= hours * H && sleep < (hours + 0.5) * H);
    }
}
