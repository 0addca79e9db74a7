package com.ei.hdrphoto.network;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * Builds the one HttpClient the app shares. Its connection pool lets the background tasks run
 * requests at the same time.
 */
public final class HttpClientFactory {

	static final RequestConfig REQUEST_CONFIG = RequestConfig.custom()
			.setConnectTimeout(20000).setSocketTimeout(30000).build();

	private static HttpClient httpClient;

	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			httpClient = HttpClientBuilder.create()
					.setDefaultRequestConfig(REQUEST_CONFIG)
					.setMaxConnTotal(10).setMaxConnPerRoute(10).build();
		}
		return httpClient;
	}
}
