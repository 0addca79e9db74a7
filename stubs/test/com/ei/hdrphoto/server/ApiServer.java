// Stand-in for the app's API server (https://api.photoapp.example), which can't be had: a small
// HTTP server that answers the three paths the app calls (Notifications/PushMsg,
// apprecommend/getapps, apprecommend/clickapp) and serves the app icons, from the data files in
// its folder (push_messages.json, apps.json, icons/). It records the app clicks reported to it.
// Tests start it on a free port of 127.0.0.1 and point ApiClient at it with the system property
// "api.host"; by hand: java ... com.ei.hdrphoto.server.ApiServer [dataDir] [port].
package com.ei.hdrphoto.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class ApiServer {

	private final File dataDir;
	private HttpServer server;
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final List<Map<String, String>> clicks = Collections
			.synchronizedList(new ArrayList<Map<String, String>>());

	public ApiServer(File dataDir) {
		this.dataDir = dataDir;
	}

	public ApiServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** http://127.0.0.1:port, what "api.host" is set to. */
	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Every request so far, as "METHOD path?query". */
	public List<String> requests() {
		return new ArrayList<String>(requests);
	}

	/** The form of each click reported to apprecommend/clickapp. */
	public List<Map<String, String>> clicks() {
		return new ArrayList<Map<String, String>>(clicks);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
		try {
			if ("/Notifications/PushMsg".equals(path)) {
				sendJson(exchange, pushMessage(parseForm(query)));
			} else if ("/apprecommend/getapps".equals(path)) {
				sendJson(exchange, apps(parseForm(query)));
			} else if ("/apprecommend/clickapp".equals(path)) {
				sendJson(exchange, click(parseForm(readBody(exchange))));
			} else if (path.startsWith("/icons/") && !path.contains("..")) {
				File icon = new File(dataDir, path.substring(1));
				if (icon.isFile()) {
					send(exchange, 200, "image/png", Files.readAllBytes(icon.toPath()));
				} else {
					send(exchange, 404, "text/plain", "no such icon".getBytes(StandardCharsets.UTF_8));
				}
			} else {
				send(exchange, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			// A data file that is missing or broken is the server's own error.
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The first message newer than the device's last one (msgId), or result 0 when none is. */
	private JsonObject pushMessage(Map<String, String> form) throws IOException {
		long lastId = Long.parseLong(form.getOrDefault("msgId", "-1"));
		JsonObject reply = new JsonObject();
		for (JsonElement element : readArray("push_messages.json")) {
			JsonObject message = element.getAsJsonObject();
			if (Long.parseLong(message.get("id").getAsString()) > lastId) {
				reply.addProperty("result", 1);
				reply.addProperty("msg", "ok");
				reply.add("message", message);
				return reply;
			}
		}
		reply.addProperty("result", 0);
		reply.addProperty("msg", "no new message");
		return reply;
	}

	/** Category 0 lists every app, 1 the hot ones; "count" apps from "index". Icons point here. */
	private JsonObject apps(Map<String, String> form) throws IOException {
		int category = Integer.parseInt(form.getOrDefault("category", "0"));
		int index = Integer.parseInt(form.getOrDefault("index", "0"));
		int count = Integer.parseInt(form.getOrDefault("count", "100"));
		JsonArray list = new JsonArray();
		int position = 0;
		for (JsonElement element : readArray("apps.json")) {
			JsonObject app = element.getAsJsonObject().deepCopy();
			boolean hot = app.has("hot") && app.remove("hot").getAsBoolean();
			if (category == 1 && !hot) {
				continue;
			}
			if (position++ < index || list.size() >= count) {
				continue;
			}
			String icon = app.get("appImgUrl").getAsString();
			if (!icon.startsWith("http")) {
				app.addProperty("appImgUrl", baseUrl() + "/" + icon);
			}
			list.add(app);
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("result", 1);
		reply.addProperty("msg", "ok");
		reply.add("appLists", list);
		return reply;
	}

	private JsonObject click(Map<String, String> form) {
		clicks.add(form);
		System.out.println("click " + form);
		JsonObject reply = new JsonObject();
		reply.addProperty("result", 1);
		reply.addProperty("msg", "ok");
		return reply;
	}

	private JsonArray readArray(String name) throws IOException {
		try (Reader reader = new InputStreamReader(Files.newInputStream(new File(dataDir, name).toPath()),
				StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(reader).getAsJsonArray();
		}
	}

	private static String readBody(HttpExchange exchange) throws IOException {
		try (InputStream in = exchange.getRequestBody()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static Map<String, String> parseForm(String form) throws IOException {
		Map<String, String> values = new LinkedHashMap<String, String>();
		if (form != null && !form.isEmpty()) {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				values.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}
		return values;
	}

	private static void sendJson(HttpExchange exchange, JsonObject reply) throws IOException {
		send(exchange, 200, "application/json; charset=utf-8",
				reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Starts the server by hand: [dataDir (src/test/resources/server)] [port (8080)]. */
	public static void main(String[] args) throws IOException {
		File dir = new File(args.length > 0 ? args[0] : "src/test/resources/server");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
		ApiServer server = new ApiServer(dir).start(port);
		System.out.println("API server stand-in at " + server.baseUrl() + " serving " + dir.getAbsolutePath());
	}
}
