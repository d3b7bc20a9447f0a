/*
 * Broadcast receiver that forwards a broadcast to a single listener callback without passing on
 * any data from the intent. The constructor stores the listener and builds a filter for the action
 * constant. Callers register the receiver with getIntentFilter(), so only intents carrying that
 * action reach onReceive.
 */
package cn.com.zalrifen.decoration.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 消息内容修改后的广播接收器
 */
public class ContentMessageChangendReceiver extends BroadcastReceiver {

    public static final String action = "cn.com.zalrifen.tj.receiver.ContentMessageChangendReceiver";
    private IntentFilter intentFilter;

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener, the broadcast is ignored.
        if (onContentMessageChangendListener != null) {
            onContentMessageChangendListener.getContentChange();
        }
    }

    public interface OnContentMessageChangendListener {
        void getContentChange();
    }

    private OnContentMessageChangendListener onContentMessageChangendListener;

    public ContentMessageChangendReceiver(OnContentMessageChangendListener onContentMessageChangendListener) {
        this.onContentMessageChangendListener = onContentMessageChangendListener;
        intentFilter = new IntentFilter(action);
    }

    public IntentFilter getIntentFilter() {
        return intentFilter;
    }

}
