// Stands in for the servers the app reaches, which can't be had here: www.payservice.example (https, port 443) and the
// app store's files.appstore.example / api.appstore.example (http, port 80), all on the loopback address. Runs reach it
// under those names through the JVM's hosts file and trust the certificate of the key store named by
// javax.net.ssl.trustStore (both set by pom.xml's argLine); the server serves the same key store.
// Other stand-ins add their pages with handle(path, handler) (prefix match, on both ports).
// Robolectric loads this class once per sandbox: the running servers are kept JVM-wide under a System property key,
// and a start from another sandbox (or a second start) stops them first, so each test's handlers are its own.
package com.taldalia.Avatar.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Test code calls handle to add its pages, and those handlers use body to read requests and reply
 * to answer them. Before adding a page, handle checks whether the shared property still holds this
 * sandbox's array; if not, it starts fresh servers, so it never adds to servers another sandbox
 * replaced. Each server runs its handlers on its own cached thread pool, which stop shuts down. An
 * empty reply body is sent with length -1, so no body follows.
 */
public final class StandInServer {
    private static final String KEY = "standin.server";
    private static HttpServer[] servers;

    private StandInServer() {}

    /** Starts both servers with no pages, stopping any that run (from this or another sandbox). */
    public static synchronized void start() {
        stop();
        try {
            InetAddress loopback = InetAddress.getLoopbackAddress();
            HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            servers = new HttpServer[]{http, https};
            System.getProperties().put(KEY, servers);
            for (HttpServer s : servers) {
                s.setExecutor(Executors.newCachedThreadPool());
                s.start();
            }
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("stand-in server: " + e, e);
        }
    }

    /** Stops the running servers, whichever sandbox started them. */
    public static synchronized void stop() {
        Object running = System.getProperties().remove(KEY);
        if (running instanceof HttpServer[]) {
            for (HttpServer s : (HttpServer[]) running) {
                s.stop(0);
                ((ExecutorService) s.getExecutor()).shutdown();
            }
        }
        servers = null;
    }

    /** Serves path (and what starts with it) on both servers; starts them first if this sandbox has not. */
    public static synchronized void handle(String path, HttpHandler handler) {
        if (servers == null || System.getProperties().get(KEY) != servers) start();
        for (HttpServer s : servers) {
            try {
                s.removeContext(path);
            } catch (IllegalArgumentException notThere) {
                // first handler for this path
            }
            s.createContext(path, handler);
        }
    }

    /** Sends a whole answer. */
    public static void reply(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void reply(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        reply(exchange, code, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    /** The request's body as UTF-8 text. */
    public static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static SSLContext sslContext() throws Exception {
        String file = System.getProperty("javax.net.ssl.trustStore");
        if (file == null) throw new IllegalStateException("no -Djavax.net.ssl.trustStore (see pom.xml argLine)");
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }
}
