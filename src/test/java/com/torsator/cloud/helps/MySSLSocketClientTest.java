/*
 * Loads the certificate stored under the alias server from the PKCS12 key store that LocalServer
 * creates in a temporary folder, and checks that MySSLSocketClient's trust manager rejects it.
 */
package com.torsator.cloud.helps;

import static org.junit.Assert.assertThrows;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import app.download2.LocalServer;

public class MySSLSocketClientTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void rejectsAChainTheSystemDoesNotTrust() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(LocalServer.keyStore(tmp.getRoot()))) {
            // The password must match the one the store was written with, or load throws.
            store.load(in, "secret".toCharArray());
        }
        X509Certificate[] chain = {(X509Certificate) store.getCertificate("server")};

        // The one-certificate chain must make checkServerTrusted throw CertificateException, so a
        // trust manager that accepted any chain would fail here.
        assertThrows(CertificateException.class, () -> MySSLSocketClient.trustManager().checkServerTrusted(chain, "RSA"));
    }
}
