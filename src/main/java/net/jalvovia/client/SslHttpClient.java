/*
 * Extends Apache's DefaultHttpClient so that its connection manager sends https through
 * TlsSocketFactory, whose TLS context uses the trust manager from AppConfig2. The manager is a
 * SingleClientConnManager built from this client's params.
 */
package net.jalvovia.client;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;

public class SslHttpClient extends DefaultHttpClient {

    public SslHttpClient() {

      super();
    }

    public SslHttpClient(final org.apache.http.params.HttpParams params) {

      super(params);
    }

    /**
     * Synchronized on the class, yet each call still builds a new client; nothing is cached.
     */
    public static synchronized SslHttpClient create(final org.apache.http.params.HttpParams params){
        return new SslHttpClient(params);
    }

    // plain http on port 80, https through TlsSocketFactory on port 443
    @Override
    public org.apache.http.conn.ClientConnectionManager createClientConnectionManager() {

      org.apache.http.conn.scheme.SchemeRegistry registry = new org.apache.http.conn.scheme.SchemeRegistry();

      registry.register(
        new org.apache.http.conn.scheme.Scheme("http", org.apache.http.conn.scheme.PlainSocketFactory.getSocketFactory(), 80));

      registry.register(new org.apache.http.conn.scheme.Scheme("https", new TlsSocketFactory(),443));

      return new SingleClientConnManager(getParams(),registry);
    }
}
