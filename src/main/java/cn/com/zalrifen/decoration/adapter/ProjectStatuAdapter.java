/*
 * Supplies a fixed list of project status labels with matching icons. The filter variant leads
 * with an "all" entry, and the edit variant has no such entry. statu and id are parallel arrays
 * chosen together in the constructor, so position i shows label statu[i] with icon id[i].
 */
package cn.com.zalrifen.decoration.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.zalrifen.decoration.R;

public class ProjectStatuAdapter extends BaseAdapter {
	Context context;
	String[] statu;
	/**
	 * statuFind is used when isFind is true. Its first entry means "all", and that row hides its icon
	 * in getView.
	 */
	String[] statuFind = { "全部", "未开工", "进行中", "已竣工", "暂停" };
	/**
	 * Must keep the same length and order as idEdit, because getView indexes both arrays by the
	 * same position.
	 */
	String[] statuEdit = { "未开工", "进行中", "完成", "暂停" };

	int[] id;
	/**
	 * Five entries, to line up with statuFind. The first icon is only ever set on the hidden "all"
	 * row.
	 */
	int[] idFind = { R.drawable.statu_weikaigong, R.drawable.statu_weikaigong,
			R.drawable.statu_doing, R.drawable.statu_complete,
			R.drawable.statu_pause };
	int[] idEdit = { R.drawable.statu_weikaigong, R.drawable.statu_doing,
			R.drawable.statu_complete, R.drawable.statu_pause };
	boolean isFind;

	public ProjectStatuAdapter(Context context, boolean isFind) {
		this.context = context;
		this.isFind = isFind;
		if (isFind) {
			statu = statuFind;
			id = idFind;

		} else {
			id = idEdit;
			statu = statuEdit;
		}
	}

	@Override
	public int getCount() {
		return statu.length;
	}

	@Override
	public Object getItem(int position) {
		return statu[position];
	}

	@Override
	public long getItemId(int position) {
		// Every row reports ID 0, so callers must use the position or getItem to tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View
					.inflate(context, R.layout.item_adapter_projectstatu, null);
			holder.name = (TextView) convertView
					.findViewById(R.id.tv_item_adapter_projectstatu);
			holder.statu = (ImageView) convertView
					.findViewById(R.id.iv_item_adapter_projectstatu);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Visibility is set in both branches, because a recycled view may come from row 0, where
		// the icon was hidden.
		if (isFind&&position==0) {
			holder.statu.setVisibility(View.INVISIBLE);
		}else {
			holder.statu.setVisibility(View.VISIBLE);
		}
		// The icon is still assigned on the hidden row, so the two arrays must stay aligned at
		// position 0.
		holder.statu.setImageResource(id[position]);
		holder.name.setText(statu[position]);
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		ImageView statu;
	}

}
