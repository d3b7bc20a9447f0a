/*
 * Lets the user change their login username. The current name is shown; on confirm, a background
 * thread sends a ChangeUsername GET with the current credentials and the new name. A ResultCode of
 * 200 updates the in-memory user and the stored login records through ModPwd.saveLogin, then
 * mHandler updates the label and closes the screen on the main thread. Progress and error display
 * go through the parent's parentHandler.
 */
package cn.com.zalrifen.decoration;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.zalrifen.decoration.tools.GetNetHttpByGet;

import cn.com.zalrifen.utils.UtilsCompleteNetUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class ModInfo extends BaseActivity {
	private TextView tv_nickname_modeinfo;
	private EditText et_nickname_modinfo;
	private Button btn_sure_modinfo;
	private final int MODNICKNAMESUEECSS=5;
	@Override
	public void findID() {
		tv_nickname_modeinfo=(TextView) findViewById(R.id.tv_nickname_modeinfo);
		et_nickname_modinfo=(EditText) findViewById(R.id.et_nickname_modinfo);
		btn_sure_modinfo=(Button) findViewById(R.id.btn_sure_modinfo);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_modinfo);
	}

	@Override
	public void childResume() {
		
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler=new Handler(){
		// Runs on the main thread, where the Handler was created, so it can touch the views that
		// the worker thread must not.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MODNICKNAMESUEECSS:
				tv_nickname_modeinfo.setText(et_nickname_modinfo.getText().toString().trim());
				et_nickname_modinfo.setText("");
				finish();
				break;
			}
		};
	};
	@Override
	public void setOnclick() {
		 tv_nickname_modeinfo.setText(MyApplication.user.getVerifyUsername());
		btn_sure_modinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//地址：
				//http://<参数:域名>/api/ChangeUsername
				
				//请求方式：Get
				
				//参数：
				//名字			类型			备注
				//VerifyUsername	string	请求用户名
				//VerifyPassword	string	请求密码
				//NewUsername		string	新的用户名
				
				//返回数据：
				//名字			类型			备注
				//ResultCode		int		200:成功
				//Message			string	请求失败返回的错误信息
				new Thread(){

					public void run() {
						// Empty input sends no request and only hides the progress indicator.
						if(TextUtils.isEmpty( et_nickname_modinfo.getText().toString().trim())){
							parentHandler.sendEmptyMessage(HIDE_PROGRESS);
						}else{
							parentHandler.sendEmptyMessage(SHOW_PROGRESSBAR);
							String getUrl = UtilsCompleteNetUrl.completeUrl(cn.com.zalrifen.decoration.server.Const.HOSTIP_WS1, new String[] { "Api", "ChangeUsername" },
									new String[] { "VerifyUsername", "VerifyPassword", "NewUsername" },
									new String[] { MyApplication.user.getVerifyUsername(), MyApplication.user.getVerifyPassword(), et_nickname_modinfo.getText().toString().trim() });
							
							GetNetHttpByGet http = new GetNetHttpByGet();
							String net = http.getNet(getUrl);
							if (net == null) {
								// An empty SHOW_ALL_MESSAGE, with no text, is sent when the
								// request returns nothing.
								parentHandler.sendEmptyMessage(SHOW_ALL_MESSAGE);
							}else{
								try {
									JSONObject jsonObject = new JSONObject(net);
									int code = jsonObject.getInt("ResultCode");
									if(code == 200){
										// The old name is captured before the in-memory user
										// changes, so saveLogin can rename the stored record from
										// the old name to the new one.
										String oldName = MyApplication.user.getVerifyUsername();
										MyApplication.user.setVerifyUsername(et_nickname_modinfo.getText().toString().trim());
										ModPwd.saveLogin(ModInfo.this, oldName);
										mHandler.sendEmptyMessage(MODNICKNAMESUEECSS);
									}else{
										// The server's Message text is the object of the message
										// that the parent handler shows.
										Message.obtain(parentHandler, SHOW_ALL_MESSAGE, jsonObject.getString("Message")).sendToTarget();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}finally{
									// Hides progress after success, a server error code, or a
									// parse failure.
									parentHandler.sendEmptyMessage(HIDE_PROGRESS);
								}
							}
						}
					};
				}.start();
				
			}
		});		
	}

}
