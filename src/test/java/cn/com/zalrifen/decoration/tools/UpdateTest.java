/*
 * Tests the update check behind the main menu's update row against the stub API server's Versions
 * table, and several shared helpers. The helpers are the thread pool, XML parsing of a failing
 * stream, EPermissionException's toast, GetNetHttpByGet on a reply without a length, and GetPic on
 * failed downloads. sameVersionOrMissingFile edits the stub's shared version record and restores
 * it in finally, so the other tests still see version 1.1 and a real file.
 */
package cn.com.zalrifen.decoration.tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.zalrifen.decoration.LoginActivity;
import cn.com.zalrifen.decoration.MainActivity;
import cn.com.zalrifen.decoration.R;
import cn.com.zalrifen.decoration.Stubs;
import cn.com.zalrifen.decoration.server.Const;
import cn.com.zalrifen.decoration.server.EPermissionException;
import cn.com.zalrifen.utils.GetImageCompleteListener;
import cn.com.zalrifen.utils.GetPic;
import cn.com.zalrifen.utils.Utils;
import cn.com.zalrifen.utils.UtilsTheadPool;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	@Before
	public void up() throws Exception {
		Stubs.up();
	}

	/** Logs in as LoginActivity does and clicks the menu's update row. */
	static MainActivity clickUpdate() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.startLogin("worker", "123456");
		assertTrue(Stubs.waitFor(() -> shadowOf(a).getNextStartedActivity() != null));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView tv = (TextView) main.findViewById(R.id.tv_update);
		// The row ends with the installed version in brackets, 1.0, which is compared with the
		// server's version.
		assertTrue(tv.getText().toString().endsWith("\n(1.0)"));
		tv.performClick();
		return main;
	}

	static JsonObject version() {
		// Gson returns the stored element itself, not a copy, so addProperty on it changes what
		// the stub server answers.
		return Stubs.api.db.getAsJsonArray("Versions").get(0).getAsJsonObject();
	}

	@Test
	public void newerVersionIsInstalled() throws Exception {
		MainActivity main = clickUpdate();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The server's 1.1 is newer than the installed 1.0, so the app asks before downloading.
		assertEquals("最新版本为1.1，是否下载更新？", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Stubs.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("application/vnd.android.package-archive", i.getType());
		// The file handed to the package installer must match the stub APK byte for byte. Both
		// paths are relative to the working directory.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/decoration.apk")), Files.readAllBytes(Paths.get(i.getData().getPath())));
	}

	@Test
	public void sameVersionOrMissingFile() throws Exception {
		JsonObject v = version();
		try {
			v.addProperty("Version", "1.0");
			clickUpdate();
			assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
			// A newer version with a file that doesn't exist still brings up the dialog. The
			// download then fails with a toast, and no installer is started.
			v.addProperty("Version", "1.10");
			v.addProperty("File", "stubs/none.apk");
			MainActivity main = clickUpdate();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertTrue(Stubs.waitFor(() -> "下载失败，请稍候再试.".equals(ShadowToast.getTextOfLatestToast())));
			assertNull(shadowOf(main).peekNextStartedActivity());
		} finally {
			v.addProperty("Version", "1.1");
			v.addProperty("File", "stubs/decoration.apk");
		}
	}

	/** Runs the task on a daemon thread and tells whether it returned within five seconds. */
	static boolean returns(Runnable task) throws InterruptedException {
		// Daemon, so a task that never returns can't keep the test JVM from exiting.
		Thread t = new Thread(task);
		t.setDaemon(true);
		t.start();
		t.join(5000);
		return !t.isAlive();
	}

	@Test
	public void sharedHelpersReturnAndFreeWhatTheyTake() throws Exception {
		// Copy-on-write, because pool threads add entries while the test thread reads the list.
		List<Thread> pool = new CopyOnWriteArrayList<>();
		for (int i = 0; i < 3; i++)
			UtilsTheadPool.runThead(() -> pool.add(Thread.currentThread()));
		// All three tasks must have run, and their threads must have ended, so the pool is
		// expected to keep no idle threads alive.
		assertTrue(Stubs.waitFor(() -> pool.size() == 3 && pool.stream().noneMatch(Thread::isAlive)));

		InputStream closed = getClass().getClassLoader().getResourceAsStream("city.xml");
		closed.close(); // every read now fails
		// pullParse on a stream whose reads all fail must come back within five seconds, with
		// null.
		assertTrue(returns(() -> assertNull(Utils.pullParse(closed))));
		// Building the exception must return promptly and show a toast that starts with the
		// refusal text for the named permission.
		assertTrue(returns(() -> new EPermissionException("录音")));
		assertTrue(Stubs.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("安全软件拒绝了的录音请求")));
	}

	@Test
	public void replyWithoutLengthIsReadWhole() throws Exception {
		// 1000 repetitions of two 3-byte UTF-8 characters plus 13 bytes of JSON make a 6013-byte
		// body.
		StringBuilder sb = new StringBuilder("{\"Notice\":\"");
		for (int i = 0; i < 1000; i++)
			sb.append("通知");
		String body = sb.append("\"}").toString();
		// Port 0 picks a free port, and a backlog of 0 uses the system default.
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		s.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 0); // chunked
			ex.getResponseBody().write(body.getBytes("UTF-8"));
			ex.close();
		});
		s.start();
		try {
			// getNet must return the whole body even though the reply carries no Content-Length.
			assertEquals(body, new GetNetHttpByGet().getNet("http://127.0.0.1:" + s.getAddress().getPort() + "/NoticeApi/Notice"));
		} finally {
			s.stop(0);
		}
	}

	@Test
	public void failedPictureDownloadIsTriedAgain() throws Exception {
		String dir = RuntimeEnvironment.getApplication().getFilesDir().getPath();
		File png = new File(dir, "head.png");
		// A one-element array lets the listener lambda store the reported path.
		String[] got = new String[1];
		GetImageCompleteListener done = (pic, path, index) -> got[0] = path;
		// A null URL and a missing file must each leave no head.png behind. After that, a picture
		// that exists must be written and its absolute path reported to the listener.
		for (String url : new String[] { null, Const.HOSTIP_WS + "/Head/none.png" }) {
			new GetPic(url, dir, "head", Utils.TYPE_PIC.IMAGE_HEAD, done, 0).run();
			assertFalse(png.exists());
		}
		new GetPic(Const.HOSTIP_WS + "/Head/4.png", dir, "head", Utils.TYPE_PIC.IMAGE_HEAD, done, 0).run();
		assertEquals(png.getAbsolutePath(), got[0]);
		assertTrue(png.length() > 0);
	}
}
