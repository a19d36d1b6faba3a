package com.dorvito.armedwarriors;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The servers' part: one HTTP server on 127.0.0.1:80 (the hosts file points the code's names here). */
public final class TestServer {
    /** A request as "METHOD path?query" with its body. */
    public static final class Request {
        public final String line;
        public final String body;

        Request(String line, String body) {
            this.line = line;
            this.body = body;
        }
    }

    private static HttpServer sServer;
    private static final Map<String, String> ANSWERS = new ConcurrentHashMap<>();
    public static final List<Request> REQUESTS = new CopyOnWriteArrayList<>();

    /** Starts the server once; forgets the answers and requests of earlier tests. */
    public static synchronized void start() throws Exception {
        ANSWERS.clear();
        REQUESTS.clear();
        if (sServer != null) {
            return;
        }
        sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        sServer.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            REQUESTS.add(new Request(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query),
                    body.toString("UTF-8")));
            String answer = ANSWERS.get(path);
            byte[] bytes = answer == null ? new byte[0] : answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        sServer.start();
    }

    public static void answer(String path, String body) {
        ANSWERS.put(path, body);
    }

    /** Waits up to ten seconds for a request whose line starts with the prefix. */
    public static Request await(String prefix) throws InterruptedException {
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
