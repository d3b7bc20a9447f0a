/*
 * Broadcast receiver that turns a project count from an intent into one of three categories and
 * reports that category to a listener. Unlike the other receivers, it builds the filter in the
 * field initializer, so the filter already exists before the constructor body runs.
 */
package cn.com.zalrifen.decoration.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 *
 * 切换项目后当前项目数目是否为零的广播接收器
 */
public class ProjectNumChangedReceiver extends BroadcastReceiver {
    public static final String action = "cn.com.zalrifen.tj.receiver.ProjectNumChangedReceiver";
    IntentFilter intentFilter = new IntentFilter(action);

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(action)) {
            if (projectNumChangedListener != null) {
                CURPROJECTNUM_TYPE curProjectNumType;

                // Example: a count of 0, or a missing extra, gives NONE. A count of 1 gives ONE. A
                // count of 2, 7 or any negative number falls to default and gives MORE.
                switch (intent.getIntExtra(ProjectNumChangedListener.num, 0)) {
                    case 0:
                        curProjectNumType = CURPROJECTNUM_TYPE.NONE;
                        break;
                    case 1:
                        curProjectNumType = CURPROJECTNUM_TYPE.ONE;
                        break;
                    default:
                        curProjectNumType = CURPROJECTNUM_TYPE.MORE;
                        break;
                }

                projectNumChangedListener.getCurProjectNum(curProjectNumType);

            }
        }
    }

    /**
     * Declared in the order MORE, NONE, ONE, so ordinal() does not follow the counts.
     */
    public enum CURPROJECTNUM_TYPE {
        MORE, NONE, ONE;
    }

    public interface ProjectNumChangedListener {
        /**
         * Extra key under which senders put the count as an int.
         */
        String num = "curProjectNum";

        void getCurProjectNum(CURPROJECTNUM_TYPE curProjectNumType);
    }

    private ProjectNumChangedListener projectNumChangedListener;

    public ProjectNumChangedReceiver(ProjectNumChangedListener projectNumChangedListener) {
        this.projectNumChangedListener = projectNumChangedListener;
    }

    public IntentFilter getIntentFilter() {
        return intentFilter;
    }
}
