/*
 * Hosts a tabbed screen whose radio group switches between category management fragments, in one
 * of two modes chosen by the "isJustGX" intent extra. initView builds the fragment list and the
 * mode from that flag. findID then hides the tabs that do not apply and hands the list and group
 * to FragmentTabAdapter, so it needs initView to have run first. The adapter's listener records
 * the selected tab in curIndex, which addNewThis reads to pick the fragment that gets the add
 * request.
 */
package cn.com.zalrifen.decoration;

import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.com.zalrifen.decoration.adapter.FragmentTabAdapter;
import cn.com.zalrifen.decoration.fragment.BaseFragment;
import cn.com.zalrifen.decoration.fragment.ProjectCatelogryManageFragment;
import cn.com.zalrifen.decoration.fragment.UserCatelogoryManageFragment;

import java.util.ArrayList;

public class ProjectPropertyManageActivity extends BaseActivity {

	/**
	 * Index of the selected tab, kept in step by the adapter listener; it stays 0 until a tab
	 * change is reported.
	 */
	private int curIndex = 0;
	RadioGroup group;
	private TYPE_MANAGE manageType;
	private RadioButton rb_projectcatelogry_projectproperty,
			rb_process_projectproperty, rb_usercatelogry_projectproperty;
	private boolean isJustGX;

	@Override
	public void childResume() {

	}

	ArrayList<BaseFragment> fragments;

	@Override
	public void initView() {
		setContentView(R.layout.activity_projectproperty);
		// A missing extra defaults to false, which gives the single-tab YHZ mode.
		isJustGX = this.getIntent().getBooleanExtra("isJustGX", false);

		fragments = new ArrayList<BaseFragment>();
		// Both modes use UserCatelogoryManageFragment; only manageType differs, and addNewThis relies
		// on it. The company's steps screen also has the project categories as its second tab.
		if (isJustGX) {
			fragments.add(new UserCatelogoryManageFragment());
			fragments.add(new ProjectCatelogryManageFragment());
			manageType = TYPE_MANAGE.GX;
		} else {
			fragments.add(new UserCatelogoryManageFragment());
			manageType = TYPE_MANAGE.YHZ;

		}

	}

	public enum TYPE_MANAGE {
		GX, YHZ
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity, and the event is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void addNewThis() {
		super.addNewThis();
		switch (getType()) {
		case GX:
			// the categories tab adds a category, the steps tab a step through the user catalog fragment
			if (curIndex == 1) {
				((ProjectCatelogryManageFragment) fragments.get(1)).addNewCatelogry();
				break;
			}
		// A GX press while curIndex is 0 has no break, so it falls through into this case.
		case YHZ:
			// The fragment is looked up by a tag equal to its simple class name, so it must have
			// been added under that tag or the lookup yields null.
			UserCatelogoryManageFragment fragment = ((UserCatelogoryManageFragment) getSupportFragmentManager()
					.findFragmentByTag(UserCatelogoryManageFragment.class
							.getSimpleName()));
			fragment.addNewCatelogry();
			break;
		}

	}

	public TYPE_MANAGE getType() {
		return manageType;
	}

	@Override
	public void findID() {
		group = (RadioGroup) findViewById(R.id.rg_projectproperty);
		rb_projectcatelogry_projectproperty = (RadioButton) findViewById(R.id.rb_projectcatelogry_projectproperty);
		rb_process_projectproperty = (RadioButton) findViewById(R.id.rb_process_projectproperty);
		rb_usercatelogry_projectproperty = (RadioButton) findViewById(R.id.rb_usercatelogry_projectproperty);
		// GX mode leaves the process and project catalog tabs visible, the other mode only the user
		// catalog tab.
		if (isJustGX) {
			rb_usercatelogry_projectproperty.setVisibility(View.GONE);

		} else {
			rb_projectcatelogry_projectproperty.setVisibility(View.GONE);
			rb_process_projectproperty.setVisibility(View.GONE);

		}

		// addNewThis assumes that index 1 reported through this adapter is the project categories
		// fragment at fragments.get(1).
		FragmentTabAdapter<BaseFragment> adapter = new FragmentTabAdapter<BaseFragment>(
				getSupportFragmentManager(), fragments,
				R.id.fg_projectproperty, group);
		adapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {

			@Override
			public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
					int checkedId, int index) {
				curIndex = index;
				super.OnRgsExtraCheckedChanged(radioGroup, checkedId, index);

			}
		});

	}

	@Override
	public void setOnclick() {

	}

}
