/*
 * Abstract base for the app's screens, which lets background threads drive the UI through
 * `parentHandler`. `onCreate` runs the subclass hooks in a fixed order: `initView(Bundle)`,
 * `initView()`, `findID()`, then title-bar setup from the "title" and "titleButton" extras, then
 * `setOnclick()`. Worker code posts message codes to the handler, and it shows or hides the single
 * tracked progress dialog, toasts an error, finishes, installs an APK, or calls the
 * `setImage`/`setData` hooks on the main thread. The `updateListView` overloads hand list data to
 * an adapter on the UI thread under `listLock`.
 */
package cn.com.zalrifen.decoration;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zalrifen.decoration.adapter.IllegalStateException_Adapter;
import cn.com.zalrifen.decoration.interfaces.UpdateIntallIterface;
import cn.com.zalrifen.decoration.view.CustomProgressDialog;
import cn.com.zalrifen.utils.ELog;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

/**
 * 父类activity，其他活动activity继承此父类
 * 
 */
public abstract class BaseActivity extends FragmentActivity implements UpdateIntallIterface {
	/**
	 * Created anew on each SHOW_PROGRESSBAR, after the one still showing is dismissed; it is set
	 * back to null only when a showing dialog is dismissed.
	 */
	private CustomProgressDialog mProgressDialog;
	public final static int SHOW_PROGRESSBAR = 0;// 显示进度条
	public final static int HIDE_PROGRESS = 1;// 消除进度条
	public final static int SHOW_ALL_MESSAGE = 2;// 显示通讯错误信息
	/**
	 * Both `ALL_COMPLETE` and `FINISHED` lead to `finish()` in the handler.
	 */
	public final int ALL_COMPLETE = 5;
	public final int FINISHED = 3;// 结束这个acitivity
	public final static int DOWNLOAD_SUCCESS = 4;
	public final int SET_IMAGE = 6;
	public final int SET_DATA = 7;
	/**
	 * Shared by all three `updateListView` overloads, so adapter `setVector` calls made through
	 * them never overlap.
	 */
	Object listLock = new Object();
	/**
	 * Static, so it holds the saved state of whichever `BaseActivity` ran `onCreate` last.
	 */
	public static Bundle bundle;

	/**
	 * activity子线程调用方法，让主线程去执行UI修改的工作
	 */
	@SuppressLint("HandlerLeak")
	public Handler parentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESSBAR: // 显示进度条
				// `obj` must be a `String` or null; null makes `showProgressDialog` use its
				// default loading text.
				showProgressDialog((String) msg.obj);
				break;
			case HIDE_PROGRESS: // 取消进度条
				hideProgressDialog();
				break;

			case SHOW_ALL_MESSAGE: // 显示错误消息
				String error_msg = (String) msg.obj;
				if (error_msg != null)
					Toast.makeText(instance, error_msg, Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(instance, "网络连接失败，请稍候再试.", Toast.LENGTH_SHORT).show();

				// Queued rather than called directly, so the progress dialog is dismissed after
				// this message returns.
				parentHandler.sendEmptyMessage(HIDE_PROGRESS);
				break;

			case FINISHED: // 结束这个页面
				finish();
				break;
			case DOWNLOAD_SUCCESS:
				// For `DOWNLOAD_SUCCESS` the sender must put a `File` in `obj`.
				File file = (File) msg.obj;
				installApk(file);
				break;
			case ALL_COMPLETE:
				finish();
				break;
			case SET_IMAGE:
				setImage();
				break;
			case SET_DATA:
				setData();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 在这个方法里设置数据
	 */
	protected void setData() {

	}

	/**
	 * 在这个方法里设置图片
	 */
	protected void setImage() {

	}

	/**
	 * Values are copied in ascending key order, since `keyAt` walks sorted keys; keys {7, 3} yield
	 * [value of 3, value of 7]. The copy is made when the runnable runs on the UI thread, not at
	 * call time.
	 */
	protected <T> void updateListView(final IllegalStateException_Adapter adapter, final SparseArray<T> array, final Activity activity) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Vector<T> v = new Vector<T>();
				for (int i = 0; i < array.size(); i++) {
					int key = array.keyAt(i);
					v.add(array.get(key));
				}
				synchronized (listLock) {
					adapter.setVector(v);
				}
			}
		});
	}

	protected <T> void updateListView(final IllegalStateException_Adapter adapter, final ArrayList<T> array, final Activity activity) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Vector<T> v = new Vector<T>();
				for (int i = 0; i < array.size(); i++) {
					v.add(array.get(i));
				}
				synchronized (listLock) {
					adapter.setVector(v);
				}
			}
		});
	}

	/**
	 * Unlike the other overloads, the caller's `Vector` itself is handed to the adapter without
	 * copying.
	 */
	protected <T> void updateListView(final IllegalStateException_Adapter adapter, final Vector<T> vector, final Activity activity) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				synchronized (listLock) {
					adapter.setVector(vector);
				}
			}
		});
	}

	/**
	 * 消灭进度条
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
	 * 找到子类的所有控件的ID ********只需要从xml文件里面找到控件，并为每个控件赋值 **********
	 */
	public abstract void findID();
	
	/**
	 * 返回接收子线程消息的handler，用于修改ui，弹出进度条，退出此activity等.
	 */
	public Handler getHandlerByParent() {
		return parentHandler;
	}

	/**
	 * 显示进度条
	 */
	private void showProgressDialog(String msg) {
		// When hosted inside another activity, the host's finishing state decides whether a dialog
		// may still be shown.
		if (getParent() != null ? !getParent().isFinishing() : !isFinishing()) {
			// Dismisses any dialog still showing, so only one is tracked at a time.
			hideProgressDialog();
			// The dialog's context is the grandparent if present, else the parent, else this
			// activity.
			if (getParent() != null && getParent().getParent() != null) {
				mProgressDialog = new CustomProgressDialog(getParent().getParent());
			} else if (getParent() != null) {
				mProgressDialog = new CustomProgressDialog(getParent());
			} else {
				mProgressDialog = new CustomProgressDialog(this);
			}

			mProgressDialog.setCanceledOnTouchOutside(false);

			if (msg == null) {
				mProgressDialog.setMsg("正在加载...");
			} else {
				mProgressDialog.setMsg(msg);
			}

			mProgressDialog.show();
		}
	}

	/**
	 * Set in both `onCreate` and `onResume`, so it points to the most recently created or resumed
	 * `BaseActivity`; the handler's toasts use it as context.
	 */
	public static BaseActivity instance;
	String title;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bundle = savedInstanceState;
		instance = this;
		ELog.i("onCreate", instance.toString());
		Intent intent = getIntent();
		title = intent.getStringExtra("title");

		// The hooks must set the content view, as `ChatActivity` does in `initView(Bundle)`,
		// before the title views below are looked up.
		initView(savedInstanceState);
		initView();
		findID();

		TextView tv_title = (TextView) findViewById(R.id.tv_title_allactivity);
		if (title != null && tv_title != null) {
			tv_title.setText(title);
		}

		// 0 (also the default when absent) hides both buttons, 1 shows only the add image, 2 shows
		// only the save text; other values leave the layout's visibility. Either button calls
		// `addNewThis()`.
		int titleButton = intent.getIntExtra("titleButton", 0);
		// Only layouts containing `iv_add_title` get this setup; such layouts must also contain
		// `tv_save_title`.
		if (findViewById(R.id.iv_add_title) != null) {
			ImageView iv_add_title = (ImageView) findViewById(R.id.iv_add_title);
			TextView tv_save_title = (TextView) findViewById(R.id.tv_save_title);
			switch (titleButton) {
			case 0:
				iv_add_title.setVisibility(View.GONE);
				tv_save_title.setVisibility(View.GONE);
				break;
			case 1:
				iv_add_title.setVisibility(View.VISIBLE);
				tv_save_title.setVisibility(View.GONE);
				break;
			case 2:
				iv_add_title.setVisibility(View.GONE);
				tv_save_title.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			tv_save_title.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					addNewThis();
				}
			});
			iv_add_title.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					addNewThis();
				}
			});

		}

		setOnclick();
	}

	public String getActivityTitle() {
		return title;
	}

	/**
	 * 点击back按钮的方法
	 * 
	 * @param view
	 */
	public void back(View view) {
		finish();
	}

	/**
	 * 子类实现，主要用于恢复activity的状态
	 * 
	 * @param savedInstanceState
	 */
	public void initView(Bundle savedInstanceState) {

	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Every launch through this method, including `installApk`, gets the left-to-right
		// transition.
		overridePendingTransition(R.anim.enter_lefttoright, R.anim.out_righttoleft);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.enter_righttoleft, R.anim.out_lefttoright);
	}

	/**
	 * 初始化视图
	 */
	public abstract void initView();

	/**
	 * 设置控件的监听
	 */
	public abstract void setOnclick();

	public abstract void childResume();

	@Override
	protected void onResume() {
		super.onResume();
		// The subclass hook runs before `instance` is repointed at this activity.
		childResume();
		instance = this;
	}

	/**
	 * 子类扩展方法有需要可以增加此新增方法
	 */
	protected void addNewThis() {

	}

	public void setHandler(Handler handler) {

	}

	/**
	 * 下载完安装包后调用，子类可覆盖此方法安装应用.
	 */
	@Override
	public void installApk(File file) {
		// Opens the file with the system package installer via `ACTION_VIEW` and the APK MIME
		// type.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}

}
