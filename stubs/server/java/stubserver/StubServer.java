// Stand-in server (replacement for the app's HTTP backend): a small working server for the run, JDK only.
// POST /api picks the endpoint by the form fields app + class, checks sign = md5(app + class + key), and answers
// {"status":"0"|"1","msg":"...","data":...} with every scalar a JSON string. State lives in memory for the run;
// browsing data comes from the seed folder (see Seed). GET serves placeholder images (/img/NAME.png), uploaded
// files (/files/N.ext), the update package (/download/NAME: the placeholder file stubs/server/download/NAME) and
// the article pages (/articlemobile/index/detail?content_id=N: the plain file articles/N.html, or a page built
// from the seed's [articles] rows). Verification codes are "texted": printed as "SMS to MOBILE: CODE", never answered.
// Run: java -cp CLASSES stubserver.StubServer [port]   (settings: -Dlanfu.seed=DIR, -Dlanfu.articles=DIR, -Dlanfu.key=KEY)
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class StubServer {
	/** A registered user (shared by all endpoint areas). */
	public static final class User {
		public String id = "", phone = "", nickname = "", password = "", avatar = "";
	}

	/** The default position (city centre) used when a request sends none. */
	public static final double DEFAULT_LAT = 30.2741, DEFAULT_LNG = 120.1551;

	private final HttpServer http;
	private final Seed seed;
	private final String key;
	private final Map<String, Handler> routes = new HashMap<>();
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, byte[]> images = new HashMap<>();
	private final Map<String, String> sms = new HashMap<>();
	private int nextUser = 1;

	private StubServer(HttpServer http, Seed seed) {
		this.http = http;
		this.seed = seed;
		this.key = System.getProperty("lanfu.key", "lanfu-stub-key");
		for (Map<String, String> r : seed.table("users")) {
			User u = new User();
			u.id = r.get("user_id");
			u.phone = r.get("phone");
			u.nickname = r.get("nickname");
			u.password = r.get("password");
			u.avatar = image(r.get("avatar"));
			users.put(u.id, u);
			nextUser = Math.max(nextUser, Integer.parseInt(u.id) + 1);
		}
		new Store(this);
		new Community(this); // StoreCommunity endpoints (Community.java)
		http.createContext("/", this::serve);
	}

	/** Starts the server on 127.0.0.1:port (0 = any free port), with the seed from -Dlanfu.seed. */
	public static StubServer start(int port) throws IOException {
		Seed seed = Seed.load(Paths.get(System.getProperty("lanfu.seed", "stubs/server/seed")));
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		StubServer s = new StubServer(http, seed);
		http.start();
		return s;
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(s.base());
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String base() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
	}

	// ---- the API for endpoint areas (Store, Community) ----

	/** Registers the handler for "App/Class". */
	public void on(String appClass, Handler h) {
		routes.put(appClass, h);
	}

	public Seed seed() {
		return seed;
	}

	public User user(String userid) {
		return users.get(userid);
	}

	/** The user, or Fail with a login hint. */
	public User needUser(String userid) throws Fail {
		User u = user(userid);
		if (u == null)
			throw new Fail("请先登录");
		return u;
	}

	public User userByPhone(String phone) {
		for (User u : users.values())
			if (u.phone.equals(phone))
				return u;
		return null;
	}

	public User addUser(String phone, String password, String nickname) {
		User u = new User();
		u.id = String.valueOf(nextUser++);
		u.phone = phone;
		u.password = password;
		u.nickname = nickname;
		users.put(u.id, u);
		return u;
	}

	/** Texts a verification code to a mobile: printed for the person running the server, kept for sms(mobile). */
	public synchronized void text(String mobile, String code) {
		sms.put(mobile, code);
		System.out.println("SMS to " + mobile + ": " + code);
	}

	/** The last code texted to that mobile (null if none). */
	public synchronized String sms(String mobile) {
		return sms.get(mobile);
	}

	/** The absolute URL of a server path ("/x" -> "http://127.0.0.1:PORT/x"). */
	public String url(String path) {
		return base() + path;
	}

	/** The URL of the placeholder image with that name ("" for an empty name). */
	public String image(String name) {
		return name.isEmpty() ? "" : url("/img/" + name + ".png");
	}

	/** Keeps an uploaded file for the run; returns the URL that serves it. */
	public String saveFile(Req.Upload f) {
		String ext = ".png";
		int dot = f.filename.lastIndexOf('.');
		if (dot >= 0 && f.filename.length() - dot <= 5)
			ext = f.filename.substring(dot).toLowerCase();
		String name = (files.size() + 1) + ext;
		files.put(name, f.data);
		return url("/files/" + name);
	}

	/** One page of rows: {totalpage, totalnum, currentpage, info}. p is 1-based; a p below 1 counts as 1. */
	public static Map<String, Object> page(List<?> rows, int p, int psize) {
		if (p < 1)
			p = 1;
		if (psize < 1)
			psize = 10;
		int total = rows.size();
		int pages = (total + psize - 1) / psize;
		int from = Math.min(total, (p - 1) * psize);
		int to = Math.min(total, from + psize);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("totalpage", String.valueOf(pages));
		m.put("totalnum", String.valueOf(total));
		m.put("currentpage", String.valueOf(p));
		m.put("info", new ArrayList<Object>(rows.subList(from, to)));
		return m;
	}

	/** A map from key, value pairs (keeps the order). */
	public static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < kv.length; i += 2)
			m.put(String.valueOf(kv[i]), kv[i + 1]);
		return m;
	}

	/** The current time as "yyyy-MM-dd HH:mm:ss". */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The position sent in the latitude / longitude fields ({lat, lng}); the city centre if they are not numbers. */
	public static double[] position(Req q) {
		try {
			return new double[] { Double.parseDouble(q.p("latitude")), Double.parseDouble(q.p("longitude")) };
		} catch (NumberFormatException e) {
			return new double[] { DEFAULT_LAT, DEFAULT_LNG };
		}
	}

	/** Distance in metres between two positions (haversine). */
	public static double distance(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371000;
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}

	public static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if ("POST".equals(ex.getRequestMethod()) && path.equals("/api")) {
				byte[] body = Req.readAll(ex.getRequestBody());
				send(ex, 200, "application/json; charset=utf-8",
						api(new Req(this, ex.getRequestHeaders().getFirst("Content-Type"), body)).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/img/") && path.endsWith(".png")) {
				String name = path.substring(5, path.length() - 4);
				send(ex, 200, "image/png", images.computeIfAbsent(name, StubServer::placeholder));
			} else if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
				String name = path.substring(7);
				send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", files.get(name));
			} else if (path.startsWith("/download/") && Files.isRegularFile(Paths.get("stubs/server", path))) {
				send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(Paths.get("stubs/server", path)));
			} else if (path.equals("/articlemobile/index/detail")) {
				String page = article(query(ex.getRequestURI().getRawQuery()).get("content_id"));
				if (page == null)
					send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private String api(Req q) {
		String app = q.p("app"), cls = q.p("class");
		Map<String, Object> env = new LinkedHashMap<>();
		Handler h = routes.get(app + "/" + cls);
		try {
			if (h == null)
				throw new Fail("未知接口: " + app + "/" + cls);
			if (!md5(app + cls + key).equalsIgnoreCase(q.p("sign")))
				throw new Fail("签名错误");
			Object r = h.handle(q);
			env.put("status", "0");
			if (r instanceof Ok) {
				env.put("msg", ((Ok) r).msg);
				env.put("data", ((Ok) r).data);
			} else {
				env.put("msg", "");
				env.put("data", r);
			}
		} catch (Fail f) {
			env.put("status", "1");
			env.put("msg", f.getMessage());
			env.put("data", "");
		}
		return Json.write(env);
	}

	/** The article page: the plain file articles/ID.html (-Dlanfu.articles=DIR), else built from the seed's articles. */
	String article(String id) {
		Path file = Paths.get(System.getProperty("lanfu.articles", "stubs/server/articles"), id + ".html");
		try {
			if (Files.isRegularFile(file))
				return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		for (Map<String, String> r : seed.table("articles")) {
			if (!r.get("content_id").equals(id))
				continue;
			StringBuilder sb = new StringBuilder();
			sb.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(html(r.get("title")))
					.append("</title></head><body><h3>").append(html(r.get("title"))).append("</h3>");
			for (String para : r.get("body").split("\n"))
				sb.append("<p>").append(html(para)).append("</p>");
			return sb.append("</body></html>").toString();
		}
		return null;
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw == null)
			return m;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	/** A plain placeholder: a 120x120 PNG of one solid colour, taken from the name. */
	private static byte[] placeholder(String name) {
		int rgb = (name.hashCode() & 0x7f7f7f) | 0x404040;
		BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 120; y++)
			for (int x = 0; x < 120; x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
