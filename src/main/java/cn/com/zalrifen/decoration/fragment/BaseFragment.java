/*
 * Base for fragments whose background work updates the screen through one Handler, parentHandler,
 * bound to the looper of the thread that builds the fragment. Subclasses build their view in
 * initView, which onCreateView calls. findID and then setOnClick run later in onActivityCreated,
 * so lookups see the inflated view. Worker code posts SETDATA, SHOW_PROGRESSBAR, HIDE_PROGRESS or
 * SHOW_ALL_MESSAGE, which are routed to the setData hooks, the progress dialog or a toast. The
 * updateListView overloads hand a Vector to an adapter on the UI thread under one shared lock.
 */
package cn.com.zalrifen.decoration.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.com.zalrifen.decoration.adapter.RencentAdapter;
import cn.com.zalrifen.decoration.view.CustomProgressDialog;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.IllegalStateException_Adapter;

import java.util.ArrayList;
import java.util.Vector;

public abstract class BaseFragment extends Fragment {
	Activity activity;
	private CustomProgressDialog mProgressDialog;
	/**
	 * Message codes used as the switch keys in parentHandler, so the values 0 to 3 must stay
	 * distinct.
	 */
	public final int SHOW_PROGRESSBAR = 0;
	public final int HIDE_PROGRESS = 1;
	public final int SHOW_ALL_MESSAGE = 2;
	public final int SETDATA = 3;

	public String getFragmentTag() {
		return getClass().getSimpleName();
	}

	/**
	 * The reference is cleared only when the dialog was showing. A dialog that was created but is
	 * not showing stays referenced.
	 */
	private void hideProgressDialog() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}
	}

	/**
	 * Hook for SETDATA when the message carries no object. The overload below receives msg.obj
	 * when it is non-null.
	 */
	protected void setData() {
	}

	protected void setData(Object obj) {
	}

	@SuppressLint("HandlerLeak")
	public Handler parentHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String error;
			switch (msg.what) {
			case SETDATA:
				if (msg.obj != null) {
					setData(msg.obj);
				} else {
					setData();
				}
				break;
			case SHOW_PROGRESSBAR:
				showProgressDialog((String) msg.obj);
				break;
			case HIDE_PROGRESS:
				hideProgressDialog();
				break;
			// Uses a default network-failure text when msg.obj is null. It always queues
			// HIDE_PROGRESS afterwards, even while detached, so any open dialog closes after the
			// error.
			case SHOW_ALL_MESSAGE:
				error = (String) msg.obj;
				if (getActivity() == null) {
					// Detached: there is no screen to show the message on.
				} else if (error != null) {
					Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getActivity(), "网络连接失败，请稍候再试.",
							Toast.LENGTH_SHORT).show();
				}
				parentHandler.sendEmptyMessage(HIDE_PROGRESS);
				break;

			default:
				break;
			}
		}

		
	};

	public Handler getHandlerByParent() {
		return parentHandler;
	}

	private void showProgressDialog(String msg) {
		// Shows nothing while detached. Each call dismisses the dialog still showing, then creates
		// a new one and replaces the stored reference.
		if (getActivity() != null) {
			hideProgressDialog();
			mProgressDialog = new CustomProgressDialog(getActivity());
			mProgressDialog.setCanceledOnTouchOutside(false);
			// A null message gets the default loading text.
			if (msg == null) {
				mProgressDialog.setMsg("正在加载...");
			} else {
				mProgressDialog.setMsg(msg);
			}
			mProgressDialog.show();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	public void updata_all_data() {
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	
		super.onActivityCreated(savedInstanceState);
		findID();
		setOnClick();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ELog.i("onCreateView", toString());
		return initView(inflater, container, savedInstanceState);
	}

	

	public abstract View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState);

	public abstract void findID();

	public abstract void setOnClick();

	/**
	 * Shared by all three updateListView overloads, so their setVector calls never overlap.
	 */
	Object lock = new Object();

	/**
	 * The vector is passed on as is, not copied. A null vector, or a null activity, leaves the
	 * adapter untouched.
	 */
	protected <T> void updateListView(
			final IllegalStateException_Adapter adapter,
			final Vector<T> vector, Activity activity) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {

				public void run() {
					if (vector != null) {
						synchronized (lock) {
							adapter.setVector(vector);
						}
					}
				}
			});
		}
	}

	protected <T> void updateListView(
			final IllegalStateException_Adapter adapter,
			ArrayList<T> list, Activity activity) {
		// The list is copied on the calling thread. Later changes to the list therefore do not
		// reach what is posted to the UI thread. A detached fragment has no activity to post to.
		if (activity == null) return;
		final Vector<T> copy = new Vector<T>();
		// The list must be non-null here, because size() is called on it before anything is
		// posted.
		for (int i = 0; i < list.size(); i++) {
			copy.add(list.get(i));
		}
		activity.runOnUiThread(new Runnable() {

			public void run() {
				if (copy != null) {
					synchronized (lock) {
						adapter.setVector(copy);
					}
				}
			}
		});
	}

	/**
	 * Unlike the other overloads, this one does not check activity, so the caller must pass a live
	 * activity.
	 */
	protected <T> void updateListView(final RencentAdapter adapter,
			final Vector<T> vector, Activity activity) {
		activity.runOnUiThread(new Runnable() {

			public void run() {
				if (vector != null) {
					synchronized (lock) {
						adapter.setVector(vector);
					}
				}
			}
		});
	}

}
