/*
 * Inflates a layout holding a grid and a button, fills the grid from a GridViewChatAdapter and
 * passes grid taps to the caller's listener. It then wraps the layout in a full-width, focusable
 * PopupWindow shown at the bottom of the window that holds the given view. The button dismisses
 * whichever popup the field holds.
 */
package cn.com.zalrifen.decoration.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.com.zalrifen.decoration.R;
import cn.com.zalrifen.decoration.adapter.GridViewChatAdapter;

public class FacePopWindow {
	/**
	 * Each showPop call replaces this, and the close button dismisses it and sets it back to null.
	 */
	private PopupWindow popupWindow_option;

	@SuppressLint("NewApi")
	public void showPop(Context context,View v,AdapterView.OnItemClickListener itemClickListener){
		View view = View.inflate(context, R.layout.item_pop_face, null);
		GridView gv= (GridView) view.findViewById(R.id.gv_item_pop_face);
		GridViewChatAdapter adapter=new GridViewChatAdapter(context,true);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(itemClickListener);
		
		Button btn= (Button) view.findViewById(R.id.btn_item_pop_face);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (popupWindow_option != null && popupWindow_option.isShowing()) {
					popupWindow_option.dismiss();
					popupWindow_option = null;
				}
			}
		});
		
	
		popupWindow_option = new PopupWindow(view,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ColorDrawable dw = new ColorDrawable();
		if (Build.VERSION.SDK_INT >= 11) {
			// Opaque black, then alpha 200 of 255, gives a partly see-through dark background.
			dw.setColor(0xFF000000);
			dw.setAlpha(200);
		}
		popupWindow_option.setBackgroundDrawable(dw);
		// 设置为获取焦点
		popupWindow_option.setFocusable(true);
		popupWindow_option.setAnimationStyle(R.style.menushow);
		popupWindow_option.update();
		// 以这个View作为参照物，显示在屏幕底部
		popupWindow_option.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}
}
