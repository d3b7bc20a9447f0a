/*
 * Stands in for the camera platform and its cameras (stubs/camera-protocol.md): one port
 * speaks HTTP (/Check, /ClientSignin, /API/Common/DeviceCodeDecode, /GetWiFiList, /SetWiFi) and the stream/talk
 * line protocol; an optional second socket at <lan>:8080 is the camera's own soft-AP address. Cameras come from
 * stubs/api-seed.json (Devices; channel "Online", "Alarm" [motion, probe], device "WiFi" = SSIDs it sees).
 */
package stubserver;

import com.google.gson.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;

public class CameraServer implements Closeable {
    static final int W = 160, H = 120, FPS = 5;
    public final JsonObject seed;
    final ApiServer api; // its device() gives ClientSignin the ItemDeviceList entries
    public final Map<String, Cam> cams = new LinkedHashMap<>();
    final List<ServerSocket> sockets = new ArrayList<>();
    public Cam setup; // the camera in soft-AP mode: the one whose code was scanned last

    public static class Cam {
        JsonObject js; public String id, code, acode, ssid, password; public int talkBytes;
        List<String> wifi = new ArrayList<>(); public final Map<String, Ch> chs = new LinkedHashMap<>();
    }
    public static class Ch { JsonObject js; public boolean online, ptz, audio; public int pan, tilt, zoom = 1, preset; }

    public CameraServer(JsonObject seed) {
        this.seed = seed; api = new ApiServer(seed);
        for (JsonElement e : seed.getAsJsonArray("Devices")) {
            Cam c = new Cam(); c.js = e.getAsJsonObject(); c.id = s(c.js, "DeviceID"); c.code = s(c.js, "Code"); c.acode = s(c.js, "ACode");
            if (c.js.has("WiFi")) for (JsonElement w : c.js.getAsJsonArray("WiFi")) c.wifi.add(w.getAsString());
            for (JsonElement f : c.js.getAsJsonArray("Channels")) {
                Ch h = new Ch(); h.js = f.getAsJsonObject(); h.online = !h.js.has("Online") || h.js.get("Online").getAsBoolean();
                h.ptz = h.js.get("HasPTZ").getAsBoolean(); h.audio = h.js.get("HasAudio").getAsBoolean(); c.chs.put(s(h.js, "ChannelPort"), h);
            }
            cams.put(c.id, c);
        }
    }

    static String s(JsonObject o, String k) { return o.has(k) ? o.get(k).getAsString() : ""; }

    /** Listens on loopback:port (0 = any free) and names it in stubs.camera.* for the API server's ItemDeviceList;
     *  lan != null (a loopback address such as 127.0.0.2) also listens at lan:8080, the camera's soft-AP address. */
    public static CameraServer start(int port, String lan) throws IOException {
        CameraServer c = new CameraServer(JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(
                System.getProperty("stubs.seed", "stubs/api-seed.json"))), StandardCharsets.UTF_8)).getAsJsonObject());
        c.listen(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
        if (lan != null) c.listen(new ServerSocket(8080, 50, InetAddress.getByName(lan)));
        for (String k : new String[]{"port", "rsport", "asport"}) System.setProperty("stubs.camera." + k, "" + c.port());
        System.setProperty("stubs.camera.host", InetAddress.getLoopbackAddress().getHostAddress());
        return c;
    }

    public int port() { return sockets.get(0).getLocalPort(); }

    void listen(ServerSocket ss) {
        sockets.add(ss);
        Thread t = new Thread(() -> { try { while (true) { Socket s = ss.accept(); new Thread(() -> serve(s)).start(); } } catch (IOException e) { } });
        t.setDaemon(true); t.start();
    }

    public void close() throws IOException { for (ServerSocket s : sockets) s.close(); }

    public static void main(String[] a) throws Exception {
        CameraServer c = start(a.length > 0 ? Integer.parseInt(a[0]) : 8090, a.length > 1 ? a[1] : null);
        System.out.println("camera platform on port " + c.port() + (a.length > 1 ? ", soft-AP at " + a[1] + ":8080" : ""));
        Thread.currentThread().join();
    }

    void serve(Socket s) {
        try (s) {
            s.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            String line = line(in);
            if (line == null) return;
            String[] f = line.trim().split(" ");
            if (line.contains(" HTTP/")) http(f[1], in, out); else command(f, in, out);
            out.flush();
        } catch (IOException e) { }
    }

    static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; b.write(c)) if (c < 0) return b.size() > 0 ? b.toString("UTF-8") : null;
        return b.toString("UTF-8").replace("\r", "");
    }

    // ---- HTTP ----
    void http(String target, InputStream in, DataOutputStream out) throws IOException {
        int len = 0;
        for (String h; (h = line(in)) != null && !h.isEmpty(); ) if (h.toLowerCase().startsWith("content-length:")) len = Integer.parseInt(h.substring(15).trim());
        byte[] body = in.readNBytes(len);
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q), query = q < 0 ? "" : target.substring(q + 1);
        Object r = route(path, form(query), new String(body, StandardCharsets.UTF_8));
        byte[] b = (r == null ? "{\"ResultCode\":404,\"Message\":\"Not found\"}" : new Gson().toJson(r)).getBytes(StandardCharsets.UTF_8);
        out.writeBytes("HTTP/1.1 " + (r == null ? "404 Not Found" : "200 OK") + "\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: " + b.length + "\r\nConnection: close\r\n\r\n");
        out.write(b);
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        for (String p : s.split("&")) { int i = p.indexOf('='); if (i > 0) m.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8)); }
        return m;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    synchronized Object route(String path, Map<String, String> q, String body) {
        String[] p = path.split("/");
        if (p.length == 6 && p[1].equals("Check")) {
            Cam c = cams.get(p[2]); Ch h = c == null ? null : c.chs.get(p[3]);
            if (h == null) return map("result", "404");
            if (!c.code.equals(p[4]) || !c.acode.equals(p[5])) return map("result", "403");
            if (!h.online) return map("result", "503");
            if (!c.js.get("HasAlarm").getAsBoolean()) return map("result", "200");
            JsonArray al = h.js.has("Alarm") ? h.js.getAsJsonArray("Alarm") : new JsonArray();
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < 2; i++) l.add(map("enable", i < al.size() && al.get(i).getAsBoolean()));
            return map("result", "200", "alarm", map("status", al.contains(new JsonPrimitive(true)), "list", l));
        }
        switch (path) {
            case "/ClientSignin": {
                Map<String, String> f = form(body);
                for (JsonElement u : seed.getAsJsonArray("Users")) {
                    JsonObject o = u.getAsJsonObject();
                    if (!s(o, "Username").equals(f.get("MemberName")) || !s(o, "Password").equals(f.get("MemberPassword"))) continue;
                    JsonArray d = new JsonArray();
                    for (JsonElement e : seed.getAsJsonArray("Devices")) d.add(api.device(e.getAsJsonObject()));
                    return map("ResultCode", 200, "Message", "OK", "Devices", d);
                }
                return map("ResultCode", 401, "Message", "用户名或密码错误");
            }
            case "/API/Common/DeviceCodeDecode":
                for (Cam c : cams.values()) if (c.code.equals(q.get("code"))) {
                    setup = c;
                    return map("ResultCode", 200, "QRCodeResult", c.id + "," + (c.wifi.isEmpty() ? 0 : 1));
                }
                return map("ResultCode", 404, "Message", "无法识别的二维码");
            case "/GetWiFiList": {
                Cam c = soft();
                List<Object> l = new ArrayList<>();
                for (String w : c.wifi) l.add(map("SSID", w));
                return map("Result", 200, "List", l);
            }
            case "/SetWiFi": {
                Cam c = soft();
                String d = URLDecoder.decode(body, StandardCharsets.UTF_8);
                JsonObject o = JsonParser.parseString(d.substring(d.indexOf('=') + 1)).getAsJsonObject();
                if (!c.wifi.contains(s(o, "SSID"))) return map("Result", 404, "Message", "设备未找到该WIFI");
                if (s(o, "Password").length() < 8) return map("Result", 400, "Message", "WIFI密码不能少于8位");
                c.ssid = s(o, "SSID"); c.password = s(o, "Password");
                return map("Result", 200);
            }
        }
        return null;
    }

    Cam soft() {
        if (setup == null) for (Cam c : cams.values()) if (setup == null && !c.wifi.isEmpty()) setup = c;
        return setup;
    }

    // ---- stream / talk line protocol ----
    void command(String[] f, InputStream in, DataOutputStream out) throws IOException {
        String op = f[0];
        boolean stream = op.equals("LIVE") || op.equals("REPLAY") || op.equals("DOWNLOAD");
        Cam c = f.length > 4 ? cams.get(f[1]) : null;
        Ch h = c == null ? null : c.chs.get(f[2]);
        String err = f.length <= 4 ? "400 bad request" : h == null ? "404 unknown device or channel"
                : !c.code.equals(f[3]) || !c.acode.equals(f[4]) ? "403 bad code" : !h.online ? "503 channel offline" : null;
        if (err != null) {
            if (stream) { out.writeInt(Integer.parseInt(err.substring(0, 3))); out.writeInt(0); } else out.writeBytes(err + "\n");
            return;
        }
        try {
            switch (op) {
                case "LIVE": stream(c, h, out, 0, 0, true); return;
                case "REPLAY": case "DOWNLOAD": stream(c, h, out, time(f[5]), time(f[6]), op.equals("REPLAY")); return;
                case "LIST": {
                    List<long[]> r = recordings(c, h, new SimpleDateFormat("yyyy-MM-dd").parse(f[5]).getTime() / 1000);
                    out.writeBytes("200 " + r.size() + "\n");
                    for (long[] x : r) out.writeBytes(x[0] + " " + x[1] + "\n");
                    return;
                }
                case "PTZ": out.writeBytes((h.ptz ? ptz(h, f[5]) : "501 no PTZ") + "\n"); return;
                case "PRESET": {
                    int n = Integer.parseInt(f[5]) - 299;
                    if (!h.ptz || n < 1 || n > 256) { out.writeBytes(h.ptz ? "400 bad preset\n" : "501 no PTZ\n"); return; }
                    synchronized (h) { h.preset = n; h.pan = n * 37 % 360; h.tilt = n * 13 % 90 - 45; h.zoom = 1 + n % 4; }
                    out.writeBytes("200 OK\n"); return;
                }
                case "TALK": {
                    if (!c.js.get("CanTalk").getAsBoolean()) { out.writeBytes("501 no talk\n"); return; }
                    out.writeBytes("200 OK\n"); out.flush();
                    DataInputStream d = new DataInputStream(in);
                    for (int t; (t = d.read()) >= 0; ) { int n = d.readInt(); d.readFully(new byte[n]); if (t == 3) synchronized (this) { c.talkBytes += n; } }
                    return;
                }
            }
        } catch (java.text.ParseException | RuntimeException e) { }
        if (stream) { out.writeInt(400); out.writeInt(0); } else out.writeBytes("400 bad request\n");
    }

    static long time(String s) throws java.text.ParseException { return new SimpleDateFormat("yyyyMMddHHmmss").parse(s).getTime() / 1000; }

    static String ptz(Ch h, String cmd) {
        synchronized (h) {
            switch (cmd) {
                case "UP": h.tilt = Math.min(90, h.tilt + 5); break;
                case "DOWN": h.tilt = Math.max(-90, h.tilt - 5); break;
                case "LEFT": h.pan = (h.pan + 355) % 360; break;
                case "RIGHT": h.pan = (h.pan + 5) % 360; break;
                case "STOP": break;
                default: return "400 bad PTZ command";
            }
        }
        return "200 OK";
    }

    /** That day's recordings (epoch seconds [begin, end]), up to now: most hours hold one, placed by device, channel and day. */
    static List<long[]> recordings(Cam c, Ch h, long day) {
        List<long[]> r = new ArrayList<>();
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < 24; i++) {
            int x = Objects.hash(c.id, h.js.get("ChannelPort").getAsString(), day, i) & 0x7fffffff;
            long b = day + i * 3600 + x % 1200, e = Math.min(b + 600 + x / 4 % 2400, now);
            if (x % 5 != 0 && b < e) r.add(new long[]{b, e});
        }
        return r;
    }

    /** Head, AVC head, then a frame (and audio) every 1/FPS s: live from now on, else the recorded part of [from, to] then the end packet. */
    void stream(Cam c, Ch h, DataOutputStream out, long from, long to, boolean paced) throws IOException {
        out.writeInt(200); out.writeInt(h.audio ? 0 : 1);
        out.writeByte(1); out.writeInt(12); out.writeInt(W); out.writeInt(H); out.writeInt(0);
        List<long[]> rec = new ArrayList<>();
        for (long d = day(from - 3600); d <= to; d = day(d + 90000)) rec.addAll(recordings(c, h, d));
        for (long ms = from * 1000; from == 0 || ms < to * 1000; ms += 1000 / FPS) {
            long t = from == 0 ? System.currentTimeMillis() : ms;
            if (from != 0 && rec.stream().noneMatch(x -> x[0] * 1000 <= t && t < x[1] * 1000)) continue;
            byte[] fr = frame(c, h, t);
            out.writeByte(2); out.writeInt(4 + fr.length); out.writeInt((int) (t / 1000)); out.write(fr);
            if (h.audio) { byte[] a = audio(c, h, t); out.writeByte(3); out.writeInt(a.length); out.write(a); }
            out.flush();
            if (paced) try { Thread.sleep(1000 / FPS); } catch (InterruptedException e) { return; }
        }
        out.writeByte(4); out.writeInt(0);
    }

    static long day(long sec) {
        Calendar k = Calendar.getInstance(); k.setTimeInMillis(sec * 1000);
        k.set(Calendar.HOUR_OF_DAY, 0); k.set(Calendar.MINUTE, 0); k.set(Calendar.SECOND, 0); k.set(Calendar.MILLISECOND, 0);
        return k.getTimeInMillis() / 1000;
    }

    /** I420 picture: a colour per device and channel, stripes shifted by pan/tilt and widened by zoom, a bar at the second and a band at the minute of t. */
    static byte[] frame(Cam c, Ch h, long t) {
        int k = (c.id + "/" + h.js.get("ChannelPort").getAsString()).hashCode() * 0x9E3779B1, pan, tilt, zoom;
        synchronized (h) { pan = h.pan; tilt = h.tilt; zoom = h.zoom; }
        byte[] f = new byte[4 + W * H * 3 / 2];
        f[0] = (byte) (W >> 8); f[1] = (byte) W; f[2] = (byte) (H >> 8); f[3] = (byte) H;
        int bar = (int) (t % 60000 * W / 60000), band = (int) (t / 60000 % 60 * H / 60);
        for (int y = 0; y < H; y++) for (int x = 0; x < W; x++)
            f[4 + y * W + x] = (byte) (Math.abs(x - bar) < 3 ? 235 : Math.abs(y - band) < 2 ? 200 : 60 + (k >>> 26) + (((x + pan) / (4 * zoom) + (y + tilt) / (4 * zoom)) % 2) * 30);
        Arrays.fill(f, 4 + W * H, 4 + W * H * 5 / 4, (byte) (64 + (k >>> 9 & 127)));
        Arrays.fill(f, 4 + W * H * 5 / 4, f.length, (byte) (64 + (k >>> 17 & 127)));
        return f;
    }

    /** 1/FPS s of PCM 16-bit LE mono 8 kHz: a tone whose pitch follows device and channel. */
    static byte[] audio(Cam c, Ch h, long t) {
        int n = 8000 / FPS, hz = 300 + Math.floorMod((c.id + h.js.get("ChannelPort").getAsString()).hashCode(), 600);
        byte[] a = new byte[n * 2];
        for (int i = 0; i < n; i++) {
            int v = (int) (3000 * Math.sin(2 * Math.PI * hz * (t * 8 + i) / 8000.0));
            a[2 * i] = (byte) v; a[2 * i + 1] = (byte) (v >> 8);
        }
        return a;
    }
}
