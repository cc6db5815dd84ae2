/*
 * Stand-in for the app's servers, which can't be had: the app server's session check, the watch
 * bind reports, the market's update check and its APK download, as one HTTP server on loopback.
 * start() points the app's server URLs at it through the System property landevia.server
 * (com.landevia.sync.cfg.Cfg.serverUrl). Answers are computed from the request; the update check
 * answers from app-server-updates.properties beside this class. Every request is recorded.
 */
package com.landevia.sync.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class AppServer {
	/** The session check refuses a session it can't read, or when a run makes it refuse. */
	public static final int SESSION_REFUSED = -10256301;
	private static final String DATA = "app-server-updates.properties";

	/** One request as it arrived: its path and its decoded query parameters. */
	public static class Request {
		public final String path;
		public final Map<String, String> query;

		Request(String path, Map<String, String> query) {
			this.path = path;
			this.query = query;
		}

		@Override
		public String toString() {
			return path + " " + query;
		}
	}

	private static final List<Request> requests = new CopyOnWriteArrayList<Request>();
	private static HttpServer server;
	private static volatile boolean refuse;
	private static Properties updates;

	/** Starts the server on a free loopback port (once) and points landevia.server at it. */
	public static synchronized String start() {
		requests.clear();
		refuse = false;
		if (server == null) {
			try {
				updates = load();
				server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			} catch (IOException e) {
				throw new IllegalStateException("app server not started", e);
			}
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					answer(exchange);
				}
			});
			server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "app-server");
					t.setDaemon(true);
					return t;
				}
			}));
			server.start();
		}
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("landevia.server", url);
		return url;
	}

	/** Only for tests: the session check refuses every session while set. */
	public static void refuseSessions(boolean on) {
		refuse = on;
	}

	public static List<Request> requests(String pathSuffix) {
		List<Request> list = new ArrayList<Request>();
		for (Request r : requests) {
			if (r.path.endsWith(pathSuffix)) {
				list.add(r);
			}
		}
		return list;
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		requests.add(new Request(path, q));
		int apkSize = path.startsWith("/apk/") ? apkSize(path.substring(5)) : -1;
		try {
			if (path.endsWith("/Rest/LoginFacade/WoaSessionValidate")) {
				json(exchange, sessionValidate(q));
			} else if (path.endsWith("/Rest/WatchFacade/MobileBindNew")) {
				boolean ok = has(q, "watchSn") && has(q, "mobileSn") && has(q, "mobileNo");
				json(exchange, new JSONObject().put("Info", ok));
			} else if (path.endsWith("/Rest/WatchFacade/addMobileBindLog")) {
				String code = q.get("errorCode");
				boolean ok = has(q, "mobileSn") && has(q, "isOK")
						&& ("1000".equals(code) || "2000".equals(code)
								|| ("3000".equals(code) && has(q, "watchSn")));
				json(exchange, new JSONObject().put("Info", ok));
			} else if (path.endsWith("/Rest/MobileMarketFacade/AppGetDetail")) {
				json(exchange, appDetail(q.get("packname")));
			} else if (apkSize >= 0) {
				byte[] body = new byte[apkSize];
				for (int i = 0; i < body.length; i++) {
					body[i] = (byte) i;
				}
				send(exchange, 200, "application/vnd.android.package-archive", body);
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
			}
		} catch (JSONException e) {
			send(exchange, 500, "text/plain", e.toString().getBytes("UTF-8"));
		}
	}

	/** A session the sign-in stand-in issued is "woa:<number>:<nonce>". */
	private static JSONObject sessionValidate(Map<String, String> q) throws JSONException {
		String session = q.get("sessionId");
		String[] parts = session == null ? new String[0] : session.split(":", 3);
		boolean valid = !refuse && has(q, "sn") && parts.length == 3 && parts[0].equals("woa")
				&& parts[1].matches("\\+?\\d+") && parts[2].length() > 0;
		JSONObject info = new JSONObject();
		if (valid) {
			info.put("Token", UUID.nameUUIDFromBytes((session + "|" + q.get("sn")).getBytes()).toString());
			info.put("Message", "ok");
			info.put("WoaReturnCode", 0);
			info.put("Bbtk", "");
			info.put("Mobile", parts[1]);
		} else {
			info.put("Token", "");
			info.put("Message", "session refused");
			info.put("WoaReturnCode", SESSION_REFUSED);
		}
		return new JSONObject().put("RetCode", 0).put("RetMessage", "ok").put("Info", info);
	}

	private static JSONObject appDetail(String pkg) throws JSONException {
		String code = pkg == null ? null : updates.getProperty(pkg + ".versionCode");
		if (code == null) {
			return new JSONObject().put("RetCode", 1).put("RetMessage", "unknown package");
		}
		JSONObject info = new JSONObject();
		info.put("VersionCode", Integer.parseInt(code.trim()));
		info.put("VersionName", updates.getProperty(pkg + ".versionName"));
		info.put("Description", updates.getProperty(pkg + ".description"));
		info.put("DownloadUrl", "http://mm.market.example/apk/" + updates.getProperty(pkg + ".apk"));
		return new JSONObject().put("RetCode", 0).put("RetMessage", "ok").put("Info", info);
	}

	/** The size the data file gives the APK of that file name, -1 for none. */
	private static int apkSize(String file) {
		for (String key : updates.stringPropertyNames()) {
			if (key.endsWith(".apk") && updates.getProperty(key).equals(file)) {
				String pkg = key.substring(0, key.length() - 4);
				return Integer.parseInt(updates.getProperty(pkg + ".apkSize").trim());
			}
		}
		return -1;
	}

	private static Properties load() throws IOException {
		InputStream in = AppServer.class.getResourceAsStream(DATA);
		if (in == null) {
			in = new FileInputStream(new File("stubs/host/com/landevia/sync/host", DATA));
		}
		Properties p = new Properties();
		try {
			p.load(new InputStreamReader(in, "UTF-8"));
		} finally {
			in.close();
		}
		return p;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (raw == null) {
			return map;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				value = URLDecoder.decode(value, "UTF-8");
			} catch (IllegalArgumentException e) {
				// kept as it arrived
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always there
			}
			if (key.length() > 0) {
				map.put(key, value);
			}
		}
		return map;
	}

	private static boolean has(Map<String, String> q, String key) {
		String v = q.get(key);
		return v != null && v.length() > 0;
	}

	private static void json(HttpExchange exchange, JSONObject reply) throws IOException {
		send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes("UTF-8"));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
