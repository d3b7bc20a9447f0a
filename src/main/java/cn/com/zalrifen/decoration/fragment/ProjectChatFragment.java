/*
 * A fragment with no content: initView returns null, and the click and view-lookup hooks do
 * nothing.
 */
package cn.com.zalrifen.decoration.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ProjectChatFragment extends BaseFragment {

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return null;
	}

	@Override
	public void setOnClick() {

	}

	@Override
	public void findID() {

	}

}
