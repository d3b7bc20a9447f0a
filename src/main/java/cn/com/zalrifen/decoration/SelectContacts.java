/*
 * Returns a chosen contact handler to the caller: setContactsName stores it and finishes, and
 * finish puts it in the result.
 */
package cn.com.zalrifen.decoration;

import android.content.Intent;

import cn.com.zalrifen.decoration.domain.Handler;

public class SelectContacts extends BaseActivity implements getName {

	private Handler handler;

	@Override
	public void childResume() {

	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_selectcontast);
	}

	@Override
	public void findID() {

	}

	@Override
	public void setOnclick() {

	}

	@Override
	public void finish() {
		Intent data = new Intent();

		data.putExtra("name", getContactsName());

		// Every finish, back included, reports result code 110 with the extra under "name"; the
		// handler stays null until setContactsName runs.
		setResult(110, data);
		super.finish();
	}

	@Override
	public Handler getContactsName() {
		return handler;
	}

	@Override
	public void setContactsName(Handler handler) {
		this.handler = handler;
		finish();
	}

}
