/*
 * Builds TLS objects for an HTTP client. trustManager wraps the platform's default X509 trust
 * manager and forwards each certificate check to it. sslSocketFactory installs that wrapper in a
 * new SSLContext. hostnameVerifier defers to HttpsURLConnection's default verifier.
 * systemTrustManager is looked up anew on every check rather than cached.
 */
package com.torsator.cloud.helps;

import android.os.Build;

import androidx.annotation.RequiresApi;

import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

public class MySSLSocketClient {
    /**
     * Needs API 24 (N), where X509ExtendedTrustManager is available, so it must not be called on
     * older devices.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static X509ExtendedTrustManager trustManager() {
        return new X509ExtendedTrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // Each check builds the default manager afresh and forwards to it. Its
                // CertificateException passes straight out and fails the handshake.
                systemTrustManager().checkClientTrusted(chain, authType);
            }

            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
                systemTrustManager().checkClientTrusted(chain, authType);
            }

            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine sslEngine) throws CertificateException {
                systemTrustManager().checkClientTrusted(chain, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                systemTrustManager().checkServerTrusted(chain, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
                systemTrustManager().checkServerTrusted(chain, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine sslEngine) throws CertificateException {
                systemTrustManager().checkServerTrusted(chain, authType);
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
    }

    // 系统默认的证书校验
    private static X509TrustManager systemTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted CA store.
            factory.init((KeyStore) null);
            // Returns the first X509TrustManager offered. Lookup errors are wrapped in
            // CertificateException so they surface through the exception the check methods
            // declare.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        // Reached only when the factory offers no X509TrustManager.
        throw new CertificateException("No system X509TrustManager");
    }

    public static HostnameVerifier hostnameVerifier(){
        // Each call makes a new verifier that reads HttpsURLConnection's default at verify time,
        // so a later change of that default is picked up.
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public static SSLSocketFactory sslSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            // Only the delegating manager from trustManager is installed, so server chains are
            // judged against the platform store.
            sslContext.init(null, new TrustManager[]{trustManager()}, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            // Setup failures become an unchecked RuntimeException, leaving callers no checked
            // exception to handle.
            throw new RuntimeException(e);
        }
    }
}
