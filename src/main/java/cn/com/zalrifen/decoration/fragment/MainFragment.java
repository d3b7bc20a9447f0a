/*
 * Hosts a three-tab shell (manage, contact, forum) whose child fragments are swapped by
 * FragmentTabAdapter when the radio group changes, and sends a broadcast on every switch. initView
 * inflates the layout and builds the fragment list, and findID and setOnClick then read that
 * layout, list and group, so initView has to run first. Three receivers drive the UI:
 * project-count and orientation events show or hide the rl_main_main panel, and notification
 * events show or clear a badge on each tab button. Receivers registered in initView and setOnClick
 * are unregistered in onDestroy. Forum notice results from child screens are routed to the forum
 * fragment, which is found by its tag.
 */
package cn.com.zalrifen.decoration.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import cn.com.zalrifen.decoration.NotifactionDetailsActivity;
import cn.com.zalrifen.decoration.R;
import cn.com.zalrifen.decoration.adapter.FragmentTabAdapter;
import cn.com.zalrifen.decoration.domain.Notice;
import cn.com.zalrifen.decoration.domain.NotifacationDomain;
import cn.com.zalrifen.decoration.receiver.MainTagChangeReciver;
import cn.com.zalrifen.decoration.receiver.ManageListOritationChangedReceiver;
import cn.com.zalrifen.decoration.receiver.NotifacationReceiver;
import cn.com.zalrifen.decoration.receiver.ProjectNumChangedReceiver;
import cn.com.zalrifen.decoration.tools.UtilsPic;
import cn.com.zalrifen.decoration.view.BadgeView;
import cn.com.zalrifen.utils.ELog;

import java.util.ArrayList;

public class MainFragment extends BaseFragment implements ProjectNumChangedReceiver.ProjectNumChangedListener,
		NotifacationReceiver.ProjectNotifacationChangeListener,ManageListOritationChangedReceiver.OnManageListOritationChangedListener{
	/**
	 * Registered in setOnClick; it calls getCurProjectNum.
	 */
	ProjectNumChangedReceiver projectNumChangedReceiver;
	/**
	 * Registered in setOnClick; it delivers new-notification and read events that drive the
	 * badges.
	 */
	NotifacationReceiver projectNotifacationReceiver;
	/**
	 * Registered in initView rather than setOnClick; it calls getCurOritatin.
	 */
	ManageListOritationChangedReceiver changedReceiver;
	RadioButton tab_rb_manage, tab_rb_contact,tab_rb_mine;
	private RadioGroup group;
	private ArrayList<BaseFragment> fragments;
	/**
	 * Left null until the first getNewNotifacation, so every later use checks for null.
	 */
	BadgeView badgeView_manage,badgeView_contact,badgeView_forum;
	Button btn_manage,btn_contact,btn_forum;
	View layout;

	/**
	 * Shown or hidden by both getCurProjectNum and getCurOritatin, so whichever event arrives last
	 * decides its visibility.
	 */
	private RelativeLayout rl_main_main;

	@Override
	public void findID() {
		// Depends on layout already being inflated by initView.
		rl_main_main=(RelativeLayout) layout.findViewById(R.id.rl_main_main);
		btn_manage=(Button) layout.findViewById(R.id.btn_manage);
		btn_contact=(Button) layout.findViewById(R.id.btn_contact);
		btn_forum=(Button) layout.findViewById(R.id.btn_forum);
		this.tab_rb_manage = (RadioButton)layout. findViewById(R.id.tab_rb_manage);
		// 方向一：图片的位置;方向顺序为：左上右下（0,1,2,3）;
		Drawable manageIcon = getResources().getDrawable(R.drawable.select_project);
		// 必须设置图片大小，否则不显示
		manageIcon.setBounds(0, 0, UtilsPic.Dp2Px(getActivity(), 30),
				UtilsPic.Dp2Px(getActivity(), 30));
		tab_rb_manage.setCompoundDrawables(null, manageIcon, null, null);
		this.tab_rb_contact = (RadioButton)layout. findViewById(R.id.tab_rb_contact);
		// 方向一：图片的位置;方向顺序为：左上右下（0,1,2,3）;
		Drawable contactIcon = getResources().getDrawable(R.drawable.select_contact);
		// The contact icon is 45 by 30 dp, wider than the 30 by 30 dp of the other two tabs; Dp2Px
		// turns each size into pixels for this device.
		contactIcon.setBounds(0, 0, UtilsPic.Dp2Px(getActivity(), 45),
				UtilsPic.Dp2Px(getActivity(), 30));
		tab_rb_contact.setCompoundDrawables(null, contactIcon, null, null);
		this.tab_rb_mine = (RadioButton)layout.findViewById(R.id.tab_rb_mine);
		// 方向一：图片的位置;方向顺序为：左上右下（0,1,2,3）;
		Drawable mineIcon = getResources().getDrawable(R.drawable.select_mine);
		// 必须设置图片大小，否则不显示
		mineIcon.setBounds(0, 0, UtilsPic.Dp2Px(getActivity(), 30),
				UtilsPic.Dp2Px(getActivity(), 30));
		tab_rb_mine.setCompoundDrawables(null, mineIcon, null, null);

		group = (RadioGroup) layout.findViewById(R.id.tabs_rg);
	}

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.fragment_main, container, false);
		// List order gives the tab order: manage, contact, then forum.
		fragments = new ArrayList<BaseFragment>();

		fragments.add(new ManageFragment());
		fragments.add(new ContactFragment());
		fragments.add(new StoreNotifactionFragment("企业论坛", false));
		// Registered while the view is built, so orientation changes reach this fragment even
		// before setOnClick runs.
		changedReceiver=new ManageListOritationChangedReceiver(this);
		getActivity().registerReceiver(changedReceiver, changedReceiver.getIntentFilter());
		return layout;
	}
	@Override
	public void onDestroy() {
		// Each receiver is unregistered only if it was created, so a fragment destroyed before
		// setOnClick ran skips the two that setOnClick registers.
		if(changedReceiver!=null){
			getActivity().unregisterReceiver(changedReceiver);
		}
		if(projectNotifacationReceiver!=null){
			getActivity().unregisterReceiver(projectNotifacationReceiver);
		}
		if(projectNumChangedReceiver!=null){
			getActivity().unregisterReceiver(projectNumChangedReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void setOnClick() {
		// 订阅某项目数量变化广播
		projectNumChangedReceiver = new ProjectNumChangedReceiver(this);
		getActivity().registerReceiver(projectNumChangedReceiver,
				projectNumChangedReceiver.getIntentFilter());
		projectNotifacationReceiver= new NotifacationReceiver(this);
		getActivity().registerReceiver(projectNotifacationReceiver
				, projectNotifacationReceiver.getIntentFilter());
		// Binds the fragments list to the radio group and shows the selected one in the
		// tab_content container.
		FragmentTabAdapter<BaseFragment> tabAdapter = new FragmentTabAdapter<BaseFragment>(
				getChildFragmentManager(), fragments, R.id.tab_content,
				group);
		tabAdapter
				.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {

					@Override
					public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
							int checkedId, int index) {
						// The action string matches MainTagChangeReciver's class name; the MAIN
						// changeTag marks the switch as coming from this shell.
						Intent ownIntent = new Intent(
								"cn.com.zalrifen.decoration.receiver.MainTagChangeReciver");
						ownIntent.putExtra("index", index);
						ownIntent.putExtra("changeTag", MainTagChangeReciver.OnMainTagChangeListener.MAIN);
						getActivity().sendBroadcast(ownIntent);
						// The base listener still runs, after the broadcast has gone out.
						super.OnRgsExtraCheckedChanged(radioGroup, checkedId,
								index);
					}
				});
	}

	@Override
	public void getCurProjectNum(ProjectNumChangedReceiver.CURPROJECTNUM_TYPE type) {
		// Only MORE shows the panel; every other count type hides it.
		switch (type) {
		case MORE:
			rl_main_main.setVisibility(View.VISIBLE);
			break;
		default:
			rl_main_main.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null intent skips every case, including the forwarded 1021 result.
		if (data != null) {
			StoreNotifactionFragment storeNotifactionFragment ;
			// The result code, not the request code, picks the action: 2 edits, 5 deletes and 100
			// adds the Notice stored under its class simple name; 1021 (a post deleted meanwhile)
			// goes on to the forum fragment. Other codes, or a result without that extra, change
			// nothing.
			switch (resultCode) {
			case NotifactionDetailsActivity.NOTICE_EDIT:
				if (data.hasExtra(Notice.class.getSimpleName())) {
					 // The forum fragment is found by its class simple name, so the tab adapter
					 // must add it under that tag or this lookup returns null.
					 storeNotifactionFragment =  (StoreNotifactionFragment) getChildFragmentManager().findFragmentByTag(StoreNotifactionFragment.class.getSimpleName());
					storeNotifactionFragment
							.editNotice((Notice) data
									.getSerializableExtra(Notice.class
											.getSimpleName()));
				}
				break;
			case NotifactionDetailsActivity.NOTICE_DEL:
				if (data.hasExtra(Notice.class.getSimpleName())) {
					 storeNotifactionFragment =  (StoreNotifactionFragment) getChildFragmentManager().findFragmentByTag(StoreNotifactionFragment.class.getSimpleName());
					storeNotifactionFragment
							.delNotice((Notice) data
									.getSerializableExtra(Notice.class
											.getSimpleName()));
				}
				break;
			case StoreNotifactionFragment.ADD_NEW_NOTICE:
				if (data.hasExtra(Notice.class.getSimpleName())) {
					 storeNotifactionFragment =  (StoreNotifactionFragment) getChildFragmentManager().findFragmentByTag(StoreNotifactionFragment.class.getSimpleName());
					storeNotifactionFragment
							.addNewNotice((Notice) data
									.getSerializableExtra(Notice.class
											.getSimpleName()));
				}
				break;
			// Unlike the other cases, this one needs no Notice extra; the whole result is handed
			// to the forum fragment's own onActivityResult.
			case NotifactionDetailsActivity.THIS_POST_NON:
				storeNotifactionFragment =  (StoreNotifactionFragment) getChildFragmentManager().findFragmentByTag(StoreNotifactionFragment.class.getSimpleName());
				storeNotifactionFragment.onActivityResult(requestCode, resultCode, data);
				break;
			default:
				break;
			}
		}
	}
	@Override
	public void getNewNotifacation(NotifacationDomain domain) {
		ELog.i("getNewNotifacation", "domain="+domain.toString());
		// All three badges are created together on the first notification and start hidden; the
		// switch below then reveals only the matching one.
		if (badgeView_manage==null) {
			badgeView_manage=new BadgeView(getActivity());
			badgeView_manage.setTargetView(btn_manage);
			badgeView_manage.setFocusable(false);
			badgeView_manage.setVisibility(View.GONE);
		}
		if (badgeView_contact==null) {
			badgeView_contact=new BadgeView(getActivity());
			badgeView_contact.setTargetView(btn_contact);
			badgeView_contact.setFocusable(false);
			badgeView_contact.setVisibility(View.GONE);
		}
		if (badgeView_forum==null) {
			badgeView_forum=new BadgeView(getActivity());
			badgeView_forum.setTargetView(btn_forum);
			badgeView_forum.setFocusable(false);
			badgeView_forum.setVisibility(View.GONE);
		}
		// Project chats and private posts mark the manage tab, all-private chat marks contact, and
		// public posts mark the forum. Badges are only shown here; hadReadAllNotifacation hides
		// them.
		switch (domain.getTypeNotifacation()) {
		case CHAT_PROJECT_PRIVATE:
		case CHAT_PROJECT_PUBLIC:
		case POST_PRIVATE:
			badgeView_manage.setVisibility(View.VISIBLE);
			break;
		case CHAT_ALL_PRIVATE:
			badgeView_contact.setVisibility(View.VISIBLE);
			break;
		case POST_PUBLIC:
			badgeView_forum.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	@Override
	public void hadReadNotifacation(NotifacationDomain domain) {
		
	}
	/**
	 * The tag "private" clears the manage badge and "contact" clears the contact badge; any other
	 * tag clears the forum badge.
	 */
	@Override
	public void hadReadAllNotifacation(String tag) {
		// badges are created lazily on the first new notification
		if (tag.equals("private")) {
			if (badgeView_manage!=null) {
				badgeView_manage.setVisibility(View.GONE);
			}
		}else if (tag.equals("contact")) {
			if (badgeView_contact!=null) {
				badgeView_contact.setVisibility(View.GONE);
			}
		}else {
			if (badgeView_forum!=null) {
				badgeView_forum.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void getCurOritatin(int orientation) {
		// Landscape hides the panel, and any other orientation, including undefined, shows it.
		rl_main_main.setVisibility(orientation==Configuration.ORIENTATION_LANDSCAPE?View.GONE:View.VISIBLE);
	}

}
