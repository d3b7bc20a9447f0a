/*
 * Callback carrying the request code, result code and Intent of an activity result.
 */
package cn.com.zalrifen.decoration.interfaces;

import android.content.Intent;

public interface OnTabActivityResultListener {

	public void onTabActivityResult(int requestCode, int resultCode, Intent data);
}
