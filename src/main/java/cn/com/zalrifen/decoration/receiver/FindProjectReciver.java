/*
 * Broadcast receiver that takes a project list and a search condition out of an intent and hands
 * both to a listener. The filter's action is this class's fully qualified name, so senders must
 * use that string as the action. The extras are keyed by the simple class names of Project and
 * SearchCondition.
 */
package cn.com.zalrifen.decoration.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.com.zalrifen.decoration.domain.Project;
import cn.com.zalrifen.decoration.domain.SearchCondition;

import java.util.ArrayList;

public class FindProjectReciver extends BroadcastReceiver {
    private IntentFilter intentFilter;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (onFindProjectListener != null) {
            @SuppressWarnings("unchecked")
            ArrayList<Project> list = (ArrayList<Project>) intent.getSerializableExtra(Project.class.getSimpleName());
            SearchCondition searchCondition = (SearchCondition) intent.getSerializableExtra(SearchCondition.class.getSimpleName());
            onFindProjectListener.onFind(list, searchCondition);
        }
    }

    public IntentFilter getIntentFilter() {

        return intentFilter;
    }

    public FindProjectReciver(OnFindProjectListener onFindProjectListener) {
        super();
        this.onFindProjectListener = onFindProjectListener;
        intentFilter = new IntentFilter(FindProjectReciver.class.getName());
    }

    public interface OnFindProjectListener {
        void onFind(ArrayList<Project> projectList, SearchCondition searchCondition);
    }

    private OnFindProjectListener onFindProjectListener;

}
