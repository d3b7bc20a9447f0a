// Stand-in for the native decoder com.ffmpeg.H264Decode: decodes the camera stand-in's frames (stubs/camera-protocol.md:
// uint16 width, uint16 height, big-endian, then planar I420) into three slots per port, and hands a slot out as
// ARGB (BT.601 video range) or as Y, U and V planes.
package com.ffmpeg;

import java.util.HashMap;
import java.util.Map;

public class H264Decode {
	private static class Port {
		final byte[][] yuv = new byte[3][];
		final int[] fw = new int[3], fh = new int[3];
		int width, height;
	}

	private static final Map<Integer, Port> ports = new HashMap<Integer, Port>();

	public static void Initialize(int flag) {
	}

	public static synchronized void CreateYUVBuffer(int port, int len) {
		ports.put(port, new Port());
	}

	public static synchronized void FreeYUVBuffer(int port) {
		ports.remove(port);
	}

	/** Returns 1 when data holds one whole frame, now in slot; 0 otherwise. */
	public static synchronized int DecodeOneFrameToYUV(int port, byte[] data, int off, int size, int slot) {
		Port p = ports.get(port);
		if (p == null || size < 4)
			return 0;
		int w = (data[off] & 255) << 8 | data[off + 1] & 255, h = (data[off + 2] & 255) << 8 | data[off + 3] & 255;
		if (w == 0 || h == 0 || (w & 1) != 0 || (h & 1) != 0 || size != 4 + w * h * 3 / 2)
			return 0;
		if (p.yuv[slot] == null || p.yuv[slot].length != size - 4)
			p.yuv[slot] = new byte[size - 4];
		System.arraycopy(data, off + 4, p.yuv[slot], 0, size - 4);
		p.fw[slot] = p.width = w;
		p.fh[slot] = p.height = h;
		return 1;
	}

	public static synchronized int GetWidth(int port) {
		return ports.get(port).width;
	}

	public static synchronized int GetHeight(int port) {
		return ports.get(port).height;
	}

	public static synchronized void ConvertYUVToRGB(int port, int[] argb, int w, int h, int slot) {
		Port p = ports.get(port);
		byte[] f = p.yuv[slot];
		int fw = p.fw[slot], fh = p.fh[slot], u0 = fw * fh, v0 = u0 + u0 / 4;
		for (int y = 0; y < Math.min(h, fh); y++)
			for (int x = 0; x < Math.min(w, fw); x++) {
				int c = 298 * ((f[y * fw + x] & 255) - 16) + 128, i = y / 2 * (fw / 2) + x / 2;
				int d = (f[u0 + i] & 255) - 128, e = (f[v0 + i] & 255) - 128;
				argb[y * w + x] = 0xFF000000 | clamp(c + 409 * e) << 16 | clamp(c - 100 * d - 208 * e) << 8 | clamp(c + 516 * d);
			}
	}

	private static int clamp(int v) {
		return Math.max(0, Math.min(255, v >> 8));
	}

	public static synchronized void GetYUVPixels(int port, int slot, byte[] y, byte[] u, byte[] v) {
		Port p = ports.get(port);
		int n = p.fw[slot] * p.fh[slot];
		System.arraycopy(p.yuv[slot], 0, y, 0, Math.min(n, y.length));
		System.arraycopy(p.yuv[slot], n, u, 0, Math.min(n / 4, u.length));
		System.arraycopy(p.yuv[slot], n + n / 4, v, 0, Math.min(n / 4, v.length));
	}
}
