/*
 * Lets the user change their password. The two new entries must be non-empty, equal and 4 to 20
 * characters long; then a background thread sends ChangePassword with the username, old password
 * and both new entries. parseData handles the reply: on ResultCode 200 it stores the new password
 * in memory, refreshes the saved logins through saveLogin, and mHandler shows a toast and closes.
 * saveLogin is also used by ModInfo after a username change.
 */
package cn.com.zalrifen.decoration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zalrifen.d3DES.UtilsD3DES;
import cn.com.zalrifen.decoration.db.SaveAllLoginUserInfoDao;
import cn.com.zalrifen.decoration.domain.User;
import cn.com.zalrifen.decoration.tools.GetNetHttpByGet;
import cn.com.zalrifen.decoration.tools.UtilsByteToHex;
import cn.com.zalrifen.decoration.tools.UtilsSPWriteRead;
import cn.com.zalrifen.utils.UtilsCompleteNetUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class ModPwd extends BaseActivity {
	private EditText et_modpwd_oldpwd, et_modpwd_firstpwd, et_modpwd_secondpwd;
	private TextView tv_name_modpwd;
	private Button sureButton;
	private final int MODPWD_SUEECSS = 10;
	TextView tv_modname_name, tv_mod_displayname;

	@Override
	public void setOnclick() {
		tv_name_modpwd.setText(MyApplication.user.getVerifyUsername());
		// 为确定按钮绑定点击事件
		sureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Progress is shown before validation, so the validation messages below are sent
				// while it is showing.
				parentHandler.sendEmptyMessage(SHOW_PROGRESSBAR);

				// 1、获取输入的旧密码。
				oldPwd = et_modpwd_oldpwd.getText().toString().trim();
				// 2、获取输入的新密码（第一次）
				firstPwd = et_modpwd_firstpwd.getText().toString().trim();
				// 3、获取输入的新密码（第二次）
				String secondPwd = et_modpwd_secondpwd.getText().toString()
						.trim();
				// 4、连接网络GET修改旧密码。
				url = cn.com.zalrifen.decoration.server.Const.HOSTIP_WS1 + "/Api/ChangePassword";
				// 5、判断输入新密码是否一致
				if (TextUtils.isEmpty(firstPwd) || TextUtils.isEmpty(secondPwd)) {
					Message.obtain(parentHandler, SHOW_ALL_MESSAGE, "新密码不允许为空.")
							.sendToTarget();
				} else if (!firstPwd.equals(secondPwd)) {
					Message.obtain(parentHandler, SHOW_ALL_MESSAGE, "两次输入的新密码不一致.")
							.sendToTarget();
				} else {
					// Only firstPwd is measured, which covers both entries because they were
					// already checked to be equal; "abc" (3) is rejected, "abcd" (4) passes, and
					// 21 characters are rejected.
					if (firstPwd.length() > 20 || firstPwd.length() < 4) {
						Message.obtain(parentHandler, SHOW_ALL_MESSAGE,
								"请将新密码的长度保持在4--20个字符之间.").sendToTarget();
					} else {
						// url already holds the full ChangePassword path, so no path segments are
						// passed; only the query parameters are added.
						url = UtilsCompleteNetUrl.completeUrl(url, new String[0],
								new String[] { "VerifyUsername", "VerifyPassword", "NewPassword", "NewPasswordConfirm" },
								new String[] { MyApplication.user.getVerifyUsername(), oldPwd, firstPwd, secondPwd });
						new Thread() {
							public void run() {
								GetNetHttpByGet http = new GetNetHttpByGet();
								String net = http.getNet(url);
								if (net == null) {
									parentHandler.sendEmptyMessage(SHOW_ALL_MESSAGE);
								} else {
									parseData(net);
								}
							};
						}.start();
					}
				}
			}
		});
	}

	/**
	 * Set on the UI thread when the button is clicked and read later by the worker thread;
	 * firstPwd becomes the in-memory password after a successful change.
	 */
	private String oldPwd;
	private String firstPwd;
	private String url = null;

	@Override
	public void initView() {
		setContentView(R.layout.activity_modpassword);
	}

	@Override
	public void findID() {
		et_modpwd_oldpwd = (EditText) findViewById(R.id.et_modpwd_oldpwd);
		et_modpwd_firstpwd = (EditText) findViewById(R.id.et_modpwd_firstpwd);
		et_modpwd_secondpwd = (EditText) findViewById(R.id.et_modpwd_secondpwd);
		tv_name_modpwd = (TextView) findViewById(R.id.tv_name_modpwd);
		sureButton = (Button) findViewById(R.id.btn_sure_modpwd);
	}

	@Override
	public void childResume() {

	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Runs on the main thread so the toast and finish happen there, not on the worker
			// thread.
			case MODPWD_SUEECSS:
				Toast.makeText(ModPwd.this, "修改密码成功.", Toast.LENGTH_SHORT).show();
				ModPwd.this.finish();
				break;
			default:
				break;
			}
		};
	};
	/** 记住的登录（自动登录时的SP和AllLogin.db）随修改后的用户名、密码更新 */
	static void saveLogin(Context c, String oldName) {
		User u = MyApplication.user;
		boolean isAuto = (Boolean) UtilsSPWriteRead.readInfoFromSP(c, "loginNamePassword", "isAutoLogin", UtilsSPWriteRead.TYPE_SP_WRITE.BOOLEAN);
		if (isAuto) {
			UtilsSPWriteRead.wirteInfoToSP(c, "loginNamePassword", "userName", UtilsByteToHex.bytesToHexString(UtilsD3DES.d3DESEncrypt(u.getVerifyUsername().getBytes())), UtilsSPWriteRead.TYPE_SP_WRITE.STRING);
			UtilsSPWriteRead.wirteInfoToSP(c, "loginNamePassword", "password", UtilsByteToHex.bytesToHexString(UtilsD3DES.d3DESEncrypt(u.getVerifyPassword().getBytes())), UtilsSPWriteRead.TYPE_SP_WRITE.STRING);
		}
		SaveAllLoginUserInfoDao dao = new SaveAllLoginUserInfoDao(c);
		dao.rename(oldName, u.getVerifyUsername());
		dao.update(u.getVerifyUsername(), isAuto ? u.getVerifyPassword() : "", u.getName(), u.getLocationPath());
	}

/**
 * 解析数据
 * @param net
 */
	private void parseData(String net) {
		try {
			JSONObject jsonObject = new JSONObject(net);
			int code = jsonObject.getInt("ResultCode");
			if (code == 200) {
				// Set before saveLogin so the saved copies hold the new password; the unchanged
				// name makes the rename step a same-name rename.
				MyApplication.user.setVerifyPassword(firstPwd);
				saveLogin(this, MyApplication.user.getVerifyUsername());
				mHandler.sendEmptyMessage(MODPWD_SUEECSS);
			} else {
				Message.obtain(parentHandler, SHOW_ALL_MESSAGE, jsonObject.getString("Message"))
						.sendToTarget();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Hides progress whether the reply succeeded, reported an error, or failed to parse.
			parentHandler.sendEmptyMessage(HIDE_PROGRESS);
		}
	}
}
