/*
 * Sends one-line text commands to a device's stream server over a fresh TCP connection and reads
 * the reply lines. line builds the request prefix from device and channel fields, and open
 * connects with timeouts. send writes the line and collects the reply, and ok tests the reply's
 * first line.
 */
package cn.com.zalrifen.vedio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

/** 设备流服务器的文本命令 (LIST, PTZ, PRESET) */
public class CamCommand {
	public static final int CONNECT_TIMEOUT = 5000;
	public static final int READ_TIMEOUT = 10000;

	/** 请求行的开头: 命令 设备ID 通道端口 Code ACode */
	public static String line(String cmd, DeviceInfo dev, int channel) {
		// channel indexes dev.channels, so it must be in the range 0 to size-1; the channel's port
		// string, not its id, goes into the line.
		return cmd + " " + dev.id + " " + dev.channels.get(channel).channelport + " " + dev.code + " " + dev.acode;
	}

	public static Socket open(String host, String port) throws IOException {
		Socket socket = new Socket();
		socket.connect(new InetSocketAddress(host, Integer.parseInt(port)), CONNECT_TIMEOUT);
		// A read blocks for at most 10 seconds and then throws SocketTimeoutException.
		socket.setSoTimeout(READ_TIMEOUT);
		return socket;
	}

	/** 发送一行命令, 返回应答行: 第一行为 "码 说明", LIST 成功时其后为 n 行记录 */
	public static Vector<String> send(String host, String port, String line) throws IOException {
		Vector<String> reply = new Vector<String>();
		Socket socket = open(host, port);
		try {
			OutputStream out = socket.getOutputStream();
			out.write((line + "\n").getBytes("UTF-8"));
			out.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			String first = in.readLine();
			if (first == null) {
				throw new IOException("no reply to " + line);
			}
			reply.add(first);
			String[] head = first.split(" ");
			// Extra lines are read only for a successful LIST. The second word of the status line
			// gives their count: "200 3" means three record lines follow.
			int n = ok(reply) && line.startsWith("LIST ") ? Integer.parseInt(head[1]) : 0;
			for (int i = 0; i < n; i++) {
				String l = in.readLine();
				if (l == null) {
					throw new IOException("short LIST reply");
				}
				reply.add(l);
			}
		} finally {
			// The socket is closed on every path, so each call uses exactly one connection.
			socket.close();
		}
		return reply;
	}

	public static boolean ok(Vector<String> reply) {
		// Success means the first line starts with 200; a null or empty reply counts as failure.
		return reply != null && reply.size() > 0 && reply.get(0).startsWith("200");
	}
}
