package com.ei.hdrphoto.network;

import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.ei.engine.util.LogUtil;
import com.ei.hdrphoto.App;
import com.ei.hdrphoto.http.HttpStatusException;
import com.google.gson.Gson;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Client of the app's API server: GET with query parameters, form POST, JSON replies parsed by
 * Gson. It follows the network state (set by App and by NetworkChangeReceiver) and sends requests
 * on a carrier WAP APN through the carrier's proxy.
 */
public final class ApiClient {

	private static final String TAG = ApiClient.class.getSimpleName();

	/** The server the code names; the system property "api.host" points it elsewhere (tests). */
	static final String API_HOST = "https://api.photoapp.example";

	/**
	 * Both proxies are reached on port 80 (see prepareRequest).
	 */
	private static final String UNIWAP_PROXY_SERVER = "10.0.0.172";
	private static final String CTWAP_PROXY_SERVER = "10.0.0.200";

	/**
	 * There is one instance, so only one NetworkChangeReceiver is ever registered.
	 */
	private static ApiClient instance;

	private final Gson gson = new Gson();
	/**
	 * These fields are written by the receiver and read on the request threads, hence volatile.
	 * Until they are first set, the type is "" and wifi is false, so no proxy is used.
	 */
	private volatile String apnType = "";
	private volatile boolean wifi;

	private ApiClient() {
		try {
			// If registration fails, it is only printed. The client still works but no longer
			// follows the network state.
			App.instance.registerReceiver(new NetworkChangeReceiver(this),
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized, so two threads that both see null cannot each register a receiver.
	 */
	public static synchronized ApiClient getInstance() {
		if (instance == null) {
			instance = new ApiClient();
		}
		return instance;
	}

	public void setApnType(String apnType) {
		this.apnType = apnType;
	}

	public void setWifi(boolean wifi) {
		this.wifi = wifi;
	}

	/**
	 * GET url?params and parse the JSON reply into type.
	 */
	public <T> T fetch(String url, Map<String, String> params, Class<T> type) throws IOException {
		// Null or empty params give an empty query, and the URL then gets no "?".
		String query = URLEncodedUtils.format(toPairs(params), "UTF-8");
		HttpGet get = new HttpGet(resolve(url) + (query.length() > 0 ? "?" + query : ""));
		return execute(get, type);
	}

	/**
	 * POST params as a form to url and parse the JSON reply into type.
	 */
	public <T> T send(String url, Map<String, String> params, Class<T> type) throws IOException {
		HttpPost post = new HttpPost(resolve(url));
		// Both the keys and the values are form-encoded as UTF-8.
		post.setEntity(new UrlEncodedFormEntity(toPairs(params), "UTF-8"));
		return execute(post, type);
	}

	/**
	 * On mobile data over a carrier WAP APN the request goes through the carrier's proxy.
	 */
	public void prepareRequest(HttpRequestBase request) {
		String proxy = null;
		// Wi-Fi always goes direct, whatever APN was last reported.
		if (!wifi) {
			if (ApnType.CMWAP.equals(apnType) || ApnType.UNI3GWAP.equals(apnType)
					|| ApnType.UNIWAP.equals(apnType)) {
				proxy = UNIWAP_PROXY_SERVER;
			} else if (ApnType.CTWAP.equals(apnType)) {
				proxy = CTWAP_PROXY_SERVER;
			}
		}
		if (proxy != null) {
			// The copy keeps the shared timeouts. A request-level config replaces the client's
			// default entirely, so building a fresh one would drop them.
			request.setConfig(RequestConfig.copy(HttpClientFactory.REQUEST_CONFIG)
					.setProxy(new HttpHost(proxy, 80)).build());
		}
	}

	private <T> T execute(HttpRequestBase request, Class<T> type) throws IOException {
		prepareRequest(request);
		LogUtil.debug(TAG, request.getMethod() + " " + request.getURI());
		// The shared client runs requests in parallel, up to its pool limits.
		HttpResponse response = HttpClientFactory.getHttpClient().execute(request);
		// The body is read before the status is checked, so the connection is released even when
		// the status throws.
		String body = response.getEntity() == null ? null
				: EntityUtils.toString(response.getEntity(), "UTF-8");
		int status = response.getStatusLine().getStatusCode();
		// Any status other than 200 throws, including other 2xx codes.
		if (status != 200) {
			throw new HttpStatusException(status);
		}
		// A Map reply keeps its String values instead of Gson's default types.
		Type replyType = Map.class == type ? new MapTypeToken(this).getType() : type;
		return gson.fromJson(body, replyType);
	}

	private static String resolve(String url) {
		// Only URLs that contain API_HOST are redirected. Any other URL is left as it is.
		return url.replace(API_HOST, System.getProperty("api.host", API_HOST));
	}

	private static List<NameValuePair> toPairs(Map<String, String> params) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// A null map sends no parameters.
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		return pairs;
	}
}
