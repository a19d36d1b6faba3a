/*
 * Test of PostRequest.execute against TestServer. The parameters must arrive form-encoded in the
 * POST body. The listener gets the answer's body on success, and null for a 404 or a refused
 * connection.
 */
package com.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvito.armedwarriors.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PostRequestTest {

    /**
     * The listener may run on another thread, so its result is handed over through a queue; null
     * is queued as "null" because the queue rejects null.
     */
    private static Object post(String url, Map<String, String> params) throws Exception {
        BlockingQueue<Object> got = new LinkedBlockingQueue<>();
        PostRequest.execute(url, params, data -> got.add(data == null ? "null" : new String(data)));
        Object result = got.poll(20, TimeUnit.SECONDS);
        // poll returns null after 20 seconds without a call.
        assertTrue("listener not called", result != null);
        return "null".equals(result) ? null : result;
    }

    @Test
    public void postsFormAndHandsBodyOrNullToListener() throws Exception {
        TestServer.start();
        TestServer.answer("/form", "ok body");
        Map<String, String> params = new HashMap<>();
        params.put("name", "a b");
        params.put("v", "1&2");
        // localhost reaches TestServer's HTTP port 80.
        assertEquals("ok body", post("http://localhost/form", params));
        TestServer.Request r = TestServer.await("POST /form");
        // A space must arrive as "+" and "&" as "%26"; parameter order is not checked.
        assertTrue(r.body, Arrays.asList(r.body.split("&")).containsAll(Arrays.asList("name=a+b", "v=1%262")));
        // The unanswered path gives 404 and port 1 refuses the connection; the listener gets null
        // in both cases.
        assertNull(post("http://localhost/missing", params));
        assertNull(post("http://localhost:1/form", params));
    }
}
