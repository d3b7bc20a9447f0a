// Stand-in for the gauss speex player (com.gauss.recorder.SpeexPlayer): the one shared player; startPlay plays the
// set file through its SpeexDecoder on a new thread.
package com.gauss.recorder;

import android.view.View;

import com.gauss.speex.encode.SpeexDecoder;

import java.io.IOException;

public class SpeexPlayer {
	private static final SpeexPlayer instance = new SpeexPlayer();
	private final SpeexDecoder speexdec = new SpeexDecoder();
	private String fileName;
	private View view;
	private boolean isLeft;
	private volatile boolean playing;

	public static SpeexPlayer getInstance() {
		return instance;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setOnTouchView(View view, boolean isLeft) {
		this.view = view;
		this.isLeft = isLeft;
	}

	public SpeexDecoder getSpeexdec() {
		return speexdec;
	}

	public void setPaused(boolean paused) {
		speexdec.setPaused(paused);
	}

	public boolean isPaused() {
		return speexdec.isPaused();
	}

	public boolean isPlayingVoice() {
		return playing;
	}

	public void startPlay() {
		final String f = fileName;
		final View v = view;
		final boolean left = isLeft;
		playing = true;
		new Thread(() -> {
			try {
				speexdec.decode(f, v, left);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				playing = false;
			}
		}).start();
	}
}
