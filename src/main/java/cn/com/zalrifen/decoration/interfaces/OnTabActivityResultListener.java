package cn.com.zalrifen.decoration.interfaces;

import android.content.Intent;

public interface OnTabActivityResultListener {

	/**
	 * Takes the same three arguments as Activity.onActivityResult.
	 */
	public void onTabActivityResult1(int requestCode, int resultCode, Intent data);
}
