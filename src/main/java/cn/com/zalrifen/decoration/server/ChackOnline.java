/*
 * Checks whether each channel of the devices in a LoginInfo is online by sending one HTTP GET per
 * channel to a check path built from the device's ip, port, id, code and acode and the channel's
 * port. On API 9 and up the requests run on a thread pool made afresh by each chack call. Each
 * worker parses the JSON reply and writes the result, plus three alarm flags when an alarm object
 * is present, into its channel inside the shared LoginInfo. The listener set beforehand receives
 * the whole LoginInfo after the updates of some devices, called from the worker threads.
 */
package cn.com.zalrifen.decoration.server;

import android.annotation.TargetApi;
import android.os.Build;

import cn.com.zalrifen.decoration.interfaces.OnCheckOnLineCompleteListener;
import cn.com.zalrifen.vedio.LoginInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查设备通道在线状态的网络访问
 */
public class ChackOnline {
	private LoginInfo mLoginInfo;
	/**
	 * When true, chack checks only the device at postion; otherwise it checks every device.
	 */
	private boolean isOne = false;
	private int postion;
	private OnCheckOnLineCompleteListener checkOnLineCompleteListener;
	ThreadPoolExecutor pool;	// 通道状态监听使用的线程池
	private int DEFALUTUPDATE = 1;

	public ChackOnline(LoginInfo mLoginInfo) {
		this.mLoginInfo = mLoginInfo;
		// Divisor for the refresh throttle in setValues. The max keeps it at least 1, so
		// deviceIndex % DEFALUTUPDATE never divides by zero. With 5 devices it is 2; with 1 device it is 1.
		DEFALUTUPDATE = Math.max(1, mLoginInfo.devices.size()/2);
	}
	/**
	 * Queues one getNet per channel and returns at once; results arrive later through setValues.
	 */
	@TargetApi(9)
	public void chack() {
		if(android.os.Build.VERSION.SDK_INT >= 9){
			BlockingQueue<Runnable> bq = new LinkedBlockingDeque<Runnable>();  
			// With an unbounded queue the pool never grows past its 3 core threads, and extra
			// checks wait in the queue. A new pool is made on every call and shut down once its
			// checks are queued, so its threads end when they are done.
			pool = new ThreadPoolExecutor(3, 20, 1, TimeUnit.SECONDS, bq);  
		}
		if (mLoginInfo != null) {
			if (isOne) {
				for (int i = 0; i < mLoginInfo.devices.get(postion).channels
						.size(); i++) {
					String str = "http://"
							+ mLoginInfo.devices.get(postion).ip + ":"
							+ mLoginInfo.devices.get(postion).port + "/Check/"
							+ mLoginInfo.devices.get(postion).id + "/"
							+ mLoginInfo.devices.get(postion).channels.get(i).channelport + "/"
							+ mLoginInfo.devices.get(postion).code + "/"
							+ mLoginInfo.devices.get(postion).acode + "?t";
					// In the single-device path a channel is skipped when the ip is null, equals
					// "0,0,0,0" or the port parses to 0; a non-numeric port throws
					// NumberFormatException out of chack.
					if (mLoginInfo.devices.get(postion).ip != null
							&& !mLoginInfo.devices.get(postion).ip
									.equals("0,0,0,0")
							&& Integer
									.parseInt(mLoginInfo.devices.get(postion).port) != 0) {
						if (android.os.Build.VERSION.SDK_INT >=9) {
							pool.execute(new getNet(str, postion, i));
						} else {
							new getNet(str, postion, i);
						}
					}
				}
			} else {
				// In the all-device path every channel is queued, with no ip or port check.
				for (int i = 0; i < mLoginInfo.devices.size(); i++) {
					for (int j = 0; j < mLoginInfo.devices.get(i).channels
							.size(); j++) {
						String str = "http://"
								+ mLoginInfo.devices.get(i).ip + ":"
								+ mLoginInfo.devices.get(i).port + "/Check/"
								+ mLoginInfo.devices.get(i).id + "/"
								+ mLoginInfo.devices.get(i).channels.get(j).channelport + "/"
								+ mLoginInfo.devices.get(i).code + "/"
								+ mLoginInfo.devices.get(i).acode + "?t";
						if (android.os.Build.VERSION.SDK_INT >= 9) {
							pool.execute(new getNet(str, i, j));
						} else {
							new getNet(str, i, j);
						}
					}
				}
			}
		}
		// Queued checks still run after shutdown; the pool only stops taking new tasks.
		if (pool != null) pool.shutdown();
	}
	public void setOnCheckOnLineCompleteListener(OnCheckOnLineCompleteListener listener){
		this.checkOnLineCompleteListener = listener;
	}
	/**
	 * One online check for one channel; deviceIndex and channelIndex locate the channel the
	 * outcome is written into.
	 */
	class getNet implements Runnable {
		private int deviceIndex;
		private int channelIndex;
		String checkUrl;

		public getNet(String checkUrl, int deviceIndex, int channelIndex) {
			this.checkUrl = checkUrl;
			this.deviceIndex = deviceIndex;
			this.channelIndex = channelIndex;
		}

		public void run() {
			try {
				URL url = new URL(checkUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// A connection that cannot be made within 5 seconds throws into the generic catch
				// below.
				conn.setConnectTimeout(5 * 1000);
				conn.setRequestMethod("GET");

				conn.connect();
				InputStream is = conn.getInputStream();
				byte[] b = new byte[1024];
				int len;
				StringBuffer buffer = new StringBuffer();
				// The whole body is collected before parsing, since the JSON can arrive over
				// several reads.
				while ((len = is.read(b)) != -1) {
					buffer.append(new String(b, 0, len));
				}
				json(buffer.toString());
			}  catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				// An unreachable device or a failed request leaves the channel unchecked.
				setValues(null, false);
			}

		}

		/**
		 * Example: {"result":"1"} has no alarm key, so the result alone is stored; with an alarm
		 * whose status is true and list [{"enable":false},{"enable":true}] the stored string is
		 * "1-true-false-true".
		 */
		public void json(String string) {
			boolean isHasAlarm;
			String str = null;
			try {
				JSONObject jo = new JSONObject(string);
				// A missing result key throws JSONException, caught at the end, and leaves the
				// channel unchanged.
				String result = (String) jo.get("result");
				isHasAlarm = false;
				try {
					// getString throws when the key is absent; the catch reports the result alone
					// and str stays null, so the alarm block is skipped.
					str = jo.getString("alarm");
				} catch (Exception e) {
					isHasAlarm = false;
					setValues(result, isHasAlarm);
				}
				if (str!= null) {
					isHasAlarm = true;
					JSONObject alarm =  new JSONObject(str);
					boolean isBufangOpen = alarm.getBoolean("status");//布防是否打开
					String list = alarm.getString("list");
					JSONArray array = new JSONArray(list);
					// The first list entry holds the motion flag and the second the probe flag; a
					// list with fewer than two entries throws JSONException.
					JSONObject motion = new JSONObject(array.get(0).toString());
					boolean isYidongOpen = motion.getBoolean("enable");//移动是否打开
					JSONObject probe = new JSONObject(array.get(1).toString());
					boolean isTantou = probe.getBoolean("enable");//探头是否打开
					
					// Joined with '-' so setValues can split the four values back apart in this
					// order.
					str = result+"-"+isBufangOpen+"-"+isYidongOpen+"-"+isTantou;
					setValues(str, isHasAlarm);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}

		/**
		 * With isHasAlarm the string is split into result and three booleans; otherwise str is
		 * stored as the result as is, null after a failed request.
		 */
		public void setValues(String str, boolean isHasAlarm) {
			if (isHasAlarm) {
				String[] split = str.split("-");
				mLoginInfo.devices.get(deviceIndex).channels.get(channelIndex).result = split[0];
				mLoginInfo.devices.get(deviceIndex).channels.get(channelIndex).isBufangOpen = Boolean.parseBoolean(split[1]);
				mLoginInfo.devices.get(deviceIndex).channels.get(channelIndex).isYidongOpen = Boolean.parseBoolean(split[2]);
				mLoginInfo.devices.get(deviceIndex).channels.get(channelIndex).isTantouOpen = Boolean.parseBoolean(split[3]);
			} else {
				mLoginInfo.devices.get(deviceIndex).channels.get(channelIndex).result = str;
				
			}
			// With 5 devices the divisor is 2, so devices 0, 2 and 4 notify and 1 and 3 do not;
			// each channel of a notifying device makes its own call.
			if (checkOnLineCompleteListener!=null&&deviceIndex%DEFALUTUPDATE==0) {
				checkOnLineCompleteListener.checklineComplete(mLoginInfo);				
			}
		}
	}
}
