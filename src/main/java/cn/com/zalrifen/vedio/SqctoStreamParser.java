/*
 * Runs one stream session on its own thread. It connects to the stream server, sends the request
 * line, reads a status header and then typed, length-prefixed records, and hands each record to
 * the listener. startQueue starts the thread, whose run calls the inherited connectAndReceive and
 * then always closes the socket, reports STOP unless ERROR was set, and calls onClear. stop may be
 * called from any thread: it sets stoped under stop_lock and closes the socket, which makes a
 * blocked read throw and ends the loop. join then waits up to three seconds for the thread.
 */
package cn.com.zalrifen.vedio;

import cn.com.zalrifen.utils.ELog;

import com.common.view.MyRelativeLayout;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * 连接设备的流服务器, 请求实时视频或回放时间段, 把收到的帧交给监听者
 */
public class SqctoStreamParser extends StramParser {
	/**
	 * Type bytes that begin each record after the header; any other value is read in full and
	 * reported through onGetUnknowData.
	 */
	public static final int TYPE_AVC_HEAD = 1, TYPE_VIDEO = 2, TYPE_AUDIO = 3, TYPE_END = 4;
	private final MyRelativeLayout layout;
	private final String host;
	private final String port;
	private final String request;
	private Socket socket;
	private Thread thread;
	/** 最近一帧的时间 (秒) */
	public volatile long frameTime;

	/**
	 * @param request 请求行, 如 "LIVE 1001 1 C1001 A1001"
	 */
	public SqctoStreamParser(MyRelativeLayout layout, IEliumStreamListener l, String host, String port, String request) {
		this.layout = layout;
		this.host = host;
		this.port = port;
		this.request = request;
		setListener(l);
	}

	public PLAY_STATE getState() {
		return mState;
	}

	@Override
	public void run() {
		try {
			connectAndReceive();
		} finally {
			close();
			// An ERROR state set during receiving is kept; otherwise the session ends as STOP.
			if (mState != PLAY_STATE.ERROR) {
				changeState(PLAY_STATE.STOP, layout);
			}
			listener.onClear();
		}
	}

	@Override
	public void startQueue() {
		thread = new Thread(this, "StreamParser " + request);
		thread.start();
	}

	@Override
	public boolean connect() {
		// isConnecting is true only during the blocking connect; finally clears it on every path.
		isConnecting = true;
		changeState(PLAY_STATE.CONNECTING, layout);
		try {
			Socket s = CamCommand.open(host, port);
			// Checking stoped under stop_lock closes the race with stop: if stop arrives during
			// the connect, the new socket is closed here instead of being stored after stop has
			// already closed nothing.
			synchronized (stop_lock) {
				if (stoped) {
					s.close();
					return false;
				}
				socket = s;
			}
			changeState(PLAY_STATE.CONNECTING_SUCCESS, layout);
			return true;
		} catch (Exception e) {
			ELog.e("StreamParser", "connect " + host + ":" + port + " " + e);
			changeState(PLAY_STATE.CONNECTING_FAIL, layout);
			return false;
		} finally {
			isConnecting = false;
		}
	}

	@Override
	public void sendRequest() throws IOException {
		// Requires a successful connect, since that is what sets socket.
		OutputStream out = socket.getOutputStream();
		out.write((request + "\n").getBytes("UTF-8"));
		out.flush();
	}

	@Override
	public void recvData() {
		// error tracks which read is in progress, so an IOException reports the stage that failed.
		IEliumStreamListener.ERROR error = IEliumStreamListener.ERROR.READ_HEAD_FAIL;
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream(), 64 * 1024));
			// The header is two big-endian ints: a status, then a stream type. The listener gets
			// the stream type when the status is 200, or the status itself otherwise; for example
			// 404 is passed along with false.
			int status = in.readInt();
			int streamType = in.readInt();
			listener.onConnectServerResponse(status == 200, status == 200 ? streamType : status);
			if (status != 200) {
				changeState(PLAY_STATE.ERROR, layout);
				return;
			}
			changeState(PLAY_STATE.RECVINGDATA, layout);
			if (mStateChangeListener != null) {
				mStateChangeListener.nofityPlay();
			}
			while (!stoped) {
				// While paused, the thread polls every 100 ms without reading, so incoming data
				// waits in the socket.
				while (mPausing && !stoped) {
					Thread.sleep(100);
				}
				error = IEliumStreamListener.ERROR.READ_HEAD_FAIL;
				// Each record is one type byte, a big-endian int length, and then that many bytes;
				// -1 from read means the server closed the connection.
				int type = in.read();
				if (type < 0) {
					throw new EOFException();
				}
				int len = in.readInt();
				error = type == TYPE_AVC_HEAD ? IEliumStreamListener.ERROR.READ_AVC_HEAD_FAIL
						: type == TYPE_AUDIO ? IEliumStreamListener.ERROR.READ_AUDIO_DATA_FAIL
						: IEliumStreamListener.ERROR.READ_VIDEO_DATA_FAIL;
				// The whole payload is allocated and read before dispatch, and readFully throws
				// EOFException if the stream ends early.
				byte[] data = new byte[len];
				in.readFully(data);
				switch (type) {
				case TYPE_AVC_HEAD:
					// The payload begins with three big-endian ints, which are passed on as they
					// are; onReady follows.
					listener.onVideoStart(readInt(data, 0), readInt(data, 4), readInt(data, 8));
					listener.onReady();
					break;
				case TYPE_VIDEO:
					// Masking makes the time unsigned, so bytes FF FF FF FF give 4294967295
					// instead of -1. The frame handed on is the payload without those four bytes,
					// so len must be at least 4.
					frameTime = readInt(data, 0) & 0xffffffffL;
					byte[] frame = new byte[len - 4];
					System.arraycopy(data, 4, frame, 0, frame.length);
					// A frame is rendered only after a decode that reports success.
					if (listener.onDecodeVideoFrame(frame)) {
						listener.onRenderVideoFrame();
					}
					break;
				case TYPE_AUDIO:
					listener.onGetAudioFrame(data, 0, len);
					break;
				case TYPE_END:
					listener.onRecvStopNotify();
					// An end record returns without an error, so run reports STOP.
					return;
				default:
					listener.onGetUnknowData(len);
				}
			}
		} catch (SocketTimeoutException e) {
			// SocketTimeoutException is an IOException, so it has to be caught first to be
			// reported as TIME_OUT.
			fail(IEliumStreamListener.ERROR.TIME_OUT);
		} catch (IOException e) {
			fail(error);
		} catch (InterruptedException e) {
			// Restores the interrupt flag; run still closes the socket and reports STOP.
			Thread.currentThread().interrupt();
		}
	}

	private void fail(IEliumStreamListener.ERROR error) {
		// After stop, closing the socket makes reads fail; this check keeps that deliberate close
		// from being reported as an error.
		if (!stoped) {
			ELog.e("StreamParser", "recv fail " + error);
			changeState(PLAY_STATE.ERROR, layout);
			listener.onRecvDataFail(error);
		}
	}

	private static int readInt(byte[] b, int off) {
		// Big-endian decode: bytes 00 00 01 2C give 300.
		return (b[off] & 0xff) << 24 | (b[off + 1] & 0xff) << 16 | (b[off + 2] & 0xff) << 8 | (b[off + 3] & 0xff);
	}

	private void close() {
		// Holding stop_lock keeps the close from interleaving with connect storing a new socket.
		synchronized (stop_lock) {
			try {
				if (socket != null) socket.close();
			} catch (IOException e) {
				ELog.e("StreamParser", "close " + e);
			}
		}
	}

	/** 停止接收: 关闭连接, 解析线程随之结束 */
	@Override
	public void stop() {
		synchronized (stop_lock) {
			// The flag is set under the lock before the close, so connect sees it.
			stoped = true;
		}
		close();
	}

	/** 等待解析线程结束 */
	public void join() {
		Thread t = thread;
		// Skips the join when called on the parser thread itself, which would otherwise wait on
		// itself; it never waits more than 3 seconds.
		if (t != null && t != Thread.currentThread()) {
			try {
				t.join(3000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
