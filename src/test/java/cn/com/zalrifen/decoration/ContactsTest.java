/*
 * Robolectric tests drive the contacts screens against stub servers. A login helper logs in
 * through the login screen and returns the intent that starts the main screen. chat writes a
 * private message straight to the stub chat server over a socket. groups, tap and recents read or
 * click list rows through their adapters, the way a user would see them. Each test logs in first
 * and then builds the screen under test from a returned or captured intent, so MyApplication.user
 * holds that account. Stubs.up and Stubs.save run before every test, and Stubs.restore runs after
 * it.
 */
package cn.com.zalrifen.decoration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.zalrifen.decoration.adapter.RencentAdapter;
import cn.com.zalrifen.decoration.domain.Contact;
import cn.com.zalrifen.decoration.domain.Handler;
import cn.com.zalrifen.decoration.domain.RecentContact;
import cn.com.zalrifen.decoration.tools.StepComparator;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 联系人：最近私聊、通讯录、用户详情、项目页的联系人入口、选择联系人 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	/**
	 * Runs before each test. up comes before save, and the restore call in down follows every test
	 * whatever it added to Stubs.api.db.
	 */
	@Before
	public void up() throws Exception {
		Stubs.up();
		Stubs.save();
	}

	@After
	public void down() {
		Stubs.restore();
	}

	/** Logs in through LoginActivity; returns the intent for MainActivity. */
	static Intent login(String name, String pwd, boolean auto) throws Exception {
		// setup takes the activity through create, start and resume, so its views exist before the
		// fields are filled in.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_name_login)).setText(name);
		((EditText) a.findViewById(R.id.et_password_login)).setText(pwd);
		// A click toggles the auto-login box, so it is clicked only when auto is true; otherwise
		// the box keeps the state the layout gives it.
		if (auto) a.findViewById(R.id.cb_autologin_login).performClick();
		a.findViewById(R.id.btn_sure_login).performClick();
		// Login finishes asynchronously. Waiting with peek leaves the started intent queued;
		// getNextStartedActivity then removes it, so later peeks in the same test see only newer
		// intents.
		assertTrue(Stubs.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
		return shadowOf(a).getNextStartedActivity();
	}

	/** A row of the server's table whose field has the value. */
	static JsonObject row(String table, String key, Object value) {
		// Values are compared as strings, so passing 90 matches a field holding 90 or "90". The
		// first match wins and null means none; a row that lacks the key throws
		// NullPointerException.
		for (Object e : Stubs.api.db.getAsJsonArray(table))
			if (((JsonObject) e).get(key).getAsString().equals(String.valueOf(value))) return (JsonObject) e;
		return null;
	}

	/** Sends a private text from one user to another in the chat server's own protocol. */
	static void chat(int from, int to, String text) throws Exception {
		// Writes three frames back to back. Each has a 12-byte header (the magic, a command word,
		// the body length) and then a body of that length. The bodies are 8 bytes ending in the
		// sender, 20 bytes ending in the receiver and three zeros, and 13 plus the text length for
		// the length-prefixed text.
		int magic = 0x87654321;
		byte[] t = text.getBytes("UTF-8");
		// Everything is little-endian. Headers and fixed fields take 77 bytes, so the 100 spare
		// bytes always suffice; for example, a 21-byte UTF-8 text fills 98 of 121.
		ByteBuffer b = ByteBuffer.allocate(100 + t.length).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(magic).putInt(0x1000E000).putInt(8).putInt(0).putInt(from);
		b.putInt(magic).putInt(0x1000E001).putInt(20).putInt(1).putInt(to).putInt(0).putInt(0).putInt(0);
		b.putInt(magic).putInt(0x1000E005).putInt(13 + t.length).putInt(1).put((byte) 0).putInt(t.length).put(t).putInt(0);
		try (Socket s = new Socket("127.0.0.1", Stubs.chat.port())) {
			// Only the bytes up to position are sent, not the unused tail of the array.
			s.getOutputStream().write(b.array(), 0, b.position());
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] h = new byte[12];
			// Reads frame after frame and skips each body by its stated length until a frame with
			// command 0x2000E005 arrives, so chat returns only after that frame. If the server
			// closes first, readFully throws EOFException.
			for (int cmd = 0; cmd != 0x2000E005;) {
				in.readFully(h);
				ByteBuffer hb = ByteBuffer.wrap(h).order(ByteOrder.LITTLE_ENDIAN);
				// Skips the magic without checking it.
				hb.getInt();
				cmd = hb.getInt();
				in.readFully(new byte[hb.getInt()]);
			}
		}
	}

	/** The group rows of a contact tree as shown: "name count". */
	static List<String> groups(ExpandableListView lv) {
		List<String> l = new ArrayList<>();
		ExpandableListAdapter a = lv.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++) {
			// Each group row is built afresh with no convertView, so the texts come from the
			// adapter's binding, not from whatever the list currently shows.
			View v = a.getGroupView(g, false, null, lv);
			l.add(((TextView) v.findViewById(R.id.tv_name_item_adapter_projecteditparticipantorvedio)).getText() + " "
					+ ((TextView) v.findViewById(R.id.tv_num_contact_item_adapter_projecteditparticipantorvedio)).getText());
		}
		return l;
	}

	/** Expands the group holding the contact and taps the contact's row. */
	static void tap(ExpandableListView lv, String name) {
		ExpandableListAdapter a = lv.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++)
			for (int c = 0; c < a.getChildrenCount(g); c++)
				if (((Contact) a.getChild(g, c)).getName().equals(name)) {
					// Expands first because a child of a collapsed group has no flat position;
					// getFlatListPosition would give -1 and the click would miss.
					lv.expandGroup(g);
					View row = a.getChildView(g, c, false, null, lv);
					assertEquals(name, ((TextView) row.findViewById(R.id.tv_item_projecteditparticipantorvedio)).getText().toString());
					lv.performItemClick(row, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
					return;
				}
		// Reached only when no group holds the name.
		fail("no contact " + name);
	}

	/** The recent-chat rows of the list, between its header and footer rows. */
	static List<RecentContact> recents(ListView lv) {
		List<RecentContact> l = new ArrayList<>();
		// Position 0 is the header and the last position the footer, so a count of 5 reads items 1
		// to 3; fewer than three rows gives an empty list.
		for (int i = 1; i < lv.getAdapter().getCount() - 1; i++) l.add((RecentContact) lv.getAdapter().getItem(i));
		return l;
	}

	static ExpandableListView tree(Activity a) throws Exception {
		// The tree appears only after a tab or button click, so it is polled for, and a timeout
		// fails the assertion.
		assertTrue(Stubs.waitFor(() -> a.findViewById(R.id.lv_projecteditparticipant) != null));
		return a.findViewById(R.id.lv_projecteditparticipant);
	}

	@Test
	public void contactsTabShowsRecentChatsAndTheContactTree() throws Exception {
		// Adds a user with no groups; the later tap opens its details by user ID 90.
		Stubs.api.db.getAsJsonArray("Users").add(JsonParser.parseString("{UserID:90,Username:'zhao',Password:'1',Name:'赵会计',UserType:2,Head:'',MemberGroupIDs:[]}"));
		// Sent before login so the message is already on the chat server when the main screen
		// loads recent chats.
		chat(5, 2, "明天几点开工？");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login("manager", "123456", false)).setup().get();
		main.findViewById(R.id.tab_rb_contact).performClick();
		assertTrue(Stubs.waitFor(() -> main.findViewById(R.id.lv_contactsrecord) != null));
		assertEquals(View.GONE, main.findViewById(R.id.back_onepro).getVisibility());
		ListView recent = main.findViewById(R.id.lv_contactsrecord);
		assertTrue(Stubs.waitFor(() -> recents(recent).stream().anyMatch(r -> r.getToUserID() == 5)));
		// Adds 1 for the header row: if user 5 is the second recent chat, indexOf gives 1 and the
		// adapter position is 2.
		int at = 1 + recents(recent).stream().map(RecentContact::getToUserID).collect(Collectors.toList()).indexOf(5);
		View row = recent.getAdapter().getView(at, null, recent);
		assertEquals("体验用户", ((TextView) row.findViewById(R.id.tv_name_recent)).getText().toString());
		assertEquals("明天几点开工？", ((TextView) row.findViewById(R.id.tv_lastmsg_recent)).getText().toString());
		recent.performItemClick(row, at, 0);
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("体验用户", chat.getStringExtra("title"));
		// Opening a chat also stores the partner's ID on the shared user.
		assertEquals(5, MyApplication.user.getCSID());
		// the row reused for a recent chat whose user is no contact keeps nothing of the one before
		RencentAdapter ra = (RencentAdapter) ((HeaderViewListAdapter) recent.getAdapter()).getWrappedAdapter();
		// Replaces the wrapped adapter's data with one row and rebinds it into the view just used
		// for user 5, so any leftover name or message text would show up here.
		ra.setVector(new Vector<>(List.of(new RecentContact(2, "", null, null, "再见", "2015/03/08 14:05:00", 1, 99, (byte) 0))));
		View reused = ra.getView(0, row, recent);
		assertEquals("", ((TextView) reused.findViewById(R.id.tv_name_recent)).getText().toString());
		assertEquals("", ((TextView) reused.findViewById(R.id.tv_lastmsg_recent)).getText().toString());

		main.findViewById(R.id.rb_list_contact).performClick();
		ExpandableListView lv = tree(main);
		// Group rows read as name and count, in adapter order.
		assertEquals(List.of("项目经理 1", "施工班组 2", "客户 1", "未分组 1"), groups(lv));
		tap(lv, "赵会计");
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(UserDetails.class.getName(), details.getComponent().getClassName());
		assertEquals(90, details.getIntExtra("userID", 0));

		// another account after this one sees its own recent chats only, the company's (not a contact) left out
		chat(4, 3, "收到");
		chat(1, 3, "公司通知");
		MainActivity other = Robolectric.buildActivity(MainActivity.class, login("worker", "123456", false)).setup().get();
		// MyApplication.user is shared by both logins, so this first waits until it holds the new
		// account's recent chats.
		assertTrue(Stubs.waitFor(() -> MyApplication.user.getRecentContacts().stream().anyMatch(r -> "收到".equals(r.getLastMsg()))));
		other.findViewById(R.id.tab_rb_contact).performClick();
		assertTrue(Stubs.waitFor(() -> other.findViewById(R.id.lv_contactsrecord) != null));
		ListView mine = other.findViewById(R.id.lv_contactsrecord);
		assertTrue(Stubs.waitFor(() -> recents(mine).stream().anyMatch(r -> "收到".equals(r.getLastMsg()))));
		// The first account's message must not carry over into this account's list.
		assertTrue(recents(mine).stream().noneMatch(r -> "明天几点开工？".equals(r.getLastMsg())));
	}

	@Test
	public void recentChatsOfOneTimeSortAsEqualAndUnreadableTimesLast() {
		// Rows with the same time compare equal both ways. A row with an empty time string sorts
		// after a readable one from either side.
		StepComparator c = new StepComparator();
		RecentContact a = new RecentContact(2, "", null, null, "好", "2015/03/08 14:05:00", 1, 3, (byte) 0);
		RecentContact b = new RecentContact(2, "", null, null, "行", "2015/03/08 14:05:00", 2, 4, (byte) 0);
		RecentContact x = new RecentContact(2, "", null, null, "嗯", "", 3, 5, (byte) 0);
		assertEquals(0, c.compare(a, b));
		assertEquals(0, c.compare(b, a));
		assertTrue(c.compare(a, x) < 0 && c.compare(x, a) > 0);
	}

	@Test
	public void contactIconOnProjectsTabOpensContactsWithBackArrow() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login("manager", "123456", false)).setup().get();
		// Unlike the main screen's contacts tab, where back_onepro is GONE, this route shows it,
		// and clicking it finishes the activity.
		main.findViewById(R.id.iv_contact_managefragment).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(OneProjectContact.class.getName(), open.getComponent().getClassName());
		OneProjectContact one = Robolectric.buildActivity(OneProjectContact.class, open).setup().get();
		View back = one.findViewById(R.id.back_onepro);
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		assertTrue(one.isFinishing());
	}

	@Test
	public void userDetailsShowTheMemberDialAndMessage() throws Exception {
		// Only the login's effect on MyApplication.user is needed; the returned intent is dropped.
		login("manager", "123456", false);
		// Built with no intent, so it relies on the logged-in user alone.
		OneProjectContact one = Robolectric.buildActivity(OneProjectContact.class).setup().get();
		one.findViewById(R.id.rb_list_contact).performClick();
		tap(tree(one), "王女士");
		UserDetails d = Robolectric.buildActivity(UserDetails.class, shadowOf(one).getNextStartedActivity()).setup().get();
		TextView name = d.findViewById(R.id.tv_name_userdetails), mobile = d.findViewById(R.id.tv_mobile_userdetails);
		// The detail fields fill after a load, so the name is waited for and the rest are then
		// read directly.
		assertTrue(Stubs.waitFor(() -> name.getText().toString().equals("姓名：王女士")));
		assertEquals("电话：13800000004", mobile.getText().toString());
		assertEquals("电子邮件：wang@mail.example", ((TextView) d.findViewById(R.id.tv_email_userdetails)).getText().toString());
		assertEquals("部门：客户", ((TextView) d.findViewById(R.id.tv_group_userdetails)).getText().toString());
		assertEquals("创建时间：2015-03-10 14:00:00", ((TextView) d.findViewById(R.id.tv_time_userdetails)).getText().toString());
		assertTrue(Stubs.waitFor(() -> ((android.widget.ImageView) d.findViewById(R.id.iv_head_userdetails)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable));
		// Tapping the number starts ACTION_CALL with a tel: URI built from the same digits.
		mobile.performClick();
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000004", call.getDataString());
		d.findViewById(R.id.btn_sendmsg_userdetails).performClick();
		Intent chat = shadowOf(d).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("王女士", chat.getStringExtra("title"));

		// Tapping the logged-in account itself gives the own-profile title and hides the
		// send-message button.
		tap(tree(one), "张经理");
		UserDetails mine = Robolectric.buildActivity(UserDetails.class, shadowOf(one).getNextStartedActivity()).setup().get();
		assertEquals("个人信息", ((TextView) mine.findViewById(R.id.tv_title_allactivity)).getText().toString());
		assertEquals(View.GONE, mine.findViewById(R.id.btn_sendmsg_userdetails).getVisibility());
	}

	@Test
	public void selectContactsReturnsThePickedContact() throws Exception {
		login("manager", "123456", false);
		// Tapping a contact finishes the activity at once with result code 110 and a Handler
		// holding the picked name and user ID under the extra "name".
		SelectContacts s = Robolectric.buildActivity(SelectContacts.class, new Intent().putExtra("title", "选择“经手人”")).setup().get();
		tap(tree(s), "李师傅");
		assertTrue(s.isFinishing());
		assertEquals(110, shadowOf(s).getResultCode());
		Handler h = (Handler) shadowOf(s).getResultIntent().getSerializableExtra("name");
		assertEquals("李师傅", h.getName());
		assertEquals(3, h.getUserID());
	}
}
