/*
 * Activity that only inflates activity_onprojectcontact and leaves every other BaseActivity hook
 * empty.
 */
package cn.com.zalrifen.decoration;

public class OneProjectContact extends BaseActivity {

	@Override
	public void initView() {
		setContentView(R.layout.activity_onprojectcontact);
	}

	@Override
	public void findID() {
	}

	@Override
	public void setOnclick() {
	}

	@Override
	public void childResume() {
	}

}
