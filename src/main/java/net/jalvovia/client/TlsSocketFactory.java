/*
 * Supplies TLS sockets to Apache HttpClient's scheme registry from an SSLContext initialised with
 * the trust manager from AppConfig2. The context is made on first use by getSslContext and kept
 * for the life of the factory; connectSocket connects with the timeouts from the HttpParams, and
 * createSocket with an existing socket layers TLS over it.
 */
package net.jalvovia.client;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpConnectionParams;

import core.AppConfig2;

public class TlsSocketFactory implements SocketFactory, LayeredSocketFactory {
    
    private SSLContext sslContext = null;

    /**
     * Any failure to get or initialise the context is rethrown as an IOException carrying only the
     * original message.
     */
    private static SSLContext createTlsContext() throws IOException{

        try{
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[] {AppConfig2.getInstance().getTrustManager() }, null);
            return context;
        }catch(Exception e){
            throw new IOException(e.getMessage());
        }
    }

    private SSLContext getSslContext() throws IOException{
        
        if(sslContext == null){
            sslContext = createTlsContext();
        }
        return sslContext;
    }
    
    @Override
    public Socket connectSocket(Socket socket, String host, int port,InetAddress localAddress, int localPort, org.apache.http.params.HttpParams params) throws IOException {
        int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);
        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
        // A null socket means a new unconnected TLS socket is made here; a socket passed in is
        // cast to SSLSocket, so it must already be one.
        SSLSocket sslsock = (SSLSocket) ((socket != null) ? socket : createSocket());

        // Binds locally only when an address or a positive port is given; a negative port then
        // becomes 0, letting the system pick one.
        if ((localAddress != null) ||(localPort > 0)){
            if (localPort < 0) {
                localPort = 0; // indicates "any"
            }
            InetSocketAddress isa = new InetSocketAddress(localAddress,localPort);
            sslsock.bind(isa);
        }

        // A connTimeout of 0 waits without limit; soTimeout is set after connecting and governs
        // later reads.
        sslsock.connect(remoteAddress, connTimeout);
        sslsock.setSoTimeout(soTimeout);
        return sslsock;
    }
    
    @Override
    public Socket createSocket() throws IOException{
        return  getSslContext().getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port,boolean autoClose) throws IOException {
        
        return  getSslContext().getSocketFactory().createSocket(socket,host,port,autoClose);
    }

    /**
     * All instances compare equal and share one hash code, so any two factories count as the same.
     */
    @Override
    public boolean equals(Object obj) {
        return ((obj != null) && obj.getClass().equals(TlsSocketFactory.class));
    }

    @Override
    public int hashCode() {
        return TlsSocketFactory.class.hashCode();
    }

    @Override
    public boolean isSecure(Socket socket) throws IllegalArgumentException {
        return true;
    }
}
