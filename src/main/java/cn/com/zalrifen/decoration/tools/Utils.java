/*
 * Builds a two-state drawable for buttons that switch image while pressed. Both images are given
 * 30dp square bounds.
 */
package cn.com.zalrifen.decoration.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class Utils {
    public static StateListDrawable getSelector2Image(Context context, int defaultImageID, int pressImageID) {
        StateListDrawable drawable = new StateListDrawable();
        Drawable defaultDrawble = context.getResources().getDrawable(defaultImageID);
        defaultDrawble.setBounds(0, 0, UtilsPic.Dp2Px(context, 30), UtilsPic.Dp2Px(context, 30));
        Drawable pressDrawble = context.getResources().getDrawable(pressImageID);
        pressDrawble.setBounds(0, 0, UtilsPic.Dp2Px(context, 30), UtilsPic.Dp2Px(context, 30));
        // Order matters: `StateListDrawable` uses the first matching entry, and the empty state
        // set matches everything. The pressed image must therefore be added before the default.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressDrawble);//设置按下状态
        drawable.addState(new int[]{}, defaultDrawble);//设置正常状态
        return drawable;
    }
}
