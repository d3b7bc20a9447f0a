/*
 * Supplies the category choices for the project editor's picker dialog from the Vector passed in.
 * The Vector is kept by reference, so changes to it show on the next refresh.
 */
package cn.com.zalrifen.decoration.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.zalrifen.decoration.R;
import cn.com.zalrifen.decoration.domain.ItemCategory;

import java.util.Vector;

/**
 * 编辑项目时选择项目分组的对话框列表
 */
public class ProjectEditItemCategoryAletdialogAdapter extends BaseAdapter {
	private final Activity activity;
	private final Vector<ItemCategory> categories;

	public ProjectEditItemCategoryAletdialogAdapter(Activity activity, Vector<ItemCategory> categories) {
		this.activity = activity;
		this.categories = categories;
	}

	@Override
	public int getCount() {
		// A null vector gives an empty list, so getItem and getView are never called on it.
		return categories == null ? 0 : categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item IDs are list positions, not category IDs.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.item_adapter_projectitemcatelogry, null);
		}
		((TextView) convertView.findViewById(R.id.tv_name_itemcatelogry)).setText(categories.get(position).getName());
		return convertView;
	}
}
