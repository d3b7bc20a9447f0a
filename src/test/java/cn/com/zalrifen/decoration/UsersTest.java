/*
 * Drives the password, username, member, user-group and project-step screens under Robolectric
 * against the stub API server. Each test checks both what the UI shows (toasts, dialogs, list
 * rows) and the server's JSON tables. Each test starts from the data snapshot taken in up() and
 * put back in down(), so one test's edits never reach the next. The helpers open activities, wait
 * for dialogs raised after a request, and hand finished child activities' results back to their
 * parent by hand. Login and the tree and row lookups come from ContactsTest.
 */
package cn.com.zalrifen.decoration;

import static cn.com.zalrifen.decoration.ContactsTest.groups;
import static cn.com.zalrifen.decoration.ContactsTest.login;
import static cn.com.zalrifen.decoration.ContactsTest.row;
import static cn.com.zalrifen.decoration.ContactsTest.tap;
import static cn.com.zalrifen.decoration.ContactsTest.tree;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.zalrifen.decoration.db.SaveAllLoginUserInfoDao;
import cn.com.zalrifen.decoration.domain.Contact;
import cn.com.zalrifen.decoration.domain.MemberGroup;
import cn.com.zalrifen.decoration.domain.SimapleUser;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** 修改用户名和密码；公司账号的用户管理、用户组和项目工序 */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {
	@Before
	public void up() throws Exception {
		// This must run first, because save() locks and copies Stubs.api, which is null until up()
		// has started the servers.
		Stubs.up();
		Stubs.save();
	}

	@After
	public void down() {
		Stubs.restore();
	}

	/**
	 * setup() takes the activity through create, start and resume, so its views exist and its
	 * first requests are already sent.
	 */
	static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** An intent as it arrives after crossing processes (a Vector extra comes back as an ArrayList). */
	static Intent sent(Intent i) {
		Parcel p = Parcel.obtain();
		i.writeToParcel(p, 0);
		// Rewinds to the start before reading back. Otherwise the read would begin past the
		// written data.
		p.setDataPosition(0);
		Intent o = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return o;
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Runs the action and returns the dialog it opens (at once or after a request). */
	interface Act { void run() throws Exception; }

	static AlertDialog dialog(Act action) throws Exception {
		// Clearing first keeps a dialog left over from an earlier step from satisfying the wait.
		ShadowAlertDialog.reset();
		action.run();
		// Dialogs that appear after a server reply may take up to ten seconds; the test fails if
		// none appears.
		assertTrue(Stubs.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void ok(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the click posted, such as a field update or a request, before the
		// caller checks it.
		ShadowLooper.idleMainLooper();
	}

	static void pick(AlertDialog d, int... items) {
		// Items are clicked in the given order. On a multi-choice dialog each click toggles one
		// item, so order and repeats matter.
		for (int i : items) shadowOf(d).clickOnItem(i);
	}

	static List<String> shown(ListView lv) {
		List<String> l = new ArrayList<>();
		// Each row is built fresh with no recycled view, so the list shows what the adapter would
		// draw right now. An empty adapter gives an empty list.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			l.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_item_projecteditparticipantorvedio)).getText().toString());
		return l;
	}

	static List<String> names(String table) {
		List<String> l = new ArrayList<>();
		// Keeps the table's array order, which is the order the drag tests check on the server.
		for (Object e : Stubs.api.db.getAsJsonArray(table)) l.add(((JsonObject) e).get("Name").getAsString());
		return l;
	}

	/** Lets the started child activity finish and hands its result back to the parent. */
	static void result(Activity parent, IntentForResult started, Activity child) throws Exception {
		// The parent gets the child's result only through receiveResult. Passing the intent that
		// started the child lets the parent match its request code.
		assertTrue(Stubs.waitFor(child::isFinishing));
		shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	@Test
	public void changedUsernameAndPasswordStayStoredForTheNextAutoLogin() throws Exception {
		// The final true stores the login, and the closing steps of this test depend on that
		// stored entry.
		login("client", "123456", true);
		ModPwd pwd = open(ModPwd.class, new Intent().putExtra("title", "修改密码"));
		type(pwd, R.id.et_modpwd_oldpwd, "123456");
		type(pwd, R.id.et_modpwd_firstpwd, "wk+2026");
		type(pwd, R.id.et_modpwd_secondpwd, "wk+2026");
		pwd.findViewById(R.id.btn_sure_modpwd).performClick();
		assertTrue(Stubs.waitFor(pwd::isFinishing));
		assertEquals("修改密码成功.", ShadowToast.getTextOfLatestToast());
		// UserID 4 is the row this login belongs to, so the server saw the new password.
		assertEquals("wk+2026", row("Users", "UserID", 4).get("Password").getAsString());

		ModInfo info = open(ModInfo.class, new Intent().putExtra("title", "修改用户名"));
		assertEquals("client", text(info, R.id.tv_nickname_modeinfo));
		type(info, R.id.et_nickname_modinfo, "wang#1");
		info.findViewById(R.id.btn_sure_modinfo).performClick();
		assertTrue(Stubs.waitFor(info::isFinishing));
		assertEquals("wang#1", row("Users", "UserID", 4).get("Username").getAsString());

		// Reads the stored login through the DAO with the finished activity as its context. index
		// 0 is the only stored user here.
		SimapleUser kept = new SaveAllLoginUserInfoDao(pwd).getAllUsers().get(0);
		assertEquals("wang#1", kept.getName());
		assertEquals("wk+2026", kept.getPassword());
		LoginActivity next = open(LoginActivity.class, new Intent());
		// Auto-login is asynchronous, so the test waits until the fresh login screen has started
		// the next activity.
		assertTrue(Stubs.waitFor(() -> shadowOf(next).peekNextStartedActivity() != null));
		assertEquals(MainActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newPasswordMustBeGivenTwiceAndFourToTwentyLong() throws Exception {
		login("worker", "123456", false);
		ModPwd pwd = open(ModPwd.class, new Intent());
		// Each pair lines up with the toast at the same index. The cases are: empty; two different
		// entries; 3 characters, below the 4 minimum; and 21 characters (10 + 10 + 1), above the
		// 20 maximum.
		String[][] tries = { { "", "" }, { "abcd12", "abcd13" }, { "abc", "abc" }, { "abcdefghij0123456789x", "abcdefghij0123456789x" } };
		String[] says = { "新密码不允许为空.", "两次输入的新密码不一致.", "请将新密码的长度保持在4--20个字符之间.", "请将新密码的长度保持在4--20个字符之间." };
		for (int i = 0; i < tries.length; i++) {
			type(pwd, R.id.et_modpwd_oldpwd, "123456");
			type(pwd, R.id.et_modpwd_firstpwd, tries[i][0]);
			type(pwd, R.id.et_modpwd_secondpwd, tries[i][1]);
			pwd.findViewById(R.id.btn_sure_modpwd).performClick();
			// The wait's result is ignored. If no toast appears, the assertEquals below fails
			// against null instead.
			Stubs.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(says[i], ShadowToast.getTextOfLatestToast());
			// Clearing the toast makes the next round's wait see only the toast that round raises.
			ShadowToast.reset();
		}
		assertFalse(pwd.isFinishing());
		// None of the rejected attempts reached the server, and the screen stayed open.
		assertEquals("123456", row("Users", "UserID", 3).get("Password").getAsString());
	}

	@Test
	public void companyAddsEditsAndChangesTheStatusOfMembers() throws Exception {
		login("company", "123456", false);
		UserManageActivity manage = open(UserManageActivity.class, new Intent().putExtra("title", "用户管理"));
		ExpandableListView t = tree(manage);
		// Each group label carries its member count, which is checked again after the add.
		assertEquals(List.of("项目经理 1", "施工班组 2", "客户 1"), groups(t));

		manage.findViewById(R.id.tv_add_usermanage).performClick();
		// The started intent is kept so the result can later be sent back against this request.
		IntentForResult started = shadowOf(manage).getNextStartedActivityForResult();
		UserInfoEditActivity add = open(UserInfoEditActivity.class, started.intent);
		type(add, R.id.et_username_userinfoedit, "zhoumu");
		type(add, R.id.et_password_userinfoedit, "654321");
		type(add, R.id.et_passwordconfir_userinfoedit, "654321");
		// Status item 1 is what the server later stores as Normal.
		pick(dialog(() -> add.findViewById(R.id.et_statu_userinfoedit).performClick()), 1);
		type(add, R.id.et_name_userinfoedit, "周木工");
		type(add, R.id.et_mobile_userinfoedit, "13900000008");
		AlertDialog g = dialog(() -> add.findViewById(R.id.et_usergroup_userinfoedit).performClick());
		// A new member starts with none of the three groups checked.
		assertArrayEquals(new boolean[3], checked(g));
		pick(g, 1);
		ok(g);
		g = dialog(() -> add.findViewById(R.id.et_usergroup_userinfoedit).performClick());
		// Reopening shows the earlier pick, so the selection is kept between dialogs.
		assertArrayEquals(new boolean[] { false, true, false }, checked(g));
		ok(g);
		// Each chosen group name is followed by a comma, including the last.
		assertEquals("施工班组,", text(add, R.id.et_usergroup_userinfoedit));
		add.findViewById(R.id.tv_save_userinfoedit).performClick();
		result(manage, started, add);
		JsonObject zhou = row("Users", "Username", "zhoumu");
		// The second group in the dialog saves as MemberGroupID 2.
		assertEquals("[2]", zhou.get("MemberGroupIDs").toString());
		assertEquals("Normal", zhou.get("Status").getAsString());
		assertEquals("654321", zhou.get("Password").getAsString());
		// The tree reloads after the result arrives, so its second group's count goes from 2 to 3.
		assertTrue(Stubs.waitFor(() -> groups(t).get(1).equals("施工班组 3")));

		// Tapping a member raises a menu, and item 0 of that menu opens the edit screen.
		AlertDialog menu = dialog(() -> tap(t, "周木工"));
		pick(menu, 0);
		UserInfoEditActivity edit = open(UserInfoEditActivity.class, shadowOf(manage).getNextStartedActivityForResult().intent);
		// The edit screen fills its fields from a request, so the test waits for the username to
		// appear.
		assertTrue(Stubs.waitFor(() -> text(edit, R.id.et_username_userinfoedit).equals("zhoumu")));
		assertEquals("正常", text(edit, R.id.et_statu_userinfoedit));
		assertEquals("13900000008", text(edit, R.id.et_mobile_userinfoedit));
		type(edit, R.id.et_email_userinfoedit, "zhou@mail.example");
		// Status item 3 saves as Removed.
		pick(dialog(() -> edit.findViewById(R.id.et_statu_userinfoedit).performClick()), 3);
		edit.findViewById(R.id.tv_save_userinfoedit).performClick();
		assertTrue(Stubs.waitFor(edit::isFinishing));
		// These checks read the row object fetched earlier, so they rely on the server updating
		// that object in place.
		assertEquals("zhou@mail.example", zhou.get("Email").getAsString());
		assertEquals("Removed", zhou.get("Status").getAsString());
		// Groups not touched in the edit stay as they were.
		assertEquals("[2]", zhou.get("MemberGroupIDs").toString());

		AlertDialog menu2 = dialog(() -> tap(t, "周木工"));
		// Menu item 1 raises a second dialog, and item 2 of that dialog sets PendingApproval with
		// no edit screen.
		pick(dialog(() -> pick(menu2, 1)), 2);
		assertTrue(Stubs.waitFor(() -> zhou.get("Status").getAsString().equals("PendingApproval")));
	}

	/** The company's user-group management screen. */
	static ProjectPropertyManageActivity userGroups() throws Exception {
		login("company", "123456", false);
		// These extras open the management screen on user groups, which the group tests below
		// share.
		return open(ProjectPropertyManageActivity.class, new Intent().putExtra("titleButton", 1).putExtra("title", "用户组管理"));
	}

	static boolean[] checked(AlertDialog d) {
		boolean[] b = new boolean[d.getListView().getCount()];
		for (int i = 0; i < b.length; i++) b[i] = d.getListView().isItemChecked(i);
		return b;
	}

	/** The ids of the cached groups (which the participant lists show) that hold the user. */
	static List<Integer> cachedGroups(int userID) {
		List<Integer> l = new ArrayList<>();
		for (MemberGroup g : MyApplication.user.getAllMemberGroups())
			for (Contact c : g.getContacts()) if (c.getUserID() == userID) l.add(g.getMemberGroupID());
		return l;
	}

	static UserInfoEditActivity editMember(UserManageActivity manage, String name) throws Exception {
		pick(dialog(() -> tap(tree(manage), name)), 0);
		UserInfoEditActivity edit = open(UserInfoEditActivity.class, shadowOf(manage).getNextStartedActivityForResult().intent);
		// A non-empty username is the sign that the member's data has loaded.
		assertTrue(Stubs.waitFor(() -> !text(edit, R.id.et_username_userinfoedit).isEmpty()));
		return edit;
	}

	static AlertDialog groupDialog(Activity a) throws Exception {
		return dialog(() -> a.findViewById(R.id.et_usergroup_userinfoedit).performClick());
	}

	@Test
	public void companyMovesMembersIntoSeveralGroupsAndOutOfAll() throws Exception {
		login("company", "123456", false);
		UserManageActivity manage = open(UserManageActivity.class, new Intent().putExtra("title", "用户管理"));
		UserInfoEditActivity edit = editMember(manage, "李师傅");
		AlertDialog g = groupDialog(edit);
		assertArrayEquals(new boolean[] { false, true, false }, checked(g));
		// The member starts in {false, true, false}. Clicking 1 unchecks it, then 0 and 2 check,
		// giving {true, false, true}, which saves as [1,3].
		pick(g, 1, 0, 2);
		ok(g);
		g = groupDialog(edit);
		assertArrayEquals(new boolean[] { true, false, true }, checked(g));
		ok(g);
		edit.findViewById(R.id.tv_save_userinfoedit).performClick();
		assertTrue(Stubs.waitFor(edit::isFinishing));
		assertEquals("[1,3]", row("Users", "UserID", 3).get("MemberGroupIDs").toString());
		assertEquals(List.of(1, 3), cachedGroups(3));

		UserInfoEditActivity again = editMember(manage, "李师傅");
		g = groupDialog(again);
		// Clicking 0 and 2 unchecks both remaining groups, so the member leaves every group and
		// the server keeps an empty list.
		pick(g, 0, 2);
		ok(g);
		again.findViewById(R.id.tv_save_userinfoedit).performClick();
		assertTrue(Stubs.waitFor(again::isFinishing));
		assertEquals("[]", row("Users", "UserID", 3).get("MemberGroupIDs").toString());
		assertEquals(List.of(), cachedGroups(3));

		manage.findViewById(R.id.tv_add_usermanage).performClick();
		UserInfoEditActivity add = open(UserInfoEditActivity.class, shadowOf(manage).getNextStartedActivityForResult().intent);
		type(add, R.id.et_username_userinfoedit, "zhoumu");
		type(add, R.id.et_password_userinfoedit, "654321");
		type(add, R.id.et_passwordconfir_userinfoedit, "654321");
		pick(dialog(() -> add.findViewById(R.id.et_statu_userinfoedit).performClick()), 1);
		type(add, R.id.et_name_userinfoedit, "周木工");
		g = groupDialog(add);
		pick(g, 0, 1);
		ok(g);
		add.findViewById(R.id.tv_save_userinfoedit).performClick();
		assertTrue(Stubs.waitFor(add::isFinishing));
		// A member added straight into two groups shows up in both cached groups.
		assertEquals(List.of(1, 2), cachedGroups(row("Users", "Username", "zhoumu").get("UserID").getAsInt()));
	}

	@Test
	public void clearedGroupPermissionsStayClearedWhenTheDialogOpensAgain() throws Exception {
		ProjectPropertyManageActivity p = userGroups();
		ListView lv = p.findViewById(R.id.lv_usercatelogorymanage);
		assertTrue(Stubs.waitFor(() -> shown(lv).size() == 3));
		// The first group's menu, item 0, opens its edit screen.
		pick(dialog(() -> lv.performItemClick(null, 0, 0)), 0);
		IntentForResult started = shadowOf(p).getNextStartedActivityForResult();
		// The intent is sent through a parcel first, so the edit screen gets its extras as they
		// arrive across processes.
		UserCatelogotyEditActivity edit = open(UserCatelogotyEditActivity.class, sent(started.intent));
		assertTrue(Stubs.waitFor(() -> text(edit, R.id.et_usercatelogorypermission_usercatelogoryediy).equals("项目管理,")));
		Act permissions = () -> edit.findViewById(R.id.et_usercatelogorypermission_usercatelogoryediy).performClick();
		AlertDialog d = dialog(permissions);
		assertArrayEquals(new boolean[] { true, false }, checked(d));
		// The negative button clears the choice: on reopening, both permissions show unchecked,
		// and saving stores an empty list.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		d = dialog(permissions);
		assertArrayEquals(new boolean[2], checked(d));
		ok(d);
		edit.findViewById(R.id.tv_save_usercatelogoryediy).performClick();
		result(p, started, edit);
		assertEquals("[]", row("MemberGroups", "MemberGroupID", 1).get("BuesnessPermissionIDs").toString());
	}

	@Test
	public void companyAddsAndEditsUserGroupsWithSeveralPermissions() throws Exception {
		ProjectPropertyManageActivity p = userGroups();
		ListView lv = p.findViewById(R.id.lv_usercatelogorymanage);
		assertTrue(Stubs.waitFor(() -> shown(lv).equals(List.of("项目经理", "施工班组", "客户"))));

		p.findViewById(R.id.iv_add_title).performClick();
		IntentForResult started = shadowOf(p).getNextStartedActivityForResult();
		UserCatelogotyEditActivity add = open(UserCatelogotyEditActivity.class, started.intent);
		type(add, R.id.et_usercatelogoryname_usercatelogoryediy, "监理");
		AlertDialog d = dialog(() -> add.findViewById(R.id.et_usercatelogorypermission_usercatelogoryediy).performClick());
		// Picking both permissions gives the field text below and saves as [1,2].
		pick(d, 0, 1);
		ok(d);
		assertEquals("项目管理,客户,", text(add, R.id.et_usercatelogorypermission_usercatelogoryediy));
		add.findViewById(R.id.tv_save_usercatelogoryediy).performClick();
		result(p, started, add);
		assertTrue(Stubs.waitFor(() -> shown(lv).equals(List.of("项目经理", "施工班组", "客户", "监理"))));
		assertEquals("[1,2]", row("MemberGroups", "Name", "监理").get("BuesnessPermissionIDs").toString());

		// The new group is row 3. Its menu item 0 reopens it for editing with the stored
		// permissions.
		pick(dialog(() -> lv.performItemClick(null, 3, 0)), 0);
		started = shadowOf(p).getNextStartedActivityForResult();
		UserCatelogotyEditActivity edit = open(UserCatelogotyEditActivity.class, sent(started.intent));
		assertEquals("监理", text(edit, R.id.et_usercatelogoryname_usercatelogoryediy));
		assertTrue(Stubs.waitFor(() -> text(edit, R.id.et_usercatelogorypermission_usercatelogoryediy).equals("项目管理,客户,")));
		// Renaming alone keeps the group's permissions unchanged on the server.
		type(edit, R.id.et_usercatelogoryname_usercatelogoryediy, "工程监理");
		edit.findViewById(R.id.tv_save_usercatelogoryediy).performClick();
		result(p, started, edit);
		assertTrue(Stubs.waitFor(() -> shown(lv).get(3).equals("工程监理")));
		assertEquals("[1,2]", row("MemberGroups", "Name", "工程监理").get("BuesnessPermissionIDs").toString());
	}

	@Test
	public void companyDeletesAndMovesUserGroups() throws Exception {
		ProjectPropertyManageActivity p = userGroups();
		ListView lv = p.findViewById(R.id.lv_usercatelogorymanage);
		assertTrue(Stubs.waitFor(() -> shown(lv).size() == 3));
		// Item 1 of the last group's menu deletes it from both the list and the server.
		pick(dialog(() -> lv.performItemClick(null, 2, 0)), 1);
		assertTrue(Stubs.waitFor(() -> shown(lv).equals(List.of("项目经理", "施工班组"))));
		assertEquals(List.of("项目经理", "施工班组"), names("MemberGroups"));

		// Item 2 of the menu opens the drag screen for reordering.
		pick(dialog(() -> lv.performItemClick(null, 0, 0)), 2);
		IntentForResult started = shadowOf(p).getNextStartedActivityForResult();
		DragListViewActivity drag = open(DragListViewActivity.class, sent(started.intent));
		// Moving the first row to position 1 changes the server's order at once, before the drag
		// screen finishes.
		drag.drop(0, 1);
		ListView dl = drag.findViewById(R.id.dlv_draglist);
		assertTrue(Stubs.waitFor(() -> "项目经理".equals(dl.getItemAtPosition(1))));
		assertEquals(List.of("施工班组", "项目经理"), names("MemberGroups"));
		drag.finish();
		// The drag result is parcelled as well, since it also arrives across processes. Then the
		// parent list follows the new order.
		shadowOf(p).receiveResult(started.intent, shadowOf(drag).getResultCode(), sent(shadowOf(drag).getResultIntent()));
		assertTrue(Stubs.waitFor(() -> shown(lv).equals(List.of("施工班组", "项目经理"))));
	}

	@Test
	public void companyAddsAndMovesProjectSteps() throws Exception {
		login("company", "123456", false);
		ProjectPropertyManageActivity p = open(ProjectPropertyManageActivity.class,
				new Intent().putExtra("titleButton", 1).putExtra("isJustGX", true).putExtra("title", "项目工序管理"));
		ListView lv = p.findViewById(R.id.lv_usercatelogorymanage);
		// The step table holds six steps at the start.
		assertTrue(Stubs.waitFor(() -> shown(lv).size() == 6));
		p.findViewById(R.id.iv_add_title).performClick();
		IntentForResult started = shadowOf(p).getNextStartedActivityForResult();
		UserCatelogotyEditActivity add = open(UserCatelogotyEditActivity.class, started.intent);
		assertEquals("工序名称", text(add, R.id.tv_name_usercatelogoryediy));
		// In step mode the edit screen changes its name label and hides the permission section.
		assertEquals(View.GONE, add.findViewById(R.id.ll_premission_usercatelogoryediy).getVisibility());
		type(add, R.id.et_usercatelogoryname_usercatelogoryediy, "保洁");
		add.findViewById(R.id.tv_save_usercatelogoryediy).performClick();
		result(p, started, add);
		// A new step is appended as the seventh row, at index 6.
		assertTrue(Stubs.waitFor(() -> shown(lv).size() == 7 && shown(lv).get(6).equals("保洁")));

		pick(dialog(() -> lv.performItemClick(null, 6, 0)), 2);
		started = shadowOf(p).getNextStartedActivityForResult();
		DragListViewActivity drag = open(DragListViewActivity.class, sent(started.intent));
		// Dropping the last row at position 0 moves the new step to the top, on the screen and in
		// the server's ItemSteps order.
		drag.drop(6, 0);
		ListView dl = drag.findViewById(R.id.dlv_draglist);
		assertTrue(Stubs.waitFor(() -> "保洁".equals(dl.getItemAtPosition(0))));
		assertEquals("保洁", names("ItemSteps").get(0));
		drag.finish();
		shadowOf(p).receiveResult(started.intent, shadowOf(drag).getResultCode(), sent(shadowOf(drag).getResultIntent()));
		// The parent shows the same seven steps, now led by the moved one.
		assertTrue(Stubs.waitFor(() -> shown(lv).get(0).equals("保洁") && shown(lv).size() == 7));
	}
}
