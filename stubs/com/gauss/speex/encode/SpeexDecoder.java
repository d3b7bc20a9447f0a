// Stand-in for the gauss speex decoder (com.gauss.speex.encode.SpeexDecoder): decodes a recorder's file (see Speex)
// and plays it through AudioTrack, telling its listener when a voice starts and stops. A paused voice resumes where
// it stopped when the same file is played again.
package com.gauss.speex.encode;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SpeexDecoder {
	public interface OnVoiceChangeListener {
		void startVoice(View v);

		void stopVoice(View v, boolean isLeft);
	}

	private OnVoiceChangeListener listener;
	private volatile boolean paused;
	private String pausedFile;
	private long pausedAt;

	public void setOnVoiceChangeListener(OnVoiceChangeListener listener) {
		this.listener = listener;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public boolean isPaused() {
		return paused;
	}

	/** Plays fileName; returns when it has played out or was paused. */
	public void decode(String fileName, View view, boolean isLeft) throws IOException {
		long from = fileName.equals(pausedFile) ? pausedAt : 0, pos = 0;
		pausedFile = null;
		int min = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 3200), AudioTrack.MODE_STREAM);
		listener.startVoice(view);
		try (InputStream in = new BufferedInputStream(new FileInputStream(fileName))) {
			Speex speex = new Speex();
			byte[] buf = new byte[80];
			int n;
			track.play();
			while (!paused && (n = in.read(buf)) > 0) {
				byte[] pcm = speex.decode(buf, n);
				if (pos >= from)
					track.write(pcm, 0, pcm.length);
				pos += n;
			}
			if (paused) {
				pausedFile = fileName;
				pausedAt = pos;
			}
			track.stop();
		} finally {
			track.release();
			listener.stopVoice(view, isLeft);
		}
	}
}
