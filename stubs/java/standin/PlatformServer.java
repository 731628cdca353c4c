// Stands in for the game platform server, the voice server and the update host, which can't be had:
// platform paths under /v1/ and voice under /voice/ over HTTPS (self-signed), files under /files/ over plain HTTP.
package standin;

import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.*;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public class PlatformServer {

	public static final String APP_ID = "1001";
	public static final String APP_SECRET = "5f2b7c0e9a1d4c3b";
	public static final String RANDNAME_PREFIX = "k";
	/** A name still in the random-name form: the prefix followed by digits. */
	private static final String RANDNAME_FORM = RANDNAME_PREFIX + "[a-z0-9]{8}";
	private static final String DEFAULT_CHANNEL = "100001";
	private static final String PROPERTY = "xipu.server.url";
	private static final String HTML = "text/html; charset=utf-8", TEXT = "text/plain; charset=utf-8";
	private static final String EXPIRED = "登录已失效，请重新登录";
	private static final int APK_SIZE = 300 * 1024 + 77;

	private static PlatformServer instance;

	private int httpsPort, httpPort;
	private HttpsServer https;
	private HttpServer http;
	private ExecutorService pool;

	// In-memory state, guarded by this.
	private final Map<String, Account> accounts = new HashMap<>(); // by username
	private final Map<String, Account> tokens = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>(); // phone -> last code sent
	private final Map<String, List<Map<String, String>>> reports = new HashMap<>();
	private final Map<String, String> activations = new LinkedHashMap<>(); // android_id -> channel
	private final Map<String, byte[]> voices = new HashMap<>();
	private int voiceSeq, openidSeq;
	private String upgradeTitle, upgradeDescription, upgradeUrl, announcement;
	private final SecureRandom random = new SecureRandom();

	private static class Account {
		String openid, username, password, phone;
		boolean identified;
	}

	/** Starts the server once (again on the same ports after stop()) and returns it. */
	public static PlatformServer start() {
		synchronized (PlatformServer.class) {
			if (instance == null)
				instance = new PlatformServer();
			if (instance.https == null)
				try {
					instance.bind();
				} catch (Exception e) {
					instance.stop();
					throw new IllegalStateException("stand-in server did not start: " + e, e);
				}
			return instance;
		}
	}

	private void bind() throws Exception {
		if (httpsPort == 0)
			httpsPort = portIn(System.getProperty(PROPERTY));
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "standin-server");
			t.setDaemon(true);
			return t;
		});
		https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
		https.createContext("/v1/", guard(this::platform));
		https.createContext("/voice/", guard(this::voice));
		https.setExecutor(pool);
		http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
		http.createContext("/files/", guard(this::files));
		http.setExecutor(pool);
		https.start();
		http.start();
		httpsPort = https.getAddress().getPort();
		httpPort = http.getAddress().getPort();
		if (portIn(System.getProperty(PROPERTY)) != httpsPort)
			System.setProperty(PROPERTY, baseUrl());
	}

	private static int portIn(String url) {
		try {
			return url == null ? 0 : Math.max(URI.create(url).getPort(), 0);
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	/** Takes the server down (state is kept); start() brings it back on the same ports. Its dispatcher threads
	 * are not daemons, so a plain main() calls stop() to let the JVM end. */
	public void stop() {
		synchronized (PlatformServer.class) {
			if (https != null) https.stop(0);
			if (http != null) http.stop(0);
			if (pool != null) pool.shutdownNow();
			https = null;
			http = null;
			pool = null;
		}
	}

	/** Clears accounts, codes, reports, activations, voices and the upgrade and announcement settings. */
	public synchronized void reset() {
		accounts.clear();
		tokens.clear();
		codes.clear();
		reports.clear();
		activations.clear();
		voices.clear();
		upgradeTitle = upgradeDescription = upgradeUrl = announcement = null;
	}

	public String baseUrl() { return "https://127.0.0.1:" + httpsPort + "/v1/"; }
	public String fileUrl(String name) { return "http://127.0.0.1:" + httpPort + "/files/" + name; }

	/** Base URLs the voice layer appends "?28=..&29=.." to. */
	public String voiceUploadUrl() { return "https://127.0.0.1:" + httpsPort + "/voice/upload"; }
	public String voiceDownloadUrl() { return "https://127.0.0.1:" + httpsPort + "/voice/download"; }
	public String appSecret() { return APP_SECRET; }

	// ---- test hooks ----

	/** A null downloadUrl means no update. */
	public synchronized void setUpgrade(String title, String description, String downloadUrl) {
		upgradeTitle = title;
		upgradeDescription = description;
		upgradeUrl = downloadUrl;
	}

	/** "txt", "img", "html", or null for no announcement at login. */
	public synchronized void setAnnouncement(String type) { announcement = type; }
	public synchronized String sentCode(String phone) { return codes.get(phone); }

	/** Posted params of each "role_login", "create_role", "role_upgrade" report (and "pay": each signed pay page opened). */
	public synchronized List<Map<String, String>> reports(String kind) {
		return new ArrayList<>(reports.getOrDefault(kind, new ArrayList<>()));
	}

	public synchronized boolean activated(String androidId) { return activations.containsKey(androidId == null ? "" : androidId); }
	public synchronized int activations() { return activations.size(); }

	/** The bytes served at fileUrl(name), or null when there is no such file. */
	public byte[] fileBytes(String name) {
		if ("update.apk".equals(name)) {
			byte[] apk = new byte[APK_SIZE];
			new Random(20240101L).nextBytes(apk);
			return apk;
		}
		if (name.endsWith(".png") && name.length() > 4)
			return png(name.hashCode() & 0xffffff, 64, 64);
		return null;
	}

	/** Makes this JVM's HttpsURLConnection trust the server's certificate (default hostname check kept). */
	public static void trustThisJvm() {
		try {
			KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
			trust.load(null, null);
			trust.setCertificateEntry("standin", loadStore().getCertificate("standin"));
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(trust);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(null, tmf.getTrustManagers(), null);
			HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
		} catch (Exception e) {
			throw new IllegalStateException("cannot trust the stand-in certificate: " + e, e);
		}
	}

	private static KeyStore loadStore() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = PlatformServer.class.getResourceAsStream("/standin/server.p12")) {
			if (in == null)
				throw new IOException("/standin/server.p12 is not on the classpath");
			ks.load(in, "standin".toCharArray());
		}
		return ks;
	}

	private static SSLContext serverContext() throws Exception {
		// The default TLS provider: the JDK's own TLS breaks once Conscrypt (Robolectric's) is put first.
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(loadStore(), "standin".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	// ---- platform (/v1/) ----

	private void platform(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath().substring("/v1/".length());
		Map<String, String> p = params(ex);
		String[] page = page(path, p);
		if (page != null) {
			send(ex, Integer.parseInt(page[0]), HTML, page[1].getBytes(UTF_8));
			return;
		}
		JSONObject reply;
		synchronized (this) {
			reply = api(path, p);
		}
		send(ex, reply == null ? 404 : 200, "application/json; charset=utf-8",
				(reply == null ? fail(404, "未知接口") : reply).toString().getBytes(UTF_8));
	}

	private JSONObject api(String path, Map<String, String> p) throws JSONException {
		Account a;
		switch (path) {
		case "app/upgrade":
			return ok("ok", new JSONObject().put("title", nz(upgradeTitle)).put("description", nz(upgradeDescription))
					.put("downloadUrl", nz(upgradeUrl)));
		case "app/config":
			JSONArray notices = new JSONArray()
					.put(new JSONObject().put("title", "欢迎来到游戏平台").put("url", ""))
					.put(new JSONObject().put("title", "新服火爆开启，点击查看").put("url", baseUrl() + "notice"));
			return ok("ok", new JSONObject().put("password_url", baseUrl() + "password")
					.put("agreement_url", baseUrl() + "agreement").put("pay_url", baseUrl() + "pay")
					.put("help_url", baseUrl() + "help").put("suggest_url", baseUrl() + "suggest")
					.put("show_help", "1").put("show_suggest", "1").put("use_randname", "1")
					.put("randname_prefix", RANDNAME_PREFIX).put("broadcast", notices.toString()));
		case "device/activate":
			String channel = nz(p.get("channel")).isEmpty() ? DEFAULT_CHANNEL : p.get("channel");
			activations.put(nz(p.get("android_id")), channel);
			return ok("激活成功", new JSONObject().put("channel", channel));
		case "user/register":
			String name = nz(p.get("username")).trim();
			if (name.isEmpty()) return fail(1, "用户名不能为空");
			if (nz(p.get("password")).isEmpty()) return fail(1, "密码不能为空");
			if (accounts.containsKey(name)) return fail(1, "用户名已存在");
			return ok("注册成功", loginData(newAccount(name, p.get("password"), null)));
		case "user/login":
			a = accounts.get(nz(p.get("username")).trim());
			if (a == null) return fail(1, "用户不存在");
			if (!a.password.equals(p.get("password"))) return fail(1, "密码错误");
			return ok("登录成功", loginData(a));
		case "user/send_verifycode":
			String phone = nz(p.get("phone")).trim();
			if (!phone.matches("1\\d{10}")) return fail(1, "手机号格式错误");
			codes.put(phone, String.format("%06d", random.nextInt(1000000)));
			return ok("验证码已发送", "");
		case "user/phone_register":
			phone = nz(p.get("phone")).trim();
			if (!codeMatches(phone, p.get("verify_code"))) return fail(1, "验证码错误");
			if (phoneTaken(phone)) return fail(1, "该手机号已注册");
			if (nz(p.get("password")).isEmpty()) return fail(1, "密码不能为空");
			return ok("注册成功", loginData(newAccount(phone, p.get("password"), phone)));
		case "user/identity":
			if ((a = tokens.get(nz(p.get("accesstoken")))) == null) return fail(1, EXPIRED);
			if (nz(p.get("real_name")).trim().isEmpty() || nz(p.get("identity_no")).trim().isEmpty()) return fail(1, "请填写真实姓名和身份证号");
			a.identified = true;
			return ok("实名认证成功", "");
		case "user/bind_phone":
			if ((a = tokens.get(nz(p.get("accesstoken")))) == null) return fail(1, EXPIRED);
			phone = nz(p.get("phone")).trim();
			if (!codeMatches(phone, p.get("verify_code"))) return fail(1, "验证码错误");
			if (!phone.equals(a.phone) && phoneTaken(phone)) return fail(1, "该手机号已被绑定");
			a.phone = phone;
			return ok("绑定成功", new JSONObject().put("phone", phone));
		case "user/modify_username":
			if ((a = tokens.get(nz(p.get("accesstoken")))) == null) return fail(1, EXPIRED);
			name = nz(p.get("newname")).trim();
			if (name.isEmpty()) return fail(1, "用户名不能为空");
			if (accounts.containsKey(name) && accounts.get(name) != a) return fail(1, "用户名已存在");
			accounts.remove(a.username);
			a.username = name;
			accounts.put(name, a);
			return ok("修改成功", new JSONObject().put("username", name));
		case "user/role_login":
		case "user/create_role":
		case "user/role_upgrade":
			report(path.substring("user/".length()), p);
			return ok("ok", "");
		default:
			return null;
		}
	}

	private Account newAccount(String username, String password, String phone) {
		Account a = new Account();
		a.openid = String.valueOf(1000000 + ++openidSeq);
		a.username = username;
		a.password = password;
		a.phone = phone;
		accounts.put(username, a);
		return a;
	}

	private JSONObject loginData(Account a) throws JSONException {
		byte[] t = new byte[16];
		random.nextBytes(t);
		String token = hex(t);
		tokens.put(token, a);
		String ts = String.valueOf(System.currentTimeMillis() / 1000);
		JSONObject user = new JSONObject().put("openid", a.openid).put("accesstoken", token)
				.put("sign", md5("openid=" + a.openid + "&timestamp=" + ts + "|||appsecret=" + APP_SECRET))
				.put("timestamp", ts).put("username", a.username).put("phone", nz(a.phone));
		JSONArray center = new JSONArray().put(menu("账号", 1, "usercenter/start_page", "menu_account.png"))
				.put(menu("客服", 1, "help", "menu_help.png")).put(menu("礼包", 0, "gift", "menu_gift.png"));
		JSONObject data = new JSONObject().put("userentity", user).put("center", center)
				.put("need_identity", a.identified ? "0" : "1").put("needbind", a.phone == null ? "1" : "0")
				.put("need_upgrade", a.username.matches(RANDNAME_FORM) ? "1" : "0");
		if (announcement != null)
			data.put("notification", new JSONObject().put("type", announcement).put("title", "系统公告")
					.put("content", "新版本已上线，祝您游戏愉快。").put("image", fileUrl("notice.png"))
					.put("width", "300").put("height", "200").put("can_close", "1")
					.put("url", "txt".equals(announcement) ? "" : baseUrl() + "notice"));
		return data;
	}

	private JSONObject menu(String name, int show, String page, String icon) throws JSONException {
		return new JSONObject().put("menu_name", name).put("is_show", show).put("base_url", baseUrl() + page)
				.put("icon", fileUrl(icon));
	}

	private boolean codeMatches(String phone, String code) { return codes.get(phone) != null && codes.get(phone).equals(nz(code).trim()); }

	private boolean phoneTaken(String phone) {
		return accounts.containsKey(phone) || accounts.values().stream().anyMatch(a -> phone.equals(a.phone));
	}

	private void report(String kind, Map<String, String> p) {
		reports.computeIfAbsent(kind, k -> new ArrayList<>()).add(new LinkedHashMap<>(p));
	}

	private static JSONObject ok(String msg, Object data) throws JSONException {
		return new JSONObject().put("code", 0).put("msg", msg).put("data", data);
	}

	private static JSONObject fail(int code, String msg) throws JSONException {
		return new JSONObject().put("code", code).put("msg", msg).put("data", "");
	}

	// ---- pages ----

	/** {status, html} for a page path, or null when the path is not a page. */
	private String[] page(String path, Map<String, String> p) throws Exception {
		switch (path) {
		case "pay": return payPage(p);
		case "usercenter/start_page":
			return html(200, "用户中心", "<p>" + esc(accountName(p.get("accesstoken"))) + "</p>"
					+ "<a href=\"kwsdk://switch_account\">切换账号</a><br><a href=\"kwsdk://close_window\">返回游戏</a>");
		case "help": return html(200, "客服中心", "<p>客服电话：400-000-0000</p><a href=\"kwsdk://close_window\">返回游戏</a>");
		case "suggest": return html(200, "推荐新游", "<a href=\"" + fileUrl("update.apk") + "\">下载新游戏</a>");
		case "password": return html(200, "找回密码", "<p>请联系客服找回密码。</p><a href=\"kwsdk://close_window\">返回</a>");
		case "agreement": return html(200, "用户协议", "<p>使用本平台即表示您同意本协议。</p>");
		case "gift": return html(200, "礼包中心", "<p>暂无礼包。</p>");
		case "notice": return html(200, "系统公告", "<img src=\"" + fileUrl("notice.png") + "\"><p>新服火爆开启。</p>");
		default: return null;
		}
	}

	private synchronized String accountName(String token) {
		Account a = tokens.get(nz(token));
		return a == null ? "未登录" : a.username;
	}

	/** The pay page checks sign = md5("accesstoken=..&amount=..&app_id=..&timestamp=..|||appsecret=<secret>"). */
	private String[] payPage(Map<String, String> p) throws Exception {
		String basic = "accesstoken=" + nz(p.get("accesstoken")) + "&amount=" + nz(p.get("amount")) + "&app_id="
				+ nz(p.get("app_id")) + "&timestamp=" + nz(p.get("timestamp"));
		if (!APP_ID.equals(p.get("app_id")) || !md5(basic + "|||appsecret=" + APP_SECRET).equalsIgnoreCase(nz(p.get("sign"))))
			return html(403, "支付", "<p>签名错误</p><a href=\"kwsdk://close_window_pay_failed\">返回</a>");
		synchronized (this) {
			report("pay", p);
		}
		String amount = nz(p.get("amount"));
		String trade = "T" + System.currentTimeMillis() + String.format("%04d", random.nextInt(10000));
		String alipay = "out_trade_no=" + trade + "&total_amount=" + amount + "&subject=充值" + amount;
		String wx = new JSONObject().put("appid", "wx" + APP_ID).put("partnerid", "1900000109").put("prepayid", "wx" + trade)
				.put("package", "Sign=WXPay").put("noncestr", trade).put("timestamp", nz(p.get("timestamp")))
				.put("sign", md5(trade + "|||appsecret=" + APP_SECRET)).toString();
		return html(200, "支付中心", "<p>订单 " + trade + "，金额 " + esc(amount) + "</p>"
				+ link("kwsdk://alipay?" + b64(alipay), "支付宝") + link("kwsdk://wxpay?" + b64(wx), "微信支付")
				+ link("kwsdk://unpay?" + trade, "银联") + link("kwsdk://close_window_pay_success", "支付成功")
				+ link("kwsdk://close_window_pay_failed", "支付失败") + link("kwsdk://close_window_pay_confirm", "支付确认中")
				+ link("kwsdk://close_window_pay_cancel", "取消支付"));
	}

	private static String link(String href, String text) { return "<a href=\"" + href + "\">" + text + "</a><br>\n"; }

	private static String[] html(int status, String title, String body) {
		return new String[] { String.valueOf(status), "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
				+ "</title></head><body><h3>" + title + "</h3>\n" + body + "\n</body></html>" };
	}

	// ---- voice (/voice/) ----

	private void voice(HttpExchange ex) throws IOException {
		String op = ex.getRequestURI().getPath().substring("/voice/".length());
		Map<String, String> q = new HashMap<>();
		parse(ex.getRequestURI().getRawQuery(), q);
		for (String key : new String[] { "28", "29", "30", "31" })
			if (nz(q.get(key)).isEmpty()) {
				sendText(ex, 400, "missing " + key);
				return;
			}
		if ("upload".equals(op) && "POST".equals(ex.getRequestMethod())) {
			byte[] body = readAll(ex.getRequestBody());
			if (body.length == 0) {
				sendText(ex, 400, "empty file");
				return;
			}
			String id;
			synchronized (this) {
				id = String.valueOf(++voiceSeq);
				voices.put(id, body);
			}
			sendText(ex, 200, id);
		} else if ("download".equals(op)) {
			byte[] data;
			synchronized (this) {
				data = voices.get(nz(q.get("96")));
			}
			if (data == null) sendText(ex, 404, "no such voice");
			else send(ex, 200, "application/octet-stream", data);
		} else
			sendText(ex, 404, "not found");
	}

	// ---- files (/files/, plain HTTP) ----

	private void files(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/files/".length());
		byte[] data = fileBytes(name);
		if (data == null) {
			sendText(ex, 404, "not found");
			return;
		}
		String type = name.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range == null || !range.startsWith("bytes=") || "HEAD".equals(ex.getRequestMethod())) {
			send(ex, 200, type, data);
			return;
		}
		String[] ab = range.substring("bytes=".length()).split(",")[0].trim().split("-", 2);
		int len = data.length;
		long a, b; // "a-b" or "a-", b clamped to the last byte
		try {
			a = Long.parseLong(ab[0]);
			b = ab.length < 2 || ab[1].isEmpty() ? len - 1 : Math.min(Long.parseLong(ab[1]), len - 1);
		} catch (NumberFormatException e) {
			send(ex, 200, type, data);
			return;
		}
		if (a >= len || a > b) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
			send(ex, 416, TEXT, new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + a + "-" + b + "/" + len);
		byte[] slice = new byte[(int) (b - a + 1)];
		System.arraycopy(data, (int) a, slice, 0, slice.length);
		send(ex, 206, type, slice);
	}

	/** A w x h PNG of one RGB colour, written by hand (no AWT). */
	static byte[] png(int rgb, int w, int h) {
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			pixels.write(0); // filter: none
			for (int x = 0; x < w; x++) {
				pixels.write(rgb >> 16 & 0xff);
				pixels.write(rgb >> 8 & 0xff);
				pixels.write(rgb & 0xff);
			}
		}
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
			pixels.writeTo(z);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(t);
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	// ---- HTTP plumbing ----

	private interface Handler {
		void handle(HttpExchange ex) throws Exception;
	}

	private static HttpHandler guard(Handler h) {
		return ex -> {
			try {
				h.handle(ex);
			} catch (Exception e) {
				try {
					sendText(ex, e instanceof IllegalArgumentException ? 400 : 500, String.valueOf(e));
				} catch (IOException ignored) {
				}
			} finally {
				ex.close();
			}
		};
	}

	/** Query params, then (for POST) the form-urlencoded body's params. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<>();
		parse(ex.getRequestURI().getRawQuery(), p);
		if ("POST".equals(ex.getRequestMethod()))
			parse(new String(readAll(ex.getRequestBody()), UTF_8), p);
		return p;
	}

	private static void parse(String s, Map<String, String> into) {
		for (String pair : s == null ? new String[0] : s.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			into.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8),
					i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
		}
	}

	private static void sendText(HttpExchange ex, int status, String text) throws IOException {
		send(ex, status, TEXT, text.getBytes(UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (in) {
			return in.readAllBytes();
		}
	}

	private static String nz(String s) { return s == null ? "" : s; }
	private static String esc(String s) { return nz(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }
	private static String b64(String s) { return Base64.getEncoder().encodeToString(s.getBytes(UTF_8)); }

	static String md5(String s) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}
}
