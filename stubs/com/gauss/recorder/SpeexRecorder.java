// Stand-in for the gauss speex recorder (com.gauss.recorder.SpeexRecorder): once recording is switched on, reads the
// microphone through AudioRecord (8 kHz mono 16-bit) and writes it coded by Speex to its file until switched off.
package com.gauss.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.gauss.speex.encode.Speex;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SpeexRecorder implements Runnable {
	private final String fileName;
	private volatile boolean recording, stop;

	public SpeexRecorder(String fileName) {
		this.fileName = fileName;
	}

	public void run() {
		synchronized (this) {
			while (!recording)
				try {
					wait();
				} catch (InterruptedException e) {
					return;
				}
		}
		int min = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 3200));
		byte[] buf = new byte[320];
		Speex speex = new Speex();
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(fileName))) {
			record.startRecording();
			while (recording) {
				int n = record.read(buf, 0, buf.length);
				if (n > 0)
					out.write(speex.encode(buf, n));
			}
			record.stop();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			record.release();
			stop = true;
		}
	}

	public synchronized void setRecording(boolean recording) {
		this.recording = recording;
		notifyAll();
	}

	public boolean isStop() {
		return stop;
	}
}
