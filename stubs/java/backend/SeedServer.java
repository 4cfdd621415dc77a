/*
 * Stand-in for the app's backend, which is not in the repo: one HTTP server on this machine that
 * serves every path the app calls (all of the app's made-up hosts are this one backend, told apart
 * only by path). It loads its seed data from seed.json (stubs/data), checks the session cookie,
 * filters, pages and stores what the app submits, and answers in the shapes and with the plain
 * replies the screens read. The request signature (`key`) is not checked.
 * Start by hand: see README ("Start").
 */
package backend;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SeedServer {

	/** 一个请求：参数（同名可多值）与当前会话的账号（未登录为 null） */
	public static class Req {
		final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
		String path;
		String account;
		String session;

		public String p(String name) {
			List<String> v = params.get(name);
			return v == null || v.isEmpty() ? "" : v.get(0);
		}

		public List<String> all(String name) {
			List<String> v = params.get(name);
			return v == null ? new ArrayList<String>() : v;
		}
	}

	interface Route {
		Object handle(Req req) throws Exception;
	}

	private final HttpServer server;
	final JSONObject data;
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final AtomicInteger serving = new AtomicInteger();
	private volatile long lastServed = System.currentTimeMillis();

	public SeedServer(int port) throws Exception {
		data = load("/seed.json");
		routes();
		SystemRoutes.install(this);
		CommodityRoutes.install(this);
		CustomerRoutes.install(this);
		ChannelRoutes.install(this);
		OrderRoutes.install(this);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ex -> {
			serving.incrementAndGet();
			try {
				serve(ex);
			} finally {
				lastServed = System.currentTimeMillis();
				serving.decrementAndGet();
			}
		});
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** 写进 PreferenceUtil 的 "server" 设置的地址 */
	public String address() {
		return "http://127.0.0.1:" + port();
	}

	/** 等正在答的请求答完、安静一会儿（应用的请求线程可能还在路上）再停，免得它们拿到“网络问题” */
	public void stop() {
		long end = System.currentTimeMillis() + 3000;
		while ((serving.get() > 0 || System.currentTimeMillis() - lastServed < 150)
				&& System.currentTimeMillis() < end) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		server.stop(0);
	}

	public JSONObject data() {
		return data;
	}

	public static void main(String[] args) throws Exception {
		SeedServer s = new SeedServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("seed server at " + s.address());
	}

	/** 读入 stubs/data 下的一份种子数据 */
	static JSONObject load(String name) throws IOException {
		try (InputStream in = SeedServer.class.getResourceAsStream(name)) {
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	void route(String path, Route route) {
		routes.put(path, route);
	}

	private void routes() {
		routes.put("/region/regiongetChildren.html", req -> {
			JSONArray out = new JSONArray();
			for (Object o : data.getJSONArray("regions")) {
				JSONObject region = (JSONObject) o;
				if (region.getString("parentId").equals(req.p("sysRegion.parentId"))) {
					JSONObject row = new JSONObject(true);
					row.put("id", region.getString("id"));
					row.put("name", region.getString("name"));
					out.add(row);
				}
			}
			return out;
		});
		routes.put("/system/usercheck.html", this::userCheck);
		routes.put("/system/userout.html", req -> {
			synchronized (sessions) {
				return req.session != null && sessions.remove(req.session) != null ? "success" : "error";
			}
		});
	}

	// ---------- 会话 ----------

	private Object userCheck(Req req) throws Exception {
		String account = req.p("account");
		if (account.isEmpty() || req.p("password").isEmpty()) {
			return "error";
		}
		JSONObject user = user(account);
		if (user == null) {
			return "noaccount";
		}
		if (!user.getString("password").equals(decrypt(req.p("password")))) {
			return "passwordisfalse";
		}
		String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		synchronized (sessions) {
			sessions.put(id, account);
		}
		JSONObject reply = new JSONObject(true);
		reply.put("JSESSIONID", id);
		reply.put("funcs", user.getJSONArray("funcs"));
		return reply;
	}

	JSONObject user(String account) {
		for (Object o : data.getJSONArray("users")) {
			if (account.equals(((JSONObject) o).getString("account"))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/** 应用用 AES/CBC 加密、Base64 编码密码 */
	static String decrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("AES_KEY_16_BYTES".getBytes(), "AES"),
					new IvParameterSpec("0392039203920300".getBytes()));
			return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	// ---------- 通用 ----------

	/** 第 pageNum 页（从 1 起，缺省为 1），每页 size 条 */
	static JSONArray page(List<?> rows, Req req, int size) {
		int n = 1;
		try {
			n = Math.max(1, Integer.parseInt(req.p("pageNum")));
		} catch (NumberFormatException e) {
		}
		JSONArray out = new JSONArray();
		for (int i = (n - 1) * size; i < Math.min(rows.size(), n * size); i++) {
			out.add(rows.get(i));
		}
		return out;
	}

	private void serve(HttpExchange ex) throws IOException {
		Req req = new Req();
		parse(ex.getRequestURI().getRawQuery(), req);
		if ("POST".equals(ex.getRequestMethod())) {
			parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), req);
		}
		String cookie = ex.getRequestHeaders().getFirst("cookie");
		if (cookie != null && cookie.startsWith("JSESSIONID=")) {
			synchronized (sessions) {
				req.session = cookie.substring("JSESSIONID=".length()).trim();
				req.account = sessions.get(req.session);
			}
		}
		String path = ex.getRequestURI().getPath();
		req.path = path;
		byte[] body;
		String type = "text/html;charset=utf-8";
		try {
			Route route = routes.get(path.matches(".*\\.(png|jpg|jpeg)") ? "image" : path);
			Object reply;
			// 图片不带会话也给
			if (req.account == null && !path.equals("/system/usercheck.html")
					&& !path.equals("/system/userout.html") && !path.matches(".*\\.(png|jpg|jpeg)")) {
				reply = "nologin";
			} else if (route == null) {
				reply = null;
			} else {
				reply = route.handle(req);
			}
			if (reply == null) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			if (reply instanceof byte[]) {
				body = (byte[]) reply;
				type = "image/png";
			} else {
				body = (reply instanceof String ? (String) reply : JSON.toJSONString(reply))
						.getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			body = "error".getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static void parse(String text, Req req) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
			req.params.computeIfAbsent(name, k -> new ArrayList<String>()).add(value);
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}
}
