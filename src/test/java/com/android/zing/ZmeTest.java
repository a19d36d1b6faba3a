/*
 * Robolectric tests for the login session, the request and upload helpers, and the referrer and
 * device tokens, run against the local TestServer. rec and login are public because the dialog and
 * billing tests reuse them: rec records each listener callback as text, and login drives a whole
 * authorize flow through the dialog so that a test starts with a stored token.
 */
package com.android.zing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;

import com.android.zing.api.ZME_ASyncGraphAPI;
import com.android.zing.dialog.ZME_DialogError;
import com.android.zing.dialog.ZmeDialogTest;
import com.dorvito.armedwarriors.Game;
import com.dorvito.armedwarriors.TestServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZmeTest {
    static final String TOKEN_PATH = "/oauth/access_token";

    /** A listener of the given kind that notes each call with its values. */
    public static <T> T rec(Class<T> type, List<String> calls) {
        // A dynamic proxy implements the interface, so any listener type can be recorded without
        // writing a class for it.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
            StringBuilder s = new StringBuilder(m.getName());
            for (Object a : args == null ? new Object[0] : args) {
                // Each call becomes its name and arguments joined by spaces: a dialog error as
                // code:description, another Throwable as its message, anything else by its string
                // form, as in "onError -2:desc".
                s.append(' ').append(a instanceof ZME_DialogError ? ((ZME_DialogError) a).getErrorCode() + ":"
                        + ((ZME_DialogError) a).getDescription() : a instanceof Throwable ? ((Throwable) a).getMessage() : a);
            }
            calls.add(s.toString());
            // Methods returning int get 0 because a primitive return cannot be null; all others
            // get null.
            return m.getReturnType() == int.class ? 0 : null;
        }));
    }

    /** Logs in through the login dialog that open shows; the server's token is "tok". */
    public static void login(Context ctx, Runnable open) throws Exception {
        TestServer.start();
        TestServer.answer(TOKEN_PATH, "{\"error_code\":0,\"data\":{\"access_token\":\"tok\",\"expires_in\":3600}}");
        // Points the token exchange at the local server so that the code from the redirect below
        // is traded for "tok".
        ZME_Base.ACCESS_TOKEN_URL = "http://localhost" + TOKEN_PATH;
        open.run();
        // open must have shown a login dialog, since go drives the latest one.
        ZmeDialogTest.go("zmConnect://success?code=abc");
        // Waits on a new ZME_Base, so the token must be visible to instances other than the one
        // that logged in.
        Game.idleUntil(() -> new ZME_Base(ctx, "").isSessionValid(ctx));
    }

    @Test
    public void loginKeepsTokenUntilLogout() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ZME_Base zme = new ZME_Base(a, "app");
        assertFalse(zme.isSessionValid(a));
        List<String> calls = new ArrayList<>();
        login(a, () -> zme.authorize(a, rec(ZME_DialogListener.class, calls)));
        Game.idleUntil(() -> !calls.isEmpty());
        // Exactly one callback must arrive, and its bundle must carry the token.
        assertTrue(calls.toString(), calls.size() == 1 && calls.get(0).contains("access_token=tok"));
        Uri page = Uri.parse(shadowOf(ZmeDialogTest.web()).getLastLoadedUrl());
        // Without its query the loaded page must equal LOGIN_URL, and the query must carry the app
        // name, the redirect scheme and a device token beginning "1|app|".
        assertEquals(ZME_Base.LOGIN_URL, page.buildUpon().clearQuery().toString());
        assertEquals("app zmConnect://success", page.getQueryParameter("appname") + " " + page.getQueryParameter("redirect_uri"));
        assertTrue(page.getQueryParameter("mzt").startsWith("1|app|"));
        // The redirect's code and the app name must reach the token endpoint in the POST body.
        String body = TestServer.await("POST " + TOKEN_PATH).body;
        assertTrue(body, body.contains("code=abc") && body.contains("appname=app"));
        ZME_Base restarted = new ZME_Base(a, "app");
        assertEquals("tok", restarted.getAccessToken());
        CookieManager.getInstance().setCookie("http://localhost", "s=1");
        // Logging out through one instance must end the session seen by the other and remove the
        // cookie set just before.
        restarted.logout(a);
        assertFalse(zme.isSessionValid(a));
        assertNull(CookieManager.getInstance().getCookie("http://localhost"));
    }

    @Test
    public void refusedOrExpiredTokenGivesNoSession() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ZME_Base zme = new ZME_Base(a, "app");
        List<String> calls = new ArrayList<>();
        login(a, () -> zme.authorize(a, rec(ZME_DialogListener.class, calls)));
        // The second login's token expires after one second, so it is stored but the session must
        // turn invalid.
        TestServer.answer(TOKEN_PATH, "{\"error_code\":0,\"data\":{\"access_token\":\"t2\",\"expires_in\":1}}");
        zme.authorize(a, rec(ZME_DialogListener.class, calls));
        ZmeDialogTest.go("zmConnect://success?code=new");
        Game.idleUntil(() -> "t2".equals(zme.getAccessToken()) && !zme.isSessionValid(a));
        assertFalse(zme.isSessionValid(a));
        // An error_code other than 0 must reach the listener as onZmeError with the server's
        // message and leave no session.
        TestServer.answer(TOKEN_PATH, "{\"error_code\":-2,\"error_message\":\"code expired\"}");
        calls.clear();
        zme.authorize(a, rec(ZME_DialogListener.class, calls));
        ZmeDialogTest.go("zmConnect://success?code=old");
        Game.idleUntil(() -> !calls.isEmpty());
        assertEquals("[onZmeError code expired]", calls.toString());
        assertFalse(zme.isSessionValid(a));
    }

    @Test
    public void requestPostsVersionAndTurnsErrorsIntoZmeError() throws Throwable {
        TestServer.start();
        TestServer.answer("/ok", "{\"error_code\":0,\"data\":{\"a\":1}}");
        TestServer.answer("/bad", "{\"error_code\":-13,\"error_type\":\"oauth\",\"error_message\":\"expired\"}");
        HashMap<String, String> params = new HashMap<>();
        // The space checks form encoding: "v w" must arrive as "v+w".
        params.put("k", "v w");
        assertEquals(1, ((JSONObject) ZME_Connection.request("http://localhost/ok", params)).getInt("a"));
        String body = TestServer.await("POST /ok").body;
        // Every request must also carry the client version and platform fields.
        for (String s : new String[] {"k=v+w", "_ver=6.01", "_client_ver=android-6.01", "platform=android"}) {
            assertTrue(body, body.contains(s));
        }
        ZME_Error e = assertThrows(ZME_Error.class, () -> ZME_Connection.request("http://localhost/bad", new HashMap<>()));
        // A nonzero error_code becomes a ZME_Error carrying the message, error type and code from
        // the response.
        assertEquals("expired oauth -13", e.getMessage() + " " + e.getErrorType() + " " + e.getErrorCode());
        // A path with no prepared answer must give code -9999, and a non-JSON page must throw as
        // well.
        e = assertThrows(ZME_Error.class, () -> ZME_Connection.request("http://localhost/none", new HashMap<>()));
        assertEquals(-9999, e.getErrorCode());
        TestServer.answer("/page", "<html>busy</html>");
        assertThrows(ZME_Error.class, () -> ZME_Connection.request("http://localhost/page", new HashMap<>()));
    }

    @Test
    public void uploadSendsFileAndReportsProgress() throws Throwable {
        TestServer.start();
        TestServer.answer("/upload", "{\"error_code\":0,\"data\":\"ok\"}");
        File f = File.createTempFile("photo", ".png");
        // 10000 bytes sent in 4096-byte chunks: progress starts with the total size and ends at
        // 100 just before onProgressFinished.
        Files.write(f.toPath(), "0123456789".repeat(1000).getBytes());
        List<String> calls = new ArrayList<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("k", "v");
        assertEquals("ok", ZME_Connection.upload(f, "http://localhost/upload", params,
                rec(ZME_ASyncGraphAPI.RequestListener.class, calls), 4096));
        assertEquals("onProgressStarted 10000", calls.get(0));
        assertEquals("[onProgress 100, onProgressFinished]", calls.subList(calls.size() - 2, calls.size()).toString());
        String body = TestServer.await("POST /upload").body;
        // The multipart body must open with the plain field part, hold the file part with its name
        // and PNG content type, and end with the closing boundary.
        assertTrue(body, body.startsWith("--ZiNgMeGr@pApI\r\nContent-Disposition: form-data; name=\"k\"\r\n\r\nv\r\n"));
        assertTrue(body, body.contains("filename=\"" + f.getName() + "\"\r\nContent-Type: image/png\r\n\r\n0123456789"));
        assertTrue(body, body.endsWith("0123456789\r\n--ZiNgMeGr@pApI--\r\n"));
        String open = "";
        // Lists the process's open descriptors; the temp file must not be among them, so the
        // upload has to close it.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            open += fd.getCanonicalPath() + " ";
        }
        assertFalse(f.getPath(), open.contains(f.getCanonicalPath() + " "));
    }

    @Test
    public void referrerAndDeviceTokenDecodeBack() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The stored value must be "1|" followed by the referrer encoded with key "IR", kept under
        // zme-ir in the zme-sdk-1.0 preferences.
        ZME_IR.passIR(ctx, new Intent().putExtra("referrer", "utm_source=ads"));
        String ir = ZME_IR.getir(ctx);
        assertEquals(ir, ctx.getSharedPreferences("zme-sdk-1.0", 0).getString("zme-ir", null));
        assertTrue(ir, ir.startsWith("1|"));
        assertEquals("utm_source=ads", EncryptFactory.factory().decode("IR", ir.substring(2)));
        // Non-ASCII text with + and / repeated 20 times checks that encode and decode round-trip
        // longer input.
        String text = "Tiếng Việt + / ".repeat(20);
        assertEquals(text, EncryptFactory.factory().decode("k", EncryptFactory.factory().encode("k", text)));
        // The device token splits on | into version "1", the app name, and JSON encoded with the
        // app name as key.
        String[] mzt = ZME_Device.getInstance().genMZT("android", "app", ctx).split("\\|");
        assertEquals("1 app", mzt[0] + " " + mzt[1]);
        JSONObject data = new JSONObject(EncryptFactory.factory().decode("app", mzt[2]));
        assertEquals("app android", data.getString("appname") + " " + data.getString("platform"));
    }
}
