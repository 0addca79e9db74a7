package com.ei.hdrphoto.network;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Builds the one HttpClient the app shares. Its connection pool lets the background tasks run
 * requests at the same time.
 */
public final class HttpClientFactory {

	/**
	 * 20 s to connect and 30 s of silence on the socket. ApiClient copies this config when it sets
	 * a proxy.
	 */
	static final RequestConfig REQUEST_CONFIG = RequestConfig.custom()
			.setConnectTimeout(20000).setSocketTimeout(30000).build();

	private static HttpClient httpClient;

	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			// Raises the per-route limit to 10. The pool's default of 2 per route would let only
			// two requests to the API host run at once.
			httpClient = HttpClientBuilder.create()
					.setDefaultRequestConfig(REQUEST_CONFIG)
					.setSSLSocketFactory(new TlsSocketFactory())
					.setMaxConnTotal(10).setMaxConnPerRoute(10).build();
		}
		return httpClient;
	}

	/**
	 * HTTPS sockets straight from the platform's TLS, which checks the certificate and the host
	 * name. httpclient's own SSLConnectionSocketFactory can't load where the platform carries the
	 * old org.apache.http.conn.ssl classes (Android's built-in Apache HTTP, Robolectric's
	 * android-all).
	 */
	static final class TlsSocketFactory implements LayeredConnectionSocketFactory {

		@Override
		public Socket createSocket(HttpContext context) {
			// This is a plain socket. TLS is layered on only once it is connected.
			return new Socket();
		}

		@Override
		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host,
				InetSocketAddress remoteAddress, InetSocketAddress localAddress, HttpContext context)
				throws IOException {
			// The pool may pass in a socket. Otherwise a new one is made here.
			Socket plain = socket != null ? socket : createSocket(context);
			if (localAddress != null) {
				plain.bind(localAddress);
			}
			plain.connect(remoteAddress, connectTimeout);
			// The host name, not the resolved address, is passed on, so SNI and the name check use
			// it.
			return createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
				throws IOException {
			// autoClose true: closing the TLS socket also closes the plain one beneath it.
			SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
					.createSocket(socket, target, port, true);
			SSLParameters parameters = tls.getSSLParameters();
			// HTTPS endpoint identification makes the handshake fail unless the certificate
			// matches the target's host name.
			parameters.setEndpointIdentificationAlgorithm("HTTPS");
			tls.setSSLParameters(parameters);
			// The handshake runs here, so certificate and name errors surface at connect time, not
			// on the first read.
			tls.startHandshake();
			return tls;
		}
	}
}
