/*
 * Generic menu click callback receiving a parent value and first- and second-level positions.
 */
package cn.com.zalrifen.decoration.interfaces;

public interface OnPopMenuClickListener<T> {
	/**
	 * 第1个参数是点击使用PopFragment的id，如果是在Activity中使用为0
	 *第2个参数是点击Popu的第1级位置
	 *第3个参数是点击Popu的第2级位置，如果没有第2级为0，第一个一级位置为1
	 */
	void onclickPosition(T parent, int position, int childposition);
}
