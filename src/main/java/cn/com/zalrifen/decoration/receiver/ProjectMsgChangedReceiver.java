/*
 * Broadcast receiver that logs each received action, then hands a serialized ProjectDetails and a
 * change-type code to a listener. The project extra is keyed by the simple class name of
 * ProjectDetails, and the code is keyed by the changeType constant.
 */
package cn.com.zalrifen.decoration.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.com.zalrifen.decoration.domain.ProjectDetails;
import cn.com.zalrifen.utils.ELog;

/**
 * 项目信息改变广播接收器
 */
public class ProjectMsgChangedReceiver extends BroadcastReceiver {
    public static final String action = "cn.com.zalrifen.tj.receiver.ProjectMsgChangedReceiver";
    IntentFilter intentFilter;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Logging comes before the action and listener checks, so every delivery is logged even
        // when no listener is set.
        ELog.i("ProjectMsgChangedReceiver", "intent=" + intent.getAction());
        if (intent.getAction().equals(action)) {
            if (projectMsgChangedListener != null) {
                // A missing code defaults to 0, which equals EDIT, so a sender that leaves it out
                // is treated as an edit.
                int type = intent.getIntExtra(ProjectMsgChangedListener.changeType, 0);
                // If the extra is absent, this is null and is passed on as null.
                ProjectDetails projectDomain = (ProjectDetails) intent.getSerializableExtra(ProjectDetails.class.getSimpleName());
                projectMsgChangedListener.getChangeProject(projectDomain, type);
            }
        }
    }

    public interface ProjectMsgChangedListener {
        int EDIT = 0, ADD = 1, DEL = 2;
        String changeType = "changeType";

        void getChangeProject(ProjectDetails projectDomain, int type);
    }

    private ProjectMsgChangedListener projectMsgChangedListener;

    public IntentFilter getIntentFilter() {
        return intentFilter;
    }

    public ProjectMsgChangedReceiver(ProjectMsgChangedListener projectMsgChangedListener) {
        this.projectMsgChangedListener = projectMsgChangedListener;
        intentFilter = new IntentFilter(action);
    }
}
