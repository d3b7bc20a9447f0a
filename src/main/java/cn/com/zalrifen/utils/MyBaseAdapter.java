/*
 * List adapter backed by a Vector snapshot. setVector swaps in a shallow clone of the given vector
 * and tells the view to refresh. updateListView posts that swap onto the activity's UI thread
 * inside a lock held by this adapter instance. Subclasses supply getView, which reads rows through
 * list_Data.
 */
package cn.com.zalrifen.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Vector;

/**
 * @description: 避免秒杀的类　多线程
 * 
 * 
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter implements
		IllegalStateException_Adapter {
	protected Vector<T> list_Data;
	protected Context context;
	Object lock = new Object();

	public MyBaseAdapter(Context context) {
		super();
		this.context = context;
	}

	public MyBaseAdapter() {
	}

	@Override
	public int getCount() {
		int result = 0;
		if (list_Data == null) {
			result = 0;
		} else {
			result = list_Data.size();
		}
		return result;
	}

	@Override
	public Object getItem(int position) {
		Object result = null;
		if (list_Data == null) {
			// With no data set yet, getItem returns the position itself as an Integer.
			result = position;
		} else {
			result = list_Data.get(position);
		}
		return result;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * @param vector
	 * @description 把弹出不一致的异常给解决了
	 * 
	 */
	public <T> void setVector(Vector<T> vector) {
		if (vector != null) {
			// The clone keeps later adds or removes on the caller's vector from changing the rows
			// between notifications. A null vector keeps the old rows but still notifies.
			list_Data = (Vector) vector.clone();
		}
		notifyDataSetChanged();
	}

	/**
	 * @param vector
	 * @param activity
	 * @description //主要用于更新UI线程
	 */
	protected <T> void updateListView(final Vector<T> vector,
			Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) { // 多个线程中更新
					setVector(vector);
				}
			}
		});
	}

	/**
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return View
	 * @description 复写BaseAdapter的getView方法　为了每个Adapter有个特有的View的的实现方式
	 * 
	 */
	public abstract View getView(int position, View convertView, ViewGroup parent);
}
