/*
 * Shows the notice list for one project through a StoreNotifactionFragment and lets the user post
 * a new notice. The fragment comes from the layout on first start and from saved state after
 * recreation, under the key written by onSaveInstanceState. A notice returned by AddNewNotifaction
 * is handed to the fragment.
 */
package cn.com.zalrifen.decoration;

import android.content.Intent;
import android.os.Bundle;

import cn.com.zalrifen.decoration.domain.Notice;
import cn.com.zalrifen.decoration.domain.Project;
import cn.com.zalrifen.decoration.fragment.StoreNotifactionFragment;

public class ProjectForumActivity extends BaseActivity {
	Project project;
	StoreNotifactionFragment storeNotifactionFragment;

	@Override
	public void childResume() {

	}

	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setContentView(R.layout.activity_projectforum);
		// The project extra may be absent, in which case new notices get a null MemberGroupID.
		project = (Project) getIntent().getSerializableExtra(
				Project.class.getSimpleName());
		if (savedInstanceState != null) {
			// 恢复Fragment
			storeNotifactionFragment = (StoreNotifactionFragment) getSupportFragmentManager()
					.getFragment(savedInstanceState, StoreNotifactionFragment.class
							.getSimpleName());
		} else {
			// 第一次启动时从布局中获取Fragment
			storeNotifactionFragment = (StoreNotifactionFragment) getSupportFragmentManager()
					.findFragmentById(R.id.fg_projectforum);
		}
	}

	@Override
	public void initView() {

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saved under the fragment class's simple name, the same key initView reads back after
		// recreation.
		getSupportFragmentManager().putFragment(outState,
				StoreNotifactionFragment.class.getSimpleName(),
				storeNotifactionFragment);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void findID() {

	}

	@Override
	public void setOnclick() {
	}

	@Override
	protected void addNewThis() {
		super.addNewThis();
		Intent intent = new Intent(instance, AddNewNotifaction.class);
		// The project's ItemID is passed as a string; with no project the extra is null.
		intent.putExtra("MemberGroupID", project!=null?project.getItemID()+"":null);
		intent.putExtra("title", "\u53d1\u5e03\u901a\u77e5");
		startActivityForResult(intent, StoreNotifactionFragment.ADD_NEW_NOTICE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only ADD_NEW_NOTICE results that carry a Notice extra reach the fragment; null data and
		// other request codes are ignored.
		if (data != null) {
			switch (requestCode) {
			case StoreNotifactionFragment.ADD_NEW_NOTICE:
				if (data.hasExtra(Notice.class.getSimpleName())) {
					Notice notice = (Notice) data
							.getSerializableExtra(Notice.class.getSimpleName());
					storeNotifactionFragment.addNewNotice(notice);
				}
				break;

			default:
				break;
			}
		}
	}

}
