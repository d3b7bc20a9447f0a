/*
 * Shows a bottom-anchored, full-screen dimmed popup holding an optional title and a list of
 * choices built from an array or list of `MemberGroup` or `String` items. `showPop` copies the
 * items, appends a fixed closing entry, and builds the layout and `PopupWindow`. The inner adapter
 * then styles each row by its position and routes row clicks to the registered
 * `OnPopMenuClickListener`. `setOnPopMenuClickListener` must be called before the user taps a row,
 * or taps only close the menu. `hiddenPop` dismisses the current popup and drops it, so each
 * `showPop` creates a fresh window.
 */
package cn.com.zalrifen.decoration.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zalrifen.decoration.R;
import cn.com.zalrifen.decoration.domain.MemberGroup;
import cn.com.zalrifen.decoration.interfaces.OnPopMenuClickListener;

import java.util.ArrayList;

public class ShowPopMenu<T> {
	
	private PopupWindow popupWindow;
	private OnPopMenuClickListener onPopMenuClickListener;
	/**
	 * Replaced on every `showPop`, so it refers to the most recent popup's list and is null before
	 * the first call.
	 */
	ListView listView;


	public ListView getListView() {
		return listView;
	}

	/**
	 * Copies the array into a new `ArrayList` in the same order and delegates, so both overloads
	 * end up with identical behaviour.
	 */
	public void showPop(Context context, View v,T[] list,String show_title,boolean isMultiple) {
		ArrayList<T> listCopy=new ArrayList<T>();
		for (int i = 0; i < list.length; i++) {
			listCopy.add(list[i]);
		}
		showPop(context,v,listCopy,show_title,isMultiple);
	}
	@SuppressLint("NewApi")
	public void showPop(Context context, View v,ArrayList<T> list,String show_title,boolean isMultiple) {
		
		View view = View.inflate(context, R.layout.item_layout_showpop, null);
		// Copying before the append leaves the caller's list unchanged, so calling this repeatedly
		// with the same list never accumulates extra closing entries.
		list = new ArrayList<T>(list);
		// The appended entry is always the last row; the adapter relies on this by never reporting
		// a click at `size()-1` and giving that row its own separated style.
		list.add((T) "返回");
        ColorDrawable drawable = new ColorDrawable();
        // Below API 11 the drawable keeps its default colour, so the screen behind the menu is not
        // darkened there.
        if (Build.VERSION.SDK_INT >= 11) {
			drawable.setColor(Color.BLACK);
			drawable.setAlpha(150);
		}
        
        listView=(ListView) view.findViewById(R.id.ll_item_layout_showpop);
        TextView tv_title=(TextView) view.findViewById(R.id.tv_title_showpop);
        LinearLayout ll_spritline=(LinearLayout) view.findViewById(R.id.ll_spritline);
        
        // The same half-transparent drawable backs both the list and the whole popup.
        listView.setBackground(drawable);
        if (!TextUtils.isEmpty(show_title)) {
        	tv_title.setText(show_title);
			tv_title.setVisibility(View.VISIBLE);
		}else {
			tv_title.setVisibility(View.GONE);
		}
        // The divider under the title is shown or hidden together with the title.
        ll_spritline.setVisibility(tv_title.getVisibility());
        listView.setAdapter(new PopAdapter(context,list,v,isMultiple));
        listView.setDivider(null);
        // The wrapper fills the window and pins the menu to its bottom edge, while the dimmed
        // background covers the rest of the screen.
        LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity=Gravity.BOTTOM;
		layout.addView(view, params);
        popupWindow = new PopupWindow(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(layout);
        popupWindow.setBackgroundDrawable(drawable);
        // Focusable so the popup receives key events while shown.
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.menushow);
        popupWindow.update();
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	public void hiddenPop(){
		// Only a showing popup is dismissed and cleared; otherwise the reference is left as is and
		// the call does nothing.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow=null;
		}
	}


	enum TYPE_OBJECT{
		String,Store;
	}
	static class ViewHolder{
		TextView textView;
		CheckBox box;
		LinearLayout ll_spritline;
	}

	/**
	 * Adapter over the list that already includes the closing entry; `touchView` is the anchor
	 * whose id is passed to the listener.
	 */
	class PopAdapter extends BaseAdapter{
		private Context context;
		private ArrayList<T> list;
		private boolean isMultiple;
		private View touchView;
		public PopAdapter(Context context, ArrayList<T> list, View touchView, boolean isMultiple) {
			this.context = context;
			this.list = list;
			this.touchView = touchView;
			this.isMultiple=isMultiple;
		}
		public int getCount() {
			return list.size();
		}
		public Object getItem(int position) {
			return list.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView==null) {
				convertView = View.inflate(context, R.layout.item_showpop, null);
				holder=new ViewHolder();
				convertView.setTag(holder);
				holder.textView=(TextView) convertView.findViewById(R.id.tv_item_showpop);
				holder.box=(CheckBox) convertView.findViewById(R.id.cb_item_showpop);
				holder.ll_spritline=(LinearLayout) convertView.findViewById(R.id.ll_spritline);
			}else {
				holder=(ViewHolder) convertView.getTag();
			}
			// Margins are reassigned in every branch because recycled rows keep the previous row's
			// values.
			RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) holder.textView.getLayoutParams();
			// Example with three items plus the closing entry (size 4): position 0 gets the top
			// background, 1 the centre, 2 the bottom, and 3 the separate style with 10dp margins.
			// With one item, position 0 also equals `size-2`, but this branch wins, so it uses the
			// top style. With an empty list, the closing entry sits at position 0 and is styled as
			// a top row.
			if (position == 0) {
				layoutParams.bottomMargin=UtilsPic.Dp2Px(context, 0);
				layoutParams.topMargin=UtilsPic.Dp2Px(context, 0);
				holder.textView.setBackgroundResource(R.drawable.bg_pop_top);
				holder.ll_spritline.setVisibility(View.VISIBLE);
			}else if (position == list.size()-2) {
				layoutParams.bottomMargin=UtilsPic.Dp2Px(context, 0);
				layoutParams.topMargin=UtilsPic.Dp2Px(context, 0);
				holder.textView.setBackgroundResource(R.drawable.bg_pop_bottom);
				holder.ll_spritline.setVisibility(View.GONE);
			}else if (position==list.size()-1) {
				layoutParams.bottomMargin=UtilsPic.Dp2Px(context, 10);
				layoutParams.topMargin=UtilsPic.Dp2Px(context, 10);
				holder.textView.setBackgroundResource(R.drawable.bg_pop_only);
				holder.ll_spritline.setVisibility(View.GONE);
			}else {
				layoutParams.bottomMargin=UtilsPic.Dp2Px(context, 0);
				layoutParams.topMargin=UtilsPic.Dp2Px(context, 0);
				holder.ll_spritline.setVisibility(View.VISIBLE);
				holder.textView.setBackgroundResource(R.drawable.bg_pop_center);
			}
			// The checkbox is only shown; its checked state is not read anywhere here.
			if (isMultiple) {
				holder.box.setVisibility(View.VISIBLE);
			}else {
				holder.box.setVisibility(View.GONE);
			}
			holder.textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// In single mode the menu closes before the callback runs; in multiple mode it
					// stays open.
					if (!isMultiple) {
						hiddenPop();//隐藏pop操作
					}
					if (onPopMenuClickListener == null) {
						new IllegalAccessException();
					} else {
						// Excluding the last position means tapping the closing entry only
						// dismisses the menu and never reaches the listener.
						if (position != list.size()-1 && list instanceof ArrayList) {
							onPopMenuClickListener.onclickPosition(list.get(position), position, touchView.getId());//点击项
						}
					}
				}
			});
			if (list instanceof ArrayList) {
				ArrayList<T> tempList=list;
				// Only `MemberGroup` and `String` items set text; any other type leaves whatever
				// text the recycled row last showed.
				if (tempList.get(position) instanceof MemberGroup){
					holder.textView.setText(((MemberGroup)tempList.get(position)).getName());
				}else if (tempList.get(position) instanceof String){
					holder.textView.setText((String)tempList.get(position));
				}
			}
			return convertView;
		}
	}

	public void setOnPopMenuClickListener(OnPopMenuClickListener onPopMenuClickListener) {
		this.onPopMenuClickListener = onPopMenuClickListener;
	}


}
