/*
 * Hosts two child tabs, the recent-chat list and the participant editor, switched by the
 * RadioGroup through FragmentTabAdapter inside fl_contact. The fragment list is created in
 * onAttach, filled in initView and handed to the adapter in findID. This works because
 * BaseFragment calls findID only after initView. The back arrow appears only when the host
 * activity is OneProjectContact.
 */
package cn.com.zalrifen.decoration.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import cn.com.zalrifen.decoration.OneProjectContact;
import cn.com.zalrifen.decoration.R;
import cn.com.zalrifen.decoration.adapter.FragmentTabAdapter;
import cn.com.zalrifen.decoration.tools.Utils;

import java.util.ArrayList;

public class ContactFragment extends BaseFragment {

	View view;
	private ImageView back_onepro;	
	ArrayList<Fragment> fragments;
	RadioGroup group; 
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Recreated on each attach, so the list is empty before initView adds the two tabs.
		fragments = new ArrayList<>();
	}
	
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_contact, container,false);
		fragments.add(new ContactMsgFragment());
		fragments.add(new ProjectEditParticipantFragment());
		return view;
	}

	@Override
	public void setOnClick() {
		back_onepro = (ImageView) view.findViewById(R.id.back_onepro);
		back_onepro.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closes the whole host activity, not just this fragment.
				getActivity().finish();
			}
		});
		// Only OneProjectContact shows the back arrow. Any other host, or no host, hides it.
		if (getActivity()!=null&&getActivity() instanceof OneProjectContact) {
			back_onepro.setVisibility(View.VISIBLE);
		} else {
			back_onepro.setVisibility(View.GONE);
		}
		back_onepro.setBackgroundDrawable(Utils.getSelector2Image(getActivity(),R.drawable.back_arrw, R.drawable.back_arrw_press));
	}

	@Override
	public void findID() {
		group = (RadioGroup)view.findViewById(R.id.rg_contact);
		FragmentTabAdapter<Fragment> fragmentTabAdapter=new FragmentTabAdapter<>(getChildFragmentManager(), fragments, R.id.fl_contact, group);
		fragmentTabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener());
	}
}
