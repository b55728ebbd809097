/*
 * Stand-in for the shop's server. It answers every host name the app writes (stubs/hosts maps them
 * to 127.0.0.1) on 127.0.0.1:80: the /shopmao/front/... calls work on the rows of
 * stubs/server/data.json, the upload path stores multipart files, and the images, the PDF and the
 * download files under stubs/server/files are served as they are. Tests call start() before each
 * test; stop() takes the server down for offline checks.
 */
package shopserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopServer {
	/** Where data.json and files/ are; the tests run from the project folder. */
	public static final File ROOT = new File(System.getProperty("shopserver.dir", "stubs/server"));
	public static final String UPLOAD_URL = "http://www.shop.example/shopmao/upload/";
	private static final String CONTROL = "http://127.0.0.1/shopserver/";
	private static final int PAGE_SIZE = 3;
	/** URL prefix -> folder under files/ ("" = the upload folder). */
	private static final String[][] MOUNTS = { { "/shopmao/images/", "images" }, { "/app/images/", "images" },
			{ "/2/", "pdf" }, { "/shopmao/files/", "download" }, { "/shopmao/upload/", "" } };

	/** Guards data and the upload folder; start() holds the class lock while it asks the server. */
	private static final Object LOCK = new Object();
	private static JsonObject data;
	private static File uploads;
	private static final AtomicInteger uploadCount = new AtomicInteger();

	/**
	 * Makes sure a server listens on 127.0.0.1:80 with the data of data.json and no uploads. Each
	 * Robolectric sandbox has its own copy of this class, so a server started by another copy is
	 * reset over HTTP.
	 */
	public static synchronized void start() throws IOException {
		if (control("reset")) {
			return;
		}
		HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		} catch (BindException e) {
			if (control("reset")) {
				return;
			}
			throw e;
		}
		if (uploads == null) {
			uploads = Files.createTempDirectory("shopserver-uploads").toFile();
		}
		reset();
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "shopserver");
			t.setDaemon(true);
			return t;
		});
		server.createContext("/", exchange -> handle(server, pool, exchange));
		server.setExecutor(pool);
		server.start();
	}

	/** Takes down the server listening on 127.0.0.1:80 (whichever copy started it). */
	public static void stop() throws IOException, InterruptedException {
		control("stop");
		for (int i = 0; i < 100; i++) {
			try (Socket probe = new Socket("127.0.0.1", 80)) {
				Thread.sleep(50);
			} catch (IOException closed) {
				return;
			}
		}
		throw new IOException("the server on port 80 did not stop");
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("shop server stand-in on http://127.0.0.1:80");
	}

	private static boolean control(String what) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(CONTROL + what).openConnection();
			conn.setConnectTimeout(2000);
			conn.setReadTimeout(5000);
			conn.setRequestMethod("POST");
			int code = conn.getResponseCode();
			conn.getInputStream().readAllBytes();
			return code == 200;
		} catch (IOException e) {
			return false;
		}
	}

	private static void reset() throws IOException {
		synchronized (LOCK) {
			load();
		}
	}

	private static void load() throws IOException {
		try (Reader in = new InputStreamReader(Files.newInputStream(new File(ROOT, "data.json").toPath()),
				StandardCharsets.UTF_8)) {
			data = new Gson().fromJson(in, JsonObject.class);
		}
		File[] stored = uploads.listFiles();
		for (File f : stored == null ? new File[0] : stored) {
			Files.delete(f.toPath());
		}
	}

	private static void handle(HttpServer server, ExecutorService pool, HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			if (path.equals("/shopserver/reset")) {
				reset();
				send(ex, 200, ok());
			} else if (path.equals("/shopserver/stop")) {
				send(ex, 200, ok());
				new Thread(() -> {
					server.stop(0);
					pool.shutdown();
				}).start();
			} else if (path.startsWith("/shopmao/front/upload")) {
				send(ex, 200, upload(ex));
			} else if (path.startsWith("/shopmao/front/")) {
				JsonObject answer;
				Map<String, String> params = form(ex);
				synchronized (LOCK) {
					answer = api(path.substring("/shopmao/front/".length()), params);
				}
				send(ex, answer == null ? 404 : 200, answer == null ? error() : answer);
			} else {
				serveFile(ex, path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, error());
		}
	}

	private static JsonObject api(String call, Map<String, String> p) {
		switch (call) {
		case "spxiaofeiactivity/activity/list":
			return list(page(rows("tasks", r -> true), p));
		case "shoptype/shoptypelist":
			return list(rows("shoptypes", r -> true));
		case "spbusinessactivity/searchwithtype":
			return list(page(shops(p), p));
		case "sphistory/applist/json":
			return list(page(rows("news", r -> matches(r, "istuijian", p.get("istuijian"))), p));
		case "jianghurenwupingfen/allpinglun/forcurractivity":
			return list(page(rows("taskreviews", r -> matches(r, "activityid", p.get("activityid"))), p));
		case "wodedipanpingfen/allpinglun/forcurrshop":
			return list(page(rows("shopreviews", r -> matches(r, "shopid", p.get("shopid"))), p));
		case "membermessage/membernotice/list":
			List<JsonObject> all = rows("membermessages", r -> true);
			JsonObject map = new JsonObject();
			map.addProperty("allMsgCount", all.size());
			map.addProperty("noReadNum", all.stream().filter(r -> !r.get("read").getAsBoolean()).count());
			JsonObject counts = ok();
			counts.add("map", map);
			return counts;
		case "membermessage/membermessagealready/read":
			List<JsonObject> hit = rows("membermessages", r -> matches(r, "id", p.getOrDefault("membermessageid", "")));
			hit.forEach(r -> r.addProperty("read", true));
			return hit.isEmpty() ? error() : ok();
		case "appversioninfo/look/json":
			if (!"android".equals(p.get("id"))) {
				return error();
			}
			JsonObject version = data.getAsJsonObject("version").deepCopy();
			version.addProperty("status", "success");
			return version;
		default:
			return null;
		}
	}

	/** Shops of a category ("0" = all) whose name holds the search text, in the asked order. */
	private static List<JsonObject> shops(Map<String, String> p) {
		String type = p.getOrDefault("businesstype", "0");
		String search = p.getOrDefault("search", "");
		List<JsonObject> shops = rows("shops", r -> (type.isEmpty() || type.equals("0") || matches(r, "businesstype", type))
				&& r.get("name").getAsString().contains(search));
		String order = p.getOrDefault("ordertype", "");
		if (order.equals("redu")) {
			shops.sort(Comparator.comparingInt((JsonObject r) -> r.get("redu").getAsInt()).reversed());
		} else if (order.equals("distance")) {
			shops.sort(Comparator.comparingDouble(r -> r.get("distance").getAsDouble()));
		} else {
			shops.sort(Comparator.comparing((JsonObject r) -> r.get("createtime").getAsString()).reversed());
		}
		return shops;
	}

	private static List<JsonObject> rows(String table, Predicate<JsonObject> keep) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray(table)) {
			if (keep.test(e.getAsJsonObject())) {
				rows.add(e.getAsJsonObject());
			}
		}
		return rows;
	}

	/** A null value (parameter not sent) keeps every row. */
	private static boolean matches(JsonObject row, String field, String value) {
		return value == null || value.equals(row.get(field).getAsString());
	}

	/** The rows after the one with id minid, else page pageIndex (from 1); PAGE_SIZE rows at most. */
	private static List<JsonObject> page(List<JsonObject> rows, Map<String, String> p) {
		int from = -1;
		String minid = p.getOrDefault("minid", "");
		for (int i = 0; i < rows.size() && !minid.isEmpty(); i++) {
			if (minid.equals(rows.get(i).get("id").getAsString())) {
				from = i + 1;
			}
		}
		if (from < 0) {
			int index = 1;
			try {
				index = Math.max(1, Integer.parseInt(p.getOrDefault("pageIndex", "1").trim()));
			} catch (NumberFormatException e) {
				// no page number: the first page
			}
			from = (index - 1) * PAGE_SIZE;
		}
		from = Math.min(from, rows.size());
		return rows.subList(from, Math.min(from + PAGE_SIZE, rows.size()));
	}

	private static JsonObject list(List<JsonObject> rows) {
		JsonArray array = new JsonArray();
		rows.forEach(r -> array.add(r.deepCopy()));
		JsonObject answer = ok();
		answer.add("data", array);
		return answer;
	}

	private static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("status", "success");
		return o;
	}

	private static JsonObject error() {
		JsonObject o = new JsonObject();
		o.addProperty("status", "error");
		return o;
	}

	/** Form parameters from the query and an urlencoded body. */
	private static Map<String, String> form(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String query = ex.getRequestURI().getRawQuery();
		Map<String, String> params = new HashMap<>();
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
			if (!pair.isEmpty()) {
				int eq = pair.indexOf('=');
				String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	/** Stores the file parts of a multipart/form-data body and answers with the first one's address. */
	private static JsonObject upload(HttpExchange ex) throws IOException {
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		byte[] body = ex.getRequestBody().readAllBytes();
		if (!type.startsWith("multipart/form-data") || !b.find()) {
			return error();
		}
		byte[] first = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		Map<String, String> fields = new HashMap<>();
		JsonObject answer = error();
		int pos = indexOf(body, first, 0);
		while (pos >= 0 && pos + first.length + 2 <= body.length && body[pos + first.length] != '-') {
			int start = pos + first.length + 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int end = indexOf(body, next, start);
			if (headEnd < 0 || end < 0 || headEnd > end) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			String name = attribute(head, "[;\\s]name");
			String fileName = attribute(head, "filename");
			if (fileName == null) {
				fields.put(name, new String(body, headEnd + 4, end - headEnd - 4, StandardCharsets.UTF_8));
			} else if (!answer.get("status").getAsString().equals("success")) {
				fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
				String stored = uploadCount.incrementAndGet() + "-" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
				Files.write(new File(uploads, stored).toPath(), java.util.Arrays.copyOfRange(body, headEnd + 4, end));
				answer = ok();
				answer.addProperty("url", UPLOAD_URL + stored);
				answer.addProperty("name", fileName);
			}
			pos = end + 2;
		}
		if (answer.has("url")) {
			answer.addProperty("type", fields.getOrDefault("type", ""));
			answer.addProperty("session", cookie(ex, "JSESSIONID"));
		}
		return answer;
	}

	private static String attribute(String head, String name) {
		Matcher m = Pattern.compile("(?i)" + name + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static String cookie(HttpExchange ex, String name) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
			for (String c : header.split(";")) {
				String[] nv = c.trim().split("=", 2);
				if (nv.length == 2 && nv[0].equals(name)) {
					return nv[1];
				}
			}
		}
		return "";
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static void serveFile(HttpExchange ex, String path) throws IOException {
		for (String[] mount : MOUNTS) {
			String name = path.startsWith(mount[0]) ? path.substring(mount[0].length()) : null;
			if (name == null || name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
				continue;
			}
			File file = mount[1].isEmpty() ? new File(uploads, name) : new File(new File(ROOT, "files/" + mount[1]), name);
			if (file.isFile()) {
				String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
				Map<String, String> types = Map.of("png", "image/png", "pdf", "application/pdf", "txt",
						"text/plain; charset=UTF-8", "amr", "audio/amr");
				ex.getResponseHeaders().set("Content-Type", types.getOrDefault(ext, "application/octet-stream"));
				send(ex, 200, Files.readAllBytes(file.toPath()));
				return;
			}
		}
		send(ex, 404, error());
	}

	private static void send(HttpExchange ex, int code, JsonObject answer) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		send(ex, code, answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
