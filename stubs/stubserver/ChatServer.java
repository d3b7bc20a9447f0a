/*
 * Stands in for the chat TCP server that server/ChatWithSer and server/ChatWithSer_BigPic speak to
 * (12-byte LE header: magic 0x87654321, Cmd, CmdLen). Users are known only by the UserID of their login.
 * 0x10000016 (history between two times; body = begin + end date text, half each) answers 0x20000016 for the
 * room the connection has entered: Result i32 (200; 201 when no room entered), AlertLen i32 (1..10240),
 * Alert UTF-8, Count i32, then Count x {UnitLen i32 = 36+MsgLen, MSG}, oldest first, Begin <= Date <= End.
 * MSG = Date 19 bytes yyyy-MM-dd HH:mm:ss, UserID i32, MsgID i32, Type u8, MsgLen i32, Msg.
 */
package stubserver;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.*;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import javax.imageio.*;
import javax.imageio.stream.MemoryCacheImageOutputStream;

/**
 * Serves a little-endian framed chat protocol on a loopback TCP port, keeping every user, room and
 * message in memory until the process ends. One daemon thread accepts sockets and starts a daemon
 * thread for each connection, which reads 12-byte headers and their bodies until the magic differs
 * or the stream fails. Each command is handled while holding the server lock, so the rooms,
 * messages and id counters are shared safely by all connections. A login sets the connection's
 * user, and entering a room (keyed by type, the participants and, for type 1, ud) first leaves the
 * previous room. Sent messages get an id and a date, are stored in the room and are broadcast to
 * the room's other users. fit trims replies to stay under MAX_BODY, and shrink re-encodes pictures
 * larger than MAX_MSG as smaller JPEGs.
 */
public class ChatServer implements Closeable {
    static final int MAGIC = 0x87654321, MAX_MSG = 70 * 1024, MAX_BODY = 3072 * 1000, MAX_BIG = 1024 * 1500;
    final ServerSocket ss;
    final List<Conn> conns = new ArrayList<>();
    final Map<String, Room> rooms = new LinkedHashMap<>();
    final Map<Integer, Msg> msgs = new HashMap<>();
    int nextMsg = 1, nextRoom = 1;

    static class Msg { String date; int user, id; byte type; byte[] small, whole; }
    static class Room { int id, type, a, b, ud; final List<Msg> msgs = new ArrayList<>(); final Set<Integer> members = new HashSet<>(); }
    static class Conn { Socket s; int user; Room room; }

    static class B extends ByteArrayOutputStream {
        B i(int v) { return b(v).b(v >> 8).b(v >> 16).b(v >> 24); }
        B b(int v) { write(v); return this; }
        B a(byte[] x) { write(x, 0, x.length); return this; }
        B s(String t) { byte[] x = t.getBytes(StandardCharsets.UTF_8); return i(x.length).a(x); }
        B m(Msg m) { return a(m.date.getBytes(StandardCharsets.US_ASCII)).i(m.user).i(m.id).b(m.type).i(m.small.length).a(m.small); }
    }

    ChatServer(ServerSocket ss) { this.ss = ss; }

    public static ChatServer start(int port) throws IOException {
        ChatServer c = new ChatServer(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
        Thread t = new Thread(c::accept, "chat-accept");
        t.setDaemon(true);
        t.start();
        return c;
    }

    public int port() { return ss.getLocalPort(); }

    public static void main(String[] a) throws IOException {
        System.out.println("chat server on port " + start(a.length > 0 ? Integer.parseInt(a[0]) : 9100).port());
    }

    public synchronized void close() throws IOException {
        ss.close();
        for (Conn c : conns) c.s.close();
    }

    void accept() {
        try {
            while (true) {
                Conn c = new Conn();
                c.s = ss.accept();
                synchronized (this) { conns.add(c); }
                Thread t = new Thread(() -> serve(c), "chat-conn");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) { }
    }

    static ByteBuffer le(byte[] x) { return ByteBuffer.wrap(x).order(ByteOrder.LITTLE_ENDIAN); }

    void serve(Conn c) {
        try (Socket s = c.s) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] h = new byte[12];
            while (true) {
                in.readFully(h);
                ByteBuffer hb = le(h);
                if (hb.getInt() != MAGIC) break;
                int cmd = hb.getInt();
                byte[] body = new byte[hb.getInt()];
                in.readFully(body);
                synchronized (this) { handle(c, cmd, le(body)); }
            }
        } catch (Exception e) {
        } finally {
            synchronized (this) { leave(c); conns.remove(c); }
        }
    }

    void send(Conn c, int cmd, B body) {
        B f = new B().i(MAGIC).i(cmd).i(body.size()).a(body.toByteArray());
        try { synchronized (c) { c.s.getOutputStream().write(f.toByteArray()); } } catch (IOException e) { }
    }

    void broadcast(Room r, int skipUser, int cmd, B body) {
        for (Conn o : conns) if (o.room == r && o.user != skipUser) send(o, cmd, body);
    }

    boolean present(Room r, int user, Conn not) {
        for (Conn o : conns) if (o != not && o.room == r && o.user == user) return true;
        return false;
    }

    void leave(Conn c) {
        Room r = c.room;
        c.room = null;
        if (r != null && !present(r, c.user, c)) broadcast(r, c.user, 0x20000009, new B().i(r.type).i(c.user));
    }

    Room room(int type, int user, int target, int ud) {
        int a = type == 0 ? target : Math.min(user, target), b = type == 0 ? 0 : Math.max(user, target);
        return rooms.computeIfAbsent(type + ":" + a + ":" + b + ":" + (type == 0 ? 0 : ud), k -> {
            Room r = new Room();
            r.id = nextRoom++; r.type = type; r.a = a; r.b = b; r.ud = ud;
            if (type == 1) { r.members.add(a); r.members.add(b); }
            return r;
        });
    }

    static byte[] nick(int user) { return String.valueOf(user).getBytes(StandardCharsets.UTF_8); }

    /** Messages in the given order while their units (extra bytes each beyond the MSG block) fit one reply. */
    static List<Msg> fit(List<Msg> l, int extra) {
        List<Msg> o = new ArrayList<>();
        int n = 1024;
        for (Msg m : l) if ((n += 32 + extra + m.small.length) <= MAX_BODY) o.add(m); else break;
        return o;
    }

    void handle(Conn c, int cmd, ByteBuffer b) {
        Room r = c.room;
        switch (cmd) {
            case 0x1000E000: {
                b.position(4 + b.getInt());
                c.user = b.getInt();
                send(c, 0x2000E000, new B().i(200).s(""));
                break;
            }
            case 0x10000004:
                send(c, 0x20000004, new B());
                break;
            case 0x1000E001: {
                int type = b.getInt(), target = b.getInt();
                b.getInt();
                int lastID = b.getInt(), ud = b.getInt();
                if (c.user == 0 || (type != 0 && type != 1)) {
                    send(c, 0x2000E001, new B().i(c.user == 0 ? 202 : 201).s(c.user == 0 ? "未登录" : "无此会话类型"));
                    break;
                }
                leave(c);
                r = room(type, c.user, target, ud);
                r.members.add(c.user);
                if (!present(r, c.user, c)) {
                    byte[] n = nick(c.user);
                    broadcast(r, c.user, 0x20000008, new B().i(type).i(c.user).i(0).i(0).i(n.length).a(n));
                }
                c.room = r;
                Set<Integer> us = new LinkedHashSet<>();
                for (Conn o : conns) if (o.room == r) us.add(o.user);
                B o = new B().i(200).s("").i(r.msgs.isEmpty() ? 0 : r.msgs.get(r.msgs.size() - 1).id).i(us.size());
                for (int u : us) {
                    byte[] n = nick(u);
                    o.i(21 + n.length).i(u).i(0).i(0).i(n.length).a(n).b(0);
                }
                List<Msg> h = new ArrayList<>();
                for (int i = r.msgs.size() - 1; i >= 0 && h.size() < 20 && r.msgs.get(i).id > lastID; i--) h.add(r.msgs.get(i));
                h = fit(h, 8);
                Collections.reverse(h);
                o.i(h.size());
                for (Msg m : h) o.i(40 + m.small.length).m(m).i(r.ud);
                send(c, 0x2000E001, o);
                break;
            }
            case 0x1000E002: {
                int first = b.getInt(), count = b.getInt();
                if (r == null) { send(c, 0x2000E002, new B().i(201)); break; }
                List<Msg> h = new ArrayList<>();
                for (int i = r.msgs.size() - 1; i >= 0 && h.size() < count; i--) if (r.msgs.get(i).id < first) h.add(r.msgs.get(i));
                h = fit(h, 4);
                B o = new B().i(200).s("OK").i(h.size());
                for (Msg m : h) o.i(36 + m.small.length).m(m);
                send(c, 0x2000E002, o);
                break;
            }
            case 0x1000E005: {
                int seq = b.getInt();
                Msg m = new Msg();
                m.type = b.get();
                m.whole = new byte[b.getInt()];
                b.get(m.whole);
                m.small = m.type == 1 && m.whole.length > MAX_MSG ? shrink(m.whole) : m.whole;
                if (r == null || m.small == null) {
                    send(c, 0x2000E005, new B().i(r == null ? 201 : 203).s(r == null ? "未进入会商室" : "图片无法处理").i(0).i(seq));
                    break;
                }
                m.user = c.user;
                m.id = nextMsg++;
                m.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                r.msgs.add(m);
                msgs.put(m.id, m);
                send(c, 0x2000E005, new B().i(200).s("").i(m.id).i(seq));
                broadcast(r, c.user, 0x2000E006, new B().i(r.id).i(36 + m.small.length).m(m));
                break;
            }
            case 0x1000E017: {
                int type = b.getInt();
                boolean eu = b.get() != 0;
                int pu = b.getInt();
                boolean ec = b.get() != 0;
                int cu = b.getInt();
                List<Room> l = new ArrayList<>();
                for (Room x : rooms.values())
                    if (!x.msgs.isEmpty() && x.members.contains(c.user) && (type & (x.type == 1 ? 1 : 2)) != 0
                            && !(x.type == 1 ? eu && x.ud != pu : ec && x.ud != cu)) l.add(x);
                l.sort((p, q) -> q.msgs.get(q.msgs.size() - 1).id - p.msgs.get(p.msgs.size() - 1).id);
                List<Msg> last = new ArrayList<>();
                for (Room x : l) last.add(x.msgs.get(x.msgs.size() - 1));
                last = fit(last, 16);
                B o = new B().i(200).s("").i(last.size());
                for (int i = 0; i < last.size(); i++) {
                    Room x = l.get(i);
                    Msg m = last.get(i);
                    o.i(48 + m.small.length).i(x.type).i(x.type == 0 ? x.a : x.a == c.user ? x.b : x.a).m(m).i(x.ud);
                }
                send(c, 0x2000E017, o);
                break;
            }
            case 0x10000016: {
                int half = b.remaining() / 2;
                byte[] x = new byte[b.remaining()];
                b.get(x);
                String begin = new String(x, 0, half, StandardCharsets.UTF_8), end = new String(x, half, x.length - half, StandardCharsets.UTF_8);
                if (r == null) { send(c, 0x20000016, new B().i(201).s("未进入会商室")); break; }
                List<Msg> h = new ArrayList<>();
                for (Msg m : r.msgs) {
                    String d = m.date.substring(0, Math.min(19, Math.max(begin.length(), end.length())));
                    if (d.compareTo(begin) >= 0 && d.compareTo(end) <= 0) h.add(m);
                }
                h = fit(h, 4);
                B o = new B().i(200).s("OK").i(h.size());
                for (Msg m : h) o.i(36 + m.small.length).m(m);
                send(c, 0x20000016, o);
                break;
            }
            case 0x10000018:
                leave(c);
                send(c, 0x20000018, new B().i(200).s(""));
                break;
            case 0x10000003: {
                b.position(4 + b.getInt() + 8);
                Msg m = msgs.get(b.getInt());
                if (m == null || m.type != 1) { send(c, 0x20000003, new B().i(201).s("没有这张图片")); break; }
                byte[] p = m.whole.length + 64 > MAX_BIG ? m.small : m.whole;
                send(c, 0x20000003, new B().i(200).s("OK").i(m.id).b(1).i(p.length).a(p));
                break;
            }
            default:
                break;
        }
    }

    /** A JPEG no larger than 70 KiB from JPEG/PNG bytes, or null when ImageIO can't read them. */
    static byte[] shrink(byte[] pic) {
        try {
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(pic));
            if (src == null) return null;
            double f = Math.min(1, Math.sqrt((double) MAX_MSG / pic.length));
            while (true) {
                int w = Math.max(1, (int) (src.getWidth() * f)), h = Math.max(1, (int) (src.getHeight() * f));
                BufferedImage d = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = d.createGraphics();
                g.setColor(java.awt.Color.WHITE);
                g.fillRect(0, 0, w, h);
                g.drawImage(src.getScaledInstance(w, h, java.awt.Image.SCALE_SMOOTH), 0, 0, null);
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageWriter wr = ImageIO.getImageWritersByFormatName("jpeg").next();
                ImageWriteParam p = wr.getDefaultWriteParam();
                p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                p.setCompressionQuality(0.8f);
                wr.setOutput(new MemoryCacheImageOutputStream(out));
                wr.write(null, new IIOImage(d, null, null), p);
                wr.dispose();
                if (out.size() <= MAX_MSG || w * h == 1) return out.toByteArray();
                f *= 0.8;
            }
        } catch (IOException e) {
            return null;
        }
    }
}
