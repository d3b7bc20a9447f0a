package cn.com.zalrifen.decoration.interfaces;

/**
 * <p>
 * 返回SlidingMenu的滑动百分比
 * </p>
 * 
 */
public interface OnSlidingMenuSlidingPercentListener {
	/**
	 * <p>
	 * 得到当前SlidingMen界面滑动率
	 * </p>
	 * 
	 * @param percent
	 */
	public void getCurPercent(float percent);

}
