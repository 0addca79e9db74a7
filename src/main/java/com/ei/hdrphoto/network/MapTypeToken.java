/*
 * Gson type token for Map<String, String> that also keeps the ApiClient it was built with.
 */
package com.ei.hdrphoto.network;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

final class MapTypeToken extends TypeToken<Map<String, String>> {
	MapTypeToken(ApiClient monitor) {
		this.monitor = monitor;
	}

	final ApiClient monitor;
}
