/*
 * Robolectric tests that drive the camera screens end to end against local stub servers started by
 * Stubs: a login through LoginActivity, then the all-cameras and project players, controls,
 * autoplay, replay by day and time, sharing, row live view, chat video and online checks. Setup
 * resets the DataForSqcto singleton and logs in first, because each screen reads the devices from
 * it. Activities opened through open() are torn down after each test. Stub state that a test
 * changes (channel online flags, device lists, files) is restored in finally blocks so later tests
 * see the stubs as they started.
 */
package cn.com.zalrifen.decoration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.common.view.MyRelativeLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.com.zalrifen.decoration.domain.MsgOfChatRoom;
import cn.com.zalrifen.decoration.domain.Project;
import cn.com.zalrifen.decoration.server.ChackOnline;
import cn.com.zalrifen.decoration.server.ChatWithSer;
import cn.com.zalrifen.decoration.view.PullToRefreshGridView;
import cn.com.zalrifen.decoration.view.TouchRoateImageView;
import cn.com.zalrifen.vedio.CamProperty;
import cn.com.zalrifen.vedio.DataForSqcto;
import cn.com.zalrifen.vedio.DeviceInfo;
import stubserver.CameraServer;

@RunWith(RobolectricTestRunner.class)
public class CamerasTest {
	final List<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void up() throws Exception {
		Stubs.up();
		// DataForSqcto is a process-wide singleton, so login data and the current index are
		// cleared before each test logs in again.
		DataForSqcto d = DataForSqcto.getInstance();
		d.setmLoginInfo_ALL(null);
		d.setmLoginInfo(null);
		d.setIndex(0);
		d.setChannalNum(0);
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.startLogin("manager", "123456");
		// Login has finished once LoginActivity starts its next screen.
		assertTrue(Stubs.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
	}

	@After
	public void down() {
		// Takes every activity opened through open() through pause, stop and destroy, so players
		// and timers from one test do not run into the next.
		for (ActivityController<?> c : opened) c.pause().stop().destroy();
	}

	<T extends android.app.Activity> ActivityController<T> open(Class<T> c, Intent i) {
		ActivityController<T> a = Robolectric.buildActivity(c, i).setup();
		opened.add(a);
		return a;
	}

	SqCtoPlayer player(Intent i) throws Exception {
		SqCtoPlayer p = open(SqCtoPlayer.class, i).get();
		// Returns only after the live view has a playing parser and at least one decoded frame.
		assertTrue(Stubs.waitFor(() -> playing(p.playerFragment.getLayout())));
		return p;
	}

	SqCtoPlayer allCameras() throws Exception {
		return player(new Intent(RuntimeEnvironment.getApplication(), SqCtoPlayer.class));
	}

	static boolean playing(MyRelativeLayout l) {
		return l.getGlLivePreview().getParser() != null && l.getGlLivePreview().getParser().isPlaying()
				&& l.getGlLivePreview().getFrame() != null;
	}

	static int color(GridView g, int i) {
		// Builds the grid item's view afresh and reads its name colour; the tests expect black for
		// an online channel and gray for an offline one.
		return ((TextView) g.getAdapter().getView(i, null, g).findViewById(R.id.tv_name_item_adapter_vediolist)).getCurrentTextColor();
	}

	static int level(SqCtoPlayer p, int id) {
		// On/off buttons show their state as drawable level, 1 for on and 0 for off.
		return ((ImageView) p.findViewById(id)).getDrawable().getLevel();
	}

	static CameraServer.Ch ch(String dev) {
		// The stub camera server's state for channel "1" of a device, which tests read (pan,
		// preset) or change (online).
		return Stubs.camera.cams.get(dev).chs.get("1");
	}

	/** The row of project itemID in the projects list, after the list has loaded. */
	static View row(android.app.Activity a, int itemID) throws Exception {
		ListView lv = (ListView) a.findViewById(R.id.xlv_managelistfragment);
		// Waits for the list to hold at least five entries before searching, since rows are only
		// built after the projects load.
		assertTrue(Stubs.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() >= 3 + 2));
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().getItem(i) instanceof Project && ((Project) lv.getAdapter().getItem(i)).getItemID() == itemID)
				return lv.getAdapter().getView(i, null, lv);
		throw new AssertionError("no project " + itemID);
	}

	/** The next activity of class c that a started, skipping others. */
	static Intent started(android.app.Activity a, Class<?> c) throws Exception {
		Intent[] got = { null };
		assertTrue(Stubs.waitFor(() -> {
			// Each getNextStartedActivity call removes an intent from the queue, so intents for
			// other classes are dropped until one for c turns up.
			for (Intent i; got[0] == null && (i = shadowOf(a).getNextStartedActivity()) != null; )
				if (c.getName().equals(i.getComponent().getClassName())) got[0] = i;
			return got[0] != null;
		}));
		return got[0];
	}

	static void click(View v) {
		v.performClick();
		// Running the main looper lets work posted by the click, such as fragment switches and
		// dialogs, finish before the test goes on.
		ShadowLooper.idleMainLooper();
	}

	static void turn(ActivityController<?> c, String q) {
		RuntimeEnvironment.setQualifiers(q);
		c.configurationChange();
		ShadowLooper.idleMainLooper();
	}

	static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		// All three events share one down time, 50 ms apart, with the move going straight to the
		// end point.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	@Test
	public void allCamerasGridPlaysAndChecksOnline() throws Exception {
		MainActivity main = open(MainActivity.class, null).get();
		main.findViewById(R.id.iv_allvedio_managefragment).performClick();
		SqCtoPlayer p = player(shadowOf(main).getNextStartedActivity());
		GridView g = ((PullToRefreshGridView) p.findViewById(R.id.pf_vediolist)).getRefreshableView();
		// Channel 1 of the list starts offline on the stub, so the wait also covers the first
		// online check.
		assertTrue(Stubs.waitFor(() -> g.getAdapter().getCount() == 4 && color(g, 1) == Color.GRAY));
		assertEquals(Color.BLACK, color(g, 0));
		File images = new File(p.getFilesDir(), "images");
		// Opening the grid has already saved a thumbnail of the first camera under the app's
		// files.
		assertTrue(new File(images, "1001_0.jpg").exists());
		// Choosing a camera saves its thumbnail too, and after choosing grid position 2 the shared
		// index reads 1.
		g.performItemClick(null, 2, 2);
		assertTrue(Stubs.waitFor(() -> new File(images, "1002_0.jpg").exists()));
		assertEquals(1, DataForSqcto.getInstance().getIndex());
		// Taking 1003 offline on the stub, then refreshing, must turn grid position 3 gray; the
		// finally block puts it back online for the other tests.
		ch("1003").online = false;
		try {
			p.listFragment.onRefresh();
			assertTrue(Stubs.waitFor(() -> color(g, 3) == Color.GRAY));
		} finally {
			ch("1003").online = true;
		}
	}

	@Test
	public void projectCamerasWithChatRoom() throws Exception {
		MainActivity main = open(MainActivity.class, null).get();
		row(main, 1).findViewById(R.id.iv_allvedio_item_adapter_managlist_2).performClick();
		SqCtoPlayer p = player(shadowOf(main).getNextStartedActivity());
		GridView g = ((PullToRefreshGridView) p.findViewById(R.id.pf_vediolist)).getRefreshableView();
		// Project 1 has two cameras, and autoplay is hidden on a project's player.
		assertEquals(2, g.getAdapter().getCount());
		assertEquals(View.GONE, p.findViewById(R.id.iv_sqcto_autoplay).getVisibility());
		click(p.findViewById(R.id.rg_chat_sqctopaly));
		assertTrue(p.chatFragment.isVisible());
		// A second chat client joins the room and posts a message, which the open chat tab must
		// show as its newest item.
		ChatWithSer worker = new ChatWithSer(RuntimeEnvironment.getApplication());
		try {
			worker.createSocket();
			worker.mesLogin(3);
			worker.getIntoChatRoom(0, 1, 0, 0, -1);
			worker.sendMes((byte) 0, "东门到货".getBytes("UTF-8"), 0, -1);
			assertTrue(Stubs.waitFor(() -> p.chatFragment.chackAdapter.getCount() > 0
					&& "东门到货".equals(((MsgOfChatRoom) p.chatFragment.chackAdapter.getItem(p.chatFragment.chackAdapter.getCount() - 1)).getMsg())));
		} finally {
			// Closes the extra chat socket even when the wait fails.
			worker.close();
		}
	}

	/** Rebuilt from its saved state (e.g. after process death) on the replay tab, the player keeps one set of tabs and closes cleanly. */
	@Test
	public void projectPlayerSurvivesRecreate() throws Exception {
		MainActivity main = open(MainActivity.class, null).get();
		row(main, 1).findViewById(R.id.iv_allvedio_item_adapter_managlist_2).performClick();
		ActivityController<SqCtoPlayer> c = open(SqCtoPlayer.class, shadowOf(main).getNextStartedActivity());
		assertTrue(Stubs.waitFor(() -> playing(c.get().playerFragment.getLayout())));
		click(c.get().findViewById(R.id.rg_replay_sqctopaly));
		// Recreating on the replay tab rebuilds the activity from saved state, as after process
		// death.
		c.recreate();
		SqCtoPlayer p = c.get();
		assertTrue(Stubs.waitFor(() -> playing(p.playerFragment.getLayout())));
		click(p.findViewById(R.id.rg_realtime_sqctopaly));
		assertTrue(p.listFragment.isVisible());
		// Exactly one visible fragment may sit in the fl_sqctoplay container, so restored
		// fragments must not stack up beside new ones.
		assertEquals(1, p.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.fl_sqctoplay && f.isVisible()).count());
		click(p.findViewById(R.id.rg_chat_sqctopaly));
		assertTrue(p.chatFragment.isVisible());
		click(p.findViewById(R.id.iv_sqcto_back));
		assertTrue(p.isFinishing());
	}

	@Test
	public void playerControls() throws Exception {
		ActivityController<SqCtoPlayer> c = open(SqCtoPlayer.class, new Intent(RuntimeEnvironment.getApplication(), SqCtoPlayer.class));
		SqCtoPlayer p = c.get();
		MyRelativeLayout l = p.playerFragment.getLayout();
		assertTrue(Stubs.waitFor(() -> playing(l)));
		// The play button toggles the parser between paused and playing.
		l.getPlayBtn().performClick();
		assertTrue(l.getGlLivePreview().getParser().isPausing());
		l.getPlayBtn().performClick();
		assertFalse(l.getGlLivePreview().getParser().isPausing());

		p.findViewById(R.id.iv_ptz_sqcto).performClick();
		assertTrue(Stubs.waitFor(() -> level(p, R.id.iv_ptz_sqcto) == 1));
		int pan = ch("1001").pan;
		// With PTZ on, a mostly horizontal drag of 150 px on the live view must turn the stub
		// channel's pan by 5 degrees, wrapping at 360, e.g. 358 becomes 3.
		drag(l.getGlLivePreview(), 50, 50, 200, 55);
		assertTrue(Stubs.waitFor(() -> ch("1001").pan == (pan + 5) % 360));

		// In landscape the title bar hides and the menu bar shows; the layout's play button stays
		// the activity's iv_play_sqcto view.
		turn(c, "+land");
		assertEquals(View.GONE, p.findViewById(R.id.ll_title_sctoplayer).getVisibility());
		assertEquals(View.VISIBLE, p.findViewById(R.id.ll_menu_sqcto).getVisibility());
		assertSame(p.findViewById(R.id.iv_play_sqcto), l.getPlayBtn());
		click(p.findViewById(R.id.iv_change_sqcto));
		ListView presets = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_item_layout_showpop);
		// Picking list position 99 must set stub preset 100, so positions map to presets one
		// higher.
		presets.getAdapter().getView(99, null, presets).findViewById(R.id.tv_item_showpop).performClick();
		assertTrue(Stubs.waitFor(() -> ch("1001").preset == 100));
		click(p.findViewById(R.id.iv_change_sqcto)); // shown again: still 256 points and one 返回
		presets = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_item_layout_showpop);
		assertEquals(257, presets.getAdapter().getCount());
		turn(c, "+port");
		assertEquals(View.VISIBLE, p.findViewById(R.id.ll_title_sctoplayer).getVisibility());
		p.findViewById(R.id.iv_ptz_sqcto).performClick();
		assertTrue(Stubs.waitFor(() -> level(p, R.id.iv_ptz_sqcto) == 0));

		int talked = Stubs.camera.cams.get("1001").talkBytes;
		p.findViewById(R.id.iv_talk_sqcto).performClick();
		// Talk is on only when the button shows level 1 and the stub camera has received more talk
		// audio bytes than before.
		assertTrue(Stubs.waitFor(() -> level(p, R.id.iv_talk_sqcto) == 1 && Stubs.camera.cams.get("1001").talkBytes > talked));
		p.findViewById(R.id.iv_talk_sqcto).performClick();
		assertTrue(Stubs.waitFor(() -> level(p, R.id.iv_talk_sqcto) == 0));

		File vedio = new File(Environment.getExternalStorageDirectory(), "zalrifenCashe/vedio");
		p.findViewById(R.id.iv_download_sqcto).performClick();
		assertTrue(Stubs.waitFor(() -> level(p, R.id.iv_download_sqcto) == 1));
		p.findViewById(R.id.iv_download_sqcto).performClick();
		// Stopping a recording must leave at least one file in the video folder on external
		// storage.
		assertTrue(Stubs.waitFor(() -> level(p, R.id.iv_download_sqcto) == 0 && vedio.list() != null && vedio.list().length > 0));

		p.findViewById(R.id.iv_voice_sqcto).performClick();
		// The iv_voice_sqcto button takes a screenshot here, with one file saved and a toast
		// confirming it.
		assertTrue(Stubs.waitFor(() -> "截图已保存".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(1, new File(Environment.getExternalStorageDirectory(), "zalrifenCashe/screenshot").list().length);
	}

	@Test
	public void autoPlayGoesRoundEveryFiveSeconds() throws Exception {
		SqCtoPlayer p = allCameras();
		p.findViewById(R.id.iv_sqcto_autoplay).performClick();
		// Starting autoplay moves on at once to index 1 and shows the button as on.
		assertTrue(Stubs.waitFor(() -> level(p, R.id.iv_sqcto_autoplay) == 1 && DataForSqcto.getInstance().getIndex() == 1));
		long t = System.currentTimeMillis();
		assertTrue(Stubs.waitFor(() -> DataForSqcto.getInstance().getIndex() == 2));
		// The next step must wait more than four seconds after the first.
		assertTrue(System.currentTimeMillis() - t > 4000);
		// After going round to index 0, autoplay stops by itself and the button turns off.
		assertTrue(Stubs.waitFor(() -> DataForSqcto.getInstance().getIndex() == 0 && level(p, R.id.iv_sqcto_autoplay) == 0));
	}

	@Test
	public void autoPlayStopsWhilePaused() throws Exception {
		ActivityController<SqCtoPlayer> c = open(SqCtoPlayer.class, new Intent(RuntimeEnvironment.getApplication(), SqCtoPlayer.class));
		SqCtoPlayer p = c.get();
		assertTrue(Stubs.waitFor(() -> playing(p.playerFragment.getLayout())));
		// ReflectionHelpers writes autoPlayTime straight into the activity, and it is set before
		// the click so the timer the click starts uses it.
		ReflectionHelpers.setField(p, "autoPlayTime", 1500);
		click(p.findViewById(R.id.iv_sqcto_autoplay));
		assertTrue(Stubs.waitFor(() -> DataForSqcto.getInstance().getIndex() == 1 && p.timer != null));
		// While paused the timer must not advance the index, and the button must show off.
		c.pause();
		Thread.sleep(2500);
		ShadowLooper.idleMainLooper();
		assertEquals(1, DataForSqcto.getInstance().getIndex());
		assertEquals(0, level(p, R.id.iv_sqcto_autoplay));
		// Resumes so teardown's pause, stop and destroy start from a resumed activity.
		c.resume();
	}

	/** With no cameras in the list, autoplay and share have nothing to act on. */
	@Test
	public void noCameras() throws Exception {
		// Stubs.save and restore bracket the change, so the empty device list affects only this
		// test.
		Stubs.save();
		try {
			Stubs.api.db.add("Devices", new JsonArray());
			SqCtoPlayer p = open(SqCtoPlayer.class, new Intent(RuntimeEnvironment.getApplication(), SqCtoPlayer.class)).get();
			assertTrue(Stubs.waitFor(() -> DataForSqcto.getInstance().getMloginInfo() != null));
			while (shadowOf(p).getNextStartedActivity() != null);
			click(p.findViewById(R.id.iv_sqcto_autoplay));
			assertEquals(0, level(p, R.id.iv_sqcto_autoplay));
			click(p.findViewById(R.id.iv_sqcto_share));
			assertNull(shadowOf(p).getNextStartedActivity());
		} finally {
			Stubs.restore();
		}
	}

	static int arcs(View v) {
		int[] n = { 0 };
		// Drawing into a Canvas subclass counts drawArc calls without painting anything; the tests
		// use the count to tell whether the dial shows recordings.
		v.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawArc(RectF oval, float start, float sweep, boolean center, Paint paint) {
				n[0]++;
			}
		});
		return n[0];
	}

	static DatePicker datePicker(View v) {
		// Depth-first search of the view tree; returns null when no DatePicker exists under v.
		if (v instanceof DatePicker) return (DatePicker) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			DatePicker d = datePicker(((ViewGroup) v).getChildAt(i));
			if (d != null) return d;
		}
		return null;
	}

	@Test
	public void replayOfChosenDayAndTime() throws Exception {
		SqCtoPlayer p = allCameras();
		click(p.findViewById(R.id.rg_replay_sqctopaly));
		TextView day = (TextView) p.findViewById(R.id.tv_day_replay);
		View dial = p.findViewById(R.id.iv_zhuanpan_replay);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		Calendar k = Calendar.getInstance();
		// The replay tab opens on today's date and draws its recordings on the dial.
		assertEquals(f.format(k.getTime()), day.getText().toString());
		assertTrue(Stubs.waitFor(() -> arcs(dial) > 0));
		// Sharing is disabled while the replay tab is shown.
		assertFalse(p.findViewById(R.id.iv_sqcto_share).isEnabled());
		click(p.findViewById(R.id.rb_l_replay));
		k.add(Calendar.DATE, -1);
		assertEquals("昨天", ((TextView) p.findViewById(R.id.rb_l_replay)).getText().toString());
		assertEquals(f.format(k.getTime()), day.getText().toString());
		click(p.findViewById(R.id.rb_r_replay)); // tomorrow: no recordings, no arcs
		AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// k held yesterday, so adding 2 selects tomorrow in the picker.
		k.add(Calendar.DATE, 2);
		datePicker(dlg.getWindow().getDecorView()).updateDate(k.get(Calendar.YEAR), k.get(Calendar.MONTH), k.get(Calendar.DATE));
		click(dlg.getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(Stubs.waitFor(() -> arcs(dial) == 0));
		click(p.findViewById(R.id.rb_r_replay));
		dlg = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Going back 4 days from tomorrow selects three days ago, which has recordings again.
		k.add(Calendar.DATE, -4);
		datePicker(dlg.getWindow().getDecorView()).updateDate(k.get(Calendar.YEAR), k.get(Calendar.MONTH), k.get(Calendar.DATE));
		click(dlg.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(f.format(k.getTime()), day.getText().toString());
		assertTrue(Stubs.waitFor(() -> arcs(dial) > 0));
		TextView time = (TextView) p.findViewById(R.id.tv_time_replay);
		int cx = dial.getWidth() / 2, cy = dial.getHeight() / 2;
		drag(dial, cx, cy, cx + 100, cy - 30); // a touch on the centre turns nothing
		// A drag that starts at the dial's centre must leave the angle a number, not NaN.
		assertFalse(Float.isNaN(((TouchRoateImageView) dial).getCurDegree()));
		drag(dial, cx + 30, cy - 100, cx + 100, cy - 30);
		// A drag starting away from the centre turns the dial, and the time label must show a
		// non-zero hh:mm:ss.
		assertTrue(Stubs.waitFor(() -> time.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d") && !"00:00:00".equals(time.getText().toString())));
		p.findViewById(R.id.iv_zhizhen_replay).performClick();
		MyRelativeLayout l = p.playerFragment.getLayout();
		// Tapping the pointer starts replay from the chosen time, disables the replay tab and
		// shows the seek bar.
		assertTrue(Stubs.waitFor(() -> l.getPlay() == CamProperty.TYPE_PLAY.REPLAY_LOCATION_NEWPROCOTOL
				&& !p.findViewById(R.id.rg_replay_sqctopaly).isEnabled()));
		assertEquals(View.VISIBLE, l.getSeekBar().getVisibility());
	}

	@Test
	public void shareLinkForOneThreeOrSevenDays() throws Exception {
		SqCtoPlayer p = allCameras();
		p.findViewById(R.id.iv_sqcto_share).performClick();
		ShareVedioActivity s = open(ShareVedioActivity.class, shadowOf(p).getNextStartedActivity()).get();
		assertEquals("天河花园客厅", ((TextView) s.findViewById(R.id.tv_vedio_share)).getText().toString());
		// The rb_2_share period must give a link lasting exactly three days, as the EndTime check
		// below shows.
		s.findViewById(R.id.rb_2_share).performClick();
		((EditText) s.findViewById(R.id.et_vedio_share)).setText("工地直播");
		int qq = Tencent.shared.size(), wx = WXAPIFactory.sent.size();
		s.findViewById(R.id.iv_qq_share).performClick();
		assertTrue(Stubs.waitFor(() -> Tencent.shared.size() == qq + 1));
		JsonArray shares = Stubs.api.db.getAsJsonArray("Shares");
		JsonObject sh = shares.get(shares.size() - 1).getAsJsonObject();
		assertEquals("1001", sh.get("DeviceID").getAsString());
		assertEquals("1", sh.get("ChannelPort").getAsString());
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// BeginTime and EndTime are parsed with seconds precision, so their difference must be
		// exactly 3 × 86400000 ms.
		assertEquals(3 * 86400000L, f.parse(sh.get("EndTime").getAsString()).getTime() - f.parse(sh.get("BeginTime").getAsString()).getTime());
		Bundle b = Tencent.shared.get(qq);
		assertEquals("工地直播", b.getString("summary"));
		assertTrue(b.getString("targetUrl").endsWith("/VideoShare/" + sh.get("ShareID").getAsInt()));
		int made = shares.size();
		// The seven-day period (rb_3_share) makes one new share record, which the next three
		// shares all reuse.
		s.findViewById(R.id.rb_3_share).performClick(); // another period asks for a new link, once
		s.findViewById(R.id.iv_qzone_share).performClick();
		assertTrue(Stubs.waitFor(() -> Tencent.shared.size() == qq + 2));
		s.findViewById(R.id.iv_weixin_share).performClick();
		s.findViewById(R.id.iv_friends_share).performClick();
		assertTrue(Stubs.waitFor(() -> WXAPIFactory.sent.size() == wx + 2));
		assertEquals("Qzone", Tencent.shared.get(qq + 1).getString("to"));
		// Adding the two scenes checks that one send went to a chat and one to the timeline, in
		// either order.
		int scenes = WXAPIFactory.sent.get(wx).scene + WXAPIFactory.sent.get(wx + 1).scene;
		assertEquals(SendMessageToWX.Req.WXSceneSession + SendMessageToWX.Req.WXSceneTimeline, scenes);
		assertEquals(made + 1, shares.size());
		sh = shares.get(made).getAsJsonObject();
		assertEquals(7 * 86400000L, f.parse(sh.get("EndTime").getAsString()).getTime() - f.parse(sh.get("BeginTime").getAsString()).getTime());
		assertTrue(Tencent.shared.get(qq + 1).getString("targetUrl").endsWith("/VideoShare/" + sh.get("ShareID").getAsInt()));
		s.findViewById(R.id.iv_sina_share).performClick();
		assertTrue(Stubs.waitFor(() -> "当前Android系统暂时不支持分享到新浪微博".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void shareWhenThumbnailCannotBeCopied() throws Exception {
		SqCtoPlayer p = allCameras();
		File dir = new File(Environment.getExternalStorageDirectory(), "zalrifenCashe/shareImage");
		for (File f : dir.listFiles() == null ? new File[0] : dir.listFiles()) f.delete();
		dir.delete();
		dir.getParentFile().mkdirs();
		// A plain file where the share image folder should be makes copying the thumbnail fail,
		// yet the share must still be sent.
		assertTrue(dir.createNewFile()); // a file where the folder should be: the copy fails
		try {
			p.findViewById(R.id.iv_sqcto_share).performClick();
			ShareVedioActivity s = open(ShareVedioActivity.class, shadowOf(p).getNextStartedActivity()).get();
			int qq = Tencent.shared.size();
			s.findViewById(R.id.iv_qq_share).performClick();
			assertTrue(Stubs.waitFor(() -> Tencent.shared.size() == qq + 1));
		} finally {
			// Removes the blocking file so later tests can create the folder.
			dir.delete();
		}
	}

	static MyRelativeLayout rowPlayer(View row) {
		ViewGroup box = (ViewGroup) row.findViewById(R.id.rl_vedioandcontact_2);
		for (int i = 0; i < box.getChildCount(); i++)
			if (box.getChildAt(i) instanceof MyRelativeLayout) return (MyRelativeLayout) box.getChildAt(i);
		return null;
	}

	/** A camera chosen on the all-cameras screen first must not keep the row from playing its own. */
	@Test
	public void projectRowLiveView() throws Exception {
		SqCtoPlayer p = allCameras();
		GridView g = ((PullToRefreshGridView) p.findViewById(R.id.pf_vediolist)).getRefreshableView();
		// Choosing 1003 first leaves it as the current device in the shared singleton.
		g.performItemClick(null, 3, 3);
		assertTrue(Stubs.waitFor(() -> "1003".equals(DataForSqcto.getInstance().getCurDevice().id)));
		MainActivity main = open(MainActivity.class, null).get();
		View row = row(main, 1);
		row.findViewById(R.id.iv_arrow_item_adapter_managelist_2).performClick();
		MyRelativeLayout l = rowPlayer(row);
		assertTrue(Stubs.waitFor(() -> playing(l)));
		// Opening the row's player makes the project's camera 1001 current again.
		assertEquals("1001", DataForSqcto.getInstance().getCurDevice().id);
		click(main.findViewById(R.id.tab_rb_contact));
		// Leaving the manage tab stops the row's player and removes it, and coming back builds a
		// new one that plays.
		assertNull(l.getGlLivePreview().getParser());
		assertNull(rowPlayer(row));
		click(main.findViewById(R.id.tab_rb_manage));
		MyRelativeLayout l2 = rowPlayer(row);
		assertTrue(Stubs.waitFor(() -> playing(l2)));
		row.findViewById(R.id.iv_arrow_item_adapter_managelist_2).performClick();
		// Collapsing the row stops its player.
		assertNull(l2.getGlLivePreview().getParser());
	}

	@Test
	public void chatVideoPlays() throws Exception {
		String url = "http://127.0.0.1:" + Stubs.api.port() + "/videos/1.mp4";
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MyCamarePlayActivity.class)
				.putExtra("isPreview", false).putExtra("url", url).putExtra("title", "播放视频");
		ActivityController<MyCamarePlayActivity> c = open(MyCamarePlayActivity.class, i);
		MyCamarePlayActivity a = c.get();
		VideoView v = (VideoView) a.findViewById(R.id.vv_mycamareplay);
		assertEquals(url, shadowOf(v).getVideoPath());
		assertEquals("完成", ((TextView) a.findViewById(R.id.tv_sendmycamer)).getText().toString());
		// The stub VideoView does not prepare by itself, so the prepared callback is invoked by
		// hand to start playback.
		shadowOf(v).getOnPreparedListener().onPrepared(null);
		assertTrue(v.isPlaying());
		turn(c, "+land");
		// In landscape the bar rl_mycamareplay is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.rl_mycamareplay).getVisibility());
		turn(c, "+port");
		a.findViewById(R.id.tv_sendmycamer).performClick();
		// The "完成" button closes the screen and stops the video.
		assertTrue(a.isFinishing());
		assertFalse(v.isPlaying());
	}

	@Test
	public void chatVideoWithoutUrlCloses() throws Exception {
		MyCamarePlayActivity a = open(MyCamarePlayActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyCamarePlayActivity.class)).get();
		// Without a url extra the screen finishes at once and shows a toast.
		assertTrue(a.isFinishing());
		assertTrue(Stubs.waitFor(() -> "无效的播放的链接".equals(ShadowToast.getTextOfLatestToast())));
	}

	/** A camera that can't be reached shows as offline, and each check's threads end. */
	@Test
	public void onlineCheckOfUnreachableCamera() throws Exception {
		SqCtoPlayer p = allCameras();
		GridView g = ((PullToRefreshGridView) p.findViewById(R.id.pf_vediolist)).getRefreshableView();
		assertTrue(Stubs.waitFor(() -> g.getAdapter().getCount() == 4 && color(g, 3) == Color.BLACK));
		// Opening and closing a server socket gives a local port that is no longer listening, so
		// connecting to 1003 fails.
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		closed.close();
		for (DeviceInfo d : DataForSqcto.getInstance().getMloginInfo().devices)
			if ("1003".equals(d.id)) d.port = "" + closed.getLocalPort();
		ChackOnline check = new ChackOnline(DataForSqcto.getInstance().getMloginInfo());
		check.chack();
		// The grid fragment receives the result of this check through the listener.
		check.setOnCheckOnLineCompleteListener(p.listFragment);
		assertTrue(Stubs.waitFor(() -> color(g, 3) == Color.GRAY));
		// The check's thread pool must terminate within ten seconds, so no worker is left running.
		assertTrue(((ThreadPoolExecutor) ReflectionHelpers.getField(check, "pool")).awaitTermination(10, TimeUnit.SECONDS));
	}

	// Faults in the rules the jobs rest on

	/** Online checks finish on several threads at once; each rebuilds the grid, which must still hold each channel once. */
	@Test
	public void gridHoldsEachChannelOnceWhenChecksFinishTogether() throws Exception {
		SqCtoPlayer p = allCameras();
		GridView g = ((PullToRefreshGridView) p.findViewById(R.id.pf_vediolist)).getRefreshableView();
		for (int round = 0; round < 20; round++) {
			// One latch releases eight threads together, so each round's checklineComplete calls
			// overlap as closely as possible.
			CountDownLatch go = new CountDownLatch(1);
			List<Thread> ts = new ArrayList<>();
			for (int i = 0; i < 8; i++) ts.add(new Thread(() -> {
				try {
					go.await();
				} catch (InterruptedException e) {
				}
				p.listFragment.checklineComplete(DataForSqcto.getInstance().getMloginInfo());
			}));
			for (Thread t : ts) t.start();
			go.countDown();
			for (Thread t : ts) t.join();
			// After every round the list must still hold the four channels once each, with no
			// duplicates or losses.
			assertEquals(4, p.listFragment.terminalInfos.size());
		}
		// Running the main looper applies the posted grid updates, after which the adapter must
		// also show four items.
		ShadowLooper.idleMainLooper();
		assertEquals(4, p.listFragment.terminalInfos.size());
		assertEquals(4, g.getAdapter().getCount());
	}
}
