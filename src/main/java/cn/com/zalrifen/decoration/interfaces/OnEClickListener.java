/*
 * Callback with a single argument-free click method.
 */
package cn.com.zalrifen.decoration.interfaces;

public interface OnEClickListener {
	/**
	 * <br>
	 * Description:用于点击继续搜索的回调借口
	 */
	public void onEClick();
}
