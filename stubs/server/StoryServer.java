/*
 * Stand-in for the story server, which does not exist here; it listens on 127.0.0.1 only.
 * - Content: a small working replacement that answers from data.json beside it and the request
 *   (categories, a category's products, play history, a product's media, the promotion poster,
 *   the newest package, the files under files/ with Range requests, the uploaded action log).
 * - Billing: a plain stand-in. checkProductStatus answers unpaid ("1") unless a test's own call
 *   (setPayStatus) sets that user's answer, "0" being paid; saveOrders keeps the order and
 *   answers a sign and the user's phone.
 * - Sign-in: a plain stand-in: register, log in, QR result, eduId by MAC, notes.
 * GET values arrive GBK-encoded (as the app's HttpUtil sends them), POST forms UTF-8.
 * Run by itself: java server.StoryServer [port] [data file]; the README gives the command.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class StoryServer implements HttpHandler {
	public static final String BASE = "/interface2";

	private final HttpServer http;
	private final File dataFile;
	private JSONObject data;
	private final Map<String, String> payStatus = new HashMap<String, String>();
	private final Random random = new Random();
	/** What the app sent: uploaded action logs, saved orders, device notes. */
	public final List<String> logs = new ArrayList<String>();
	public final List<String> orders = new ArrayList<String>();
	public final List<Map<String, String>> notes = new ArrayList<Map<String, String>>();
	/** Every request as "METHOD uri {params}": what was sent, where and how. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();

	private StoryServer(int port, File dataFile) throws IOException {
		this.dataFile = dataFile;
		reload();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	/** Starts a server on port (0: a free one) answering from dataFile. */
	public static StoryServer start(int port, File dataFile) throws IOException {
		return new StoryServer(port, dataFile);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File file = new File(args.length > 1 ? args[1] : "stubs/server/data.json");
		StoryServer server = start(port, file);
		System.out.println("story server stand-in at " + server.url());
		System.out.println("run the app with -Dstory.server=" + server.url());
	}

	/** The address to give the app as NetParam.URL.SERVER_URL. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + BASE;
	}

	public void stop() {
		http.stop(0);
	}

	/** The data the server answers from; a test may change it, and reload() starts afresh from the file. */
	public synchronized JSONObject data() {
		return data;
	}

	public synchronized void reload() throws IOException {
		data = JSON.parseObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
		payStatus.clear();
		logs.clear();
		orders.clear();
		notes.clear();
		requests.clear();
	}

	/** Billing: what checkProductStatus answers for this user, "1" (unpaid) unless a test sets it. */
	public synchronized void setPayStatus(String eduId, String answer) {
		payStatus.put(eduId, answer);
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> p = params(exchange);
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + p);
			String name = path.substring(path.lastIndexOf('/') + 1);
			switch (name) {
			case "story_queryClassInfoByParentId.ws":
				reply(exchange, 200, categories(p));
				break;
			case "story_queryBoundDetailsByClassid.ws":
				reply(exchange, 200, products(p));
				break;
			case "story_queryPlayHistory.ws":
				reply(exchange, 200, history(p));
				break;
			case "story_queryPackageDetailsByPid.ws":
				reply(exchange, 200, media(p.get("pid")));
				break;
			case "story_queryPosterByPid.ws":
				reply(exchange, 200, poster());
				break;
			case "apkInfo_listInfo.ws":
				reply(exchange, 200, apkInfo());
				break;
			case "writeLog":
				logs.add(p.get("log"));
				reply(exchange, 200, "success");
				break;
			case "checkProductStatus":
				reply(exchange, 200, payStatus.containsKey(p.get("huanId")) ? payStatus.get(p.get("huanId")) : "1");
				break;
			case "saveOrders":
				reply(exchange, 200, saveOrder(p.get("params")));
				break;
			case "user_saveNotes.ws":
				notes.add(p);
				reply(exchange, 200, "1");
				break;
			case "user_registerEduId.ws":
				reply(exchange, 200, register(p.get("phone"), p.get("password")));
				break;
			case "user_logIn.ws":
				reply(exchange, 200, logIn(p.get("userName"), p.get("password")));
				break;
			case "user_getPhoneLoginResult.ws":
				// No phone scans the QR code here, so no sign-in is ever waiting.
				reply(exchange, 200, "-1");
				break;
			case "user_logInByMac.ws":
				JSONObject user = user("mac", p.get("mac"));
				reply(exchange, 200, user == null ? "" : user.getString("eduId"));
				break;
			default:
				file(exchange, path);
			}
		} catch (RuntimeException e) {
			reply(exchange, 500, "访问出错: " + e);
		}
	}

	private String categories(Map<String, String> p) {
		JSONArray result = new JSONArray();
		int size = number(p.get("pageSize"), Integer.MAX_VALUE);
		for (Object o : data.getJSONArray("categories")) {
			JSONObject category = (JSONObject) o;
			if (category.getString("parent").equals(p.get("parentId")) && result.size() < size) {
				result.add(category);
			}
		}
		return result.toJSONString();
	}

	private String products(Map<String, String> p) {
		List<JSONObject> inClass = new ArrayList<JSONObject>();
		for (Object o : data.getJSONArray("products")) {
			if (((JSONObject) o).getString("classId").equals(p.get("classId"))) {
				inClass.add((JSONObject) o);
			}
		}
		int size = number(p.get("pageSize"), 10);
		int from = Math.min(inClass.size(), (number(p.get("pageNo"), 1) - 1) * size);
		JSONArray products = new JSONArray();
		for (JSONObject product : inClass.subList(from, Math.min(inClass.size(), from + size))) {
			JSONObject entry = new JSONObject();
			entry.put("product", new JSONArray().fluentAdd(fields(product)));
			entry.put("info", new JSONArray().fluentAdd(product.getJSONObject("media")));
			products.add(entry);
		}
		JSONObject result = new JSONObject();
		result.put("pcount", inClass.size());
		result.put("products", products);
		return result.toJSONString();
	}

	private String history(Map<String, String> p) {
		JSONArray info = new JSONArray();
		JSONObject user = user("eduId", p.get("huanId"));
		if (user != null) {
			for (Object pid : user.getJSONArray("history")) {
				JSONObject product = product((String) pid);
				if (product != null && product.getString("classId").equals(p.get("classId"))) {
					info.add(fields(product));
				}
			}
		}
		JSONObject result = new JSONObject();
		result.put("pcount", info.size());
		result.put("info", info);
		return result.toJSONString();
	}

	private String media(String pid) {
		JSONObject product = product(pid);
		JSONObject result = new JSONObject();
		result.put("info", product == null ? new JSONArray() : new JSONArray().fluentAdd(product.getJSONObject("media")));
		return result.toJSONString();
	}

	private String poster() {
		JSONObject result = new JSONObject();
		String poster = data.getString("poster");
		if (poster != null && !poster.isEmpty()) {
			result.put("poster", url() + poster);
		}
		return result.toJSONString();
	}

	private String apkInfo() {
		JSONObject apk = (JSONObject) data.getJSONObject("apk").clone();
		apk.put("cdnaddress", url() + apk.remove("file"));
		return apk.toJSONString();
	}

	private String saveOrder(String order) {
		orders.add(order);
		JSONObject result = new JSONObject();
		result.put("sign", String.format("%06d", random.nextInt(1000000)));
		JSONObject user = user("eduId", JSON.parseObject(order).getString("huanid"));
		if (user != null) {
			result.put("phone", user.getString("phone"));
		}
		return result.toJSONString();
	}

	private String register(String phone, String password) {
		if (phone == null || phone.isEmpty() || password == null || password.isEmpty()) {
			return "-1";
		}
		if (user("phone", phone) != null) {
			return "-2";
		}
		JSONArray users = data.getJSONArray("users");
		JSONObject user = new JSONObject();
		user.put("eduId", (20001 + users.size()) + "_" + phone.substring(phone.length() - 4));
		user.put("phone", phone);
		user.put("password", password);
		user.put("history", new JSONArray());
		users.add(user);
		return eduId(user);
	}

	private String logIn(String phone, String password) {
		JSONObject user = user("phone", phone);
		if (user == null) {
			return "-2";
		}
		return user.getString("password").equals(password) ? eduId(user) : "-1";
	}

	private static String eduId(JSONObject user) {
		JSONObject result = new JSONObject();
		result.put("eduId", user.getString("eduId"));
		return result.toJSONString();
	}

	private JSONObject user(String key, String value) {
		for (Object o : data.getJSONArray("users")) {
			if (value != null && value.equals(((JSONObject) o).getString(key))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private JSONObject product(String pid) {
		for (Object o : data.getJSONArray("products")) {
			if (((JSONObject) o).getString("pid").equals(pid)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/** A product as the app reads it: without the server's own classId and media. */
	private static JSONObject fields(JSONObject product) {
		JSONObject fields = (JSONObject) product.clone();
		fields.remove("classId");
		fields.remove("media");
		return fields;
	}

	/** Serves files/..., honouring "Range: bytes=N-" (416 once N reaches the end). */
	private void file(HttpExchange exchange, String path) throws IOException {
		File dir = new File(dataFile.getAbsoluteFile().getParentFile(), "files");
		File file = new File(dir, path.substring(path.indexOf("/files/") + 7));
		if (!path.contains("/files/") || !file.isFile()
				|| !file.getCanonicalPath().startsWith(dir.getCanonicalPath())) {
			reply(exchange, 404, "not found");
			return;
		}
		byte[] bytes = Files.readAllBytes(file.toPath());
		String range = exchange.getRequestHeaders().getFirst("Range");
		int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
		if (from >= bytes.length) {
			reply(exchange, 416, "");
			return;
		}
		if (range != null) {
			exchange.getResponseHeaders().set("Content-Range",
					"bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
		}
		exchange.sendResponseHeaders(range == null ? 200 : 206, bytes.length - from);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes, from, bytes.length - from);
		out.close();
	}

	private static void reply(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type",
				(body.startsWith("{") || body.startsWith("[") ? "application/json" : "text/plain") + ";charset=UTF-8");
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** The query (GBK, as the app's GETs encode it) and a form body (UTF-8). */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		decode(exchange.getRequestURI().getRawQuery(), "GBK", params);
		decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), "UTF-8", params);
		return params;
	}

	private static void decode(String form, String charset, Map<String, String> params) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), charset),
						URLDecoder.decode(pair.substring(eq + 1), charset));
			}
		}
	}

	private static int number(String value, int otherwise) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
