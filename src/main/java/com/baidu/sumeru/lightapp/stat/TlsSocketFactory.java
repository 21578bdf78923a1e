/*
 * An SSLSocketFactory for Apache HttpClient whose sockets come from its own TLS SSLContext, set up
 * with the default key and trust managers. Host name checks use the verifier inherited from the
 * parent class.
 */
package com.baidu.sumeru.lightapp.stat;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

final class TlsSocketFactory extends SSLSocketFactory {
	
    private SSLContext sslContext;     
    public TlsSocketFactory(KeyStore truststore) throws KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException {
		super(truststore); 
		sslContext = SSLContext.getInstance("TLS"); 
		sslContext.init(null, null, null);  
			
	} 

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException { 
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		// verify throws an IOException on a mismatch, so a socket that fails the check is not
		// returned.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket; 
	} 

	@Override
	public Socket createSocket() throws IOException { 
		// Returns an unconnected socket; no host check is done here.
		return sslContext.getSocketFactory().createSocket(); 
	}  
}
