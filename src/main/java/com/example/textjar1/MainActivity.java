/*
 * Logs in with the user name and password typed into two EditTexts, then opens the player screen.
 * login reads the fields on the UI thread. A background thread then posts a form-encoded request
 * and stores the parsed LoginInfo in mLoginInfo. Only a result of "200" starts a second thread,
 * which puts the login into the DataForSqcto singleton and starts SqctoPlayerFragmentActivity.
 */
package com.example.textjar1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.net.URLEncoder;

import cn.com.zalrifen.vedio.DataForSqcto;
import cn.com.zalrifen.vedio.LoginInfo;
import cn.com.zalrifen.vedio.utils.CommonFunc;
import cn.com.zalrifen.vedio.utils.Response;

public class MainActivity extends Activity {
	private EditText et_pwd;
	private EditText et_user;
    private String user;
    private String pwd;
    private LoginInfo mLoginInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		et_pwd = (EditText) findViewById(R.id.pwd);
		et_user = (EditText) findViewById(R.id.user);
	}

	/**
	 * The public void method taking a View has the shape of an android:onClick handler.
	 */
	public void login(View view) {
		user = et_user.getText().toString();
		pwd = et_pwd.getText().toString();
		startLogin(false);
	}

	private void startLogin(boolean visit) {
		new Thread() {
			@Override
			public void run() {
				requestLogin(user, pwd);
				if ((mLoginInfo != null) && "200".equals(mLoginInfo.result)) {
					startThread();
				}
			}
		}.start();

	}

	private void requestLogin(String name, String psw) {
		// Both values are URL-encoded, so characters such as & or = cannot break the form fields.
		String post = String.format("MemberName=%1$s&MemberPassword=%2$s",
				URLEncoder.encode(name), URLEncoder.encode(psw));
		Response res = new Response(
				cn.com.zalrifen.decoration.server.Const.HOST_SIGNIN + "/ClientSignin", true);
		res.httpRespose(post, this.getPackageName(), null, null);
		mLoginInfo = CommonFunc.getLoginInfo(res);

	}

	private void startThread() {
		new Thread(new Runnable() {
			public void run() {
				if (null == mLoginInfo) {
					return;
				}

				// Index and channel are reset to 0 before the player activity starts.
				DataForSqcto.getInstance().setmLoginInfo(mLoginInfo);
				DataForSqcto.getInstance().setIndex(0);
				DataForSqcto.getInstance().setChannalNum(0);

				Intent intent = new Intent(MainActivity.this,
						SqctoPlayerFragmentActivity.class);
				startActivity(intent);
			}
		}).start();

	}

}
