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

            assertFalse(HttpUtils.download(server.url("/missing"), file.getPath()));
            assertFalse(file.exists());
        } finally {
            server.stop();
        }
    }

    /** Only the returned gateway is checked; nothing connects to it. */
    @Test
    public void wapAccessPointsGetTheirCarrierGateway() {
        Context context = RuntimeEnvironment.getApplication();
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);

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
        assertEquals("u?x=1&k=a%20b&x%2A=~", HttpUtils.appendQuery("u?x=1", params));
        assertEquals("u?k=a%20b&x%2A=~", HttpUtils.appendQuery("u", params));
        assertEquals("k=a%20b&x%2A=~", HttpUtils.buildQuery(params));
    }
}
