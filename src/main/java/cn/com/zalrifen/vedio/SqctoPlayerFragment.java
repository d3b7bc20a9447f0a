/*
 * A fragment that inflates the player layout and forwards play, stop and panel-opening calls to
 * that MyRelativeLayout. Every method except getLayout needs onCreateView to have run, because
 * layout is null before that. When the view is destroyed, playback is stopped first.
 */
package cn.com.zalrifen.vedio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.zalrifen.decoration.R;

import com.common.view.MyRelativeLayout;

/**
 * 播放器碎片 (布局 sqctoplayer): 播放 DataForSqcto 当前设备的当前通道
 */
public class SqctoPlayerFragment extends Fragment {
	private MyRelativeLayout layout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = (MyRelativeLayout) inflater.inflate(R.layout.sqctoplayer, container, false);
		return layout;
	}

	public MyRelativeLayout getLayout() {
		return layout;
	}

	public void setVedioType(CamProperty.TYPE_PLAY type) {
		layout.setPlay(type);
	}

	public void startVedio() {
		layout.startPlay();
	}

	public void stopVedio() {
		layout.getGlLivePreview().stop(false);
	}

	public void openDownLoad() {
		layout.openDownLoad();
	}

	public void openPTZ() {
		layout.openPTZ();
	}

	public void openDuiJiang() {
		layout.openDuiJiang();
	}

	@Override
	public void onDestroyView() {
		// Stops playback before the superclass tears the view down, while layout is still usable.
		stopVedio();
		super.onDestroyView();
	}
}
