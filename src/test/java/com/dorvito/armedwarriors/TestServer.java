/*
 * Fake web server shared by the tests. One handler serves both ports: it records every request in
 * REQUESTS and answers with the body set for the request's path, or 404 when none is set. start()
 * creates the servers only on its first call, but clears answers and requests on every call, so a
 * test calls it first and then registers answers. Tests then poll REQUESTS, directly or through
 * await, because the code under test sends its requests on other threads.
 */
package com.dorvito.armedwarriors;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The servers' part: one server, HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 with the build's test
 * certificate (the hosts file points the code's names here).
 */
public final class TestServer {
    /** A request as "METHOD path?query" with its body; secure when it came over HTTPS. */
    public static final class Request {
        public final String line;
        public final String body;
        /**
         * True when the exchange was an HttpsExchange.
         */
        public final boolean secure;

        Request(String line, String body, boolean secure) {
            this.line = line;
            this.body = body;
            this.secure = secure;
        }
    }

    /**
     * Non-null once the servers run; nothing stops them, so later start calls only reset the maps.
     */
    private static HttpServer sServer;
    /**
     * Keyed by path without the query; concurrent because handler threads read it while tests
     * write.
     */
    private static final Map<String, String> ANSWERS = new ConcurrentHashMap<>();
    /**
     * A copy-on-write list lets tests iterate while handler threads append, without
     * ConcurrentModificationException.
     */
    public static final List<Request> REQUESTS = new CopyOnWriteArrayList<>();

    /** Starts the server once; forgets the answers and requests of earlier tests. */
    public static synchronized void start() throws Exception {
        ANSWERS.clear();
        REQUESTS.clear();
        if (sServer != null) {
            return;
        }
        // Backlog 0 asks for the system's default queue length.
        sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        HttpHandler handler = exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The whole body is read before answering, so the recorded Request always holds the
            // full body.
            in.transferTo(body);
            String path = exchange.getRequestURI().getPath();
            // The raw query keeps percent-escapes as sent, so tests can match a parameter such as
            // "desc=level%26up".
            String query = exchange.getRequestURI().getRawQuery();
            REQUESTS.add(new Request(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query),
                    body.toString("UTF-8"), exchange instanceof HttpsExchange));
            String answer = ANSWERS.get(path);
            byte[] bytes = answer == null ? new byte[0] : answer.getBytes("UTF-8");
            // A length of -1 means no body; an answer set to "" therefore gives 200 with no body,
            // and an unset path gives 404 with no body.
            exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        };
        sServer.createContext("/", handler);
        https.createContext("/", handler);
        sServer.start();
        https.start();
    }

    /** The test certificate that the build made and the tests trust. */
    private static SSLContext tls() throws Exception {
        // Both javax.net.ssl trust store properties must be set; the same store serves as this
        // server's key store and as the tests' trust store.
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(new File(System.getProperty("javax.net.ssl.trustStore")), pass), pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        // Null trust managers and random source select the defaults; no client certificate is
        // requested.
        tls.init(keys.getKeyManagers(), null, null);
        return tls;
    }

    public static void answer(String path, String body) {
        // Matched by exact path; a later call for the same path replaces the answer.
        ANSWERS.put(path, body);
    }

    /** Waits up to ten seconds for a request whose line starts with the prefix. */
    public static Request await(String prefix) throws InterruptedException {
        // 200 polls of 50 ms give the ten seconds; the whole list is rescanned each time, so the
        // earliest matching request is returned, even one recorded before this call.
        for (int i = 0; i < 200; i++) {
            for (Request r : REQUESTS) {
                if (r.line.startsWith(prefix)) {
                    return r;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no request " + prefix + " in " + REQUESTS.size() + " requests");
    }
}
