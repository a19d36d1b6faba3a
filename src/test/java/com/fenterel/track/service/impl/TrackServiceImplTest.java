/*
 * Robolectric tests of TrackServiceImpl against TestServer. The service sends install, retention,
 * event and purchase reports as signed HTTPS GETs on background tasks, and keeps answers in
 * preferences read through AppInfo. sent polls for a matching secure request, and settle waits
 * until earlier tasks have run. install records an install and then waits for the clock to reach a
 * new second. The last tests call GetDaoApi against a socket that never answers, and check that a
 * failing task writes crashlog.txt.
 */
package com.fenterel.track.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import com.dorvito.armedwarriors.Game;
import com.dorvito.armedwarriors.TestServer;
import com.fenterel.track.common.AppInfo;
import com.fenterel.track.common.DeviceInfo;
import com.fenterel.track.net.GetDaoApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TrackServiceImplTest {
    private Application app;
    private TrackServiceImpl track;

    @Before
    public void setUp() throws Exception {
        // Restarting clears the answers and requests left by earlier tests.
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        track = new TrackServiceImpl(app);
    }

    private String pref(String key) {
        return AppInfo.getString(key, null, app);
    }

    private static List<String> query(TestServer.Request r) {
        // Splitting on "?" and "&" gives the method and path and then each raw parameter, e.g.
        // "GET /event?eventid=7&desc=x" becomes ["GET /event", "eventid=7", "desc=x"].
        return Arrays.asList(r.line.split("[?&]"));
    }

    private static TestServer.Request sent(String path, String... params) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (TestServer.Request r : TestServer.REQUESTS) {
                // Only HTTPS requests count, and parameters are compared in their raw encoded
                // form; polling lasts 200 × 50 ms.
                if (r.secure && r.line.startsWith("GET " + path + "?") && query(r).containsAll(Arrays.asList(params))) {
                    return r;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError(path + Arrays.toString(params) + " not in " + TestServer.REQUESTS.size());
    }

    private long count(String path) {
        // Counts requests on both HTTP and HTTPS.
        return TestServer.REQUESTS.stream().filter(r -> r.line.startsWith("GET " + path + "?")).count();
    }

    private void install(String answer) throws Exception {
        TestServer.answer("/install", answer);
        track.checkInstall();
        Game.idleUntil(() -> pref("DataFirstInstall") != null);
        // Waits until the current second is past installtime's second; e.g. an installtime of 5500
        // ms waits until the clock reaches 6000 ms.
        long t = Long.parseLong(pref("installtime"));
        while (System.currentTimeMillis() / 1000 <= t / 1000) {
            Thread.sleep(20);
        }
    }

    /** Other tasks run after the ones started before them: once /event is sent, earlier answers are posted. */
    private void settle() throws Exception {
        track.trackAppEvents(99, "settle");
        sent("/event", "eventid=99");
        // A condition that is already true just runs the main looper's pending work once, so
        // results posted by the finished tasks are applied.
        Game.idleUntil(() -> true);
    }

    @Test
    public void installIsSignedSentOnceAndKeepsData() throws Exception {
        install("{\"code\":0,\"data\":\"{\\\"k\\\":\\\"v\\\"}\"}");
        TestServer.Request r = sent("/install", "appid=armedwarriors2", "gid=herogame");
        // substring(5) drops the "time=" prefix.
        String time = query(r).stream().filter(p -> p.startsWith("time=")).findFirst().get().substring(5);
        // The expected signature is the MD5 of the parameters in alphabetical order, joined as a
        // query string; %032x of a positive BigInteger keeps leading zeros in the 32 hex digits.
        String s = "appid=armedwarriors2&device=" + Build.MODEL + "&devid=" + DeviceInfo.getAndroidId(app) + "&ip="
                + DeviceInfo.getIP() + "&os=" + Build.VERSION.RELEASE + "&pl=android&sdk_ver=2.4&time=" + time;
        byte[] md5 = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        assertTrue(r.line, query(r).contains("sign=" + String.format("%032x", new BigInteger(1, md5))));
        assertEquals("install", pref("DataFirstInstall"));
        // The data field arrives as an escaped JSON string and is kept unescaped.
        assertEquals("{\"k\":\"v\"}", pref("data"));
        assertTrue(Math.abs(Long.parseLong(pref("installtime")) - System.currentTimeMillis()) < 60000);
        // A second check after an install must send nothing; settle lets it run before counting.
        track.checkInstall();
        settle();
        assertEquals(1, count("/install"));
    }

    @Test
    public void onlyCodes0And400MarkInstalledAndEmptyDataSendsCreatetime() throws Exception {
        // Code 1 leaves no install mark and no data.
        TestServer.answer("/install", "{\"code\":1,\"data\":\"{\\\"k\\\":\\\"v\\\"}\"}");
        track.checkInstall();
        settle();
        assertNull(pref("DataFirstInstall"));
        assertNull(pref("data"));
        // Code 400 marks the install but an empty data string is not kept.
        install("{\"code\":400,\"data\":\"\"}");
        assertNull(pref("data"));
        TestServer.answer("/retent", "{\"code\":0}");
        track.trackAppOpen();
        // Without kept data the retention request carries createtime in seconds, e.g. an
        // installtime of 5500 ms gives createtime=5.
        sent("/retent", "createtime=" + Long.parseLong(pref("installtime")) / 1000);
        Game.idleUntil(() -> "1".equals(pref("retentcount")));
        assertEquals("1", pref("retentcount"));
    }

    @Test
    public void appOpenSendsKeptDataAndCountsRetention() throws Exception {
        install("{\"code\":0,\"data\":\"{\\\"k\\\":\\\"v\\\"}\"}");
        TestServer.answer("/retent", "{\"code\":0}");
        track.trackAppOpen();
        Game.idleUntil(() -> "1".equals(pref("retentcount")));
        // The kept data's key k is sent as its own parameter, and createtime is left out.
        TestServer.Request r = sent("/retent", "k=v", "appid=armedwarriors2");
        assertFalse(r.line, r.line.contains("createtime="));
        assertTrue(r.line, r.line.contains("sign="));
        // A second open leaves retentcount at 1 and sends no second /retent.
        track.trackAppOpen();
        settle();
        assertEquals("1", pref("retentcount"));
        assertEquals(1, count("/retent"));
    }

    @Test
    public void eventsSendIdNameAndJsonParams() throws Exception {
        track.trackAppEvents(7, "level&up");
        track.trackAppEvents(8, "shop", "{\"item\":\"sword\",\"n\":\"3\"}");
        // The "&" in the name arrives percent-encoded, and the JSON params of event 8 arrive as
        // separate parameters.
        sent("/event", "eventid=7", "desc=level%26up", "appid=armedwarriors2");
        sent("/event", "eventid=8", "desc=shop", "item=sword", "n=3");
    }

    @Test
    public void purchaseSendsOrderAmountCurrencyAndStoreOrder() throws Exception {
        track.trackAppPurchase("o-1", "9.99", "USD", "gp.42");
        TestServer.Request r = sent("/purchase", "objectid=o-1", "amount=9.99", "currency=USD", "val=gp.42");
        assertTrue(r.line, r.line.contains("sign="));
    }

    @Test
    public void stalledServerTimesOut() throws Exception {
        // The socket is never accepted; connections still queue in the backlog, so the requests
        // connect but get no reply, and both calls must return null within 30 seconds.
        try (ServerSocket stalled = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            String url = "http://localhost:" + stalled.getLocalPort() + "/stall";
            // Two threads let GET and POST wait out their timeouts at the same time.
            ExecutorService pool = Executors.newFixedThreadPool(2);
            Future<String> get = pool.submit(() -> GetDaoApi.getRequestMap(url, new HashMap<>(), app));
            Future<String> post = pool.submit(() -> GetDaoApi.postRequestMap(url, new HashMap<>(), app));
            assertNull(get.get(30, TimeUnit.SECONDS));
            assertNull(post.get(30, TimeUnit.SECONDS));
        }
    }

    @Test
    public void failingTaskWritesCrashlog() throws Exception {
        File log = new File(app.getFilesDir(), "crashlog.txt");
        // With no install recorded, the retention task fails with NumberFormatException, and the
        // name RetentTask must appear in crashlog.txt while no /retent is sent.
        track.trackAppOpen();
        Game.idleUntil(() -> log.exists() && read(log).contains("NumberFormatException"));
        assertTrue(read(log), read(log).contains("RetentTask"));
        assertEquals(0, count("/retent"));
    }

    /**
     * Any read failure gives "", so the wait can poll before the file exists.
     */
    private static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
