/*
 * Backs one of two grids under the chat input, chosen at construction: smileys from the shared
 * SmileyParser, or three fixed tool icons. The count, the item and the icon all switch on
 * isSmiley. For smileys the item is the smiley text and the icon comes from the parser by
 * position; for tools the item is just the position.
 */
package cn.com.zalrifen.decoration.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.zalrifen.decoration.R;
import cn.com.zalrifen.decoration.server.SmileyParser;

/**
 * 聊天输入栏下方的网格：表情（按smiley_array的顺序），或三个工具：相册、拍照、拍视频
 */
public class GridViewChatAdapter extends BaseAdapter {
	/**
	 * This order fixes the tool positions that click handlers receive: 0 album, 1 camera, 2 video.
	 */
	private static final int[] TOOLS = { R.drawable.chat_tool_photo, R.drawable.chat_tool_camera,
			R.drawable.chat_tool_recordrer };
	private final Context context;
	private final boolean isSmiley;
	private final SmileyParser parser;

	public GridViewChatAdapter(Context context, boolean isSmiley) {
		this.context = context;
		this.isSmiley = isSmiley;
		this.parser = SmileyParser.getInstance(context);
	}

	@Override
	public int getCount() {
		return isSmiley ? parser.getSmileyTexts().length : TOOLS.length;
	}

	@Override
	public Object getItem(int position) {
		// Tools return the boxed position, so callers compare against 0 to 2.
		return isSmiley ? parser.getSmileyTexts()[position] : position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_grideview_chat, null);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv_item_gridview);
		iv.setImageResource(isSmiley ? parser.getSmileyResId(position) : TOOLS[position]);
		return convertView;
	}
}
