/*
 * Activity that holds the SqctoPlayerFragment with id fg1 from the activity1 layout. It starts
 * real-time video in onResume and stops it in onPause, so video plays only while the screen is in
 * the foreground.
 */
package com.example.textjar1;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.com.zalrifen.vedio.CamProperty;
import cn.com.zalrifen.vedio.SqctoPlayerFragment;

/** 示例的第二个播放页 (talk2): 在另一个 SqctoPlayerFragment 里播放当前设备 */
public class abc extends FragmentActivity {
	SqctoPlayerFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity1);
		// The fragment must be declared in activity1 with this id; onResume and onPause use it
		// without a null check.
		fragment = (SqctoPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.fg1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		fragment.setVedioType(CamProperty.TYPE_PLAY.REAL_TIME);
		fragment.startVedio();
	}

	@Override
	protected void onPause() {
		// Playback is stopped before the framework's pause runs.
		fragment.stopVedio();
		super.onPause();
	}
}
