/*
 * Exercises the static HttpUtils helpers: download against LocalServer and against a hand-written
 * reply on a raw socket, proxy choice from the active network under Robolectric shadows, and query
 * building. Only the download tests open sockets, and each one closes its own server.
 */
package e.k.a.p.k;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.HttpHost;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import app.download2.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void downloadSavesTheFileAndDeletesItOnFailure() throws Exception {
        LocalServer server = new LocalServer();
        try {
            File file = new File(tmp.getRoot(), "f.bin");
            assertTrue(HttpUtils.download(server.url("/file"), file.getPath()));
            assertArrayEquals(LocalServer.PAYLOAD, Files.readAllBytes(file.toPath()));

            // The file from the first download is still on disk at this point. The false return
            // plus the absent file therefore show that a failed download leaves nothing at the
            // target path, even a file that was there before.
            assertFalse(HttpUtils.download(server.url("/missing"), file.getPath()));
            assertFalse(file.exists());
        } finally {
            server.stop();
        }
    }

    @Test
    public void downloadClosesTheConnectionOfAnErrorReply() throws Exception {
        // Port 0 takes any free port, and a backlog of 1 is enough for the single client. The
        // 10-second accept timeout fails the test if download never connects.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            listener.setSoTimeout(10000);
            String url = "http://127.0.0.1:" + listener.getLocalPort() + "/gone";
            new Thread(() -> HttpUtils.download(url, new File(tmp.getRoot(), "g").getPath())).start();
            try (Socket socket = listener.accept()) {
                socket.setSoTimeout(3000);
                InputStream in = socket.getInputStream();
                // Reads the request up to the blank line that ends its headers. n counts
                // consecutive CR or LF bytes and resets on any other byte, so four in a row means
                // "\r\n\r\n"; end of stream also stops the loop.
                for (int n = 0, b = 0; n < 4 && b >= 0; n = (b == '\r' || b == '\n') ? n + 1 : 0) b = in.read();
                // Content-Length 4 matches the body "gone", so the reply is complete once those
                // four bytes arrive.
                socket.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 4\r\nConnection: close\r\n\r\ngone".getBytes());
                // the client closes the socket once it has the reply; a leaked one times out
                assertEquals(-1, in.read());
            }
        }
    }

    /** Only the returned gateway is checked; nothing connects to it. */
    @Test
    public void wapAccessPointsGetTheirCarrierGateway() {
        Context context = RuntimeEnvironment.getApplication();
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);

        // Only the extra info of the same NetworkInfo changes between calls, so getProxy must read
        // it again on each call. Both upper- and lower-case APN names are tried.
        shadowOf(info).setExtraInfo("CMWAP");
        assertEquals(new HttpHost("10.0.0.172", 80), HttpUtils.getProxy(context));
        shadowOf(info).setExtraInfo("ctwap");
        assertEquals(new HttpHost("10.0.0.200", 80), HttpUtils.getProxy(context));
        shadowOf(info).setExtraInfo("cmnet");
        assertNull(HttpUtils.getProxy(context));
    }

    @Test
    public void queryHelpersEncodeAndJoin() {
        java.util.List<e.k.a.g.NameValuePair> params = java.util.Arrays.asList(
                new e.k.a.g.NameValuePair("k", "a b"), new e.k.a.g.NameValuePair("x*", "~"));
        // Spaces become %20 rather than +, * is escaped and ~ is kept, as in RFC 3986
        // percent-encoding. appendQuery joins with & when the URL already has a ? and with ?
        // otherwise.
        assertEquals("u?x=1&k=a%20b&x%2A=~", HttpUtils.appendQuery("u?x=1", params));
        assertEquals("u?k=a%20b&x%2A=~", HttpUtils.appendQuery("u", params));
        assertEquals("k=a%20b&x%2A=~", HttpUtils.buildQuery(params));
    }
}
