package cn.com.zalrifen.decoration.interfaces;

/**
 * Receives the index of the page that is now current.
 */
public interface OnGetViewPageChangedListener {
	/**
	 * <p>
	 * 得到当前页
	 * </p>
	 * 
	 * @param currentPosition
	 */
	public void getCurPageIndex(int currentPosition);

}
