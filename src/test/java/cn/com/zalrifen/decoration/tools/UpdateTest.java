package cn.com.zalrifen.decoration.tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.zalrifen.decoration.LoginActivity;
import cn.com.zalrifen.decoration.MainActivity;
import cn.com.zalrifen.decoration.R;
import cn.com.zalrifen.decoration.Stubs;

import com.google.gson.JsonObject;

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
		assertTrue(tv.getText().toString().endsWith("\n(1.0)"));
		tv.performClick();
		return main;
	}

	static JsonObject version() {
		return Stubs.api.db.getAsJsonArray("Versions").get(0).getAsJsonObject();
	}

	@Test
	public void newerVersionIsInstalled() throws Exception {
		MainActivity main = clickUpdate();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("最新版本为1.1，是否下载更新？", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Stubs.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("application/vnd.android.package-archive", i.getType());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/decoration.apk")), Files.readAllBytes(Paths.get(i.getData().getPath())));
	}

	@Test
	public void sameVersionOrMissingFile() throws Exception {
		JsonObject v = version();
		try {
			v.addProperty("Version", "1.0");
			clickUpdate();
			assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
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
}
