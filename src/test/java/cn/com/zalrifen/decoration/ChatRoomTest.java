/*
 * Drives the project chat room, its meeting notices and its chat records through Robolectric-built
 * activities against stub servers. It also tests the ChatWithSer and ChatWithSer_BigPic socket
 * clients directly against hand-written loopback servers. up() resets the stubs, clears both
 * stored login infos and logs in as "manager"; down() closes the peer's connection and finishes
 * the player and every activity in ChatTest.opened. room() builds the shared starting point: a
 * Peer as user 3 posts an opening line, then the projects list opens project 1's player and its
 * chat tab. The socket tests build replies with le(), frame() and msg() and hand them to serve(),
 * which answers connections in the order they arrive.
 */
package cn.com.zalrifen.decoration;

import static cn.com.zalrifen.decoration.ChatTest.click;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.com.zalrifen.decoration.domain.ItemRecord;
import cn.com.zalrifen.decoration.domain.MsgOfChatRoom;
import cn.com.zalrifen.decoration.domain.Project;
import cn.com.zalrifen.decoration.domain.UserOfChatRoom;
import cn.com.zalrifen.decoration.server.ChatWithSer;
import cn.com.zalrifen.decoration.server.ChatWithSer_BigPic;
import cn.com.zalrifen.vedio.DataForSqcto;

/** 项目会商室（视频页的聊天标签）、会商通知和会商记录 */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {
	/**
	 * Set by room() and closed in down(), so no peer connection carries over into the next test.
	 */
	ChatTest.Peer peer;
	SqCtoPlayer player;

	@Before
	public void up() throws Exception {
		// Clears both login infos on DataForSqcto before logging in, so each test's login starts
		// without either.
		Stubs.up();
		DataForSqcto.getInstance().setmLoginInfo_ALL(null);
		DataForSqcto.getInstance().setmLoginInfo(null);
		ChatTest.login("manager");
	}

	@After
	public void down() {
		// opened is the static list shared with ChatTest, so it is cleared after its activities
		// are finished; otherwise the next test would finish them again.
		if (peer != null) peer.ser.close();
		if (player != null) player.finish();
		for (android.app.Activity a : ChatTest.opened) a.finish();
		ChatTest.opened.clear();
	}

	/** Opens project 1's cameras from the projects list and its room in the chat tab; a worker is in the room. */
	SqCtoPlayer room(String opening) throws Exception {
		// User 3 logs in and enters the room of type 0 and target 1 with userData -1. The opening
		// is said before the player exists, so the wait at the end of room() shows that earlier
		// room messages reach a newly opened chat tab.
		peer = new ChatTest.Peer(3, 0, 1, -1);
		peer.say(opening);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView lv = main.findViewById(R.id.xlv_managelistfragment);
		// Waits for the list to fill to at least 3 + 2 rows before it is searched.
		assertTrue(Stubs.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() >= 3 + 2));
		int at = 0;
		while (!(lv.getAdapter().getItem(at) instanceof Project) || ((Project) lv.getAdapter().getItem(at)).getItemID() != 1) at++;
		click(lv.getAdapter().getView(at, null, lv).findViewById(R.id.iv_allvedio_item_adapter_managlist_2));
		// The icon click only records an intent; the player is built from that intent, as the
		// system would start it.
		player = Robolectric.buildActivity(SqCtoPlayer.class, shadowOf(main).getNextStartedActivity()).setup().get();
		click(player.findViewById(R.id.rg_chat_sqctopaly));
		// The opening line must appear in the chat tab before any test goes on.
		assertTrue(Stubs.waitFor(() -> messages().contains(opening)));
		return player;
	}

	/**
	 * The texts of the chat tab's adapter in display order, read fresh on each call.
	 */
	List<String> messages() {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < player.chatFragment.chackAdapter.getCount(); i++)
			l.add(((MsgOfChatRoom) player.chatFragment.chackAdapter.getItem(i)).getMsg());
		return l;
	}

	/** Sets the open time picker's hour and minute and confirms it. */
	static void pickTime(int hour, int minute) {
		// Acts on the latest dialog, so it must be called right after the click that opened the
		// time picker.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		TimePicker tp = d.findViewById(R.id.tp_item_adapter_time);
		tp.setCurrentHour(hour);
		tp.setCurrentMinute(minute);
		click(d.getButton(AlertDialog.BUTTON_POSITIVE));
	}

	/** Waits for the latest dialog to list choices and picks one. */
	static void choose(int item) throws Exception {
		// Waits until the latest dialog is showing and has a list, instead of assuming that the
		// click opened it at once.
		assertTrue(Stubs.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getListView() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// Idles the main looper so that the item's handler has run before the caller reads the
		// result.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void meetingNoticeIsSentIntoTheProjectRoom() throws Exception {
		room("下午三点在现场碰头");
		click(player.findViewById(R.id.iv_notofication_chattab));
		IntentForResult start = shadowOf(player).getNextStartedActivityForResult();
		CreateNewNotification n = Robolectric.buildActivity(CreateNewNotification.class, start.intent).setup().get();
		// The time field and then the content field each open a dialog; content choice 0 produces
		// "现场会商" in the composed text.
		click(n.findViewById(R.id.et_time_notification));
		pickTime(15, 0);
		click(n.findViewById(R.id.et_contect_notification));
		choose(0);
		String text = ((TextView) n.findViewById(R.id.tv_contect_notification)).getText().toString();
		// (?s) lets .* cross line breaks. The time line must carry today's date with 15:00:00 from
		// pickTime(15, 0), after two spaces, as must the content line.
		assertTrue(text, text.matches("(?s)会商通知\n用户：.*张经理.*天河花园3栋1201.*\n时间：  \\d{4}-\\d\\d-\\d\\d 15:00:00\n内容：  现场会商"));
		// Taken before sending, so peer.await() looks only at messages that arrive after the
		// notice.
		int seen = peer.got.size();
		click(n.findViewById(R.id.btn_send));
		// Robolectric does not pass results between activities, so the composer's result code 111
		// and its intent are handed back to the player by hand.
		assertEquals(111, shadowOf(n).getResultCode());
		shadowOf(player).receiveResult(start.intent, shadowOf(n).getResultCode(), shadowOf(n).getResultIntent());
		// The notice reaches the peer as a type 0 message carrying exactly the composed text.
		assertEquals(text, peer.await(seen, (byte) 0).getMsg());

		// backing out of the composer sends nothing
		click(player.findViewById(R.id.iv_notofication_chattab));
		// Cancels the second composer with no data; the assertion below shows that nothing new was
		// added to the chat.
		shadowOf(player).receiveResult(shadowOf(player).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_CANCELED, null);
		assertTrue(messages().get(messages().size() - 1).equals(text));
	}

	/**
	 * The IDs of the list's ItemRecord rows in display order; any other rows are skipped.
	 */
	static List<Integer> records(ChatRecordActivity r) {
		ListView lv = r.findViewById(R.id.lv_chatrecord);
		List<Integer> l = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().getItem(i) instanceof ItemRecord) l.add(((ItemRecord) lv.getAdapter().getItem(i)).getItemRecordID());
		return l;
	}

	static List<Integer> serverRecords() {
		List<Integer> l = new ArrayList<>();
		// Each match is inserted at the front, so the result reverses the stub database order:
		// database IDs [5, 6] give [6, 5], with the last-added record first.
		for (JsonElement e : Stubs.api.db.getAsJsonArray("ItemRecords"))
			if (e.getAsJsonObject().get("ItemID").getAsInt() == 1) l.add(0, e.getAsJsonObject().get("ItemRecordID").getAsInt());
		return l;
	}

	/**
	 * Returns null when no record has that ID, which is how the deletion check below tells that a
	 * record is gone.
	 */
	static JsonObject serverRecord(int id) {
		for (JsonElement e : Stubs.api.db.getAsJsonArray("ItemRecords"))
			if (e.getAsJsonObject().get("ItemRecordID").getAsInt() == id) return e.getAsJsonObject();
		return null;
	}

	/** Fills and saves the open AddNewChatRecord and hands its result back to the list. */
	static void save(ChatRecordActivity r, IntentForResult start, String title, int type) throws Exception {
		// The start time of 00:00 and end time of 23:59 span the whole day; type is the index
		// chosen in the type dialog.
		AddNewChatRecord e = Robolectric.buildActivity(AddNewChatRecord.class, start.intent).setup().get();
		((EditText) e.findViewById(R.id.et_title_addnewchatrecord)).setText(title);
		((EditText) e.findViewById(R.id.et_descreb_addnewchatrecord)).setText("确认开放式厨房");
		click(e.findViewById(R.id.et_starttime_addnewchatrecord));
		pickTime(0, 0);
		click(e.findViewById(R.id.et_endtime_addnewchatrecord));
		pickTime(23, 59);
		click(e.findViewById(R.id.et_chattype_addnewchatrecord));
		choose(type);
		click(e.findViewById(R.id.btn_addnewchatrecord));
		// The result is handed over only after the editor is finishing, so its result code and
		// intent have been set.
		assertTrue(Stubs.waitFor(() -> e.isFinishing()));
		shadowOf(r).receiveResult(start.intent, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		// Idles so that the list's result handling has updated the adapter before the caller reads
		// it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static void longPress(ChatRecordActivity r, int id, int item) throws Exception {
		ListView lv = r.findViewById(R.id.lv_chatrecord);
		// records() leaves out non-record rows, so the adapter position is the record's index plus
		// one, for the leading row. Example: the second record sits at position 2. item is the
		// index in the long-press menu.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, records(r).indexOf(id) + 1, 0);
		choose(item);
	}

	@Test
	public void chatRecordsAreListedAddedEditedDeletedAndShowTheirMessages() throws Exception {
		room("今天讨论厨房");
		click(player.findViewById(R.id.iv_chatrecord_chattab));
		Intent list = shadowOf(player).getNextStartedActivity();
		ChatRecordActivity r = Robolectric.buildActivity(ChatRecordActivity.class, list).setup().get();
		// The first list must show project 1's records in server order.
		assertTrue(Stubs.waitFor(() -> records(r).equals(serverRecords())));

		click(r.findViewById(R.id.iv_addnewchatrecord_chatrecord));
		save(r, shadowOf(r).getNextStartedActivityForResult(), "厨房方案", 1);
		// The newest record, the one just saved, which must also lead the list.
		int added = serverRecords().get(0);
		assertEquals("厨房方案", serverRecord(added).get("Title").getAsString());
		assertEquals(1, serverRecord(added).get("ItemNotifTypeID").getAsInt());
		// pickTime(0, 0) in save() gives a BeginTime of 00:00:00.
		assertTrue(serverRecord(added).get("BeginTime").getAsString().endsWith(" 00:00:00"));
		assertEquals(added, (int) records(r).get(0));

		// another list shows the server's order; a pull-down brings a newer record on top
		ChatRecordActivity r2 = Robolectric.buildActivity(ChatRecordActivity.class, list).setup().get();
		assertTrue(Stubs.waitFor(() -> records(r2).equals(serverRecords())));
		// The copy gets the next ID and is appended to the database, so serverRecords() puts it
		// first.
		JsonObject other = serverRecord(added).deepCopy();
		other.addProperty("ItemRecordID", added + 1);
		Stubs.api.db.getAsJsonArray("ItemRecords").add(other);
		r2.onRefresh(); // the list's pull-down
		// The wait's result is ignored because the assertEquals below reports both lists if they
		// differ.
		Stubs.waitFor(() -> records(r2).equals(serverRecords()));
		assertEquals(serverRecords(), records(r2));

		// Menu item 1 opens the editor for the record; menu item 0 deletes it, as the end of this
		// test shows.
		longPress(r2, added, 1);
		save(r2, shadowOf(r2).getNextStartedActivityForResult(), "厨房方案定稿", 2);
		assertEquals("厨房方案定稿", serverRecord(added).get("Title").getAsString());
		assertEquals(serverRecords(), records(r2)); // the edited record stays where it stands
		ListView lv = r2.findViewById(R.id.lv_chatrecord);
		int at = records(r2).indexOf(added) + 1;
		// Type choice 2 shows the record's title with the prefix [设计变更].
		assertEquals("[设计变更]厨房方案定稿",
				((TextView) lv.getAdapter().getView(at, null, lv).findViewById(R.id.tv_title_chatrecordlist)).getText().toString());

		// The item click starts ChatRecordDetails; adding it to opened lets down() finish it.
		lv.performItemClick(null, at, 0);
		ChatRecordDetails d = Robolectric.buildActivity(ChatRecordDetails.class, shadowOf(r2).getNextStartedActivity()).setup().get();
		ChatTest.opened.add(d);
		assertTrue(Stubs.waitFor(() -> d.adapter.getCount() > 0));
		List<String> said = new ArrayList<>();
		for (int i = 0; i < d.adapter.getCount(); i++) said.add(((MsgOfChatRoom) d.adapter.getItem(i)).getMsg());
		// The record spans the whole day, so its details include the room's opening message.
		assertTrue(said.toString(), said.contains("今天讨论厨房"));

		longPress(r2, added + 1, 0);
		// Deletion must remove the record from both the server and the list.
		assertTrue(Stubs.waitFor(() -> serverRecord(added + 1) == null && !records(r2).contains(added + 1)));
	}

	interface Reply { void on(Socket s) throws Exception; }

	/** A chat server on loopback that answers its connections in turn, each with the next reply; the app's user is pointed at it. */
	static void serve(Reply... replies) throws Exception {
		// Port 0 takes any free port. The backlog is 50, and the socket binds to loopback only.
		ServerSocket ss = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			// try-with-resources closes the server after the last reply, so later connections are
			// refused. Each accepted socket closes after its reply. An exception in one reply is
			// swallowed, and the next connection gets the next reply.
			try (ServerSocket x = ss) {
				for (Reply r : replies) try (Socket s = x.accept()) { r.on(s); } catch (Exception e) { }
			} catch (Exception e) { }
		});
		// A daemon thread, so a reply that never gets its connection does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
		// Points the app's user at this server, so every ChatWithSer created later connects here.
		MyApplication.user.setCSIP("127.0.0.1");
		MyApplication.user.setCSPort(ss.getLocalPort());
	}

	/** Little-endian bytes: Integer as i32, Byte as u8, String as its UTF-8 bytes, byte[] as is. */
	static byte[] le(Object... parts) {
		// Holds at most 4096 bytes; writing more throws BufferOverflowException.
		ByteBuffer b = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
		for (Object o : parts) {
			if (o instanceof Integer) b.putInt((Integer) o);
			else if (o instanceof Byte) b.put((Byte) o);
			else b.put(o instanceof String ? ((String) o).getBytes(java.nio.charset.StandardCharsets.UTF_8) : (byte[]) o);
		}
		// Keeps only the bytes written. Example: le(1, (byte) 2) gives 5 bytes.
		return Arrays.copyOf(b.array(), b.position());
	}

	/**
	 * The header constant, command and body length, each as 4 little-endian bytes, followed by the
	 * body. A 3-byte body gives a 15-byte frame.
	 */
	static byte[] frame(int cmd, byte[] body) { return le(0x87654321, cmd, body.length, body); }

	/** A MSG block: date, sender 3, the message ID, text type and the text. */
	static byte[] msg(int id, String text) { return le("2026-12-16 09:00:00", 3, id, (byte) 0, le(text).length, text); }

	/**
	 * Finds a thread started after the snapshot in before whose stack contains parseAllMsg;
	 * returns null if there is none.
	 */
	static Thread receiver(List<Thread> before) {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
			if (!before.contains(e.getKey()) && Arrays.toString(e.getValue()).contains("parseAllMsg")) return e.getKey();
		return null;
	}

	@Test
	public void chatConnectionReadsOddRepliesAndItsReceiverEndsWhenTheServerCloses() throws Exception {
		// Records every listener event in order. The callbacks run on the connection's threads,
		// hence a copy-on-write list.
		List<String> seen = new CopyOnWriteArrayList<>();
		// Keeps the server's connection open until the test counts it down.
		CountDownLatch done = new CountDownLatch(1);
		serve(s -> {
			s.getOutputStream().write(frame(0x2000E006, le(1, 36, msg(1, "")))); // an empty message
			s.getOutputStream().write(frame(0x2000E002, le(200, 0, 1, 42, msg(2, "历史")))); // history with no alert text
			s.getOutputStream().write(frame(0x2000E002, le(200, 2, "OK", 1, 36, msg(3, "")))); // a history unit with no text
			s.getOutputStream().write(frame(0x2000E001, le(200, 0, 0, 0, 1, 40, msg(4, ""), 0))); // the same in a room's history
			s.getOutputStream().write(frame(0x2000E006, le(1, 42, msg(5, "你好"))));
			// Blocks until the latch opens; the reply then returns and the socket closes.
			done.await();
		});
		ChatWithSer ser = new ChatWithSer(RuntimeEnvironment.getApplication());
		ser.setOnChatRoomUserChangeBaseMsgListener(new ChatWithSer.OnChatRoomUserChangeBaseMsgListener() {
			public void getNewMsg(MsgOfChatRoom m, boolean isHistory, int userData) { seen.add(m.getMsg()); }
			public void sendNewMsgResult(int result, String alert, int msgID, int seq) {}
			public void ChangeHead(int userID, int headID) {}
			public void ChangeName(int userID, String newName) {}
			public void getNewUser(UserOfChatRoom u) {}
			public void UserOutRoom(int userID) {}
		});
		ser.setOnGetHistoryMsgStatuListener(new ChatWithSer.OnGetHistoryMsgStatuListener() {
			public void getHistorySuccess(int n) { seen.add("history " + n); }
			public void getHistoryError(int cmd, String error) { seen.add("error " + cmd); }
		});
		ser.setOnGetIntoChatRoomListener(new ChatWithSer.OnGetIntoChatRoomListener() {
			public void startGetIntoChatRoom(int type, int target) {}
			public void errorGetIntoChatRoom(String result) { seen.add("room error"); }
			public void endGetIntoChatRoom() { seen.add("in room"); }
		});
		// The thread snapshot is taken before createSocket(), so receiver() can only match the
		// thread that createSocket() starts.
		List<Thread> before = new ArrayList<>(Thread.getAllStackTraces().keySet());
		try {
			ser.createSocket();
			Thread[] receiver = new Thread[1];
			// The wait's result is ignored because the assertion below reports the actual sequence
			// if it differs.
			Stubs.waitFor(() -> (receiver[0] = receiver(before)) != null && seen.contains("你好"));
			// Pins both which callbacks fired and their order; the empty-text messages add no
			// entry.
			assertEquals(Arrays.asList("历史", "history 1", "error " + 0x2000E002, "error 0", "in room", "你好"), seen);
			done.countDown(); // the server closes: the receiver stops instead of spinning on the old buffer
			// Once the server closes, the receiver thread must end.
			assertTrue(Stubs.waitFor(() -> !receiver[0].isAlive()));
		} finally {
			// Closes even when an assertion fails, so the connection does not outlive the test.
			ser.close();
		}
		// with no connection nothing is sent, and the sender is told so
		ChatWithSer none = new ChatWithSer(RuntimeEnvironment.getApplication());
		// sendMes returns -2 when the connection has not been opened.
		assertEquals(-2, none.sendMes((byte) 0, le("你好"), 0, 0));
		none.setOnGetLastMessageListener(new ChatWithSer.OnGetLastMessageListener() {
			public void startGetLastMsg() {}
			public void getLastMsgError(ChatWithSer s, String alert) { seen.add("recent error"); }
			public void getOneLastMsg(MsgOfChatRoom m, int type, int target, int userData) {}
			public void endGetLastMsg(ChatWithSer s) {}
		});
		// Without a connection, the request reports failure through getLastMsgError.
		none.getLastMeaasgeList(1, false, -1, false, -1);
		assertTrue(seen.contains("recent error"));
	}

	@Test
	public void chatConnectionResetBeforeLoginIsOpenedAgainAndLoggedIn() throws Exception {
		CountDownLatch reset = new CountDownLatch(1);
		// SO_LINGER with a time of 0 makes close() reset the first connection. The latch lets the
		// test log in only after that reset.
		serve(s -> { s.setSoLinger(true, 0); s.close(); reset.countDown(); }, s -> {
			// Consumes the 20-byte login request, then replies with result 200.
			s.getInputStream().readNBytes(20);
			s.getOutputStream().write(frame(0x2000E000, le(200, 0)));
			while (s.getInputStream().read() >= 0);
		});
		List<Integer> results = new CopyOnWriteArrayList<>();
		ChatWithSer ser = new ChatWithSer(RuntimeEnvironment.getApplication());
		ser.setOnLoginChatServerLinstener(new ChatWithSer.OnConnectChatServerLinstener() {
			public void getLoginResult(int result, String alert) { results.add(result); }
			public void onReconnectError() {}
		});
		try {
			ser.createSocket();
			reset.await();
			// The first connection is already reset, so getting 200 proves that mesLogin reopened
			// the connection and logged in on the second one.
			ser.mesLogin(4);
			assertTrue(Stubs.waitFor(() -> results.contains(200)));
		} finally {
			ser.close();
		}
	}

	/** Reads a big-picture request and writes the reply. */
	static void answer(Socket s, byte[] reply) throws Exception {
		// Consumes the 33-byte request before writing, so each reply follows its request.
		s.getInputStream().readNBytes(33);
		s.getOutputStream().write(reply);
	}

	@Test
	public void bigPictureIsSavedAndEveryFailedReplyIsReportedAndClosed() throws Exception {
		// Result 200, an alert length of 0, picture 7, a flag byte, and 3 data bytes; the saved
		// file must hold exactly {1, 2, 3}.
		byte[] ok = frame(0x20000003, le(200, 0, 7, (byte) 1, 3, new byte[] {1, 2, 3})); // no alert text
		AtomicBoolean closed = new AtomicBoolean();
		serve(s -> answer(s, ok), s -> {
			answer(s, frame(0x20000004, new byte[0])); // another command
			s.setSoTimeout(5000);
			// closed is true only if the client closed the connection after the wrong command. If
			// the client keeps it open, the 5 s timeout throws, the exception is swallowed, and
			// closed stays false.
			closed.set(s.getInputStream().read() < 0);
		}, s -> answer(s, Arrays.copyOf(ok, 20)), // the reply ends early
				s -> { answer(s, Arrays.copyOf(ok, 20)); s.setSoLinger(true, 0); }, // the connection is reset
				s -> answer(s, frame(0x20000003, le(200, 0))), // the body ends after the alert
				s -> answer(s, ok));
		List<String> seen = new CopyOnWriteArrayList<>();
		ChatWithSer_BigPic big = new ChatWithSer_BigPic(RuntimeEnvironment.getApplication());
		big.setOnGetBigPicStatuChangeListener(new ChatWithSer_BigPic.OnGetBigPicStatuChangeListener() {
			public void ShowPicBig(String path) { seen.add(path); }
			public void getPicBigError(String error) { seen.add("error"); }
			public void showPicSmall(String path) {}
		});
		// Each call takes the next connection, so the five calls meet the first five replies in
		// order.
		for (int i = 0; i < 5; i++) big.getBigBitmap(0, 1, 7);
		// The user ID and 7 are joined as text, so user 2 would give 27.jpg.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bigImage/" + MyApplication.user.getUserID() + 7 + ".jpg");
		// Only the first reply saves the picture; each of the four failures is reported exactly
		// once.
		assertEquals(Arrays.asList(file.getAbsolutePath(), "error", "error", "error", "error"), seen);
		assertTrue(closed.get());

		// with no listener the picture is saved and its path kept for the getter
		file.delete();
		ChatWithSer_BigPic quiet = new ChatWithSer_BigPic(RuntimeEnvironment.getApplication());
		quiet.getBigBitmap(0, 1, 7);
		assertEquals(file.getAbsolutePath(), quiet.getBigPicPath());
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(file.toPath()));
	}
}
