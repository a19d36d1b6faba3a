/*
 * Builds a TLS SSLContext from its own X509TrustManager and makes the Apache HTTP client's socket
 * factory hand out sockets from that context instead of the parent's. The truststore goes only to
 * the parent constructor, and the inner context ignores it. The constructor has to finish
 * initialising the context before either createSocket override is used, because both get their
 * socket factory from it.
 */
package com.android.zing;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * SSL socket factory that accepts the server's certificates.
 */
class CustomSSLSocketFactory extends SSLSocketFactory {
	private final SSLContext mSslContext = SSLContext.getInstance("TLS");

	public CustomSSLSocketFactory(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		super(truststore);
		TrustManager tm = new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
		// Null key managers mean no client certificate is offered, and a null SecureRandom lets
		// the provider choose its own source.
		mSslContext.init(null, new TrustManager[] { tm }, null);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		// Layers TLS over an already connected socket; autoClose decides whether closing the TLS
		// socket also closes the wrapped one.
		return mSslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	@Override
	public Socket createSocket() throws IOException {
		// Returns an unconnected socket, which the HTTP client connects itself.
		return mSslContext.getSocketFactory().createSocket();
	}
}
