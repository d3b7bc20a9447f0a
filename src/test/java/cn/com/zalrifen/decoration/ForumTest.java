/*
 * Robolectric tests cover the company and project forums, posting, thread details with replies,
 * edits and deletes, and the big-picture viewer, all against the stub server's Notices table.
 * login calls the login API directly and copies the answer onto MyApplication.user. post adds rows
 * straight into the stub data under the Stubs.api lock. The open helpers pass the extras that the
 * screens read. save and pick act as the other side of startActivityForResult: they build the
 * requested activity or answer its request, drive it, and hand its result back to the caller.
 * Notices is deep-copied before each test and put back afterwards.
 */
package cn.com.zalrifen.decoration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.zalrifen.decoration.domain.Notice;
import cn.com.zalrifen.decoration.domain.Permission;
import cn.com.zalrifen.decoration.domain.Project;
import cn.com.zalrifen.decoration.domain.ProjectList;
import cn.com.zalrifen.decoration.domain.User;
import cn.com.zalrifen.decoration.fragment.StoreNotifactionFragment;
import cn.com.zalrifen.decoration.server.Const;
import cn.com.zalrifen.decoration.tools.GetNetHttpByGet;
import cn.com.zalrifen.decoration.view.XListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** 企业论坛、项目论坛、发帖、帖子详情与回复/编辑/删除、大图浏览 */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {
	/**
	 * Snapshot of Notices taken in setUp. restore swaps it back in, so every test starts from the
	 * same posts.
	 */
	private JsonArray saved;

	@Before
	public void setUp() throws Exception {
		Stubs.up();
		// deepCopy matters: tests add to and remove from the live array, and without a copy the
		// snapshot would change along with it.
		saved = Stubs.api.db.getAsJsonArray("Notices").deepCopy();
	}

	@After
	public void restore() {
		// JsonObject.add replaces the existing Notices member with the snapshot; this is done
		// under the Stubs.api lock.
		synchronized (Stubs.api) { Stubs.api.db.add("Notices", saved); }
	}

	/** 同 LoginActivity 在 /Api/Login 之后所做：记下凭据、资料、类型和权限 */
	static void login(String name) throws Exception {
		// Only the fields the screens under test read are copied. The password is fixed at 123456
		// for every account, so name alone picks the account.
		JSONObject o = new JSONObject(new GetNetHttpByGet().getNet(Const.HOSTIP_WS + "//Api//Login?VerifyUsername=" + name
				+ "&VerifyPassword=123456&Client=test")), p = o.getJSONObject("Profile");
		User u = MyApplication.user;
		u.setVerifyUsername(name);
		u.setVerifyPassword("123456");
		u.setName(p.getString("Name"));
		u.setUserID(p.getInt("UserID"));
		u.setHeadPath(p.getString("Head"));
		u.setUserType(o.getInt("UserType"));
		// Cleared first because MyApplication.user outlives a single login; otherwise an earlier
		// account's permissions would remain.
		u.getPermissions().clear();
		JSONArray ps = o.getJSONArray("BuesnessPermissions");
		for (int i = 0; i < ps.length(); i++) {
			Permission pm = new Permission();
			pm.setBuesnessPermissionID(ps.getJSONObject(i).getInt("BuesnessPermissionID"));
			u.getPermissions().add(pm);
		}
	}

	/** 在服务器上直接加一条帖子或回复，返回其 NoticeID */
	static int post(int itemID, int parentID, int userID, String title, int images) {
		synchronized (Stubs.api) {
			JsonObject n = new JsonObject();
			int id = 0;
			// The new ID is one above the highest stored ID: with IDs 1 to 7 the next post gets 8,
			// and an empty table gives 1. The lock keeps the scan and the append together.
			for (JsonElement e : Stubs.api.db.getAsJsonArray("Notices")) id = Math.max(id, e.getAsJsonObject().get("NoticeID").getAsInt());
			n.addProperty("NoticeID", ++id);
			n.addProperty("ItemID", itemID);
			n.addProperty("ParentID", parentID);
			n.addProperty("UserID", userID);
			n.addProperty("Title", title);
			n.addProperty("Content", title + "内容");
			// Uses the yyyy-MM-dd HH:mm:ss form; the list later shows characters 11 to 16, the
			// HH:mm part.
			n.addProperty("CreationDate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
			JsonArray imgs = new JsonArray();
			for (int i = 0; i < images; i++) {
				// Each picture copies the stub's stored image and thumbnail bytes to new paths.
				// Image IDs are 1000 times the post ID plus the index, so post 8's second picture
				// is 8001 at /NoticeImage/t8_1.png.
				String u = "/NoticeImage/t" + id + "_" + i;
				Stubs.api.files.put(u + ".png", Stubs.api.files.get("/NoticeImage/1.png"));
				Stubs.api.files.put(u + "_s.png", Stubs.api.files.get("/NoticeImage/1_s.png"));
				imgs.add(JsonParser.parseString("{NoticeImageID:" + (1000 * id + i) + ",Url:'" + u + ".png',ThumbUrl:'" + u + "_s.png'}"));
			}
			n.add("Images", imgs);
			Stubs.api.db.getAsJsonArray("Notices").add(n);
			return id;
		}
	}

	static JsonObject stored(int id) {
		synchronized (Stubs.api) {
			// Linear search by NoticeID; returns null once the post is gone, which the delete
			// tests check.
			for (JsonElement e : Stubs.api.db.getAsJsonArray("Notices")) if (e.getAsJsonObject().get("NoticeID").getAsInt() == id) return e.getAsJsonObject();
			return null;
		}
	}

	static JsonObject newest() {
		synchronized (Stubs.api) {
			JsonArray a = Stubs.api.db.getAsJsonArray("Notices");
			// Takes the array's last element as the newest post; an empty table makes get throw.
			return a.get(a.size() - 1).getAsJsonObject();
		}
	}

	static void await(BooleanSupplier c) throws InterruptedException {
		assertTrue(Stubs.waitFor(c));
	}

	static android.widget.PopupWindow popup() {
		// Robolectric records the most recently shown popup window on the application's shadow.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static Notice item(XListView lv, int pos) {
		return (Notice) lv.getAdapter().getItem(pos);
	}

	static View row(XListView lv, int pos) {
		// Binds a fresh view with no convertView from the item at that adapter position. Position
		// 0 and the last position are the header and footer rows.
		return lv.getAdapter().getView(pos, null, lv);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static Project project(int itemID) {
		// Fetches the whole project list for the logged-in user and picks the one with the ID;
		// null when absent, and then the callers' getName throws.
		String json = new GetNetHttpByGet().getNet(Const.HOSTIP_WS + "//ItemApi//ItemList?VerifyUsername=" + MyApplication.user.getVerifyUsername()
				+ "&VerifyPassword=123456");
		for (Project p : new Gson().fromJson(json, ProjectList.class).getItems()) if (p.getItemID() == itemID) return p;
		return null;
	}

	/** 如 ManageListFragment 点项目行的论坛那样打开项目论坛 */
	static ProjectForumActivity projectForum(int itemID) {
		return openProjectForum(itemID).get();
	}

	static ActivityController<ProjectForumActivity> openProjectForum(int itemID) {
		Project p = project(itemID);
		// titleButton is 1 only when JudgePermission grants ADD for this user, else 0.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ProjectForumActivity.class).putExtra(Project.class.getSimpleName(), p).putExtra("title", p.getName())
				.putExtra("titleButton", MyApplication.user.JudgePermission(User.TYPE_POSTPERMISSION.ADD, MyApplication.user.getUserID()) ? 1 : 0);
		// Returns the controller so a caller can drive the lifecycle further, as the recreate test
		// does.
		return Robolectric.buildActivity(ProjectForumActivity.class, i).setup();
	}

	static NotifactionDetailsActivity details(int noticeID) throws Exception {
		// NoticeID is passed as a String, not an int.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), NotifactionDetailsActivity.class).putExtra("NoticeID", noticeID + "").putExtra("title", "企业论坛");
		NotifactionDetailsActivity d = Robolectric.buildActivity(NotifactionDetailsActivity.class, i).setup().get();
		XListView lv = d.findViewById(R.id.lv_notifactiondetails);
		// At least four rows, which is header, footer, title row and body row, means the thread
		// itself has loaded.
		await(() -> lv.getAdapter().getCount() >= 4);
		return d;
	}

	/** 打开 caller 刚要求的发帖页，填写后点保存，等它带结果关闭，再把结果交回 caller */
	interface Fill { void on(AddNewNotifaction a) throws Exception; }

	static Intent save(Activity caller, Fill fill) throws Exception {
		// Takes the pending request, so the caller must have just clicked whatever starts
		// AddNewNotifaction.
		IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(AddNewNotifaction.class.getName(), asked.intent.getComponent().getClassName());
		AddNewNotifaction a = Robolectric.buildActivity(AddNewNotifaction.class, asked.intent).setup().get();
		fill.on(a);
		a.findViewById(R.id.tv_save_add).performClick();
		// Saving finishes in the background; the activity finishes only once it has its result, so
		// that is awaited.
		await(a::isFinishing);
		Intent data = shadowOf(a).getResultIntent();
		// Delivering the result by hand runs the caller's onActivityResult with the very intent it
		// started.
		shadowOf(caller).receiveResult(asked.intent, shadowOf(a).getResultCode(), data);
		return data;
	}

	/** 相册或相机：媒体库里的一行，其 _data 文件写入一张图片 */
	static void pick(AddNewNotifaction a, int button, boolean gallery) throws Exception {
		pick(a, button, gallery, null);
	}

	/** camera: what the camera app hands back after writing to the output URI (null, or an intent without data) */
	static void pick(AddNewNotifaction a, int button, boolean gallery, Intent camera) throws Exception {
		a.findViewById(button).performClick();
		IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.TITLE, "gallery");
		// For the gallery, a new media-store row is inserted and used as the picked URI; for the
		// camera, the URI the activity put in EXTRA_OUTPUT is used. Either way, the row's _data
		// path receives the image bytes.
		Uri uri = gallery ? a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v)
				: (Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Cursor c = a.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		c.moveToFirst();
		File f = new File(c.getString(0));
		c.close();
		// The directory may not exist in the test file system, so it is created before writing.
		f.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(f)) { o.write(Stubs.api.files.get("/NoticeImage/1.png")); }
		// The gallery result carries the URI as data. The camera result is the given intent, null
		// by default, so the activity must find the photo through its output URI.
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, gallery ? new Intent().setData(uri) : camera);
		// Runs queued main-thread work so the picture is in the grid before the caller checks it.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}

	/** The forum fragment of the main screen's company forum tab */
	static StoreNotifactionFragment companyForum(MainActivity main) {
		// Switching tabs creates the fragment that holds the forum. Its child transactions are run
		// at once so the forum fragment can be found by tag.
		main.findViewById(R.id.tab_rb_mine).performClick();
		Fragment mf = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		mf.getChildFragmentManager().executePendingTransactions();
		return (StoreNotifactionFragment) mf.getChildFragmentManager().findFragmentByTag("StoreNotifactionFragment");
	}

	@Test
	public void companyForumTabListsNewestAndPagesBothWays() throws Exception {
		login("manager");
		int last = 0;
		// 22 company posts (item 0, no parent) so that one page cannot hold them all.
		for (int i = 1; i <= 22; i++) last = post(0, 0, 2, "工地日报" + i, 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		StoreNotifactionFragment forum = companyForum(main);
		XListView lv = forum.getView().findViewById(R.id.lv_notifaction);
		// A count of 22 with header and footer means the first page holds 20 posts.
		await(() -> lv.getAdapter().getCount() == 22);
		// Position 1 holds the newest post, the last one added.
		assertEquals(last, item(lv, 1).getNoticeID());
		View top = row(lv, 1);
		assertEquals("工地日报22", text(top, R.id.tv_title_notifaction));
		assertEquals("张经理", text(top, R.id.tv_user_notifaction));
		// The time column shows HH:mm, characters 11 to 16 of the stored date.
		assertEquals(item(lv, 1).getCreationDate().substring(11, 16), text(top, R.id.tv_time_notifaction));
		// The author's head image is downloaded in the background to a local file.
		await(() -> item(lv, 1).getMember().getHeadLocation() != null);
		assertTrue(new File(item(lv, 1).getMember().getHeadLocation()).length() > 0);

		// Counts every top-level post in the table, older ones included, and caps it at 40, since
		// two pages of 20 are loaded at most.
		int total = 0;
		for (JsonElement e : Stubs.api.db.getAsJsonArray("Notices")) if (e.getAsJsonObject().get("ParentID").getAsInt() == 0) total++;
		int all = Math.min(total, 40);
		// Clicking the footer row asks for the next page.
		row(lv, lv.getAdapter().getCount() - 1).performClick();
		await(() -> lv.getAdapter().getCount() == all + 2);
		// Position 22 holds the first post added here, which shows only once the second page has
		// loaded.
		assertEquals("工地日报1", item(lv, 22).getTitle());

		int fresh = post(0, 0, 1, "停水通知", 0);
		// Refreshing puts the new post on top and keeps the loaded pages, so the count grows by
		// exactly one.
		forum.onRefresh();
		await(() -> lv.getAdapter().getCount() == all + 3);
		assertEquals(fresh, item(lv, 1).getNoticeID());

		View add = forum.getView().findViewById(R.id.iv_add_notifaction);
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		assertEquals(AddNewNotifaction.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void projectForumListsOnlyThatProjectAndAddsFromTitleBar() throws Exception {
		login("manager");
		int mine = post(3, 0, 2, "番禺别墅开工", 0);
		post(2, 0, 2, "别的项目", 0);
		ProjectForumActivity a = projectForum(3);
		XListView lv = a.findViewById(R.id.lv_notifaction);
		// Only one post has item 3, so the list holds it plus header and footer.
		await(() -> lv.getAdapter().getCount() > 2);
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals(mine, item(lv, 1).getNoticeID());
		assertEquals(View.GONE, a.findViewById(R.id.rl_storenotofaction).getVisibility());
		assertEquals("番禺别墅", ((TextView) a.findViewById(R.id.tv_title_allactivity)).getText().toString());
		a.findViewById(R.id.iv_add_title).performClick();
		// The add button passes the project's item ID as a String extra named MemberGroupID.
		assertEquals("3", shadowOf(a).peekNextStartedActivityForResult().intent.getStringExtra("MemberGroupID"));
	}

	@Test
	public void postingWithSmileyAndPicturesSendsMultipartAndOpensTheList() throws Exception {
		login("manager");
		ProjectForumActivity forum = projectForum(2);
		XListView lv = forum.findViewById(R.id.lv_notifaction);
		await(() -> lv.getAdapter().getCount() > 1);
		forum.findViewById(R.id.iv_add_title).performClick();
		// The first face in the popup appends the first entry of this array to the content.
		String smiley = forum.getResources().getStringArray(R.array.smiley_array)[0];
		Intent data = save(forum, a -> {
			((TextView) a.findViewById(R.id.et_title_add)).setText("吊顶完工");
			((TextView) a.findViewById(R.id.et_content_add)).setText("请验收");
			a.findViewById(R.id.iv_face_addnewnotifacation).performClick();
			GridView faces = popup().getContentView().findViewById(R.id.gv_item_pop_face);
			faces.performItemClick(null, 0, 0);
			pick(a, R.id.iv_getpic_creatnewpost, true);
			pick(a, R.id.iv_getphoto_creatnewpost, false);
			// The grid shows one cell more than the pictures picked, so two pictures give three
			// cells.
			assertEquals(3, ((GridView) a.findViewById(R.id.gd_addnewnotifacation)).getAdapter().getCount());
		});
		JsonObject n = newest();
		assertEquals("吊顶完工", n.get("Title").getAsString());
		assertEquals("请验收" + smiley, n.get("Content").getAsString());
		assertEquals(2, n.get("ItemID").getAsInt());
		JsonArray imgs = n.getAsJsonArray("Images");
		assertEquals(2, imgs.size());
		// Prepared copies of the pictures are written under Zalrifen/PostPicToSend. A copy the
		// same size as the first stored upload shows that this copy is what was sent.
		File[] sent = new File(android.os.Environment.getExternalStorageDirectory(), "Zalrifen/PostPicToSend").listFiles();
		long len = Stubs.api.files.get(imgs.get(0).getAsJsonObject().get("Url").getAsString()).length;
		assertTrue(len > 0 && java.util.Arrays.stream(sent).anyMatch(f -> f.length() == len));
		assertNotNull(data.getSerializableExtra("Notice"));
		// After save hands the result back, the forum shows the new post at the top.
		await(() -> lv.getAdapter().getCount() > 2 && item(lv, 1).getNoticeID() == n.get("NoticeID").getAsInt());
		assertEquals("吊顶完工", text(row(lv, 1), R.id.tv_title_notifaction));
	}

	@Test
	public void publishingAfterTheForumIsRecreatedAddsToItsList() throws Exception {
		login("manager");
		post(2, 0, 2, "水电开槽", 0);
		ActivityController<ProjectForumActivity> c = openProjectForum(2);
		// recreate destroys and rebuilds the activity. The list looked up afterwards belongs to
		// the new instance, and the result from save must reach it.
		c.recreate();
		ProjectForumActivity forum = c.get();
		XListView lv = forum.findViewById(R.id.lv_notifaction);
		await(() -> lv.getAdapter().getCount() > 2);
		forum.findViewById(R.id.iv_add_title).performClick();
		save(forum, a -> {
			((TextView) a.findViewById(R.id.et_title_add)).setText("木工进场");
			((TextView) a.findViewById(R.id.et_content_add)).setText("请配合");
		});
		await(() -> item(lv, 1).getNoticeID() == newest().get("NoticeID").getAsInt());
		assertEquals("木工进场", text(row(lv, 1), R.id.tv_title_notifaction));
	}

	@Test
	public void aFailedRefreshKeepsTheLoadedList() throws Exception {
		login("manager");
		post(3, 0, 2, "番禺别墅开工", 0);
		post(3, 0, 2, "番禺别墅放线", 0);
		ProjectForumActivity a = projectForum(3);
		StoreNotifactionFragment forum = (StoreNotifactionFragment) a.getSupportFragmentManager().findFragmentById(R.id.fg_projectforum);
		XListView lv = a.findViewById(R.id.lv_notifaction);
		await(() -> lv.getAdapter().getCount() == 4);
		// A wrong password makes the refresh fail with the server's message; the four loaded rows
		// must stay.
		MyApplication.user.setVerifyPassword("654321");
		forum.onRefresh();
		await(() -> "用户名或密码错误.".equals(ShadowToast.getTextOfLatestToast()));
		MyApplication.user.setVerifyPassword("123456");
		int fresh = post(3, 0, 2, "番禺别墅停电", 0);
		forum.onRefresh();
		await(() -> item(lv, 1).getNoticeID() == fresh);
		// Five rows: header, three posts and footer.
		assertEquals(5, lv.getAdapter().getCount());
	}

	@Test
	public void cameraResultWithoutDataKeepsThePhoto() throws Exception {
		login("manager");
		AddNewNotifaction a = Robolectric.buildActivity(AddNewNotifaction.class, new Intent(RuntimeEnvironment.getApplication(), AddNewNotifaction.class)).setup().get();
		// The camera returns an empty intent with no data URI. The photo must still be read from
		// the output file, giving one picture and two cells.
		pick(a, R.id.iv_getphoto_creatnewpost, false, new Intent());
		assertEquals(2, ((GridView) a.findViewById(R.id.gd_addnewnotifacation)).getAdapter().getCount());
	}

	/** Replies join the list and the list is told at once, before a layout pass can find its count stale */
	@Test
	public void arrivingRepliesAreNotifiedBeforeTheNextLayout() throws Exception {
		login("worker");
		int id = post(0, 0, 1, "地面找平", 0);
		post(0, id, 3, "", 0);
		NotifactionDetailsActivity d = details(id);
		XListView lv = d.findViewById(R.id.lv_notifactiondetails);
		// Five rows: header, footer, title row, body row and one reply.
		await(() -> lv.getAdapter().getCount() == 5);
		post(0, id, 2, "", 0);
		d.onRefresh();
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Runs main-looper tasks one at a time and stops as soon as the adapter count changes, so
		// the ListView's own count is read before any later task, such as a layout, can run. The
		// outer loop polls for up to ten seconds while the background load finishes.
		for (long end = System.currentTimeMillis() + 10000; lv.getAdapter().getCount() == 5 && System.currentTimeMillis() < end; Thread.sleep(5))
			while (lv.getAdapter().getCount() == 5 && !main.isIdle()) main.runOneTask();
		assertEquals(6, lv.getAdapter().getCount());
		// ListView.getCount keeps the count as of the last notification, so matching the adapter
		// proves the change was notified together with it.
		assertEquals(6, lv.getCount());
	}

	@Test
	public void detailsShowHeaderBodyPicturesAndPageReplies() throws Exception {
		login("worker");
		int id = post(0, 0, 1, "材料进场", 2);
		// The 21 replies alternate between user 2 for even i and user 3 for odd i, taking the IDs
		// right after the thread's.
		for (int i = 1; i <= 21; i++) post(0, id, i % 2 == 0 ? 2 : 3, "", 0);
		NotifactionDetailsActivity d = details(id);
		XListView lv = d.findViewById(R.id.lv_notifactiondetails);
		// The first page shows 20 of the 21 replies.
		await(() -> lv.getAdapter().getCount() == 2 + 2 + 20);
		View head = row(lv, 1);
		assertEquals("材料进场", text(head, R.id.tv_title_1));
		assertEquals("企业论坛", text(head, R.id.tv_form_1));
		// The header counts all 21 replies, not only the loaded ones.
		assertEquals("21", text(head, R.id.tv_replaynum_1));
		assertEquals("材料进场内容", text(row(lv, 2), R.id.tv_content_2));
		assertEquals("示例装饰公司", text(row(lv, 2), R.id.tv_name_2));
		// The first reply is floor 2, the body being floor 1.
		assertEquals("2楼", text(row(lv, 3), R.id.tv_floor_2));

		await(() -> item(lv, 2).getImages().get(1).getThumbUrlLocation() != null);
		GridView pics = row(lv, 2).findViewById(R.id.gd_pic_2);
		assertEquals(View.VISIBLE, pics.getVisibility());
		// Clicking the second thumbnail opens the viewer at position 1 with full-size server URLs.
		pics.getAdapter().getView(1, null, pics).findViewById(R.id.iv_image_item_adapter_postdetails).performClick();
		Intent viewer = shadowOf(d).getNextStartedActivity();
		assertEquals(ProImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(1, viewer.getIntExtra("position", -1));
		assertEquals(Const.HOSTIP_WS + "/NoticeImage/t" + id + "_1.png", viewer.getStringArrayExtra("urls")[1]);

		row(lv, lv.getAdapter().getCount() - 1).performClick();
		await(() -> lv.getAdapter().getCount() == 2 + 2 + 21);
		// The last row holds the oldest reply, id+1, so replies run newest first.
		assertEquals(id + 1, item(lv, 23).getNoticeID());
		int fresh = post(0, id, 3, "", 0);
		d.onRefresh();
		await(() -> lv.getAdapter().getCount() == 2 + 2 + 22);
		// The refreshed new reply lands at position 3, the top of the replies.
		assertEquals(fresh, item(lv, 3).getNoticeID());
	}

	@Test
	public void replyEditAndDeleteAsPermissionAllows() throws Exception {
		login("manager");
		int id = post(0, 0, 2, "瓷砖样板", 1), other = post(0, id, 3, "", 0);
		NotifactionDetailsActivity d = details(id);
		XListView lv = d.findViewById(R.id.lv_notifactiondetails);
		await(() -> lv.getAdapter().getCount() == 5);
		View body = row(lv, 2), reply = row(lv, 3);
		// The body of one's own thread can be edited; another user's reply offers only delete.
		assertEquals(View.VISIBLE, body.findViewById(R.id.iv_edit_2).getVisibility());
		assertEquals(View.GONE, reply.findViewById(R.id.iv_edit_2).getVisibility());
		assertEquals(View.VISIBLE, reply.findViewById(R.id.iv_del_2).getVisibility());

		await(() -> item(lv, 2).getImages().get(0).getThumbUrlLocation() != null);
		body.findViewById(R.id.iv_edit_2).performClick();
		save(d, a -> {
			assertEquals("瓷砖样板", text(a.getWindow().getDecorView(), R.id.et_title_add));
			GridView g = a.findViewById(R.id.gd_addnewnotifacation);
			assertEquals(2, g.getAdapter().getCount());
			// Removing the only picture leaves the stored thread with no images.
			g.getAdapter().getView(0, null, g).findViewById(R.id.iv_delimage_item_gv_createnewpost).performClick();
			((TextView) a.findViewById(R.id.et_title_add)).setText("瓷砖样板（定稿）");
		});
		assertEquals("瓷砖样板（定稿）", stored(id).get("Title").getAsString());
		assertEquals(0, stored(id).getAsJsonArray("Images").size());
		assertEquals("瓷砖样板（定稿）", text(row(lv, 1), R.id.tv_title_1));
		// After the edit, the details activity's result code is 2.
		assertEquals(2, shadowOf(d).getResultCode());

		row(lv, 2).findViewById(R.id.iv_replay_2).performClick();
		save(d, a -> ((TextView) a.findViewById(R.id.et_content_add)).setText("已确认"));
		JsonObject r = newest();
		assertEquals(id, r.get("ParentID").getAsInt());
		assertEquals("已确认", text(row(lv, 3), R.id.tv_content_2));
		assertEquals("2", text(row(lv, 1), R.id.tv_replaynum_1));

		// Position 4 is now the other user's reply, pushed down by the new one.
		row(lv, 4).findViewById(R.id.iv_del_2).performClick();
		await(() -> lv.getAdapter().getCount() == 2 + 2 + 1);
		assertEquals(null, stored(other));

		// Deleting the body removes the whole thread and finishes with result code 5 and the
		// deleted Notice.
		row(lv, 2).findViewById(R.id.iv_del_2).performClick();
		await(d::isFinishing);
		assertEquals(null, stored(id));
		assertEquals(5, shadowOf(d).getResultCode());
		assertEquals(id, ((Notice) shadowOf(d).getResultIntent().getSerializableExtra("Notice")).getNoticeID());
	}

	@Test
	public void bigPictureViewerPagesAndSavesOnLongPress() throws Exception {
		login("worker");
		int id = post(0, 0, 1, "现场照片", 2);
		NotifactionDetailsActivity d = details(id);
		XListView lv = d.findViewById(R.id.lv_notifactiondetails);
		Notice body = item(lv, 2);
		// Both thumbnails must be stored locally before the viewer opens.
		await(() -> body.getImages().get(0).getThumbUrlLocation() != null && body.getImages().get(1).getThumbUrlLocation() != null);
		cn.com.zalrifen.decoration.tools.ShowBigPicPop pop = new cn.com.zalrifen.decoration.tools.ShowBigPicPop();
		pop.showBigPicPop(d, lv, body.getImages(), 0);
		android.widget.PopupWindow w = popup();
		// The full image loads in the background; once ready, its local path contains image_big.
		await(() -> String.valueOf(pop.getBigPicRelative().getPhotoView().getImagePath()).contains("image_big"));
		// Child 0 of the popup content is the pager and child 1 the counter, which reads
		// page/total.
		TextView counter = (TextView) ((android.view.ViewGroup) w.getContentView()).getChildAt(1);
		assertEquals("1/2", counter.getText().toString());
		((android.support.v4.view.ViewPager) ((android.view.ViewGroup) w.getContentView()).getChildAt(0)).setCurrentItem(1);
		assertEquals("2/2", counter.getText().toString());
		await(() -> String.valueOf(pop.getBigPicRelative().getPhotoView().getImagePath()).contains("image_big"));
		String big = pop.getBigPicRelative().getPhotoView().getImagePath();

		// Only ACTION_DOWN is sent. Idling the looper for a second lets the long press fire, which
		// opens the menu popup.
		pop.getBigPicRelative().getPhotoView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
		org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		android.widget.ListView menu = popup().getContentView().findViewById(R.id.ll_item_layout_showpop);
		assertEquals("保存", text(menu.getAdapter().getView(0, null, menu), R.id.tv_item_showpop));
		menu.getAdapter().getView(0, null, menu).findViewById(R.id.tv_item_showpop).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// The last media-scan broadcast names the saved copy, which must lie under
		// Const.SAVE_POST_PIC and match the big image's size.
		Intent scan = shadowOf(d.getApplication()).getBroadcastIntents().stream()
				.filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).reduce((x, y) -> y).get();
		File copy = new File(scan.getData().getPath());
		assertTrue(copy.getPath().startsWith(Const.SAVE_POST_PIC));
		assertEquals(new File(big).length(), copy.length());
	}

	@Test
	public void projectThreadPassesItsItemAsStringToItsReply() throws Exception {
		login("manager");
		int id = post(1, 0, 2, "水电整改", 0);
		ProjectForumActivity forum = projectForum(1);
		XListView lv = forum.findViewById(R.id.lv_notifaction);
		await(() -> lv.getAdapter().getCount() > 2 && item(lv, 1).getNoticeID() == id);
		lv.performItemClick(row(lv, 1), 1, 0);
		// The thread receives the item ID as the String MemberGroupID and passes it on unchanged
		// to the reply form.
		Intent open = shadowOf(forum).getNextStartedActivityForResult().intent;
		assertEquals("1", open.getStringExtra("MemberGroupID"));
		NotifactionDetailsActivity d = Robolectric.buildActivity(NotifactionDetailsActivity.class, open).setup().get();
		XListView dl = d.findViewById(R.id.lv_notifactiondetails);
		await(() -> dl.getAdapter().getCount() == 4);
		row(dl, 2).findViewById(R.id.iv_replay_2).performClick();
		Intent reply = shadowOf(d).peekNextStartedActivityForResult().intent;
		assertEquals("1", reply.getStringExtra("MemberGroupID"));
	}

	@Test
	public void emptyTitleOrReplyIsRefusedBeforeSending() throws Exception {
		login("manager");
		int before = Stubs.api.db.getAsJsonArray("Notices").size();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AddNewNotifaction.class);
		AddNewNotifaction a = Robolectric.buildActivity(AddNewNotifaction.class, i).setup().get();
		((TextView) a.findViewById(R.id.et_content_add)).setText("只有内容");
		// A new post with content but no title is refused with a toast.
		a.findViewById(R.id.tv_save_add).performClick();
		await(() -> "通知标题不允许为空.".equals(ShadowToast.getTextOfLatestToast()));
		Notice n = new Notice("t", "c", 0);
		// A Notice extra with requestCode 1 opens the form for a reply; empty content is refused,
		// and the table size never changes.
		i.putExtra("Notice", n).putExtra("requestCode", 1);
		AddNewNotifaction r = Robolectric.buildActivity(AddNewNotifaction.class, i).setup().get();
		r.findViewById(R.id.tv_save_add).performClick();
		await(() -> "回复的内容不允许为空.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before, Stubs.api.db.getAsJsonArray("Notices").size());
	}

	@Test
	public void openingAThreadDeletedMeanwhileDropsItFromTheList() throws Exception {
		login("worker");
		int id = post(0, 0, 2, "已撤回的通知", 0);
		MainActivity forum = Robolectric.buildActivity(MainActivity.class).setup().get();
		XListView lv = companyForum(forum).getView().findViewById(R.id.lv_notifaction);
		await(() -> lv.getAdapter().getCount() > 2 && item(lv, 1).getNoticeID() == id);
		int rows = lv.getAdapter().getCount();
		// The thread is removed on the server after the list loaded it, so its row is still shown.
		synchronized (Stubs.api) { Stubs.api.db.getAsJsonArray("Notices").remove(stored(id)); }
		lv.performItemClick(row(lv, 1), 1, 0);
		IntentForResult open = shadowOf(forum).getNextStartedActivityForResult();
		NotifactionDetailsActivity d = Robolectric.buildActivity(NotifactionDetailsActivity.class, open.intent).setup().get();
		await(d::isFinishing);
		assertEquals("帖子不存在或已被删除.", ShadowToast.getTextOfLatestToast());
		// The details page finishes with THIS_POST_NON, and passing that result back makes the
		// list drop the row.
		assertEquals(NotifactionDetailsActivity.THIS_POST_NON, shadowOf(d).getResultCode());
		shadowOf(forum).receiveResult(open.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		await(() -> lv.getAdapter().getCount() == rows - 1);
	}
}
