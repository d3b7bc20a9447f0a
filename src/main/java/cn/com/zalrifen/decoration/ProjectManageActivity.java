/*
 * Main project management screen; its add action opens ProjectEditActivity in add mode.
 */
package cn.com.zalrifen.decoration;

import android.content.Intent;

/**
 * 项目管理主界面
 */
public class ProjectManageActivity extends BaseActivity {

	@Override
	public void childResume() {

	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_projectmanage);

	}

	@Override
	public void findID() {

	}

	@Override
	public void setOnclick() {

	}
	@Override
	protected void addNewThis() {
		Intent intent = new Intent(this, ProjectEditActivity.class);
		intent.putExtra("title", "\u6dfb\u52a0\u9879\u76ee");
		// isEdit false makes the editor call ItemAdd instead of ItemEdit.
		intent.putExtra("isEdit", false);
		startActivity(intent);
		super.addNewThis();
	}
	
	@Override
	public void finish() {
		super.finish();
	}

}
