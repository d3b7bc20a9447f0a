/*
 * A centered loading dialog built from a styled layout with an image and a message line. The
 * image's drawable animates between onStart and onStop.
 */
package cn.com.zalrifen.decoration.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.zalrifen.decoration.R;

/**
 * 加载中对话框：转动的图标加一行提示文字
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.myprogressdialog);
		getWindow().getAttributes().gravity = Gravity.CENTER;
	}

	/** 设置提示文字，空则隐藏 */
	public void setMsg(String msg) {
		TextView tv = (TextView) findViewById(R.id.id_tv_loadingmsg);
		tv.setText(msg);
		// Null or empty text hides the line, so the dialog shrinks to the image alone.
		tv.setVisibility(msg == null || msg.length() == 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Drawable d = ((ImageView) findViewById(R.id.loadingImageView)).getDrawable();
		// Only an Animatable drawable is started; any other drawable stays static.
		if (d instanceof Animatable) {
			((Animatable) d).start();
		}
	}

	@Override
	protected void onStop() {
		Drawable d = ((ImageView) findViewById(R.id.loadingImageView)).getDrawable();
		// The animation is stopped before the dialog's own stop handling runs.
		if (d instanceof Animatable) {
			((Animatable) d).stop();
		}
		super.onStop();
	}
}
