/*
 * Builds a LinearLayout and adds BtnNum plain Button views to it, one per loop pass; a zero or
 * negative count adds none.
 */
package cn.com.zalrifen.utils;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * @description: 加载一个PopWindow的布局
 * 
 */
public class UtilsPopWindow {

	/**
	 * 创建一个LinearLayout布局,并向其中添加按钮
	 * @param context
	 * @param BtnNum 表示创建多少个按钮
	 */
	public static void showPopWindow(Context context, int BtnNum){
	
		LinearLayout layout = new LinearLayout(context);
		for (int i = 0; i < BtnNum; i++) {
			Button button =  new Button(context);
			layout.addView(button);
		}
	}
	
	
	
}
