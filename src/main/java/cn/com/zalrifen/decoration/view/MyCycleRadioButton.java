/*
 * Keeps a list of labels and the index of the one shown. toggle advances the index only when the
 * button was already checked, then runs the normal toggle and the callback.
 */
package cn.com.zalrifen.decoration.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import cn.com.zalrifen.decoration.interfaces.OnEClickListener;

/**
 * 循环切换文字的单选按钮：已选中时再点一下换到下一条文字，每次点击都回调OnEClickListener
 */
public class MyCycleRadioButton extends RadioButton {
	private String[] strings;
	private int curIndex;
	private OnEClickListener eClick;

	public MyCycleRadioButton(Context context) {
		super(context);
	}

	public MyCycleRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStrings(String[] strings) {
		this.strings = strings;
		// Resets to the first label; a null or empty array keeps the current text.
		curIndex = 0;
		if (strings != null && strings.length > 0) {
			setText(strings[0]);
		}
	}

	public int getCurIndex() {
		return curIndex;
	}

	public void setEClick(OnEClickListener eClick) {
		this.eClick = eClick;
	}

	@Override
	public void toggle() {
		if (isChecked() && strings != null && strings.length > 0) {
			// The index wraps around: with three labels it goes 0, 1, 2, 0.
			curIndex = (curIndex + 1) % strings.length;
			setText(strings[curIndex]);
		}
		super.toggle();
		if (eClick != null) {
			eClick.onEClick();
		}
	}
}
