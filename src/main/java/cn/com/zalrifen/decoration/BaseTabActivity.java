/*
 * Abstract base for tab-host screens, with its own handler whose codes differ from
 * `BaseActivity`'s: 1 shows the progress dialog, 2 hides it, 3 toasts an error and then queues a
 * hide, 4 calls `addTabToTabHost()`. `onCreate` first sets window options, then calls
 * `initView()`. After that it grabs the `TabHost` before `findID()` and `setOnClick()`, so those
 * hooks can use `tabHost`.
 */
package cn.com.zalrifen.decoration;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.Toast;

import cn.com.zalrifen.decoration.view.CustomProgressDialog;

/****************
 * 父类tabActivity
 */
public abstract class BaseTabActivity extends TabActivity {
	private CustomProgressDialog mProgressDialog;
	public final int SHOW_ALL_ERROR_MSG = 3;
	public final int SHOW_PROGRESS = 1;
	public final int HIDE_PROGRESS = 2;
	public final int ADDTABTOTABHOST=4;
	public TabHost tabHost;
	@SuppressLint("HandlerLeak")
	public  Handler parentHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS:
				showProgressDialog((String) msg.obj);
				break;
			case HIDE_PROGRESS:
				hideProgressDialog();
				break;
			case SHOW_ALL_ERROR_MSG:
				String error_msg = (String) msg.obj;
				if (error_msg != null)
					Toast.makeText(instance, error_msg, Toast.LENGTH_SHORT)
							.show();
				else
					Toast.makeText(instance, "网路连接失败,稍后再试.",
							Toast.LENGTH_SHORT).show();
				// Queued after the toast so the dialog is dismissed once this message returns.
				parentHandler.sendEmptyMessage(HIDE_PROGRESS);
				break;
			case ADDTABTOTABHOST:
				addTabToTabHost();
				break;
			default:
				break;
			}
		}
		
	};
	/**
	 * Per object, not static; set in `onCreate` and used as the toast context.
	 */
	private BaseTabActivity instance;
	public abstract void addTabToTabHost();
	public abstract void setOnClick();
	public abstract void initView();
	public abstract void findID();
	/**
	 * 消灭进度条
	 */
	void hideProgressDialog() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}
	}

	/**
	 * 显示进度条
	 */
	private void showProgressDialog(String msg) {
		// When hosted inside another activity, the host's finishing state decides whether the
		// dialog may be shown.
		if (getParent() != null ? !getParent().isFinishing() : !this.isFinishing()) {
			if (getParent() != null
					&& getParent().getParent() != null) {
				// The dialog's context is the grandparent if present, else the parent, else this
				// activity.
				mProgressDialog = new CustomProgressDialog(getParent()
						.getParent());
			} else if (getParent() != null) {
				mProgressDialog = new CustomProgressDialog(getParent());
			} else {
				mProgressDialog = new CustomProgressDialog(this);
			}

			mProgressDialog.setCanceledOnTouchOutside(false);
			
			if(msg == null){
				mProgressDialog.setMsg("正在加载...");
			}else{
				mProgressDialog.setMsg(msg);
			}
			mProgressDialog.show();
		}
	}
	
	
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Requested here, before `initView()` runs, as Android requires window features to be set
		// before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		instance=this;
		initView();
		// Fetched after `initView()` has had the chance to set the layout.
		tabHost = getTabHost();
		findID();
		setOnClick();
	}

	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.enter_righttoleft, R.anim.out_lefttoright);
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// When embedded in a parent activity, the transition is applied through the parent
		// instead.
		if (getParent() == null) {
			overridePendingTransition(R.anim.enter_lefttoright, R.anim.out_righttoleft);
		}else{
			getParent().overridePendingTransition(R.anim.enter_lefttoright, R.anim.out_righttoleft);
		}
		
	}
	
}
