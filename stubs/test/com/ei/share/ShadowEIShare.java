/*
 * Stand-in for the native side of com.ei.share.EIShare (libshare over libcurl) and for the social
 * platforms' servers and sign-in pages it talks to. It plays those servers for this machine:
 * - hands out a login URL per platform; the test plays the sign-in page with signIn(url) (or
 *   deny(url)), which gives the callback URL, and callbackPage(url), which gives the body text the
 *   callback page shows: the token JSON with its lifetime (TokenResult);
 * - keeps the photos uploaded to it in a folder and answers with the file id and type;
 * - keeps a friend list per platform, read from the data file com/ei/share/friends.json on the
 *   test class path (keyed by platform name), and searches it by keyword;
 * - records follows and posts (text, mentions, location, file id) and answers as EIShare parses;
 * - refuses, with result -1, a token it did not issue or that has expired;
 * - when set offline (setOnline(false)), the servers cannot be reached and every request gives
 *   no reply (null), as the library does when the connection fails.
 * EIShare is in instrumentedPackages, so its System.loadLibrary calls do nothing and its natives
 * run here. Each test (each new Application) meets fresh servers: the state is dropped when the
 * Application changes, and by the resetter.
 */
package com.ei.share;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@Implements(value = EIShare.class, isInAndroidSdk = false)
public class ShadowEIShare {

	/** Platform names by id, as the platform classes and the data file name them. */
	private static final String[] NAMES = { "sina", "qq", "qzone", "renren", "flickrcn",
			"facebook", "twitter", "flickren" };
	private static final int PAGE_SIZE = 50;

	/** Lifetime, in seconds, of the tokens handed out from now on. */
	private static long tokenSeconds = 3600;
	/** Whether the servers can be reached. */
	private static boolean online = true;

	/** A post as the platform received it. */
	public static final class Post {
		public final int sns;
		public final String fileId, type, title, text;
		/** friend_id of each friend of the platform that the text mentions ("@" + nick or account). */
		public final List<String> mentions;
		public final String latitude, longitude;

		Post(int sns, String fileId, String type, String title, String text, List<String> mentions,
				String latitude, String longitude) {
			this.sns = sns;
			this.fileId = fileId;
			this.type = type;
			this.title = title;
			this.text = text;
			this.mentions = mentions;
			this.latitude = latitude;
			this.longitude = longitude;
		}
	}

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Gson GSON = new GsonBuilder().create();
	private static File photoDir;
	private static Map<String, List<Map<String, String>>> friendLists;

	private static String proxyHost = "";
	private static int proxyPort;
	private static final Map<Integer, String> currentTokens = new HashMap<>();
	/** login state -> platform id, for login pages handed out and not yet signed in. */
	private static final Map<String, Integer> loginStates = new HashMap<>();
	/** one-time code -> platform id, for sign-ins whose callback page was not yet read. */
	private static final Map<String, Integer> codes = new HashMap<>();
	/** token -> platform id and expiry (ms). */
	private static final Map<String, long[]> tokens = new HashMap<>();
	/** file id -> type, of the photos kept. */
	private static final Map<String, String> photos = new HashMap<>();
	private static final List<Post> posts = new ArrayList<>();
	/** platform ids, one per follow request. */
	private static final List<Integer> follows = new ArrayList<>();

	private static Object application;

	/** Drops what the servers held for an earlier test (an earlier Application). */
	private static synchronized void forTest() {
		Object current = RuntimeEnvironment.getApplication();
		if (current != application) {
			reset();
			application = current;
		}
	}

	@Resetter
	public static synchronized void reset() {
		proxyHost = "";
		proxyPort = 0;
		tokenSeconds = 3600;
		online = true;
		currentTokens.clear();
		loginStates.clear();
		codes.clear();
		tokens.clear();
		photos.clear();
		posts.clear();
		follows.clear();
	}

	// ---- the native calls ----

	@Implementation
	protected static synchronized void nativeSetProxy(String host, int port) {
		forTest();
		proxyHost = host;
		proxyPort = port;
	}

	@Implementation
	protected static synchronized void nativeSetCurrentToken(int sns, String token) {
		forTest();
		currentTokens.put(sns, token);
	}

	@Implementation
	protected static String nativeGetApiUrl(int sns) {
		return sns >= 5 ? "http://api.share-en.example/index.php/"
				: "http://api.share-cn.example/index.php/";
	}

	@Implementation
	protected static synchronized String nativeRequestLoginUrl(int sns, String appKey) {
		forTest();
		if (!online) {
			return null;
		}
		if (sns < 0 || sns >= NAMES.length || appKey == null || appKey.isEmpty()) {
			return null;
		}
		String state = newId();
		loginStates.put(state, sns);
		return nativeGetApiUrl(sns) + "login?sns=" + sns + "&app_key=" + appKey + "&state=" + state;
	}

	@Implementation
	protected static synchronized String nativeRequestUploadPhoto(int sns, String appKey, String photo) {
		forTest();
		if (!online) {
			return null;
		}
		File file = photo == null ? null : new File(photo);
		if (file == null || !file.isFile()) {
			return reply(0, "no photo at " + photo, null);
		}
		String type = typeOf(file);
		if (type == null) {
			return reply(0, "not a JPEG or PNG photo", null);
		}
		String fileId = newId();
		try {
			Files.copy(file.toPath(), new File(photoDir(), fileId).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			return reply(0, e.toString(), null);
		}
		photos.put(fileId, type);
		Map<String, Object> extra = new LinkedHashMap<>();
		extra.put("fileid", fileId);
		extra.put("minitype", type);
		return reply(1, "", extra);
	}

	@Implementation
	protected static synchronized String nativeRequestFriends(int sns, String appKey, int page,
			String keyword) {
		forTest();
		if (!online) {
			return null;
		}
		if (!tokenValid(sns)) {
			return reply(-1, "token invalid", null);
		}
		String key = keyword == null ? "" : keyword.toLowerCase(Locale.ROOT);
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> friend : friendsOf(sns)) {
			if (key.isEmpty() || matches(friend.get("nick_name"), key)
					|| matches(friend.get("account"), key) || matches(friend.get("spelling"), key)) {
				found.add(friend);
			}
		}
		int from = Math.min(found.size(), Math.max(0, page - 1) * PAGE_SIZE);
		Map<String, Object> extra = new LinkedHashMap<>();
		extra.put("friend_list", found.subList(from, Math.min(found.size(), from + PAGE_SIZE)));
		return reply(1, "", extra);
	}

	@Implementation
	protected static synchronized String nativeRequestFollow(int sns, String appKey) {
		forTest();
		if (!online) {
			return null;
		}
		if (!tokenValid(sns)) {
			return reply(-1, "token invalid", null);
		}
		follows.add(sns);
		return reply(1, "", null);
	}

	/**
	 * The app fills the slots by position (SharePlatform.sharePhoto): file id, file type, title,
	 * description, the text with the mentions, content, picture file, app key, longitude, latitude.
	 */
	@Implementation
	protected static synchronized String nativeRequestShare(int sns, String fileId, String type,
			String title, String desp, String text, String content, String picfile, String appKey,
			String longitude, String latitude, boolean needFriendsListSpelling, boolean needSearch,
			boolean needFollow) {
		forTest();
		if (!online) {
			return null;
		}
		if (!tokenValid(sns)) {
			return reply(-1, "token invalid", null);
		}
		if (fileId == null || !photos.containsKey(fileId)) {
			return reply(0, "no uploaded photo " + fileId, null);
		}
		List<String> mentions = new ArrayList<>();
		String body = text == null ? "" : text;
		for (Map<String, String> friend : friendsOf(sns)) {
			if (body.contains("@" + friend.get("nick_name")) || body.contains("@" + friend.get("account"))) {
				mentions.add(friend.get("friend_id"));
			}
		}
		posts.add(new Post(sns, fileId, type, title, body, mentions, latitude, longitude));
		Map<String, Object> extra = new LinkedHashMap<>();
		extra.put("photo_id", fileId);
		extra.put("url", nativeGetApiUrl(sns) + "photo/" + fileId);
		return reply(1, "", extra);
	}

	// ---- the sign-in page, played by the test ----

	/** The user signs in on the login page: gives the URL the page then goes to. */
	public static synchronized String signIn(String loginUrl) {
		forTest();
		Integer sns = loginStates.remove(param(loginUrl, "state"));
		if (sns == null) {
			return callbackUrl(sns(loginUrl)) + "?error=unknown_login";
		}
		String code = newId();
		codes.put(code, sns);
		return callbackUrl(sns) + "?code=" + code;
	}

	/** The user refuses on the login page: gives the URL the page then goes to. */
	public static synchronized String deny(String loginUrl) {
		forTest();
		loginStates.remove(param(loginUrl, "state"));
		return callbackUrl(sns(loginUrl)) + "?error=access_denied";
	}

	/** The text the callback page shows: the token reply for a good code, else a failure. */
	public static synchronized String callbackPage(String callbackUrl) {
		forTest();
		Integer sns = codes.remove(param(callbackUrl, "code"));
		if (sns == null) {
			return reply(0, "sign-in failed", null);
		}
		String token = newId() + newId();
		tokens.put(token, new long[] { sns, System.currentTimeMillis() + 1000 * tokenSeconds });
		Map<String, Object> extra = new LinkedHashMap<>();
		extra.put("token", token);
		extra.put("validateSeconds", tokenSeconds);
		return reply(1, "", extra);
	}

	// ---- what the servers hold, for the tests ----

	public static synchronized void setOnline(boolean reachable) {
		forTest();
		online = reachable;
	}

	public static synchronized List<Post> posts() {
		forTest();
		return new ArrayList<>(posts);
	}

	public static synchronized List<Integer> follows() {
		forTest();
		return new ArrayList<>(follows);
	}

	/** The kept copy of an uploaded photo. */
	public static synchronized File photo(String fileId) {
		forTest();
		return photos.containsKey(fileId) ? new File(photoDir(), fileId) : null;
	}

	public static synchronized String proxy() {
		forTest();
		return proxyHost + ":" + proxyPort;
	}

	// ---- helpers ----

	private static boolean tokenValid(int sns) {
		long[] issued = tokens.get(currentTokens.get(sns));
		return issued != null && issued[0] == sns && issued[1] > System.currentTimeMillis();
	}

	private static String reply(int result, String msg, Map<String, Object> extra) {
		Map<String, Object> json = new LinkedHashMap<>();
		json.put("result", result);
		json.put("msg", msg);
		if (extra != null) {
			json.putAll(extra);
		}
		return GSON.toJson(json);
	}

	private static String callbackUrl(int sns) {
		return nativeGetApiUrl(sns) + (sns >= 5 ? "androidencallback" : "callback");
	}

	private static int sns(String url) {
		try {
			return Integer.parseInt(param(url, "sns"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String param(String url, String name) {
		int q = url == null ? -1 : url.indexOf('?');
		if (q < 0) {
			return "";
		}
		for (String pair : url.substring(q + 1).split("&")) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return "";
	}

	private static boolean matches(String value, String key) {
		return value != null && value.toLowerCase(Locale.ROOT).contains(key);
	}

	private static String newId() {
		return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
	}

	private static String typeOf(File file) {
		byte[] head = new byte[4];
		try (InputStream in = new FileInputStream(file)) {
			if (in.read(head) < 4) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		if ((head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8) {
			return "image/jpeg";
		}
		if ((head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
			return "image/png";
		}
		return null;
	}

	private static File photoDir() {
		if (photoDir == null) {
			try {
				photoDir = Files.createTempDirectory("share-server-photos").toFile();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			photoDir.deleteOnExit();
		}
		return photoDir;
	}

	private static List<Map<String, String>> friendsOf(int sns) {
		if (friendLists == null) {
			try (InputStream in = ShadowEIShare.class.getClassLoader()
					.getResourceAsStream("com/ei/share/friends.json")) {
				friendLists = in == null ? new HashMap<>()
						: GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
								new TypeToken<Map<String, List<Map<String, String>>>>() {
								}.getType());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		List<Map<String, String>> list = sns >= 0 && sns < NAMES.length ? friendLists.get(NAMES[sns]) : null;
		return list == null ? Collections.<Map<String, String>>emptyList() : list;
	}
}
