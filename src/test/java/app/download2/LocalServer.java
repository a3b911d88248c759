/*
 * Provides the HTTP server fixture for the download tests. The constructor registers one handler
 * for every path, gives it a cached thread pool and starts it. url() then builds addresses from
 * the port the system assigned. Each request overwrites lastHeaders and lastBody in volatile
 * fields, so the test thread can read what the client sent once the call returns.
 */
package app.download2;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/**
 * The tests' server on 127.0.0.1: /file* serves PAYLOAD (206 from N for "Range: bytes=N-"), /slow*
 * does the same but waits on hold after its first half, /missing* answers 404, anything else
 * echoes "METHOD uri\n" and the request body.
 */
public class LocalServer {

    /**
     * The payload is 20 bytes, and /slow splits it into two 10-byte halves.
     */
    public static final byte[] PAYLOAD = "0123456789abcdefghij".getBytes();

    public final HttpServer server;
    public volatile Headers lastHeaders;
    public volatile String lastBody;
    /**
     * The latch starts at count zero, so await returns at once unless a test replaces it with a
     * latch that is still counting.
     */
    public volatile CountDownLatch hold = new CountDownLatch(0);

    public LocalServer() throws IOException {
        // Port 0 lets the system pick any free port, which url() reads back from the bound
        // address.
        this(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
    }

    /**
     * Also accepts a server the caller has created, such as an HttpsServer. url() then switches to
     * the https scheme.
     */
    public LocalServer(HttpServer server) {
        this.server = server;
        server.createContext("/", this::handle);
        // A cached pool lets a /slow request block one thread while other requests are still
        // answered.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url(String path) {
        String scheme = server instanceof HttpsServer ? "https" : "http";
        return scheme + "://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        InputStream body = exchange.getRequestBody();
        // Reads the whole request body before answering, so lastBody is complete even for routes
        // that ignore it.
        for (int b; (b = body.read()) != -1; ) in.write(b);
        lastHeaders = exchange.getRequestHeaders();
        lastBody = in.toString("UTF-8");
        String path = exchange.getRequestURI().getPath();
        OutputStream out = exchange.getResponseBody();
        if (path.startsWith("/missing")) {
            // A length of -1 means the 404 is sent with no body.
            exchange.sendResponseHeaders(404, -1);
        } else if (path.startsWith("/file") || path.startsWith("/slow")) {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Every non-digit is stripped from the Range header, so "bytes=5-" gives 5. The reply
            // is then a 206 with 20 - 5 = 15 bytes.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            exchange.sendResponseHeaders(range == null ? 200 : 206, PAYLOAD.length - from);
            // Only a fresh /slow request pauses. A resumed one with a Range header gets its
            // remaining bytes at once.
            if (path.startsWith("/slow") && range == null) {
                out.write(PAYLOAD, 0, 10);
                out.flush();
                try {
                    hold.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                out.write(PAYLOAD, 10, 10);
            } else {
                out.write(Arrays.copyOfRange(PAYLOAD, from, PAYLOAD.length));
            }
        } else {
            // The echo uses the full request URI, query included, and the body decoded as UTF-8.
            byte[] echo = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n" + lastBody).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, echo.length);
            out.write(echo);
        }
        // Closing the exchange ends the reply so the client sees the end of the body.
        exchange.close();
    }

    /**
     * A PKCS12 key store (password "secret") holding a new self-signed certificate for 127.0.0.1.
     */
    public static File keyStore(File dir) throws Exception {
        // Runs the keytool of the JVM running the tests. inheritIO puts its output in the test
        // log, and the method blocks until the key store is written. A non-zero exit becomes an
        // IOException.
        File file = new File(dir, "server.p12");
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-dname", "CN=127.0.0.1",
                "-ext", "san=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", file.getPath(), "-storepass", "secret").inheritIO().start();
        if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        return file;
    }
}
