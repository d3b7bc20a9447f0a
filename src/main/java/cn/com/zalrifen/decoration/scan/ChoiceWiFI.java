/*
 * Activity that asks a device on the local network for the Wi-Fi networks it sees and lets the
 * user pick one, returning that SSID to the caller. initView reads the SSID and LanIP extras and
 * starts a worker thread. The thread requests GetWiFiList on port 8080 at LanIP and parses the
 * JSON reply. Results reach the UI through mHandler, which either installs the adapter or shows a
 * toast and closes the screen, while parentHandler from the base class gets progress messages.
 * Tapping a row returns the chosen name.
 */
package cn.com.zalrifen.decoration.scan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zalrifen.decoration.BaseActivity;
import cn.com.zalrifen.decoration.R;
import cn.com.zalrifen.decoration.tools.GetNetHttpByGet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceWiFI extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Filled by jsonData on the worker thread before TRUE_GET is posted. The adapter and item
	 * clicks read it on the UI thread.
	 */
	private List<String> list;
	private ListView lv_choice;
	private static final int TRUE_GET = 1;
	private static final int GET_FALSE = 0;
	private String selectWiFi;
	private String lanIP;
	String SSID_Str;
	/**
	 * Set to this in initView. The handler and click listener use it to finish the activity.
	 */
	ChoiceWiFI instance;
	@SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_FALSE:
				Toast.makeText(
						getApplicationContext(),
						"获取WIFI失败，请确保已经WIFI已经连接在\"" + SSID_Str
								+ "\"，如果在WIFI列表中没有找到它，Reset设备，重试.", Toast.LENGTH_SHORT)
						.show();
				// On failure the screen closes without calling setResult.
				instance.finish();
				break;
			case TRUE_GET:
				// 获取成功
				lv_choice.setAdapter(new myAdapter());
				break;

			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	class myAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v ;
			// Recycled rows are reused. Only new rows are inflated from the item layout.
			if (convertView != null) {
				v = convertView;
			} else {
				v = View.inflate(getApplicationContext(),
						R.layout.item_managedeviceadapter, null);
			}
			TextView tv = (TextView) v.findViewById(R.id.tv_item_manageadapter);
			tv.setText(list.get(position));
			return v;
		}

	}

	/**
	 * 检查设备的 wifi
	 */
	private void chackWlan() {
		// parentHandler gets SHOW_PROGRESSBAR before the request, SHOW_ALL_MESSAGE when no response
		// arrives, and HIDE_PROGRESS after every parse attempt.
		parentHandler.sendEmptyMessage(SHOW_PROGRESSBAR);
		String urlStr = "http://" + lanIP + ":8080/GetWiFiList";
		GetNetHttpByGet byGet = new GetNetHttpByGet();
		String net = byGet.getNet(urlStr);
		// A null response counts as failure: the user sees the toast and the screen closes.
		if (net == null) {
			mHandler.sendEmptyMessage(GET_FALSE);
			parentHandler.sendEmptyMessage(SHOW_ALL_MESSAGE);
		} else {
			jsonData(net);
		}
	}

	private void jsonData(String net) {
		try {
			JSONObject j = new JSONObject(net);
			// Any Result other than 200 returns without showing a list and leaves the screen open;
			// the finally block still sends HIDE_PROGRESS.
			if (j.getInt("Result") != 200) {
				return;
			}
			// Example: {"Result":200,"List":[{"SSID":"a"},{"SSID":"b"}]} gives the list a, b in
			// that order. List is read as text and parsed again as an array, and each element is
			// turned back into text before being parsed as an object.
			JSONArray array = new JSONArray(j.getString("List"));
			// A new list replaces any previous one.
			list = new ArrayList<String>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject j1 = new JSONObject(array.get(i) + "");
				list.add(j1.getString("SSID"));
			}
			mHandler.sendEmptyMessage(TRUE_GET);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}finally {
			parentHandler.sendEmptyMessage(HIDE_PROGRESS);
		}
	}
	
	@Override
	public void back(View view) {
		this.finish();

	}

	@Override
	public void childResume() {
	}

	@Override
	public void findID() {
		lv_choice = (ListView) findViewById(R.id.lv_choicewifi);
	}

	@Override
	public void setOnclick() {
		lv_choice.setOnItemClickListener(this);
	}

	@Override
	public void initView() {
		setContentView(R.layout.choicewifi);
		instance = this;
		SSID_Str = getIntent().getStringExtra("SSID");
		lanIP = getIntent().getStringExtra("LanIP");
		new Thread() {
			public void run() {
				chackWlan();
			};
		}.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes list directly, since the adapter's rows follow the list order.
		selectWiFi = list.get(position);
		Intent data = new Intent();
		data.putExtra("WiFi", selectWiFi);
		// The caller receives result code 100 with the SSID under "WiFi".
		this.setResult(100, data);
		instance.finish();
	}


}
