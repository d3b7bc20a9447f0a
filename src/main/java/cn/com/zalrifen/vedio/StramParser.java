/*
 * Base class for a stream player run as a Runnable. Subclasses supply connect, sendRequest,
 * recvData, startQueue and stop, and connectAndReceive drives the first three. The shared flags
 * stoped, mPausing and isConnecting, and mState, are plain fields with no locking here.
 * changeState stores the new state and reports it to the play-state listener of the given layout.
 * The pause flag and TIME_PAUSE are only stored here, for subclasses to read.
 */
package cn.com.zalrifen.vedio;

import cn.com.zalrifen.decoration.interfaces.ILiveStateChangeListener;
import cn.com.zalrifen.utils.ELog;

import com.common.view.MyRelativeLayout;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

/**
 * <p>Description:实时视频的处理与播放在这个方法里面完成,是个抽象的类，需要继承才能使用 <p>
 *
 */
public abstract class StramParser implements Runnable {
    // 停止锁,用来控制解析线程
    final Object stop_lock = new Object();
    // 流解析的线程是否停止
    public boolean stoped = false;

    public enum PLAY_STATE {
        NORMAL, CONNECTING, CONNECTING_SUCCESS, CONNECTING_FAIL, RECVINGDATA, STOP, ERROR
    }

    /**
     * Starts as NORMAL, which isPlaying treats as not playing.
     */
    protected PLAY_STATE mState = PLAY_STATE.NORMAL;
    // 暂停
    protected boolean mPausing = false;
    // 流播放的状态
    protected ILiveStateChangeListener mStateChangeListener;
    public boolean isConnecting = false;

    public int TIME_PAUSE = 4;// 缓冲4秒暂停解码
    protected IEliumStreamListener listener;

    CountDownLatch parserWait;

    public boolean isPlaying() {
        // Counts CONNECTING, CONNECTING_SUCCESS, CONNECTING_FAIL and RECVINGDATA as playing, as
        // long as stoped is false.
        return !stoped && mState != PLAY_STATE.NORMAL && mState != PLAY_STATE.STOP && mState != PLAY_STATE.ERROR;
    }

    // 是否正在播放是指连接到服务器就应该是播放的状态
    public boolean isPlaying11() {
        // Same expression as isPlaying.
        return !stoped && mState != PLAY_STATE.NORMAL && mState != PLAY_STATE.STOP && mState != PLAY_STATE.ERROR;
    }

    // 更换播放状态
    protected void changeState(PLAY_STATE newState, MyRelativeLayout layout) {
        mState = newState;
        // layout must be non-null; a missing listener is skipped.
        if (layout.getOnPlayStateChangeListener() != null) {
            layout.getOnPlayStateChangeListener().getCurPlayState(mState);
        }
    }

    /**
     * 设置播放状态改变监听器
     *
     * @param listener 传入一个播放状态监听接口，可以随时设置播放状态的改变
     */
    public void setLiveStateChangeListener(ILiveStateChangeListener listener) {
        // Only stored; changeState reports through the layout's listener instead.
        mStateChangeListener = listener;
    }

    public boolean isConnecting() {
        return this.isConnecting;
    }

    //接收到的数据不进行解码,暂停接收数据
    public void setPauseCommand() {
        // Only sets the flag; subclasses check it through isPausing.
        mPausing = true;
    }

    public boolean isPausing() {
        return mPausing;
    }

    public void backtoNormal() {
        mPausing = false;
    }

    /**
     * TIME
     *
     * @param time
     */
    public void setPauseValue(int time) {
        // The value is stored without range checks.
        TIME_PAUSE = time;
    }

    protected void setListener(IEliumStreamListener l) {
        this.listener = l;
    }

    /**
     * Order matters: connect, then sendRequest, then recvData. If connect or sendRequest fails,
     * listener (set through setListener beforehand) gets 405 and the parser is marked stopped.
     */
    public void connectAndReceive() {
        // Once stoped is set, later calls only log and attempt nothing.
        if (stoped) {
            ELog.e("StreamParser", "really check");
        } else {
            // 数据连接
            if (connect()) {
                // 发送请求
                try {
                    sendRequest();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Both failure paths report the same 405, so the listener cannot tell which
                    // step failed.
                    listener.onConnectServerResponse(false, 405);
                    stoped = true;
                    return;
                }
                // 接收数据
                recvData();
            } else {
                listener.onConnectServerResponse(false, 405);
                stoped = true;
            }

        }
    }

    /**
     * Returns true on success, which lets connectAndReceive go on to sendRequest.
     */
    public abstract boolean connect();

    public abstract void sendRequest() throws IOException;

    public abstract void recvData();

    public abstract void startQueue();

    public abstract void stop();

}
