/*
 * Runs a loopback HTTP server that records each request's path and query and either relays it to
 * target or answers 500, and points the repost.reddit.url system property at itself.
 */
package com.melberel.repost.subreddit;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands between the app and the stand-in server for reddit requests: keeps each request's path
 * and query, passes it on with its Authorization header, and answers 500 instead while failing is
 * set or for a path that starts with failingPath.
 */
public class RecordingProxy {
    /**
     * Written on the server's handler thread while tests read it, so a copy-on-write list is used;
     * failed requests are recorded too.
     */
    final List<String> requests = new CopyOnWriteArrayList<>();
    volatile boolean failing;
    public volatile String failingPath;
    private final HttpServer http;

    public RecordingProxy(String target) throws IOException {
        // Port 0 lets the system pick a free port, which is read back below for the property.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            String uri = exchange.getRequestURI().toString();
            requests.add(uri);
            int status = 500;
            byte[] body = new byte[0];
            if (!failing && (failingPath == null || !uri.startsWith(failingPath))) {
                // The uri's leading slash is dropped so it joins onto target's trailing slash.
                HttpURLConnection c = (HttpURLConnection) new URL(target + uri.substring(1)).openConnection();
                String authorization = exchange.getRequestHeaders().getFirst("Authorization");
                if (authorization != null) c.setRequestProperty("Authorization", authorization);
                status = c.getResponseCode();
                // A status of 400 or above has only an error stream to read.
                try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
                    body = in.readAllBytes();
                }
            }
            // A length of -1 tells HttpServer there is no body, as on every 500 reply here.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        System.setProperty("repost.reddit.url", "http://127.0.0.1:" + http.getAddress().getPort() + "/");
    }

    public void stop() {
        http.stop(0);
    }
}
