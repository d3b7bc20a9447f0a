// Stand-in for SlidingMenu's SlidingFragmentActivity: the activity's content goes above, the behind content into the menu.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menu = new SlidingMenu(this);
		super.setContentView(menu);
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, menu, false));
	}

	@Override
	public void setContentView(View v) {
		menu.setContent(v);
	}

	/**
	 * Skipping this is allowed here; SlidingFragmentActivity throws after onCreate if no behind
	 * view was set.
	 */
	public void setBehindContentView(int layoutResID) {
		setBehindContentView(getLayoutInflater().inflate(layoutResID, menu, false));
	}

	public void setBehindContentView(View v) {
		menu.setMenu(v);
	}

	public SlidingMenu getSlidingMenu() {
		return menu;
	}
}
