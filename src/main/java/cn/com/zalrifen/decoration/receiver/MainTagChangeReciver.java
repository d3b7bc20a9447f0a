/*
 * Broadcast receiver that passes an index from an intent to one of two listener callbacks, chosen
 * by an integer tag extra. The constructor builds a filter for the action constant, which callers
 * use when registering.
 */
package cn.com.zalrifen.decoration.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 根据接收的消息信号 修改tag状态
 */
public class MainTagChangeReciver extends BroadcastReceiver {

    public static final String action = "cn.com.zalrifen.decoration.receiver.MainTagChangeReciver";
    private IntentFilter intentFilter;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (onMainTagChangeListener != null) {
            // Only a tag equal to MAIN selects changeMainTag. MANAGE, a missing tag (read as -1)
            // or any other value goes to changeManageListTag.
            int tag = intent.getIntExtra(OnMainTagChangeListener.TAG, -1);
            // A missing "index" extra reaches the listener as -1.
            int index = intent.getIntExtra("index", -1);
            if (tag == OnMainTagChangeListener.MAIN) {
                onMainTagChangeListener.changeMainTag(index);
            } else {
                onMainTagChangeListener.changeManageListTag(index);
            }
        }
    }

    public interface OnMainTagChangeListener {
        String TAG = "changeTag";
        int MAIN = 1, MANAGE = 2;

        void changeMainTag(int index);

        void changeManageListTag(int index);
    }

    private OnMainTagChangeListener onMainTagChangeListener;

    public IntentFilter getIntentFilter() {
        return intentFilter;
    }

    public MainTagChangeReciver(OnMainTagChangeListener onMainTagChangeListener) {
        this.onMainTagChangeListener = onMainTagChangeListener;
        intentFilter = new IntentFilter(action);
    }

}
