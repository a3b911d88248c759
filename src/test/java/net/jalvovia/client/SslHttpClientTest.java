/*
 * Checks that a client from HttpUtils.createClient, with AuthPreemptiveInterceptor added, sends
 * Basic credentials on its first request, both over plain HTTP and over HTTPS. Both tests go
 * through one helper that takes ownership of the server. The helper runs a GET, checks the echoed
 * reply and the Authorization header the server recorded, and then shuts down the client and stops
 * the server.
 */
package net.jalvovia.client;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import app.download2.LocalServer;
import e.k.a.p.k.HttpEntityUtils;
import e.k.a.p.k.HttpUtils;

@RunWith(RobolectricTestRunner.class)
public class SslHttpClientTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void assertPreemptiveBasicGet(LocalServer server) throws Exception {
        DefaultHttpClient client = HttpUtils.createClient(10);
        // Index 0 puts the interceptor ahead of the client's other request interceptors. A plain
        // DefaultHttpClient adds Basic credentials only after a 401 challenge.
        client.addRequestInterceptor(new AuthPreemptiveInterceptor(), 0);
        client.getCredentialsProvider().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials("u", "p"));
        try {
            HttpResponse response = client.execute(new HttpGet(server.url("/a")));

            assertEquals(200, response.getStatusLine().getStatusCode());
            assertEquals("GET /a\n", HttpEntityUtils.readEntity(response.getEntity()));
            assertEquals("Basic dTpw", server.lastHeaders.getFirst("Authorization"));
        } finally {
            client.getConnectionManager().shutdown();
            server.stop();
        }
    }

    @Test
    public void sendsBasicAuthPreemptivelyOverHttp() throws Exception {
        assertPreemptiveBasicGet(new LocalServer());
    }

    /** The server's self-signed certificate is made the system's trusted one for this test. */
    @Test
    public void sendsBasicAuthPreemptivelyOverHttpsThroughTlsSocketFactory() throws Exception {
        File keyStore = LocalServer.keyStore(tmp.getRoot());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            store.load(in, "secret".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "secret".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // Null trust managers and a null random source fall back to the JSSE defaults; the key
        // managers give the server the certificate from the keystore.
        context.init(keys.getKeyManagers(), null, null);
        // Port 0 picks a free loopback port, and a backlog of 0 leaves the system default.
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(context));

        // The JDK reads these properties when it builds its default trust managers, and it creates
        // its default SSL context only once per JVM. They therefore take effect only if the
        // client's context is built after this point.
        System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        try {
            assertPreemptiveBasicGet(new LocalServer(https));
        } finally {
            // Cleared in finally so that later tests in the same JVM do not start with this
            // keystore set.
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
            System.clearProperty("javax.net.ssl.trustStoreType");
        }
    }
}
