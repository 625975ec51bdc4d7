// Stand-in for the platform's passport (sign-in) server: not the real service;
// a small in-memory server on 127.0.0.1 so the SDK can run here.
package passport;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PassportServer {

	static final String SIGN_KEY = "YOUR_SIGN_KEY";
	static final String AES_KEY = "qpsdk_mcrypt_key";
	static final String AES_IV = "qpsdk_mcrypt_iv_";
	static final int TASK_TIME = 1, TASK_DAYS = 2, TIME_NEEDED = 120;
	static final String EXPIRED = "登录已过期，请重新登录";

	private final HttpServer server;
	private final ExecutorService pool;
	private final Object lock = new Object();
	private final Map<String, String[]> users = new HashMap<String, String[]>(); // name -> {uid, password}
	private final Map<String, String> names = new HashMap<String, String>(); // uid -> name
	private final Map<String, String> tokens = new HashMap<String, String>(); // token -> uid
	private final Map<String, String> roles = new HashMap<String, String>(); // uid -> role text
	private final Map<String, Long> tasks = new HashMap<String, Long>(); // uid|mid -> seconds
	private int nextUid = 10001;

	private PassportServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newFixedThreadPool(4);
		server.setExecutor(pool);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
	}

	public static PassportServer start(int port) {
		try {
			PassportServer p = new PassportServer(port);
			p.server.start();
			return p;
		} catch (IOException e) {
			throw new RuntimeException("passport server could not start on port " + port, e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** The role last reported for this user via /api/gameinfo, or null. */
	public String role(String uid) {
		synchronized (lock) {
			return roles.get(uid);
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod();
		String path = ex.getRequestURI().getPath();
		String raw = ex.getRequestURI().getRawQuery();
		if ("POST".equalsIgnoreCase(method)) {
			raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		}
		Map<String, String> p = parse(raw);
		int status = 200;
		String answer = "/api/register".equals(path) ? register(p)
				: "/api/login".equals(path) ? login(p)
				: "/api/info".equals(path) ? info(p)
				: "/api/loginout".equals(path) ? loginout(p)
				: "/api/gameinfo".equals(path) ? gameinfo(p)
				: "/api/task".equals(path) ? task(p) : null;
		if (answer == null) {
			status = 404;
			answer = msg(404, "not found");
		}
		StringBuilder shown = new StringBuilder();
		for (Map.Entry<String, String> e : p.entrySet()) {
			boolean secret = e.getKey().toLowerCase().contains("password");
			shown.append(' ').append(e.getKey()).append('=').append(secret ? "***" : e.getValue());
		}
		System.out.println("[passport] " + method + " " + path + shown + " -> " + answer);
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private String register(Map<String, String> p) {
		String name = get(p, "username"), pass = get(p, "password");
		if (name.isEmpty() || pass.isEmpty()) {
			return msg(400, "用户名或密码为空");
		}
		synchronized (lock) {
			if (users.containsKey(name)) {
				return msg(409, "用户名已存在");
			}
			String uid = String.valueOf(nextUid++);
			users.put(name, new String[] { uid, pass });
			names.put(uid, name);
			return "{\"code\":200,\"data\":{\"uid\":" + q(uid) + "}}";
		}
	}

	private String login(Map<String, String> p) {
		String name = get(p, "username"), pass = get(p, "password");
		synchronized (lock) {
			String[] u = users.get(name);
			if (u == null || !u[1].equals(pass)) {
				return msg(401, "用户名或密码错误");
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, u[0]);
			return "{\"code\":200,\"data\":{\"uid\":" + q(u[0]) + ",\"token\":" + q(token) + ",\"mobile\":\"\"}}";
		}
	}

	private String info(Map<String, String> p) {
		synchronized (lock) {
			String uid = tokens.get(get(p, "token"));
			if (uid == null) {
				return msg(401, EXPIRED);
			}
			String name = names.get(uid);
			return "{\"code\":200,\"data\":{\"uid\":" + q(uid) + ",\"username\":" + q(name) + ",\"nicename\":" + q(name)
					+ ",\"email\":\"\",\"phone\":\"\"}}";
		}
	}

	private String loginout(Map<String, String> p) {
		String want = md5(get(p, "game_id") + get(p, "service_id") + get(p, "random") + SIGN_KEY);
		if (!want.equals(get(p, "sign").toLowerCase())) {
			return msg(403, "签名错误");
		}
		synchronized (lock) {
			tokens.remove(get(p, "token"));
		}
		return msg(200, "ok");
	}

	private String gameinfo(Map<String, String> p) {
		synchronized (lock) {
			String uid = tokens.get(get(p, "token"));
			if (uid == null) {
				return msg(401, EXPIRED);
			}
			roles.put(uid, "zone_id=" + get(p, "zone_id") + " zone_name=" + get(p, "zone_name") + " role_name="
					+ get(p, "role_name") + " role_level=" + get(p, "role_level"));
			return msg(200, "ok");
		}
	}

	private String task(Map<String, String> p) {
		synchronized (lock) {
			String uid = tokens.get(get(p, "token"));
			if (uid == null) {
				return text("0", "登录已过期");
			}
			String mid = get(p, "mid");
			String key = uid + "|" + mid;
			if (String.valueOf(TASK_TIME).equals(mid)) {
				long seconds;
				try {
					seconds = Long.parseLong(decrypt(get(p, "gametime")).trim());
				} catch (Exception e) {
					return text("0", "gametime 无法解密");
				}
				Long before = tasks.get(key);
				long had = before == null ? 0 : before.longValue();
				if (had >= TIME_NEEDED) {
					return text("4", "任务已完成,或已过期");
				}
				long total = had + Math.max(0, seconds);
				tasks.put(key, total);
				return total >= TIME_NEEDED ? text("2", "任务完成") : text("1", "已记录 " + total + " 秒");
			}
			if (String.valueOf(TASK_DAYS).equals(mid)) {
				if (tasks.containsKey(key)) {
					return text("4", "任务已完成,或已过期");
				}
				tasks.put(key, 1L);
				return text("2", "连续登录任务已提交");
			}
			return text("4", "任务已完成,或已过期");
		}
	}

	static String decrypt(String hex) throws Exception {
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.US_ASCII), "AES"),
				new IvParameterSpec(AES_IV.getBytes(StandardCharsets.US_ASCII)));
		return new String(c.doFinal(data), StandardCharsets.UTF_8);
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static Map<String, String> parse(String raw) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (raw == null || raw.isEmpty()) {
			return m;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e) { // malformed %-escape: keep it as sent
				m.put(k, v);
			}
		}
		return m;
	}

	static String get(Map<String, String> p, String k) {
		return p.containsKey(k) ? p.get(k) : "";
	}

	static String msg(int code, String msg) {
		return "{\"code\":" + code + ",\"msg\":" + q(msg) + "}";
	}

	static String text(String code, String msg) {
		return "{\"code\":" + q(code) + ",\"msg\":" + q(msg) + "}";
	}

	/** JSON string literal with the few escapes needed. */
	static String q(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		PassportServer p = start(port);
		System.out.println("[passport] listening on 127.0.0.1:" + p.port());
	}
}
