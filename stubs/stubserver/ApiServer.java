// Stand-in for the company's API server (/Api, /CompanyApi, /ItemApi, /NoticeApi and the files it serves).
// Data in memory, seeded from stubs/api-seed.json (property stubs.seed). Read per request: stubs.chat.host/port
// (Login's ChatServer), stubs.camera.host/port/rsport/asport (ItemDeviceList, see stubs/ITEMDEVICELIST.md).
// POST bodies: multipart/form-data, every part with a filename is a file (any other body is taken as one file).
// Video chunks (/Api/Upload?Command=upload&SessionID&VideoLength=<bytes>): the chunk's start offset goes in the
// query or a form field StartLocation (or a Content-Range header); 201 per chunk, 202 + VideoUrl once whole.
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;

public class ApiServer implements HttpHandler {
	static final String[][] DICT = {{"MemberGroup", "MemberGroups"}, {"ItemStep", "ItemSteps"}, {"ItemCategory", "ItemCategories"},
			{"ItemRiskType", "ItemRiskTypes"}, {"ItemNotifType", "ItemNotifTypes"}};
	static final String[] ITEM_TEXT = {"Name", "Address", "Description", "Cycle", "BeginTime", "EndTime", "Province", "City", "District"};
	static final String[] ITEM_INT = {"Status", "ItemRiskLevel", "ItemRiskTypeID", "HandlerID", "ContractorID"};
	public final JsonObject db;
	public final Map<String, byte[]> files = new HashMap<>();
	final Map<String, TreeMap<Long, byte[]>> sessions = new HashMap<>();
	HttpServer server;

	public ApiServer(JsonObject seed) {
		db = seed;
		for (JsonElement u : arr("Users")) placeholder("/Head/" + str(u.getAsJsonObject(), "Head"), 96);
		for (JsonElement n : arr("Notices"))
			for (JsonElement i : n.getAsJsonObject().getAsJsonArray("Images")) {
				placeholder(str(i.getAsJsonObject(), "Url"), 480);
				placeholder(str(i.getAsJsonObject(), "ThumbUrl"), 120);
			}
	}

	public static ApiServer start(int port) throws IOException {
		String seed = new String(Files.readAllBytes(Paths.get(System.getProperty("stubs.seed", "stubs/api-seed.json"))), StandardCharsets.UTF_8);
		ApiServer api = new ApiServer(JsonParser.parseString(seed).getAsJsonObject());
		api.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		api.server.createContext("/", api);
		api.server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "api-stub"); t.setDaemon(true); return t; }));
		api.server.start();
		return api;
	}

	public int port() { return server.getAddress().getPort(); }

	public void stop() { server.stop(0); }

	public static void main(String[] args) throws IOException {
		System.out.println("API server on port " + start(args.length > 0 ? Integer.parseInt(args[0]) : 9000).port());
	}

	// ---- HTTP ----
	class Req {
		final Map<String, List<String>> q = new HashMap<>();
		final List<Object[]> files = new ArrayList<>(); // {name, filename, bytes}
		String base;
		JsonObject me;

		String p(String k) { List<String> v = q.get(k); return v == null ? null : v.get(0); }
		int i(String k) { String v = p(k); try { return v == null ? 0 : Integer.parseInt(v.trim()); } catch (NumberFormatException e) { return 0; } }
		List<String> all(String k) { return q.getOrDefault(k, Collections.emptyList()); }
	}

	public void handle(HttpExchange ex) throws IOException {
		int code = 200;
		String type = "application/json; charset=utf-8";
		byte[] out;
		try {
			String raw = ex.getRequestURI().toString();
			int qm = raw.indexOf('?');
			String path = (qm < 0 ? raw : raw.substring(0, qm)).replaceAll("/+", "/");
			Req r = new Req();
			r.base = "http://" + ex.getRequestHeaders().getFirst("Host");
			parseQuery(qm < 0 ? null : raw.substring(qm + 1), r.q);
			byte[] body = ex.getRequestBody().readAllBytes();
			if (body.length > 0) parseBody(ex.getRequestHeaders().getFirst("Content-Type"), body, r);
			String[] seg = path.substring(1).split("/");
			if (seg.length == 2 && seg[0].endsWith("Api")) {
				synchronized (this) { out = api(seg[1], r).toString().getBytes(StandardCharsets.UTF_8); }
			} else {
				synchronized (this) { out = file(path, r); }
				if (out == null) { code = 404; out = "Not Found".getBytes(); type = "text/plain"; }
				else type = path.startsWith("/VideoShare/") ? "text/html; charset=utf-8" : URLConnection.guessContentTypeFromName(path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		if (type != null) ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) { os.write(out); }
	}

	static void parseQuery(String raw, Map<String, List<String>> q) throws UnsupportedEncodingException {
		if (raw == null) return;
		for (String kv : raw.split("&")) {
			if (kv.isEmpty()) continue;
			int e = kv.indexOf('=');
			String k = URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), "UTF-8"), v = e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), "UTF-8");
			q.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
		}
	}

	static void parseBody(String ct, byte[] body, Req r) throws IOException {
		int b = ct == null ? -1 : ct.indexOf("boundary=");
		if (b < 0) {
			if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) parseQuery(new String(body, StandardCharsets.UTF_8), r.q);
			return;
		}
		byte[] delim = ("--" + ct.substring(b + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(), start);
			int next = indexOf(body, delim, headEnd + 4);
			if (headEnd < 0 || next < 0) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			String name = attr(head, "name"), fn = attr(head, "filename");
			if (fn != null) r.files.add(new Object[]{name, fn, data});
			else if (name != null) r.q.computeIfAbsent(name, x -> new ArrayList<>()).add(new String(data, StandardCharsets.UTF_8));
			pos = next;
		}
	}

	static String attr(String head, String a) {
		int i = head.indexOf(" " + a + "=\"");
		if (i < 0) i = head.indexOf(";" + a + "=\"");
		if (i < 0) return null;
		int s = i + a.length() + 3;
		return head.substring(s, head.indexOf('"', s));
	}

	static int indexOf(byte[] a, byte[] p, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= a.length - p.length; i++) {
			for (int j = 0; j < p.length; j++) if (a[i + j] != p[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ---- files ----
	byte[] file(String path, Req r) throws IOException {
		if (path.startsWith("/VideoShare/")) {
			JsonObject s = find("Shares", "ShareID", num(path.substring(12)));
			if (s == null) return null;
			JsonObject d = find("Devices", "DeviceID", num(str(s, "DeviceID")));
			String html = "<html><head><meta charset=\"utf-8\"><title>" + str(s, "Title") + "</title></head><body><h3>" + str(s, "Title")
					+ "</h3><p>" + (d == null ? "" : str(d, "Name")) + " / 通道 " + str(s, "ChannelPort") + "</p><p>" + str(s, "BeginTime") + " — "
					+ str(s, "EndTime") + (now().compareTo(str(s, "EndTime")) > 0 ? " (分享已过期)" : "") + "</p></body></html>";
			return html.getBytes(StandardCharsets.UTF_8);
		}
		if (path.startsWith("/Download/"))
			for (JsonElement v : arr("Versions"))
				if (path.equals(str(v.getAsJsonObject(), "UpdateUrl"))) {
					Path f = Paths.get(str(v.getAsJsonObject(), "File"));
					return Files.exists(f) ? Files.readAllBytes(f) : null;
				}
		return files.get(path);
	}

	void placeholder(String path, int size) {
		if (path.isEmpty() || files.containsKey(path)) return;
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f)));
		g.fillRect(0, 0, size, size);
		g.dispose();
		files.put(path, png(img));
	}

	static byte[] png(BufferedImage img) {
		try { ByteArrayOutputStream bo = new ByteArrayOutputStream(); ImageIO.write(img, "png", bo); return bo.toByteArray(); }
		catch (IOException e) { throw new UncheckedIOException(e); }
	}

	static byte[] thumb(byte[] data) {
		try {
			BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
			if (src == null) return data;
			double f = Math.min(1, 160.0 / Math.max(src.getWidth(), src.getHeight()));
			BufferedImage t = new BufferedImage(Math.max(1, (int) (src.getWidth() * f)), Math.max(1, (int) (src.getHeight() * f)), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = t.createGraphics();
			g.drawImage(src, 0, 0, t.getWidth(), t.getHeight(), null);
			g.dispose();
			return png(t);
		} catch (IOException e) { return data; }
	}

	static String ext(String fn) { int d = fn.lastIndexOf('.'); return d < 0 ? ".jpg" : fn.substring(d).toLowerCase(); }

	// ---- data helpers ----
	JsonArray arr(String k) { if (!db.has(k)) db.add(k, new JsonArray()); return db.getAsJsonArray(k); }

	JsonObject find(String table, String key, int id) {
		for (JsonElement e : arr(table)) if (e.getAsJsonObject().has(key) && e.getAsJsonObject().get(key).getAsInt() == id) return e.getAsJsonObject();
		return null;
	}

	int nextId(String table, String key) {
		int m = 0;
		for (JsonElement e : arr(table)) m = Math.max(m, e.getAsJsonObject().get(key).getAsInt());
		return m + 1;
	}

	static String str(JsonObject o, String k) { JsonElement e = o.get(k); return e == null || e.isJsonNull() ? "" : e.getAsString(); }

	static int num(String s) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return 0; } }

	static List<Integer> ints(JsonObject o, String k) {
		List<Integer> l = new ArrayList<>();
		if (o.has(k)) for (JsonElement e : o.getAsJsonArray(k)) l.add(e.getAsInt());
		return l;
	}

	static JsonArray intArr(List<String> l) { JsonArray a = new JsonArray(); for (String s : l) if (num(s) != 0) a.add(num(s)); return a; }

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : new Gson().toJsonTree(kv[i + 1]));
		return o;
	}

	static JsonObject ok(Object... kv) {
		JsonObject o = obj("ResultCode", 200, "Message", "操作成功.");
		for (Map.Entry<String, JsonElement> e : obj(kv).entrySet()) o.add(e.getKey(), e.getValue());
		return o;
	}

	static JsonObject err(int code, String msg) { return obj("ResultCode", code, "Message", msg); }

	static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

	static String camHost() { return System.getProperty("stubs.camera.host", "127.0.0.1"); }

	static String camPort(String which) { String p = System.getProperty("stubs.camera.port", "8090"); return which == null ? p : System.getProperty("stubs.camera." + which, p); }

	// ---- views ----
	JsonObject company() { for (JsonElement u : arr("Users")) if (u.getAsJsonObject().get("UserType").getAsInt() == 3) return u.getAsJsonObject(); return null; }

	static JsonObject nameId(JsonObject u) { return u == null ? obj("UserID", 0, "Name", "") : obj("UserID", u.get("UserID"), "Name", u.get("Name")); }

	JsonObject contact(JsonObject u) {
		JsonObject c = obj("Description", "", "DisplayName", str(u, "Name"), "UserType", 2, "Status", "Normal");
		for (String b : new String[]{"CanPTZ", "CanReplay", "CanTalk", "CanRecevieAlarm", "IsPublic", "IsManager", "IsContact", "MobileIsValid", "EmailIsValid"})
			c.addProperty(b, false);
		for (String k : u.keySet()) if (!k.equals("Password") && !k.equals("Client")) c.add(k, u.get(k));
		if (u != company()) c.add("Company", nameId(company()));
		return c;
	}

	JsonObject member(JsonObject u) {
		JsonObject c = contact(u);
		JsonArray g = new JsonArray();
		for (int id : ints(u, "MemberGroupIDs")) { JsonObject mg = find("MemberGroups", "MemberGroupID", id); if (mg != null) g.add(obj("MemberGroupID", id, "Name", mg.get("Name"))); }
		c.add("MemberGroups", g);
		return c;
	}

	JsonObject dict(String x, JsonObject o) {
		JsonObject v = o.deepCopy();
		v.remove("BuesnessPermissionIDs");
		if (x.equals("MemberGroup")) {
			v.addProperty("DisplayOrder", arr("MemberGroups").asList().indexOf(o) + 1);
			for (String f : new String[]{"IsPublic", "IsManager", "IsContact"}) if (!v.has(f)) v.addProperty(f, false);
		}
		return v;
	}

	JsonObject ref(String table, String key, int id, Object... empty) { JsonObject o = find(table, key, id); return o != null ? o.deepCopy() : obj(empty); }

	JsonObject item(JsonObject it) {
		JsonObject v = it.deepCopy();
		int id = it.get("ItemID").getAsInt(), count = 0, max = 0;
		for (JsonElement e : arr("Notices")) {
			JsonObject n = e.getAsJsonObject();
			if (n.get("ItemID").getAsInt() == id && n.get("ParentID").getAsInt() == 0) { count++; max = Math.max(max, n.get("NoticeID").getAsInt()); }
		}
		v.addProperty("NoticeCount", count);
		v.addProperty("MaxNoticeID", max);
		v.addProperty("ActiveChattingGroupID", id);
		v.add("ItemCategory", ref("ItemCategories", "ItemCategoryID", it.get("ItemCategoryID").getAsInt(), "ItemCategoryID", 0, "Name", "", "Icon", ""));
		v.add("ItemRiskType", ref("ItemRiskTypes", "ItemRiskTypeID", it.get("ItemRiskTypeID").getAsInt(), "ItemRiskTypeID", 0, "Name", "", "Icon", ""));
		JsonArray steps = new JsonArray(), devs = new JsonArray(), people = new JsonArray();
		for (int s : ints(it, "ItemStepIDs")) { JsonObject o = find("ItemSteps", "ItemStepID", s); if (o != null) steps.add(o.deepCopy()); }
		for (int d : ints(it, "DeviceIDs")) { JsonObject o = find("Devices", "DeviceID", d); if (o != null) devs.add(obj("DeviceID", d, "Name", o.get("Name"))); }
		for (int u : ints(it, "UserIDs")) { JsonObject o = find("Users", "UserID", u); if (o != null) people.add(contact(o)); }
		v.add("ItemSteps", steps);
		v.add("Devices", devs);
		v.add("Participants", people);
		v.add("Company", nameId(company()));
		v.add("Handler", nameId(find("Users", "UserID", it.get("HandlerID").getAsInt())));
		v.add("Contractor", nameId(find("Users", "UserID", it.get("ContractorID").getAsInt())));
		v.add("Creator", nameId(find("Users", "UserID", it.get("CreatorID").getAsInt())));
		return v;
	}

	JsonObject notice(JsonObject n) {
		JsonObject v = n.deepCopy();
		int reviews = 0;
		for (JsonElement e : arr("Notices")) if (e.getAsJsonObject().get("ParentID").getAsInt() == n.get("NoticeID").getAsInt()) reviews++;
		v.addProperty("ReviewCount", reviews);
		v.addProperty("ImageCount", n.getAsJsonArray("Images").size());
		v.add("User", contact(find("Users", "UserID", n.get("UserID").getAsInt())));
		return v;
	}

	JsonObject record(JsonObject r) {
		JsonObject v = r.deepCopy();
		v.add("ItemNotifType", ref("ItemNotifTypes", "ItemNotifTypeID", r.get("ItemNotifTypeID").getAsInt(), "ItemNotifTypeID", 0, "Name", ""));
		v.add("Creator", nameId(find("Users", "UserID", r.get("CreatorID").getAsInt())));
		return v;
	}

	JsonObject device(JsonObject d) {
		String id = str(d, "DeviceID");
		JsonObject v = obj("ID", id, "ServerIP", camHost(), "ServerPort", camPort(null), "RSIP", camHost(), "RSPort", camPort("rsport"),
				"ASIP", camHost(), "ASPort", camPort("asport"));
		for (String k : d.keySet()) if (!k.equals("DeviceID") && !k.equals("Channels")) v.add(k, d.get(k));
		JsonArray ch = new JsonArray();
		for (JsonElement c : d.getAsJsonArray("Channels")) {
			JsonObject cv = c.getAsJsonObject().deepCopy();
			cv.addProperty("ThumbsName", id + "_" + str(cv, "ID") + ".jpg");
			ch.add(cv);
		}
		v.add("Channels", ch);
		return v;
	}

	/** Newest first; MaxID gives those newer than it, MinID those older; at most PullCount. */
	static JsonArray page(List<JsonObject> l, String key, Req r, java.util.function.Function<JsonObject, JsonObject> view) {
		l.sort((a, b) -> b.get(key).getAsInt() - a.get(key).getAsInt());
		int max = r.i("MaxID"), min = r.i("MinID"), n = r.p("PullCount") == null ? 20 : r.i("PullCount");
		JsonArray out = new JsonArray();
		for (JsonObject o : l) {
			int id = o.get(key).getAsInt();
			if ((max > 0 && id <= max) || (min > 0 && id >= min)) continue;
			if (out.size() >= n) break;
			out.add(view.apply(o));
		}
		return out;
	}

	boolean seesAll(JsonObject u) {
		if (u.get("UserType").getAsInt() == 3) return true;
		for (int g : ints(u, "MemberGroupIDs")) { JsonObject mg = find("MemberGroups", "MemberGroupID", g); if (mg != null && ints(mg, "BuesnessPermissionIDs").contains(1)) return true; }
		return false;
	}

	JsonArray permissions(JsonObject u) {
		Set<Integer> ids = new TreeSet<>();
		for (JsonElement p : arr("BuesnessPermissions")) if (u.get("UserType").getAsInt() == 3) ids.add(p.getAsJsonObject().get("BuesnessPermissionID").getAsInt());
		for (int g : ints(u, "MemberGroupIDs")) { JsonObject mg = find("MemberGroups", "MemberGroupID", g); if (mg != null) ids.addAll(ints(mg, "BuesnessPermissionIDs")); }
		JsonArray a = new JsonArray();
		for (int id : ids) { JsonObject p = find("BuesnessPermissions", "BuesnessPermissionID", id); if (p != null) a.add(p.deepCopy()); }
		return a;
	}

	JsonObject byName(String username) {
		for (JsonElement e : arr("Users")) if (str(e.getAsJsonObject(), "Username").equals(username)) return e.getAsJsonObject();
		return null;
	}

	static String status(String s) {
		s = s == null ? "" : s;
		switch (s) { case "未设": return "NotSet"; case "正常": return "Normal"; case "待审": return "PendingApproval"; case "待删": return "Removed"; default: return s; }
	}

	// ---- API ----
	JsonObject api(String name, Req r) throws IOException {
		if (name.equals("Head")) {
			JsonObject u = find("Users", "UserID", r.i("UserID"));
			return u == null ? err(404, "用户不存在.") : ok("Image", "/Head/" + str(u, "Head"));
		}
		JsonObject me = byName(r.p("VerifyUsername"));
		if (me == null || !str(me, "Password").equals(r.p("VerifyPassword"))) return err(401, "用户名或密码错误.");
		r.me = me;
		switch (name) {
			case "Login": {
				me.addProperty("Client", r.p("Client"));
				JsonObject p = member(me);
				if (me == company()) { p.remove("Company"); p.remove("MemberGroups"); }
				JsonObject cs = db.getAsJsonObject("ChatServer");
				JsonArray vs = new JsonArray();
				for (JsonElement e : arr("Versions")) { JsonObject v = obj("Platform", e.getAsJsonObject().get("Platform"), "Version", e.getAsJsonObject().get("Version"));
					v.addProperty("UpdateUrl", r.base + str(e.getAsJsonObject(), "UpdateUrl")); vs.add(v); }
				return ok("Profile", p, "UserType", me.get("UserType"), "ChatServer", obj("IP", System.getProperty("stubs.chat.host", str(cs, "IP")),
						"Port", num(System.getProperty("stubs.chat.port", str(cs, "Port")))), "BuesnessPermissions", permissions(me), "Versions", vs);
			}
			case "Logout": me.remove("Client"); return ok();
			case "ChangeUsername": {
				String n = r.p("NewUsername");
				if (n == null || n.trim().isEmpty()) return err(400, "用户名不允许为空.");
				if (byName(n.trim()) != null && byName(n.trim()) != me) return err(409, "用户名已存在.");
				me.addProperty("Username", n.trim());
				return ok();
			}
			case "ChangePassword": {
				String n = r.p("NewPassword");
				if (n == null || n.isEmpty()) return err(400, "新密码不允许为空.");
				if (!n.equals(r.p("NewPasswordConfirm"))) return err(400, "两次输入的密码不一致.");
				me.addProperty("Password", n);
				return ok();
			}
			case "ChangeHead": {
				if (r.files.isEmpty()) return err(400, "没有收到图片.");
				Object[] f = r.files.get(0);
				String fn = me.get("UserID") + "_" + System.currentTimeMillis() + ext((String) f[1]);
				files.put("/Head/" + fn, (byte[]) f[2]);
				me.addProperty("Head", fn);
				return ok("Image", fn);
			}
			case "BuesnessPermissionList": return ok("BuesnessPermissions", arr("BuesnessPermissions"));
			case "Upload": return upload(r);
			case "Contacts": {
				JsonArray gs = new JsonArray(), ms = new JsonArray();
				for (JsonElement g : arr("MemberGroups")) gs.add(dict("MemberGroup", g.getAsJsonObject()));
				for (JsonElement u : arr("Users")) if (u != company()) ms.add(contact(u.getAsJsonObject()));
				return ok("MemberGroups", gs, "Members", ms);
			}
			case "UserDetails": case "MemberInfo": {
				JsonObject u = find("Users", "UserID", r.i("UserID"));
				return u == null ? err(404, "用户不存在.") : ok("Member", member(u));
			}
			case "MemberAdd": case "MemberEdit": {
				boolean add = name.equals("MemberAdd");
				JsonObject u = add ? new JsonObject() : find("Users", "UserID", r.i("UserID"));
				if (u == null) return err(404, "用户不存在.");
				String un = r.p("Username"), pw = r.p("Password");
				if (un == null || un.trim().isEmpty() || r.p("Name") == null || r.p("Name").trim().isEmpty()) return err(400, "用户名和姓名不允许为空.");
				if (byName(un.trim()) != null && byName(un.trim()) != u) return err(409, "用户名已存在.");
				if (add && (pw == null || pw.isEmpty())) return err(400, "用户密码不允许为空.");
				if (pw != null && !pw.equals(r.p("PasswordConfirm"))) return err(400, "两次输入的密码不一致.");
				if (add) { u.addProperty("UserID", nextId("Users", "UserID")); u.addProperty("UserType", 2); u.addProperty("CreationDate", now());
					u.addProperty("Head", u.get("UserID") + ".png"); placeholder("/Head/" + u.get("UserID") + ".png", 96); arr("Users").add(u); }
				u.addProperty("Username", un.trim());
				u.addProperty("Name", r.p("Name").trim());
				if (add) u.addProperty("DisplayName", r.p("Name").trim());
				u.addProperty("Status", status(r.p("Status")));
				if (pw != null) u.addProperty("Password", pw);
				u.addProperty("Mobile", r.p("Mobile") == null ? "" : r.p("Mobile"));
				u.addProperty("Email", r.p("Email") == null ? "" : r.p("Email"));
				u.add("MemberGroupIDs", intArr(r.all("MemberGroupIDs")));
				return ok("Member", member(u));
			}
			case "MemberChangeStatus": {
				JsonObject u = find("Users", "UserID", r.i("UserID"));
				if (u == null) return err(404, "用户不存在.");
				u.addProperty("Status", status(r.p("Status")));
				return ok();
			}
			case "MemberGroupInfo": {
				JsonObject g = find("MemberGroups", "MemberGroupID", r.i("MemberGroupID"));
				if (g == null) return err(404, "用户组不存在.");
				JsonObject v = dict("MemberGroup", g);
				JsonArray ps = new JsonArray();
				for (int id : ints(g, "BuesnessPermissionIDs")) { JsonObject p = find("BuesnessPermissions", "BuesnessPermissionID", id); if (p != null) ps.add(p.deepCopy()); }
				v.add("BuesnessPermissions", ps);
				return ok("MemberGroup", v);
			}
			case "ItemList": {
				List<JsonObject> l = new ArrayList<>();
				String kw = r.p("Keyword");
				for (JsonElement e : arr("Items")) {
					JsonObject it = e.getAsJsonObject();
					if (!seesAll(me) && !ints(it, "UserIDs").contains(me.get("UserID").getAsInt())
							&& !Arrays.asList(it.get("HandlerID").getAsInt(), it.get("ContractorID").getAsInt(), it.get("CreatorID").getAsInt()).contains(me.get("UserID").getAsInt())) continue;
					if (r.i("ItemCategoryID") > 0 && it.get("ItemCategoryID").getAsInt() != r.i("ItemCategoryID")) continue;
					if (r.p("Stat") != null && it.get("Status").getAsInt() != r.i("Stat")) continue;
					if (kw != null && !(str(it, "Name") + str(it, "Address") + str(it, "Description")).contains(kw)) continue;
					boolean skip = false;
					for (String k : new String[]{"Province", "City", "District"}) if (r.p(k) != null && !str(it, k).contains(r.p(k))) skip = true;
					if (!skip) l.add(it);
				}
				return ok("Items", page(l, "ItemID", r, this::item));
			}
			case "ItemInfo": {
				JsonObject it = find("Items", "ItemID", r.i("ItemID"));
				return it == null ? err(404, "项目不存在.") : ok("Item", item(it));
			}
			case "ItemAdd": case "ItemEdit": {
				boolean add = name.equals("ItemAdd");
				JsonObject it = add ? new JsonObject() : find("Items", "ItemID", r.i("ItemID"));
				if (it == null) return err(404, "项目不存在.");
				if (r.p("Name") == null || r.p("Name").trim().isEmpty()) return err(400, "项目名称不允许为空.");
				if (add) {
					it.addProperty("ItemID", nextId("Items", "ItemID"));
					it.addProperty("CreationDate", now());
					it.add("CreatorID", me.get("UserID"));
					it.addProperty("ItemCategoryID", arr("ItemCategories").size() > 0 ? arr("ItemCategories").get(0).getAsJsonObject().get("ItemCategoryID").getAsInt() : 0);
					arr("Items").add(it);
				}
				if (r.i("ItemCategoryID") > 0) it.addProperty("ItemCategoryID", r.i("ItemCategoryID"));
				for (String k : ITEM_TEXT) it.addProperty(k, r.p(k) == null ? "" : r.p(k));
				for (String k : ITEM_INT) it.addProperty(k, r.i(k));
				for (String k : new String[]{"Longitude", "Latitude"}) { try { it.addProperty(k, Double.parseDouble(r.p(k))); } catch (Exception e) { it.addProperty(k, 0.0); } }
				for (String k : new String[]{"UserIDs", "DeviceIDs", "ItemStepIDs"}) it.add(k, intArr(r.all(k)));
				return ok("Item", item(it));
			}
			case "ItemDeviceList": {
				JsonArray a = new JsonArray();
				for (JsonElement d : arr("Devices")) a.add(device(d.getAsJsonObject()));
				return ok("Devices", a);
			}
			case "ItemAvailableDeviceList": {
				JsonObject it = find("Items", "ItemID", r.i("ItemID"));
				List<Integer> in = it == null ? Collections.emptyList() : ints(it, "DeviceIDs");
				JsonArray a = new JsonArray();
				for (JsonElement d : arr("Devices")) { int id = d.getAsJsonObject().get("DeviceID").getAsInt(); a.add(obj("DeviceID", id, "Name", d.getAsJsonObject().get("Name"), "ItemRank", in.indexOf(id) + 1)); }
				return ok("Devices", a);
			}
			case "GetVideoShareUrl": {
				JsonObject d = find("Devices", "DeviceID", r.i("DeviceID"));
				if (d == null) return err(404, "设备不存在.");
				int id = nextId("Shares", "ShareID");
				JsonObject s = obj("ShareID", id, "UserID", me.get("UserID"));
				for (String k : new String[]{"DeviceID", "ChannelPort", "BeginTime", "EndTime", "ExpireTime", "Title"}) s.addProperty(k, r.p(k) == null ? "" : r.p(k));
				arr("Shares").add(s);
				return ok("ShareUrl", r.base + "/VideoShare/" + id);
			}
			case "ItemRecordList": {
				List<JsonObject> l = new ArrayList<>();
				for (JsonElement e : arr("ItemRecords")) if (e.getAsJsonObject().get("ItemID").getAsInt() == r.i("ItemID")) l.add(e.getAsJsonObject());
				return ok("ItemRecords", page(l, "ItemRecordID", r, this::record));
			}
			case "ItemRecordAdd": case "ItemRecordEdit": {
				boolean add = name.equals("ItemRecordAdd");
				JsonObject o = add ? new JsonObject() : find("ItemRecords", "ItemRecordID", r.i("ItemRecordID"));
				if (o == null) return err(404, "会商记录不存在.");
				if (r.p("Title") == null || r.p("Title").trim().isEmpty()) return err(400, "会商主题不允许为空.");
				if (add) { o.addProperty("ItemRecordID", nextId("ItemRecords", "ItemRecordID")); o.addProperty("CreationDate", now()); o.add("CreatorID", me.get("UserID")); arr("ItemRecords").add(o); }
				o.addProperty("ItemID", r.i("ItemID"));
				for (String k : new String[]{"Title", "Content", "BeginTime", "EndTime"}) o.addProperty(k, r.p(k) == null ? "" : r.p(k));
				o.addProperty("ItemNotifTypeID", r.i("ItemNotifTypeID"));
				return ok("ItemRecord", record(o));
			}
			case "ItemRecordRemove": return arr("ItemRecords").remove(find("ItemRecords", "ItemRecordID", r.i("ItemRecordID"))) ? ok() : err(404, "会商记录不存在.");
			case "NoticeList": case "NoticeReviewList": {
				boolean reviews = name.equals("NoticeReviewList");
				List<JsonObject> l = new ArrayList<>();
				for (JsonElement e : arr("Notices")) {
					JsonObject n = e.getAsJsonObject();
					if (reviews ? n.get("ParentID").getAsInt() == r.i("ParentID") : n.get("ParentID").getAsInt() == 0 && (r.p("ItemID") == null || n.get("ItemID").getAsInt() == r.i("ItemID"))) l.add(n);
				}
				return ok("Notices", page(l, "NoticeID", r, this::notice));
			}
			case "NoticeDetails": {
				JsonObject n = find("Notices", "NoticeID", r.i("NoticeID"));
				return n == null ? err(404, "帖子不存在或已被删除.") : ok("Notice", notice(n));
			}
			case "NoticeAdd": case "NoticeReviewAdd": case "NoticeEdit": case "NoticeReviewEdit": {
				boolean add = name.endsWith("Add"), review = name.contains("Review");
				JsonObject n = add ? new JsonObject() : find("Notices", "NoticeID", r.i("NoticeID"));
				if (n == null) return err(404, "帖子不存在或已被删除.");
				if (review && add && find("Notices", "NoticeID", r.i("ParentID")) == null) return err(404, "主帖不存在或已被删除.");
				if (add) {
					n.addProperty("NoticeID", nextId("Notices", "NoticeID"));
					n.addProperty("ItemID", review ? 0 : r.i("ItemID"));
					n.addProperty("ParentID", review ? r.i("ParentID") : 0);
					n.add("UserID", me.get("UserID"));
					n.addProperty("CreationDate", now());
					n.add("Images", new JsonArray());
					arr("Notices").add(n);
				}
				n.addProperty("Title", r.p("Title") == null ? "" : r.p("Title"));
				n.addProperty("Content", r.p("Content") == null ? "" : r.p("Content"));
				JsonArray imgs = n.getAsJsonArray("Images");
				for (String rm : r.all("RemovedImageIDs"))
					for (int i = imgs.size() - 1; i >= 0; i--) if (imgs.get(i).getAsJsonObject().get("NoticeImageID").getAsInt() == num(rm)) imgs.remove(i);
				for (Object[] f : r.files) {
					int id = 0;
					for (JsonElement e : arr("Notices")) for (JsonElement i : e.getAsJsonObject().getAsJsonArray("Images")) id = Math.max(id, i.getAsJsonObject().get("NoticeImageID").getAsInt());
					id++;
					String url = "/NoticeImage/" + id + ext((String) f[1]);
					files.put(url, (byte[]) f[2]);
					files.put("/NoticeImage/" + id + "_s.png", thumb((byte[]) f[2]));
					imgs.add(obj("NoticeImageID", id, "Url", url, "ThumbUrl", "/NoticeImage/" + id + "_s.png"));
				}
				return ok("Notice", notice(n));
			}
			case "NoticeRemove": case "NoticeReviewRemove": {
				JsonObject n = find("Notices", "NoticeID", r.i("NoticeID"));
				if (n == null) return err(404, "帖子不存在或已被删除.");
				arr("Notices").remove(n);
				for (int i = arr("Notices").size() - 1; i >= 0; i--) if (arr("Notices").get(i).getAsJsonObject().get("ParentID").getAsInt() == r.i("NoticeID")) arr("Notices").remove(i);
				return ok();
			}
		}
		for (String[] d : DICT) {
			String x = d[0], id = x + "ID";
			JsonArray list = arr(d[1]);
			if (name.equals(x + "List")) { JsonArray a = new JsonArray(); for (JsonElement e : list) a.add(dict(x, e.getAsJsonObject())); return ok(d[1], a); }
			if (name.equals(x + "Add") || name.equals(x + "Edit")) {
				boolean add = name.endsWith("Add");
				JsonObject o = add ? obj(id, nextId(d[1], id)) : find(d[1], id, r.i(id));
				if (o == null) return err(404, "记录不存在.");
				if (r.p("Name") == null || r.p("Name").trim().isEmpty()) return err(400, "名称不允许为空.");
				o.addProperty("Name", r.p("Name").trim());
				if (x.equals("MemberGroup")) o.add("BuesnessPermissionIDs", intArr(r.all("BuesnessPermissionIDs")));
				else if (!x.equals("ItemNotifType") && !o.has("Icon")) o.addProperty("Icon", "");
				if (add) list.add(o);
				return ok(x, dict(x, o));
			}
			if (name.equals(x + "Remove")) {
				if (!list.remove(find(d[1], id, r.i(id)))) return err(404, "记录不存在.");
				if (x.equals("MemberGroup"))
					for (JsonElement u : arr("Users")) { JsonArray g = u.getAsJsonObject().getAsJsonArray("MemberGroupIDs"); if (g != null) g.remove(new JsonPrimitive(r.i(id))); }
				return ok();
			}
			if (name.equals(x + "Move")) {
				JsonObject o = find(d[1], id, r.i(id)), t = find(d[1], id, r.i("Target" + id));
				if (o == null || t == null) return err(404, "记录不存在.");
				list.remove(o);
				int at = list.asList().indexOf(t);
				list.asList().add("UP".equalsIgnoreCase(r.p("MovingTarget")) ? at : at + 1, o);
				return ok();
			}
		}
		return err(404, "未知的接口: " + name);
	}

	JsonObject upload(Req r) {
		if ("Init".equals(r.p("Command"))) {
			if (r.files.isEmpty()) return err(400, "没有收到缩略图.");
			String sid = Long.toString(System.nanoTime(), 36);
			String img = "/Video/" + sid + ext((String) r.files.get(0)[1]);
			files.put(img, (byte[]) r.files.get(0)[2]);
			sessions.put(sid, new TreeMap<>());
			return ok("SessionID", sid, "ImageUrl", r.base + img);
		}
		TreeMap<Long, byte[]> parts = sessions.get(r.p("SessionID"));
		if (parts == null) return err(404, "上传会话不存在.");
		if (r.files.isEmpty()) return err(400, "没有收到视频数据.");
		String off = r.p("StartLocation");
		if (off == null) return err(400, "缺少 StartLocation.");
		byte[] data = (byte[]) r.files.get(0)[2];
		parts.put(Long.parseLong(off.trim()), data);
		long total = r.i("VideoLength"), have = 0;
		for (Map.Entry<Long, byte[]> e : parts.entrySet()) if (e.getKey() <= have) have = Math.max(have, e.getKey() + e.getValue().length);
		if (total <= 0 || have < total) return obj("ResultCode", 201, "Message", "已接收 " + have + " 字节.");
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		long at = 0;
		for (Map.Entry<Long, byte[]> e : parts.entrySet()) {
			int skip = (int) (at - e.getKey());
			if (skip < e.getValue().length) { bo.write(e.getValue(), skip, e.getValue().length - skip); at = e.getKey() + e.getValue().length; }
		}
		String url = "/Video/" + r.p("SessionID") + ".mp4";
		files.put(url, bo.toByteArray());
		return obj("ResultCode", 202, "Message", "视频上传完成.", "VideoUrl", r.base + url);
	}
}
