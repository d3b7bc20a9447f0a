/*
 * Gives subclasses a shared base that holds its data in a Vector, reports zero items while no data
 * is set, and leaves getView abstract.
 */
package cn.com.zalrifen.decoration.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Vector;

/**
 * baseadapter封装
 * 
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter implements
		IllegalStateException_Adapter {
	protected Vector<T> list_Data;
	protected Context context;

	public MyBaseAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return list_Data == null ? 0 : list_Data.size();
	}

	@Override
	public Object getItem(int position) {
		return list_Data == null ? position : list_Data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public abstract View getView(int position, View convertView,
			ViewGroup parent);

	/**
	 * 关联一条数据总列表（复制一份后刷新）
	 */
	@Override
	public <T> void setVector(Vector<T> vector) {
		if (vector != null) {
			// Stores a shallow clone, so the caller's later changes to the vector don't reach the
			// adapter. A null argument keeps the current data but still triggers a refresh.
			this.list_Data = (Vector) vector.clone();
		}
		notifyDataSetChanged();
	}

}
