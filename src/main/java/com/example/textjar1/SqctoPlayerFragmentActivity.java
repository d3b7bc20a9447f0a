/*
 * Hosts a SqctoPlayerFragment from the activity layout and sets it up for real-time video. Every
 * onResume finds the fragment by R.id.fg and sets the real-time type. It registers this activity
 * for talk, download, PTZ, click, long-click and screenshot events on the fragment's layout, and
 * then opens PTZ. It also binds three buttons: talk starts video, talk2 opens abc, and talk3 calls
 * EMessage.obtain with the layout's handler and 2. The callbacks only log.
 */
package com.example.textjar1;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import cn.com.zalrifen.vedio.CamProperty;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.vedio.SqctoPlayerFragment;
import cn.com.zalrifen.vedio.interfaces.CompleteScreenShotListener;
import cn.com.zalrifen.vedio.interfaces.DownLoadStatuChangeListener;
import cn.com.zalrifen.vedio.interfaces.DuiJiangStatuChangeListener;
import cn.com.zalrifen.vedio.interfaces.OnMyRelativeClickListener;
import cn.com.zalrifen.vedio.interfaces.OnMyRelativeLongClickListener;
import cn.com.zalrifen.vedio.interfaces.PTZStatuChangeListener;
import cn.com.zalrifen.utils.ELog;

public class SqctoPlayerFragmentActivity extends FragmentActivity implements
		DuiJiangStatuChangeListener, PTZStatuChangeListener,
		DownLoadStatuChangeListener, OnMyRelativeLongClickListener,
		OnMyRelativeClickListener, CompleteScreenShotListener {
	/**
	 * Assigned in onResume, so it is null until the first resume.
	 */
	SqctoPlayerFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The lookup and listener setup run again on each resume, so they always act on the
		// fragment currently attached to R.id.fg.
		fragment = (SqctoPlayerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fg);

		// The video type is set before listeners are registered and before openPTZ is called.
		fragment.setVedioType(CamProperty.TYPE_PLAY.REAL_TIME);
		fragment.getLayout().setDuiJiangStatuChangeListener(this);
		fragment.getLayout().setDownLoadStatuChangeListener(this);
		fragment.getLayout().setPTZStatuChangeListener(this);
		fragment.getLayout().setOnMyRelativeClickListener(this);
		fragment.getLayout().setOnMyRelativeLongClickListener(this);
		fragment.getLayout().setCompleteScreenShotListener(this);
		fragment.openPTZ();

		// setOnClickListener replaces any earlier listener, so repeating this on every resume does
		// not stack handlers.
		Button talk = (Button) findViewById(R.id.talk);
		talk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fragment.startVedio();
			}
		});

		Button talk2 = (Button) findViewById(R.id.talk2);
		talk2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts abc on top of this activity; this one pauses but stays in the back stack.
				Intent intent = new Intent(SqctoPlayerFragmentActivity.this,
						abc.class);
				startActivity(intent);
			}
		});
		Button talk3 = (Button) findViewById(R.id.talk3);
		talk3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fragment.getLayout();
				EMessage.obtain(fragment.getLayout().mHandler, 2);
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The screenshot path is received but ignored.
	 */
	@Override
	public void hadScreenShot(String path) {

	}

	/**
	 * The status callbacks only log the integer code through ELog.
	 */
	@Override
	public void getCurDownLoadStatu(int statu) {
		ELog.e("SqctoPlayerFragmentActivity", "getCurDownLoadStatu=" + statu);
	}

	@Override
	public void getPTZStatu(int statu) {
		ELog.e("SqctoPlayerFragmentActivity", "getPTZStatu=" + statu);
	}

	@Override
	public void getCurDuiJiangStatu(int statu) {
		ELog.e("SqctoPlayerFragmentActivity", "getCurDuiJiangStatu=" + statu);
	}

	@Override
	public void onClick() {
		ELog.i("OnLongClick", "onClick");
	}

	@Override
	public void OnLongClick() {
		ELog.i("OnLongClick", "OnLongClick");
	}
}
