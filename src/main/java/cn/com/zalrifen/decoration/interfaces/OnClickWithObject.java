/*
 * Click listener that keeps one value from construction and passes it, with the clicked view, to
 * OnClick on every click.
 */
package cn.com.zalrifen.decoration.interfaces;

import android.view.View;

public abstract class OnClickWithObject<T> implements View.OnClickListener {
	/**
	 * Description:带着一个T的中间变量过去
	 */

	private T t;

	public OnClickWithObject(T t) {
		super();
		this.t = t;
	}

	@Override
	public void onClick(View v) {
		OnClick(v, t);
	}

	public abstract void OnClick(View v, T baseBean);

}
