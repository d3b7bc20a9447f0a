/*
 * Broadcast receiver that sends notification events to a listener according to an integer "ROG"
 * extra: read all (with a tag string), read one, or new one (both with a serialized
 * NotifacationDomain). Extras are keyed by constants on the listener interface, so senders and
 * listeners share those names. A new notification of chat type is forwarded only when the listener
 * is a ManageListFragment; other types go to any listener.
 */
package cn.com.zalrifen.decoration.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.com.zalrifen.decoration.domain.NotifacationDomain;
import cn.com.zalrifen.decoration.fragment.ManageListFragment;

/**
 * 消息改变广播接收器
 *
 */
public class NotifacationReceiver extends BroadcastReceiver {

    public static final String action = "cn.com.zalrifen.tj.receiver.ProjectNotifacationReceiver";
    /**
     * Built in the constructor for the action constant and returned by getIntentFilter().
     */
    IntentFilter intentFilter;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(action)) {
            if (projectNotifacationChangeListener != null) {
                NotifacationDomain domain = (NotifacationDomain) intent.getSerializableExtra(ProjectNotifacationChangeListener.DOMAIN);
                int readOrGetType = intent.getIntExtra(ProjectNotifacationChangeListener.READORGETTYPE, -1);
                String tag = intent.getStringExtra(ProjectNotifacationChangeListener.NOTIFACATIONTAG);
                if (domain == null && readOrGetType == -1) {
                    new IllegalAccessError("notifacation error  domain==null&&ROG==-1");
                }
                // Values other than 0, 1 and 2, including the -1 default for a missing extra,
                // match no case, and no callback runs.
                switch (readOrGetType) {
                    case ProjectNotifacationChangeListener.READALLNOTIFACATION:
                        projectNotifacationChangeListener.hadReadAllNotifacation(tag);
                        break;
                    case ProjectNotifacationChangeListener.READONENOTIFACATION:
                        projectNotifacationChangeListener.hadReadNotifacation(domain);
                        break;
                    case ProjectNotifacationChangeListener.GETONENOTIFACATION:
                        // The domain is read here without a null check, so a GETONENOTIFACATION
                        // broadcast needs the domain extra. For example, a GET_NEW_CHAT domain
                        // reaches a ManageListFragment but not any other listener.
                        if (domain.getTypeNotifacation() != NotifacationDomain.TYPE_NOTIFACATION.GET_NEW_CHAT || projectNotifacationChangeListener instanceof ManageListFragment) {
                            projectNotifacationChangeListener.getNewNotifacation(domain);
                        }
                        break;
                }
            }
        }
    }

    public interface ProjectNotifacationChangeListener {
        /**
         * Key names for the extras read in onReceive. The tag string is forwarded to
         * hadReadAllNotifacation as received and is not compared with the TAG_ constants.
         */
        String READORGETTYPE = "ROG", TAG_CONTACT = "contact", TAG_PRIVATE = "private", TAG_PUBLIC = "public",
                NOTIFACATIONTAG = "tag", DOMAIN = "NotifacationDomain";
        /**
         * Values of the READORGETTYPE extra that the switch in onReceive matches.
         */
        int READALLNOTIFACATION = 0, READONENOTIFACATION = 1, GETONENOTIFACATION = 2;

        void hadReadNotifacation(NotifacationDomain domain);

        void hadReadAllNotifacation(String tag);

        void getNewNotifacation(NotifacationDomain domain);
    }

    private ProjectNotifacationChangeListener projectNotifacationChangeListener;

    public NotifacationReceiver(ProjectNotifacationChangeListener projectNotifacationChangeListener) {
        this.projectNotifacationChangeListener = projectNotifacationChangeListener;
        intentFilter = new IntentFilter(action);
    }

    public IntentFilter getIntentFilter() {
        return intentFilter;
    }
}
