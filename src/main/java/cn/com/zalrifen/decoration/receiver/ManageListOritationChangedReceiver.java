/*
 * Broadcast receiver that passes an orientation value from an intent to a listener. onReceive
 * checks the action again, although the filter already limits deliveries to the same constant.
 */
package cn.com.zalrifen.decoration.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 页面横竖屏变化广播接收器
 */
public class ManageListOritationChangedReceiver extends BroadcastReceiver {
    public static final String action = "cn.com.zalrifen.tj.receiver.ManageListOritationChangedReceiver";
    private IntentFilter intentFilter;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(action)) {
            if (onManageListOritationChangedListener != null) {
                // When the orientation extra is missing, 1 is passed on in its place.
                int orientation = intent.getIntExtra(OnManageListOritationChangedListener.CURORIENTATION, 1);
                onManageListOritationChangedListener.getCurOritatin(orientation);
            }
        }
    }

    public interface OnManageListOritationChangedListener {
        String CURORIENTATION = "orientation";

        /**
         * The int arrives exactly as the sender put it under the CURORIENTATION key. It is not
         * checked against any set of values.
         */
        void getCurOritatin(int orientation);
    }

    private OnManageListOritationChangedListener onManageListOritationChangedListener;

    public IntentFilter getIntentFilter() {
        return intentFilter;
    }

    public ManageListOritationChangedReceiver(OnManageListOritationChangedListener onManageListOritationChangedListener) {
        this.onManageListOritationChangedListener = onManageListOritationChangedListener;
        intentFilter = new IntentFilter(action);
    }

}
