/*
 * Drives the app's login, main and side-menu screens under Robolectric against the fake server
 * held by Stubs, and reads Stubs.api.db back to check what the app sent. The helpers build a
 * LoginActivity, type credentials and tap login, then wait for the intent it starts and build
 * MainActivity from that intent, so most tests run login, then next, then main. Each test starts
 * from Stubs.up() and an empty exits list. MyApplication.user and the shared preferences persist
 * between logins within one test, and several tests depend on that. The main looper is idled so
 * that UI work posted by clicks gets run.
 */
package cn.com.zalrifen.decoration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.zalrifen.d3DES.UtilsD3DES;
import cn.com.zalrifen.decoration.adapter.FragmentTabAdapter;
import cn.com.zalrifen.decoration.adapter.RencentAdapter;
import cn.com.zalrifen.decoration.fragment.BaseFragment;
import cn.com.zalrifen.decoration.fragment.ContactFragment;
import cn.com.zalrifen.decoration.fragment.MainFragment;
import cn.com.zalrifen.decoration.fragment.MineFragment;
import cn.com.zalrifen.decoration.server.Const;
import cn.com.zalrifen.decoration.tools.UtilsAboutSystem;
import cn.com.zalrifen.decoration.tools.UtilsByteToHex;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

/** 启动、登录、主界面和侧滑菜单 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/** The app's System.exit calls, refused so that they don't end the test run. */
	static final List<Integer> exits = Stubs.exits;
	/**
	 * The Robolectric application, fetched again before every test; its shared preferences and
	 * broadcast record are read by the tests.
	 */
	Application app;

	@Before
	public void up() throws Exception {
		Stubs.up();
		app = RuntimeEnvironment.getApplication();
		// exits is static and is the same list Stubs fills, so it is emptied here; otherwise an
		// exit code recorded by an earlier test could satisfy a later contains check.
		exits.clear();
	}

	/**
	 * setup() takes the activity through create, start and resume. With logOut true, the tests
	 * show that stored credentials only fill the form and no automatic login starts.
	 */
	static LoginActivity screen(boolean logOut) {
		return Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("isLogOut", logOut)).setup().get();
	}

	/**
	 * Login and logout start their next screen only after asynchronous work, so this waits for a
	 * start first. It then uses get rather than peek, which removes the intent, so a later next()
	 * or null check sees only newer starts.
	 */
	static Intent next(Activity a) throws Exception {
		assertTrue(Stubs.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Sets both fields and taps login in a single step, so any checkbox state the test needs, such
	 * as auto-login, must be set before calling this.
	 */
	static void type(LoginActivity a, String name, String pwd) {
		((EditText) a.findViewById(R.id.et_name_login)).setText(name);
		((EditText) a.findViewById(R.id.et_password_login)).setText(pwd);
		a.findViewById(R.id.btn_sure_login).performClick();
	}

	/**
	 * Every test account shares the password "123456". MainActivity is built from the exact intent
	 * login started, so that intent's extras reach the main screen.
	 */
	static MainActivity main(String name) throws Exception {
		LoginActivity a = screen(false);
		type(a, name, "123456");
		Intent i = next(a);
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, i).setup().get();
	}

	/**
	 * Ids are 1-based and the Users array is 0-based: id 2 reads element 1, which the tests treat
	 * as "manager", and id 3 reads element 2 ("worker").
	 */
	static JsonObject serverUser(int id) {
		return Stubs.api.db.getAsJsonArray("Users").get(id - 1).getAsJsonObject();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Runs the main-looper tasks that fall due within ms of paused time. idle(0) runs only what is
	 * already due, such as a toast posted by a click.
	 */
	static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void launcherShowsLoginScreen() throws Exception {
		// The launcher intent comes from the manifest, so this checks that LoginActivity is the
		// declared entry point before the screen is built from that intent.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		assertEquals(app.getString(R.string.app_name), text(a, R.id.tv_title_allactivity));
		for (int id : new int[] { R.id.et_name_login, R.id.et_password_login, R.id.iv_alluser, R.id.cb_autologin_login,
				R.id.btn_sure_login, R.id.btn_yanshi_login })
			assertTrue(a.findViewById(id).isShown());
	}

	@Test
	public void logInWithNameAndPassword() throws Exception {
		LoginActivity a = screen(false);
		type(a, "manager", "123456");
		assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertEquals("张经理", MyApplication.user.getName());
		assertEquals(4, MyApplication.user.getContacts().size());
		// Login records a Client string on the server starting with the platform and package name;
		// the logout test checks that it is removed again.
		assertTrue(serverUser(2).get("Client").getAsString().startsWith("Android;cn.com.zalrifen.decoration;"));
	}

	@Test
	public void loginRefusesWrongPasswordAndEmptyFields() throws Exception {
		LoginActivity a = screen(false);
		type(a, "manager", "654321");
		assertTrue(Stubs.waitFor(() -> ShadowToast.showedToast("用户名或密码错误.")));
		// An empty password is refused on the device without a server round trip, so idle(0) is
		// enough here, while the wrong-password toast has to be waited for.
		type(a, "manager", "");
		idle(0);
		assertTrue(ShadowToast.showedToast("用户名或者密码不允许为空."));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void tryItLogsInAsDemoguest() throws Exception {
		LoginActivity a = screen(false);
		a.findViewById(R.id.btn_yanshi_login).performClick();
		assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
		assertEquals("demoguest", MyApplication.user.getVerifyUsername());
		assertEquals("体验用户", MyApplication.user.getName());
	}

	@Test
	public void autoLoginKeepsCredentialsEncryptedAndSkipsAfterLogout() throws Exception {
		LoginActivity a = screen(false);
		((CheckBox) a.findViewById(R.id.cb_autologin_login)).setChecked(true);
		type(a, "worker", "123456");
		next(a);
		SharedPreferences sp = app.getSharedPreferences("loginNamePassword", 0);
		assertTrue(sp.getBoolean("isAutoLogin", false));
		String name = sp.getString("userName", null), pwd = sp.getString("password", null);
		// The stored name must not be plain hex of "worker". Decrypting the hex with UtilsD3DES
		// must give back the typed values, which proves the preferences hold the encrypted
		// credentials.
		assertFalse(name.contains(UtilsByteToHex.bytesToHexString("worker".getBytes())));
		assertEquals("worker", new String(UtilsD3DES.d3DESDecrypt(UtilsByteToHex.hexStringToBytes(name))));
		assertEquals("123456", new String(UtilsD3DES.d3DESDecrypt(UtilsByteToHex.hexStringToBytes(pwd))));

		// Clearing the username means the next assertion proves that the automatic login set it
		// again, rather than the earlier value surviving.
		MyApplication.user.setVerifyUsername(null);
		LoginActivity again = screen(false);
		assertEquals(MainActivity.class.getName(), next(again).getComponent().getClassName());
		assertEquals("worker", MyApplication.user.getVerifyUsername());

		// Coming back from logout with the same saved preferences, the screen only fills the name
		// field and starts nothing.
		LoginActivity afterLogout = screen(true);
		idle(0);
		assertNull(shadowOf(afterLogout).getNextStartedActivity());
		assertEquals("worker", text(afterLogout, R.id.et_name_login));
	}

	/**
	 * Tapping the all-users icon opens a PopupWindow. Its LinearLayout content holds the account
	 * ListView as child 0, so this cast chain depends on that layout.
	 */
	static ListView accounts(LoginActivity a) {
		a.findViewById(R.id.iv_alluser).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		return (ListView) ((LinearLayout) pop.getContentView()).getChildAt(0);
	}

	@Test
	public void accountChooserLogsInWithStoredPassword() throws Exception {
		LoginActivity first = screen(false);
		type(first, "client", "123456");
		next(first);
		// The accounts list is opened on a logged-out screen so that the earlier auto-login path
		// cannot start MainActivity on its own.
		LoginActivity a = screen(true);
		ListView lv = accounts(a);
		assertEquals(1, lv.getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("王女士", ((TextView) row.findViewById(R.id.tv_username_item_login)).getText());
		MyApplication.user.setVerifyUsername(null);
		// Clicking the row logs in with the password stored for that account, without typing
		// anything.
		lv.performItemClick(row, 0, 0);
		assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
		assertEquals("client", MyApplication.user.getVerifyUsername());
	}

	@Test
	public void mainScreenTabsAndSlidingMenu() throws Exception {
		MainActivity m = main("manager");
		assertTrue(m.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MainFragment);
		assertTrue(m.getSupportFragmentManager().findFragmentById(R.id.menu_frame) instanceof MineFragment);

		m.findViewById(R.id.tab_rb_contact).performClick();
		idle(100);
		// The tabs live in the child fragment manager of the MainFragment in content_frame, each
		// tagged by its class's simple name.
		Fragment contact = m.getSupportFragmentManager().findFragmentById(R.id.content_frame).getChildFragmentManager()
				.findFragmentByTag(ContactFragment.class.getSimpleName());
		assertTrue(contact.isVisible());
		// reduce keeps the last matching broadcast, so earlier tab-change broadcasts from setup do
		// not affect the check that the contact tab reports index 1 and changeTag 1.
		Intent told = shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "cn.com.zalrifen.decoration.receiver.MainTagChangeReciver".equals(i.getAction())).reduce((x, y) -> y).get();
		assertEquals(1, told.getIntExtra("index", -1));
		assertEquals(1, told.getIntExtra("changeTag", -1));

		// The sliding menu moves the parent of content_frame. After 500 ms of paused time, the
		// first tap has shifted it right and the second has brought it back to 0.
		View above = (View) m.findViewById(R.id.content_frame).getParent();
		m.findViewById(R.id.iv_head_managefragment).performClick();
		idle(500);
		assertTrue(above.getTranslationX() > 0);
		m.findViewById(R.id.iv_head_managefragment).performClick();
		idle(500);
		assertEquals(0f, above.getTranslationX(), 0.01f);
	}

	@Test
	public void menuShowsUserAndRowsByType() throws Exception {
		// A company account sees user, group and project-process rows and no company line. A
		// manager sees its company line, no management rows and a shorter project label.
		MainActivity c = main("company");
		assertEquals("示例装饰公司", text(c, R.id.tv_info_displayname_mine));
		assertEquals("用户名：company", text(c, R.id.tv_info_membername_mine));
		assertFalse(c.findViewById(R.id.tv_info_companyname_mine).isShown());
		for (int id : new int[] { R.id.ll_usermanage_mine, R.id.ll_usergroup_mine, R.id.ll_projectmanage_mine })
			assertTrue(c.findViewById(id).isShown());
		assertEquals("项目工序管理", text(c, R.id.tv_projectnamage_mine));

		MainActivity m = main("manager");
		assertEquals("公司：示例装饰公司", text(m, R.id.tv_info_companyname_mine));
		assertFalse(m.findViewById(R.id.ll_usermanage_mine).isShown());
		assertFalse(m.findViewById(R.id.ll_usergroup_mine).isShown());
		assertEquals("项目管理", text(m, R.id.tv_projectnamage_mine));
	}

	/** The device's media provider, which the platform asks to scan the camera's output file. */
	public static class Media extends ContentProvider {
		/**
		 * Answers every call, whatever the method, with a bundle whose EXTRA_STREAM is one fixed
		 * image uri. The other operations return null or 0, so queries find nothing.
		 */
		public Bundle call(String method, String arg, Bundle in) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
			return out;
		}
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void changeAvatarUploadsAndShowsNewHead() throws Exception {
		// The camera writes to PHOTO_FILE_NAME in external storage, so storage is marked mounted
		// before the flow starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		MainActivity m = main("worker");
		m.findViewById(R.id.iv_head_mine).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(0);
		Intent camera = shadowOf(m).getNextStartedActivity();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		// A camera result of RESULT_OK with null data makes the app crop the file it gave the
		// camera, as the crop data check shows.
		shadowOf(m).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(m).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), MineFragment.PHOTO_FILE_NAME)), crop.getData());

		m.findViewById(R.id.iv_head_mine).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		Intent pick = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// From the gallery, the crop request carries the picked uri itself, not the camera file.
		shadowOf(m).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		crop = shadowOf(m).getNextStartedActivity();
		assertEquals(picked, crop.getData());
		// The crop returns its 250x250 bitmap in the "data" extra. The app then uploads it and
		// saves it locally.
		shadowOf(m).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888)));

		// The upload renames user 3's server head to a name starting with "3_", and the local copy
		// goes under an image_head folder. Both conditions are awaited together.
		assertTrue(Stubs.waitFor(() -> serverUser(3).get("Head").getAsString().startsWith("3_")
				&& MyApplication.user.getLocationPath().contains("/image_head/")));
		idle(0);
		for (int id : new int[] { R.id.iv_head_mine, R.id.iv_head_managefragment }) {
			Bitmap shown = ((BitmapDrawable) ((ImageView) m.findViewById(id)).getDrawable()).getBitmap();
			// Both head views must show a bitmap decoded from the saved local path, not the bitmap
			// returned by the crop.
			assertEquals(MyApplication.user.getLocationPath(), shadowOf(shown).getCreatedFromPath());
		}
	}

	@Test
	public void logOutReturnsToLoginAndKeepsAccount() throws Exception {
		MainActivity m = main("manager");
		m.findViewById(R.id.ll_logout_mine).performClick();
		// Logout reopens login with isLogOut true, finishes the main screen after asynchronous
		// work and removes the Client entry from user 2's server record.
		Intent back = next(m);
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(back.getBooleanExtra("isLogOut", false));
		assertTrue(Stubs.waitFor(m::isFinishing));
		assertFalse(serverUser(2).has("Client"));

		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
		ListView lv = accounts(a);
		assertEquals(1, lv.getCount());
		// On a logged-out screen, choosing a saved account only fills the name; idle(0) then
		// confirms that no login starts.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		assertEquals("manager", text(a, R.id.et_name_login));
		idle(0);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void backTwiceLeavesLoginAndMainScreens() throws Exception {
		MainActivity m = main("manager");
		// screen(true) is built after main() has logged in, so both screens share one state.
		// Toasts and exits are reset on each round so that the first round's results cannot
		// satisfy the second.
		for (Activity a : new Activity[] { screen(true), m }) {
			exits.clear();
			ShadowToast.reset();
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(ShadowToast.showedToast("再按一次退出"));
			assertFalse(a.isFinishing());
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(a.isFinishing());
			// Only the second back press finishes the activity, and it leads to exit code 0.
			assertTrue(Stubs.waitFor(() -> exits.contains(0)));
		}
	}

	@Test
	public void uncaughtExceptionIsAppendedToLog() throws Exception {
		// An exception thrown on a plain thread reaches the app's uncaught handler. The handler
		// appends to Loosee.txt in external storage, keeping the earlier content, and exits with
		// -100. join is bounded at 10 s.
		Thread t = new Thread(() -> {
			throw new IllegalStateException("第二次崩溃");
		});
		File log = new File(Environment.getExternalStorageDirectory(), "Loosee.txt");
		Files.write(log.toPath(), "第一次崩溃".getBytes("UTF-8"));
		t.start();
		t.join(10000);
		String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		assertTrue(text.startsWith("第一次崩溃"));
		assertTrue(text.contains("java.lang.IllegalStateException: 第二次崩溃"));
		assertTrue(exits.contains(-100));
	}

	@Test
	public void jpushGetsAliasAndTags() throws Exception {
		main("manager");
		SharedPreferences jpush = app.getSharedPreferences("jpush", 0);
		// The alias is the device IMEI, and the tag set must match exactly these five values for
		// the manager account.
		assertEquals(UtilsAboutSystem.getImei(app), jpush.getString("alias", null));
		assertEquals(new HashSet<>(Arrays.asList("B", "D1", "H1", "X", "J2")), jpush.getStringSet("tags", null));
	}

	@Test
	public void secondLoginDoesNotRepeatPermissionsOrGroups() throws Exception {
		// The same user logs in twice in one run; permissions and groups must each still hold one
		// entry, so a second login replaces the lists rather than appending to them.
		for (int i = 0; i < 2; i++) {
			LoginActivity a = screen(false);
			type(a, "manager", "123456");
			next(a);
		}
		assertEquals(1, MyApplication.user.getPermissions().size());
		assertEquals(1, MyApplication.user.getGroups().size());
	}

	@Test
	public void loginTappedTwiceLogsInOnce() throws Exception {
		LoginActivity a = screen(false);
		type(a, "manager", "123456");
		// The second tap comes before any asynchronous work has run. The test expects only one
		// started activity afterwards and one permission entry.
		a.findViewById(R.id.btn_sure_login).performClick();
		next(a);
		assertFalse(Stubs.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
		assertEquals(1, MyApplication.user.getPermissions().size());
	}

	@Test
	public void failedContactsRequestSaysSoAndLetsTheUserTryAgain() throws Exception {
		Stubs.save();
		LoginActivity a = screen(false);
		try {
			// The db is restored in finally so that a failed assertion cannot leave the broken
			// MemberGroups for later tests.
			Stubs.api.db.getAsJsonArray("MemberGroups").add(0); // the server fails while listing the contacts
			type(a, "company", "123456");
			assertTrue(Stubs.waitFor(() -> ShadowToast.showedToast("获取联系人失败.")));
		} finally {
			Stubs.restore();
		}
		assertNull(shadowOf(a).getNextStartedActivity());
		// After the failure, the same screen must still log in, so the failure left the login
		// button usable.
		type(a, "company", "123456");
		assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void headLoadsBeforeAndAfterAnAdapterIsMade() throws Exception {
		ImageView iv = new ImageView(app);
		// The head image is requested before any RencentAdapter exists. Creating one afterwards
		// must not stop that pending load from completing.
		ImageLoader.getInstance().displayImage(Const.HOSTIP_WS + "/Head/4.png", iv, MyApplication.options_head);
		new RencentAdapter(app);
		assertTrue(Stubs.waitFor(() -> iv.getDrawable() instanceof BitmapDrawable));
	}

	/** Two progress messages before one hide, as two overlapping loads send them: no dialog stays on screen. */
	static void showTwiceHideOnce(android.os.Handler h) {
		// Dialogs already shown are copied first, so only the dialogs opened by these three
		// messages are checked.
		List<Dialog> before = new ArrayList<>(ShadowDialog.getShownDialogs());
		for (int what : new int[] { BaseActivity.SHOW_PROGRESSBAR, BaseActivity.SHOW_PROGRESSBAR, BaseActivity.HIDE_PROGRESS })
			h.dispatchMessage(h.obtainMessage(what)); // at once, so no other load's dialog comes between
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(!before.contains(d) && d.isShowing());
	}

	@Test
	public void overlappingProgressDialogsCloseAndLateFragmentErrorsAreDropped() throws Exception {
		// The same check runs on the login screen's handler and on the MineFragment's handler.
		showTwiceHideOnce(screen(true).getHandlerByParent());
		MainActivity m = main("manager");
		BaseFragment mine = (BaseFragment) m.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		showTwiceHideOnce(mine.getHandlerByParent());
		m.getSupportFragmentManager().beginTransaction().remove(mine).commit();
		idle(0);
		// Toasts shown during login are cleared, so the count below reflects only the late
		// message.
		ShadowToast.reset();
		// The message is sent after the fragment has been removed and committed. Its error text
		// must then produce no toast.
		mine.getHandlerByParent().obtainMessage(mine.SHOW_ALL_MESSAGE, "网络连接失败").sendToTarget();
		idle(0);
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void tabsFollowANewFragmentList() throws Exception {
		// A minimal layout is built: an fl_contact frame plus a RadioGroup of three buttons, which
		// is all FragmentTabAdapter is given.
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FrameLayout frame = new FrameLayout(a);
		frame.setId(R.id.fl_contact);
		RadioGroup rg = new RadioGroup(a);
		for (int i = 0; i < 3; i++)
			rg.addView(new RadioButton(a));
		LinearLayout root = new LinearLayout(a);
		root.addView(rg);
		root.addView(frame);
		a.setContentView(root);
		FragmentTabAdapter<Fragment> tabs = new FragmentTabAdapter<>(a.getSupportFragmentManager(),
				new ArrayList<>(Arrays.asList(new Fragment(), new Fragment(), new Fragment())), frame, rg);
		idle(0);
		// The third tab is chosen first, so the adapter's current position is 2, which lies beyond
		// the one-element list set next.
		rg.getChildAt(2).performClick();
		idle(0);
		Fragment only = new Fragment();
		tabs.setFragments(new ArrayList<>(Arrays.asList(only)), 0);
		idle(0);
		rg.getChildAt(0).performClick();
		idle(0);
		// After switching to the one-element list at index 0, tapping the first button must show
		// the new fragment as added and not hidden.
		assertSame(only, tabs.getCurrentFragment());
		assertTrue(only.isAdded() && !only.isHidden());
	}
}
