/*
 * Builds a centered horizontal row of two buttons labelled OK and Cancel (确定, 取消). Each button is
 * tagged "ok" or "cancel", so an enclosing view can find it with findViewWithTag, as CusCalendar
 * does.
 */
package com.common.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.com.zalrifen.decoration.tools.UtilsPic;

public class CusCalenderViewVButton extends LinearLayout{
    /**
     * Public and static, so other classes read the same tags; lable must stay index-aligned with
     * it.
     */
    public static String[] tags = {"ok","cancel"};
    private String[]  lable= {"确定","取消"};
    public  CusCalenderViewVButton(Context context) {
        super(context);
        init(context);
    }

    private void init(final Context con){
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // One LayoutParams object is shared by both buttons, with 10dp right, top and bottom
        // margins.
        LayoutParams rowparms = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rowparms.rightMargin = UtilsPic.Dp2Px(con, 10f);
        rowparms.topMargin = UtilsPic.Dp2Px(con, 10f);
        rowparms.bottomMargin = UtilsPic.Dp2Px(con, 10f);
        rowparms.gravity = Gravity.CENTER;
        for (int index = 0; index < tags.length; index++) {
            Button btn = new Button(con);
            btn.setTag(tags[index]);
            btn.setText(lable[index]);
            btn.setWidth(UtilsPic.Dp2Px(con, 40f));
            addView(btn, rowparms);
        }
    }
}
