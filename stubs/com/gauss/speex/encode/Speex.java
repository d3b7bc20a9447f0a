// Stand-in for the native speex codec (com.gauss.speex.encode.Speex): 4-bit IMA ADPCM of 16-bit little-endian mono
// PCM resampled to 2 kHz (each 4 samples averaged on encoding, each decoded sample repeated 4 times), two codes a
// byte: 8 kHz gives 1000 bytes a second, so 60 s fit in 60,000 bytes. One instance per stream: it keeps the coder's
// state.
package com.gauss.speex.encode;

public class Speex {
	private static final int[] STEP = { 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
			50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408,
			449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499,
			2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635,
			13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767 };
	private static final int[] INDEX = { -1, -1, -1, -1, 2, 4, 6, 8 };
	private int predicted, index;

	private int step(int code) {
		int s = STEP[index], d = s >> 3;
		if ((code & 4) != 0) d += s;
		if ((code & 2) != 0) d += s >> 1;
		if ((code & 1) != 0) d += s >> 2;
		predicted = Math.max(-32768, Math.min(32767, (code & 8) != 0 ? predicted - d : predicted + d));
		index = Math.max(0, Math.min(88, index + INDEX[code & 7]));
		return predicted;
	}

	private int code(byte[] pcm, int i) {
		int sum = 0;
		for (int k = i; k < i + 8; k += 2)
			sum += (short) (pcm[k] & 255 | pcm[k + 1] << 8);
		int diff = sum / 4 - predicted, s = STEP[index], c = 0;
		if (diff < 0) { c = 8; diff = -diff; }
		if (diff >= s) { c |= 4; diff -= s; }
		if (diff >= s >> 1) { c |= 2; diff -= s >> 1; }
		if (diff >= s >> 2) c |= 1;
		step(c);
		return c;
	}

	/** Encodes len bytes of PCM (a multiple of 16) into len / 16 bytes. */
	public byte[] encode(byte[] pcm, int len) {
		byte[] out = new byte[len / 16];
		for (int i = 0; i < out.length; i++)
			out[i] = (byte) (code(pcm, 16 * i) | code(pcm, 16 * i + 8) << 4);
		return out;
	}

	/** Decodes len coded bytes into 16 * len bytes of PCM. */
	public byte[] decode(byte[] coded, int len) {
		byte[] pcm = new byte[16 * len];
		for (int i = 0; i < 16 * len; i += 2) {
			if (i % 8 == 0)
				step(coded[i / 16] >> (i % 16 == 0 ? 0 : 4) & 15);
			pcm[i] = (byte) predicted;
			pcm[i + 1] = (byte) (predicted >> 8);
		}
		return pcm;
	}
}
