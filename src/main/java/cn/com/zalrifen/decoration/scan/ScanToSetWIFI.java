/*
 * Walks the user through giving a device its Wi-Fi settings after a QR scan. initView registers a
 * connectivity receiver and, on a worker thread, sends the scanned text to a decode service; on
 * success it posts an "id,flag" string to mHandler, which stores deviceID on the main thread. The
 * user then joins the device's own network, picks the target network in ChoiceWiFI (returned to
 * onActivityResult under request code 100) and types a password. The confirm button checks the
 * current SSID against the device-derived name, then posts the encoded SSID and password to the
 * device on port 8080. deviceID, SSID, pwdString and connectionInfo are shared between the UI
 * callbacks, the handler and the worker threads.
 */
package cn.com.zalrifen.decoration.scan;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zalrifen.decoration.BaseActivity;
import cn.com.zalrifen.decoration.R;
import cn.com.zalrifen.decoration.server.Const;
import cn.com.zalrifen.decoration.tools.GetNetHttpByGet;
import cn.com.zalrifen.decoration.tools.GetNetHttpByPost;
import cn.com.zalrifen.utils.ELog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanToSetWIFI extends BaseActivity {

	private TextView tv_intenttosetting_scantosetwifi;
	private EditText et_wifipwd_scantosetwifi;
	private TextView tv_chiocewifi_scantosetwifi;
	private TextView tv_deviceid_scantosetwifi;
	private Button btn_sure_scantisetwifi;
	/**
	 * The only what-code mHandler acts on; every other message falls through to its default
	 * branch.
	 */
	private final int SCANSUCCESS = 1;
	WIFIChangeReceiver changeReceiver;
	IntentFilter wifiFilter;
	private TextView tv_remind_scantosetwifi;
	WifiManager wifiManager;
	WifiInfo connectionInfo;
	String resultString;
	/**
	 * Stays null until mHandler handles SCANSUCCESS; before that, the expected device network name
	 * is built with the text "null" in it.
	 */
	String deviceID = null;
	String SSID;
	String pwdString;

	@Override
	public void childResume() {
	}

	@Override
	public void findID() {
		// 点击切换系统wifi
		tv_intenttosetting_scantosetwifi = (TextView) findViewById(R.id.tv_intenttosetting_scantosetwifi);
		// 密码
		et_wifipwd_scantosetwifi = (EditText) findViewById(R.id.et_wifipwd_scantosetwifi);
		// 手动选择wifi
		tv_chiocewifi_scantosetwifi = (TextView) findViewById(R.id.tv_chiocewifi_scantosetwifi);
		// 设备ID
		tv_deviceid_scantosetwifi = (TextView) findViewById(R.id.tv_deviceid_scantosetwifi);
		// 确定
		btn_sure_scantisetwifi = (Button) findViewById(R.id.btn_sure_scantisetwifi);
		// 文本提示
		tv_remind_scantosetwifi = (TextView) findViewById(R.id.tv_remind_scantosetwifi);
	}

	@Override
	public void setOnclick() {
		if (connectionInfo != null) {
			tv_intenttosetting_scantosetwifi
					.setText("选择设备WIFI(当前WIFI：" + connectionInfo.getSSID() + ")");
		} else {
			tv_intenttosetting_scantosetwifi.setText("选择设备WIFI(无连接)");
		}

		tv_intenttosetting_scantosetwifi
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 打开系统的wifi设置
						Intent intent = new Intent(
								"android.settings.WIFI_SETTINGS");
						startActivity(intent);
					}
				});

		// 设置设备WIFI密码
		btn_sure_scantisetwifi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断一下手机wifi是不是设备wifi
				WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				// Re-read at click time so the check uses the live connection and not the value
				// cached by the receiver.
				connectionInfo = wifiManager.getConnectionInfo();
				ELog.i("show1", "ToSee_" + deviceID + ":"
						+ connectionInfo.getSSID().contains("ToSee_" + deviceID));
				ELog.i("show1", "ToSee_" + deviceID + ":"
						+ connectionInfo.getSSID().equals("ToSee_" + deviceID));
				// contains is used rather than equals because getSSID usually returns the name
				// wrapped in double quotes. For an id A12, equals against the unquoted name fails
				// while contains matches, as the two log lines above show.
				if (!connectionInfo.getSSID().contains("ToSee_" + deviceID)) {
					Toast.makeText(
							ScanToSetWIFI.this,
							"请将手机连接到\"ToSee_" + deviceID
									+ "\",如果它不存在你的WIFI列表中，Reset设备之后，重试.",
							Toast.LENGTH_SHORT).show();
				} else {
					// The label is the form state. It holds the placeholder set below until
					// onActivityResult writes the chosen network, and the placeholder check that
					// follows rejects an unchosen network.
					SSID = tv_chiocewifi_scantosetwifi.getText().toString()
							.trim();
					pwdString = et_wifipwd_scantosetwifi.getText().toString()
							.trim();
					if (TextUtils.isEmpty(pwdString)) {
						Toast.makeText(ScanToSetWIFI.this, "WIFI密码不允许为空.",
								Toast.LENGTH_SHORT).show();
					} else if ("选择环境WIFI".equals(SSID)) {
						Toast.makeText(ScanToSetWIFI.this, "请选择环境WIFI.",
								Toast.LENGTH_SHORT).show();
					} else {
						// The network call runs off the UI thread, and all feedback goes back
						// through handler messages.
						new Thread() {
							public void run() {
								parentHandler.sendEmptyMessage(SHOW_PROGRESSBAR);
								String urlString = "http://" + Const.HOST_DEVICE_LAN + ":8080/SetWiFi";
								GetNetHttpByPost byPost = new GetNetHttpByPost();
								String netHttpString = byPost
										.getByPost(urlString,getValue());
								try {
									// A null body is reported with no text in the message.
									if (netHttpString == null) {
										parentHandler.sendEmptyMessage(SHOW_ALL_MESSAGE);
									} else {
										JSONObject rootObject = new JSONObject(
												netHttpString);
										Log.i("wifi1", netHttpString);
										// A reply without "Result" or "Message" throws
										// JSONException, which is only logged. The finally block
										// still sends HIDE_PROGRESS on every non-null path.
										if (200 == rootObject
												.getInt("Result")) {
											Message msg = Message.obtain();
											msg.obj = "设置成功,设备将自动重启.";
											msg.what = SHOW_ALL_MESSAGE;
											parentHandler.sendMessage(msg);
										} else {
											// This is the same as the obtain, set fields and
											// sendMessage sequence above, but it carries the
											// device's own error text.
											Message.obtain(parentHandler, SHOW_ALL_MESSAGE,
													rootObject
															.getString("Message"))
													.sendToTarget();
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								} finally {
									parentHandler.sendEmptyMessage(HIDE_PROGRESS);
								}
							};
						}.start();
					}
				}
			}
		});

		// The placeholder doubles as the "nothing chosen yet" marker compared in the confirm
		// handler.
		tv_chiocewifi_scantosetwifi.setText("选择环境WIFI");
		tv_chiocewifi_scantosetwifi
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ScanToSetWIFI.this,
								ChoiceWiFI.class);
						intent.putExtra("title", "选择WIFI");
						// Gives ChoiceWiFI the device's network name and LAN host. Its answer
						// comes back to onActivityResult under code 100.
						intent.putExtra("SSID", "ToSee_" + deviceID);
						intent.putExtra("LanIP",Const.HOST_DEVICE_LAN);
						startActivityForResult(intent, 100);
					}
				});

	}
	
	private String getValue(){
		// JSONObject.quote adds quotes and escapes. SSID home with password a"b gives
		// Data={"SSID":"home","Password":"a\"b"}.
		String wifi="Data={\"SSID\":"+JSONObject.quote(SSID)+",\"Password\":"+JSONObject.quote(pwdString)+"}";
		String tempWifi = wifi;
		try {
			// The whole string, "Data=" included, is form-encoded, so = becomes %3D. Spaces
			// encoded as + are then turned back into spaces, while a literal + was already encoded
			// as %2B and stays that way. If the charset is refused, the unencoded string is
			// returned.
			tempWifi = URLEncoder.encode(wifi, "UTF-8").replace("+", " ");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return tempWifi;
	}

	@Override
	public void initView() {
		setContentView(R.layout.scantosetwifi);
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Initial snapshot that setOnclick and the receiver use to build the current-network
		// label.
		connectionInfo = wifiManager.getConnectionInfo();

		wifiFilter = new IntentFilter();
		// Signal, enable/disable and connectivity broadcasts all refresh the label, so it follows
		// the user's switch in system settings.
		wifiFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		changeReceiver = new WIFIChangeReceiver();
		registerReceiver(changeReceiver, wifiFilter);

		// Raw QR text from the launching intent. It is decoded by the server, not parsed here.
		resultString = getIntent().getStringExtra("resultString");
		// 判断resultString ，解析出二维码上面的Code值
		new Thread() {
			public void run() {
				parentHandler.sendEmptyMessage(SHOW_PROGRESSBAR);
				// 获取Code 将code解析获取设备ID
				String urlString = Const.HOST_DECODE + "/API/Common/DeviceCodeDecode?code="
						+ URLEncoder.encode(resultString);
				// The single-argument URLEncoder.encode used above applies the platform default
				// charset.
				GetNetHttpByGet byGet = new GetNetHttpByGet();
				String netHttpString = byGet.getNet(urlString);
				if (netHttpString == null) {
					parentHandler.sendEmptyMessage(SHOW_ALL_MESSAGE);
				} else {
					try {
						JSONObject rootObject = new JSONObject(netHttpString);
						// The decode service reports "ResultCode", whereas the device reply is
						// read through "Result".
						if (rootObject.getInt("ResultCode") == 200) {
							// This goes to mHandler instead of parentHandler, so deviceID and the
							// labels are written on the main thread.
							Message.obtain(mHandler, SCANSUCCESS,
									rootObject.getString("QRCodeResult"))
									.sendToTarget();
						} else {
							Message.obtain(parentHandler, SHOW_ALL_MESSAGE,
									rootObject.getString("Message"))
									.sendToTarget();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						parentHandler.sendEmptyMessage(HIDE_PROGRESS);
					}
				}

			};
		}.start();
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SCANSUCCESS:
				// 将刚才调用接口获取到的msg
				String qrCodeResult = (String) msg.obj;
				// A null payload leaves the screen unchanged and deviceID still null.
				if (qrCodeResult != null) {
					// This expects exactly "id,flag". "A12,1" sets deviceID A12. "A12,0", "A12"
					// and "a,b,c" all close the screen. "A12," also splits to length 1 because
					// trailing empty strings are dropped.
					String[] split = qrCodeResult.split(",");
					if (split.length == 2) {
						if (split[1].equals("1")) {
							// 检测扫码结果，看是不是toSee设备
							deviceID = split[0];
							tv_deviceid_scantosetwifi.setText("ID:"
									+ split[0]);
							tv_remind_scantosetwifi
									.setText("请在你的手机上的<设置>--<无线网络设置>里把“WIFI”连接到“ToSee_"
											+ split[0]
											+ "“,如果没有找到这个WIFI，请将设备Reset后再试.");
						} else {
							Message.obtain(parentHandler, SHOW_ALL_MESSAGE, "该设备不支持二维码扫描设置WIFI")
									.sendToTarget();
							finish();
						}
					} else {
						Message.obtain(parentHandler, SHOW_ALL_MESSAGE, "该设备不支持二维码扫描设置WIFI")
								.sendToTarget();
						finish();
					}
				}
				break;
			default:
				break;
			}

		}
	};

	private class WIFIChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 获取手机当前连接的wifi
			connectionInfo = wifiManager.getConnectionInfo();
			if (connectionInfo != null) {
				tv_intenttosetting_scantosetwifi
						.setText("选择设备WIFI(当前WIFI：" + connectionInfo.getSSID()
								+ ")");
			} else {
				tv_intenttosetting_scantosetwifi.setText("选择设备WIFI(无连接)");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(changeReceiver, wifiFilter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// This pairs with the registration in onResume, so the label is only updated while the
		// screen is visible.
		unregisterReceiver(changeReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when ChoiceWiFI closes without a result, and the placeholder then stays in
		// the label.
		if (data != null) {
			if (requestCode == 100) {
				tv_chiocewifi_scantosetwifi.setText(data
						.getStringExtra("WiFi"));
			}
		}
	}
}
