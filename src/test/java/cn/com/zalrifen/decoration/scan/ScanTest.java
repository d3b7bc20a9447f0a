/*
 * Drives, under Robolectric and against the Stubs servers, the flow that sets a camera's Wi-Fi
 * from a QR code. MainActivity opens the scanner, a synthetic preview frame is decoded, and
 * ScanToSetWIFI shows the device, takes a network from ChoiceWiFI and a password, and sends them
 * only while the phone is on the camera's own network. Each test starts from up, which logs in as
 * manager and waits until the login has started its next activity. The static helpers build
 * frames, set the connected SSID and open ScanToSetWIFI with a scanned string.
 */
package cn.com.zalrifen.decoration.scan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import cn.com.zalrifen.decoration.LoginActivity;
import cn.com.zalrifen.decoration.MainActivity;
import cn.com.zalrifen.decoration.R;
import cn.com.zalrifen.decoration.Stubs;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
	@Before
	public void up() throws Exception {
		Stubs.up();
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.startLogin("manager", "123456");
		// The login finishes asynchronously. The result of waitFor is asserted, so a login that
		// never starts an activity fails setup.
		assertTrue(Stubs.waitFor(() -> shadowOf(a).getNextStartedActivity() != null));
	}

	/** An NV21 preview frame of the camera's preview size showing the QR code of text. */
	static byte[] frame(String text, int w, int h) throws Exception {
		// NV21 is a full-size Y plane followed by interleaved V and U at quarter size, so it takes
		// w*h*3/2 bytes; 640x480 gives 460800.
		byte[] f = new byte[w * h * 3 / 2];
		// 128 is neutral chroma, so the frame has no colour cast. The next fill then overwrites
		// only the Y plane with light grey 200 as the background.
		Arrays.fill(f, (byte) 128);
		Arrays.fill(f, 0, w * h, (byte) 200);
		// The code is a centred square three quarters of the shorter side: for 640x480 that is
		// side 360, x0 140 and y0 60.
		int side = Math.min(w, h) * 3 / 4, x0 = (w - side) / 2, y0 = (h - side) / 2;
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		for (int y = 0; y < side; y++)
			for (int x = 0; x < side; x++)
				if (m.get(x, y)) f[(y0 + y) * w + x0 + x] = 20;
		return f;
	}

	/**
	 * Makes the shadow WifiManager report ssid as the current connection. The tests use it to put
	 * the phone on or off the camera's network before confirming.
	 */
	static void joinWifi(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	/**
	 * Opens ScanToSetWIFI with code as the resultString extra. It then waits until the screen
	 * either finishes (code refused) or shows a device ID. The wait's result is not asserted, so a
	 * string that does neither still returns the activity, which refusals relies on for the URL
	 * case.
	 */
	static ScanToSetWIFI setup(String code) throws Exception {
		ScanToSetWIFI s = Robolectric.buildActivity(ScanToSetWIFI.class, new Intent().putExtra("resultString", code)).setup().get();
		Stubs.waitFor(() -> s.isFinishing() || ((TextView) s.findViewById(R.id.tv_deviceid_scantosetwifi)).length() > 0);
		return s;
	}

	@Test
	public void scanOpensWifiSetup() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The ll_setwifi_mine row is expected to start CaptureActivity.
		main.findViewById(R.id.ll_setwifi_mine).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), i.getComponent().getClassName());
		CaptureActivity c = Robolectric.buildActivity(CaptureActivity.class, i).setup().get();
		SurfaceView sv = (SurfaceView) c.findViewById(R.id.preview_view);
		// Calls surfaceCreated on every registered callback, which is what lets CaptureActivity
		// start the camera preview checked below. The loop runs over a copy, so a callback that
		// changes the list doesn't disturb it.
		for (SurfaceHolder.Callback cb : new ArrayList<>(shadowOf(sv).getFakeSurfaceHolder().getCallbacks()))
			cb.surfaceCreated(sv.getHolder());
		Camera cam = ReflectionHelpers.getField(c, "camera");
		assertTrue(shadowOf(cam).isPreviewing());
		Camera.Size size = cam.getParameters().getPreviewSize();
		// An all-zero frame holds no code. Decoding must end, with decoding false, without
		// starting any activity.
		shadowOf(cam).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
		assertTrue(Stubs.waitFor(() -> !(Boolean) ReflectionHelpers.getField(c, "decoding")));
		assertNull(shadowOf(c).peekNextStartedActivity());
		// A frame of the preview's exact size carrying C1001 must lead to ScanToSetWIFI with the
		// text passed unchanged, and the scanner must finish.
		shadowOf(cam).invokePreviewCallback(frame("C1001", size.width, size.height));
		assertTrue(Stubs.waitFor(() -> shadowOf(c).peekNextStartedActivity() != null));
		Intent next = shadowOf(c).getNextStartedActivity();
		assertEquals(ScanToSetWIFI.class.getName(), next.getComponent().getClassName());
		assertEquals("C1001", next.getStringExtra("resultString"));
		assertTrue(c.isFinishing());
	}

	@Test
	public void setCameraWifi() throws Exception {
		// Start on an ordinary network, so the first confirm below is refused.
		joinWifi("Office");
		ScanToSetWIFI s = setup("C1001");
		// Scanned text C1001 is shown as ID:1001. The same 1001 names the camera's network
		// ToSee_1001 and keys its record in the stub camera.
		assertEquals("ID:1001", ((TextView) s.findViewById(R.id.tv_deviceid_scantosetwifi)).getText().toString());
		TextView choice = (TextView) s.findViewById(R.id.tv_chiocewifi_scantosetwifi);
		choice.performClick();
		Intent i = shadowOf(s).getNextStartedActivity();
		ChoiceWiFI cw = Robolectric.buildActivity(ChoiceWiFI.class, i).setup().get();
		ListView lv = (ListView) cw.findViewById(R.id.lv_choicewifi);
		assertTrue(Stubs.waitFor(() -> lv.getAdapter() != null));
		// The stub offers three networks. Item 1 is expected to be Tianhe-1201-5G.
		assertEquals(3, lv.getAdapter().getCount());
		shadowOf(lv).performItemClick(1);
		assertTrue(cw.isFinishing());
		// The result ChoiceWiFI set is delivered to ScanToSetWIFI by hand, using the request
		// intent it was started with.
		shadowOf(s).receiveResult(i, shadowOf(cw).getResultCode(), shadowOf(cw).getResultIntent());
		assertEquals("Tianhe-1201-5G", choice.getText().toString());
		((EditText) s.findViewById(R.id.et_wifipwd_scantosetwifi)).setText("tianhe5g88");
		s.findViewById(R.id.btn_sure_scantisetwifi).performClick();
		// While joined to Office the send is refused with a toast that names ToSee_1001, the
		// network the phone must join first.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("ToSee_1001"));
		joinWifi("ToSee_1001");
		s.findViewById(R.id.btn_sure_scantisetwifi).performClick();
		// The send runs asynchronously, so the success toast is polled for.
		assertTrue(Stubs.waitFor(() -> "设置成功,设备将自动重启.".equals(ShadowToast.getTextOfLatestToast())));
		// The stub camera's record for 1001 now holds the chosen SSID and password.
		assertEquals("Tianhe-1201-5G", Stubs.camera.cams.get("1001").ssid);
		assertEquals("tianhe5g88", Stubs.camera.cams.get("1001").password);
	}

	@Test
	public void refusals() throws Exception {
		// The stub treats C1002 as a device that can't be set this way, so the screen finishes at
		// once and toasts.
		assertTrue(setup("C1002").isFinishing());
		assertTrue(Stubs.waitFor(() -> "该设备不支持二维码扫描设置WIFI".equals(ShadowToast.getTextOfLatestToast())));
		// A string of another form leaves the screen open, with an empty device ID and an
		// unrecognised-code toast.
		ScanToSetWIFI s = setup("http://example.com/x");
		assertTrue(Stubs.waitFor(() -> "无法识别的二维码".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("", ((TextView) s.findViewById(R.id.tv_deviceid_scantosetwifi)).getText().toString());
		// The next clicks hit the checks in order: empty password, then no network chosen, then a
		// password under eight characters. Camera 1003 keeps a null ssid throughout.
		s = setup("C1003");
		joinWifi("ToSee_1003");
		s.findViewById(R.id.btn_sure_scantisetwifi).performClick();
		assertEquals("WIFI密码不允许为空.", ShadowToast.getTextOfLatestToast());
		((EditText) s.findViewById(R.id.et_wifipwd_scantosetwifi)).setText("short");
		s.findViewById(R.id.btn_sure_scantisetwifi).performClick(); // no network chosen yet
		assertEquals("请选择环境WIFI.", ShadowToast.getTextOfLatestToast());
		s.findViewById(R.id.tv_chiocewifi_scantosetwifi).performClick();
		// Result code 100 with the WiFi extra is accepted as the network choice, since the next
		// refusal is about the password and no longer about the network.
		shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivity(), 100, new Intent().putExtra("WiFi", "Villa-Study"));
		s.findViewById(R.id.btn_sure_scantisetwifi).performClick();
		// "short" has 5 characters, fewer than the 8 required.
		assertTrue(Stubs.waitFor(() -> "WIFI密码不能少于8位".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(Stubs.camera.cams.get("1003").ssid);
	}
}
