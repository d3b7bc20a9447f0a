/*
 * Lists item categories by name for the category management screen, reusing recycled row views and
 * reading items from the base class's list_Data by position.
 */
package cn.com.zalrifen.decoration.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.zalrifen.decoration.R;
import cn.com.zalrifen.decoration.domain.ItemCategory;
import cn.com.zalrifen.utils.MyBaseAdapter;

/**
 * 项目分组管理列表
 */
public class ProjectCatelogoryManagAdapter extends MyBaseAdapter<ItemCategory> {

	public ProjectCatelogoryManagAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Uses the same row layout as the category picker dialog.
			convertView = View.inflate(context, R.layout.item_adapter_projectitemcatelogry, null);
		}
		((TextView) convertView.findViewById(R.id.tv_name_itemcatelogry))
				.setText(list_Data.get(position).getName());
		return convertView;
	}
}
