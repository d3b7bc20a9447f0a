/*
 * Tests private chats through ChatActivity and its ChatFragment: text with smileys, camera
 * pictures and the big picture, held voice, pull-down history, rotation, recent chats with unread
 * badges, and video upload. Each test logs in through login(), and a Peer plays the other side of
 * the chat by sending and collecting messages. Activities a test opens go into the shared opened
 * list, so down() can finish them and close the peer. ChatRoomTest reuses login, Peer, click and
 * opened. click() and touch() idle the main looper, so posted UI work has run before the next
 * assertion.
 */
package cn.com.zalrifen.decoration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.zalrifen.decoration.domain.ItemRecord;
import cn.com.zalrifen.decoration.domain.MsgOfChatRoom;
import cn.com.zalrifen.decoration.domain.NotifacationDomain;
import cn.com.zalrifen.decoration.domain.RecentContact;
import cn.com.zalrifen.decoration.domain.UserOfChatRoom;
import cn.com.zalrifen.decoration.fragment.ChatFragment;
import cn.com.zalrifen.decoration.receiver.NotifacationReceiver;
import cn.com.zalrifen.decoration.server.ChatWithSer;
import cn.com.zalrifen.decoration.service.UploadVideoService;
import cn.com.zalrifen.decoration.view.BadgeView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubserver.ChatServer;
import uk.co.senab.photoview.PhotoView;

/** 私聊：文字、表情、图片和大图、语音、视频、历史消息和对方的新消息 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	Peer peer;
	/**
	 * Static and shared with ChatRoomTest. It is a copy-on-write list because down() iterates it
	 * while activities may still be added.
	 */
	static final List<Activity> opened = new CopyOnWriteArrayList<>();

	@Before
	public void up() throws Exception {
		Stubs.up();
	}

	/** Leaves the chats, so no connection of this test outlives it. */
	@After
	public void down() {
		if (peer != null) peer.ser.close();
		for (Activity a : opened) a.finish();
		opened.clear();
	}

	/** Logs in through LoginActivity, which sets up the session and the chat server's address. */
	static void login(String name) throws Exception {
		// Clears permissions and groups, so what the login fills in is all the user holds.
		MyApplication.user.getPermissions().clear();
		MyApplication.user.getGroups().clear();
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.startLogin(name, "123456");
		// Login counts as done once LoginActivity starts its next activity. peek does not consume
		// that intent, so a test can still build MainActivity from it.
		assertTrue(Stubs.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
	}

	/** The other side of a chat: the app's own ChatWithSer, logged in as another user and in the room. */
	static class Peer implements ChatWithSer.OnChatRoomUserChangeBaseMsgListener {
		/**
		 * The same client class the app uses, which makes the server treat the peer like any other
		 * user.
		 */
		final ChatWithSer ser = new ChatWithSer(RuntimeEnvironment.getApplication());
		/**
		 * Every message the peer receives, appended whether it is history or new.
		 */
		final List<MsgOfChatRoom> got = new CopyOnWriteArrayList<>();
		/**
		 * Counts send results whatever their result code; send() waits on this count.
		 */
		final AtomicInteger sent = new AtomicInteger();
		final int ud;

		/**
		 * The listener is set before the socket opens, so messages that arrive right after
		 * entering the room still reach got. The login comes before entering the room.
		 */
		Peer(int user, int type, int target, int ud) {
			this.ud = ud;
			ser.setOnChatRoomUserChangeBaseMsgListener(this);
			ser.createSocket();
			ser.mesLogin(user);
			ser.getIntoChatRoom(type, target, 0, 0, ud);
		}

		void send(byte type, byte[]... msgs) throws Exception {
			// The target is fixed before sending. Example: with 2 results already counted and 3
			// messages, send() waits for 5.
			int n = sent.get() + msgs.length;
			for (byte[] m : msgs) ser.sendMes(type, m, 0, ud);
			assertTrue(Stubs.waitFor(() -> sent.get() == n));
		}

		void say(String text) throws Exception {
			// Type 0 is text, sent as UTF-8 bytes.
			send((byte) 0, text.getBytes("UTF-8"));
		}

		/** Waits for the first message received after {@code after} of the given type. */
		MsgOfChatRoom await(int after, byte type) throws Exception {
			// skip(after) ignores messages already received; callers pass got.size() taken before
			// they act.
			assertTrue(Stubs.waitFor(() -> got.stream().skip(after).anyMatch(m -> m.getChatType() == type)));
			// Runs the same filter again to return the first match that the wait found.
			return got.stream().skip(after).filter(m -> m.getChatType() == type).findFirst().get();
		}

		public void sendNewMsgResult(int result, String alert, int msgID, int seq) { sent.incrementAndGet(); }
		public void getNewMsg(MsgOfChatRoom m, boolean isHistory, int userData) { got.add(m); }
		public void ChangeHead(int userID, int headID) {}
		public void ChangeName(int userID, String newName) {}
		public void getNewUser(UserOfChatRoom u) {}
		public void UserOutRoom(int userID) {}
	}

	/** Opens the private chat with the given user and waits until the peer's opening message shows. */
	static ChatActivity openChat(int userData, int other, String opening) throws Exception {
		// The room is set on MyApplication.user before the activity is built.
		MyApplication.user.setChatRoomData(userData, other, 1);
		return shows(Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("title", "对方")).setup().get(), opening);
	}

	static ChatActivity shows(ChatActivity a, String opening) throws Exception {
		// Added to opened before the wait, so down() finishes the activity even when the wait
		// fails.
		opened.add(a);
		assertTrue(Stubs.waitFor(() -> rows(a).stream().anyMatch(m -> opening.equals(m.getMsg()))));
		return a;
	}

	/**
	 * A snapshot of the chat adapter's items at the moment of the call.
	 */
	static List<MsgOfChatRoom> rows(ChatActivity a) {
		ChatFragment f = a.chatFragment;
		List<MsgOfChatRoom> l = new ArrayList<>();
		for (int i = 0; i < f.chackAdapter.getCount(); i++) l.add((MsgOfChatRoom) f.chackAdapter.getItem(i));
		return l;
	}

	static void click(View v) {
		// performClick runs the listener; idling the looper then runs whatever it posted.
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View row(ChatActivity a, int i) {
		ListView lv = a.findViewById(R.id.lv_chack);
		// Builds a new view for position i, so assertions see the adapter's current binding, not a
		// view on screen.
		return a.chatFragment.chackAdapter.getView(i, null, lv);
	}

	@Test
	public void textWithSmileyIsSentAndTheReplyArrives() throws Exception {
		login("manager");
		peer = new Peer(3, 1, 2, 0);
		peer.say("在吗？");
		MyApplication.user.setChatRoomData(-1, 1, 0);
		UserDetails details = Robolectric.buildActivity(UserDetails.class, new Intent().putExtra("userID", 3)).setup().get();
		click(details.findViewById(R.id.btn_sendmsg_userdetails));
		ChatActivity a = shows(Robolectric.buildActivity(ChatActivity.class, shadowOf(details).getNextStartedActivity()).setup().get(), "在吗？");
		EditText mes = a.findViewById(R.id.et_chack_contrl_mes);
		View send = a.findViewById(R.id.iv_chack_contrl_send);

		// 141 characters is one over the limit of 140, so the send is refused with a toast.
		mes.setText(new String(new char[141]).replace('\0', '字'));
		click(send);
		assertEquals("发送的消息请保持的140个字数以内.", ShadowToast.getTextOfLatestToast());
		// Whitespace-only text counts as empty and is refused.
		mes.setText("  ");
		click(send);
		assertEquals("不允许发送空消息.", ShadowToast.getTextOfLatestToast());

		mes.setText("好的");
		click(a.findViewById(R.id.iv_chack_contrl_smeil));
		GridView gv = a.findViewById(R.id.gv_chack);
		assertEquals(View.VISIBLE, gv.getVisibility());
		// Picking smiley 0 appends that smiley's string to the text already typed.
		gv.performItemClick(null, 0, 0);
		String smiley = a.getResources().getStringArray(R.array.smiley_array)[0];
		int seen = peer.got.size();
		send.performClick();
		// The peer receives the typed text followed by the smiley's string.
		assertEquals("好的" + smiley, peer.await(seen, (byte) 0).getMsg());
		// The message just sent is the last row.
		int mine = rows(a).size() - 1;
		assertTrue(Stubs.waitFor(() -> rows(a).get(mine).getMsg_Statu() == MsgOfChatRoom.Msg_Statu.ARRIVE));
		TextView bubble = row(a, mine).findViewById(R.id.r_tv_msg);
		// The bubble renders the smiley as exactly one ImageSpan.
		assertEquals(1, ((Spanned) bubble.getText()).getSpans(0, bubble.length(), ImageSpan.class).length);
		// The progress bar goes once the message has arrived.
		assertEquals(View.GONE, row(a, mine).findViewById(R.id.r_pb_chack).getVisibility());

		peer.say("收到，马上到");
		// The reply goes into the row after the message just sent.
		assertTrue(Stubs.waitFor(() -> rows(a).size() == mine + 2));
		assertEquals("收到，马上到", ((TextView) row(a, mine + 1).findViewById(R.id.l_tv_msg)).getText().toString());
	}

	@Test
	public void cameraPictureIsSentAndTheBigPictureShowsFromItsCache() throws Exception {
		login("manager");
		peer = new Peer(4, 1, 2, 0);
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		// An 800×600 JPEG from the peer; its byte size is later compared with the saved big
		// picture.
		ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		peer.send((byte) 1, jpg.toByteArray());
		peer.say("看看这张");
		ChatActivity a = openChat(0, 4, "看看这张");

		click(a.findViewById(R.id.iv_chack_contrl_add));
		((GridView) a.findViewById(R.id.gv_chack)).performItemClick(null, 1, 1);
		IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		int seen = peer.got.size();
		// Returns a 64×48 bitmap in the "data" extra, the way a camera capture intent does.
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
		MsgOfChatRoom pic = peer.await(seen, (byte) 1);
		byte[] got = Files.readAllBytes(new File(pic.getMsg()).toPath());
		// The sent file must start with the JPEG start-of-image marker FF D8.
		assertEquals((byte) 0xFF, got[0]);
		assertEquals((byte) 0xD8, got[1]);

		int i = 0;
		while (rows(a).get(i).getChatType() != 1 || rows(a).get(i).isMySend()) i++;
		MsgOfChatRoom his = rows(a).get(i);
		// The cache file name joins the user ID and the message ID as text.
		File big = new File(a.getFilesDir(), "bigImage/" + MyApplication.user.getUserID() + his.getMsgID() + ".jpg");
		click(row(a, i).findViewById(R.id.l_iv_pic));
		// The full-size picture must be saved at exactly the size of the peer's JPEG.
		assertTrue(Stubs.waitFor(() -> big.length() == jpg.size()));
		assertTrue(Stubs.waitFor(() -> shown().contains(big.getPath())));
		// seen once, the big picture shows again from the cache, even with the chat server out of reach
		int port = MyApplication.user.getCSPort();
		// Port 1 makes any new chat connection fail, so a picture that still shows must come from
		// the cache. The port is restored in finally for later tests.
		MyApplication.user.setCSPort(1);
		try {
			click(row(a, i).findViewById(R.id.l_iv_pic));
			assertTrue(Stubs.waitFor(() -> shown().contains(big.getPath())));
		} finally {
			MyApplication.user.setCSPort(port);
		}
	}

	@Test
	public void aPullDownOnAnEmptyRecordListFetchesIt() throws Exception {
		login("manager");
		MyApplication.user.setChatRoomData(0, 3, 0); // a project without records
		Dialog before = ShadowDialog.getLatestDialog();
		ChatRecordActivity r = Robolectric.buildActivity(ChatRecordActivity.class, new Intent().putExtra("title", "会商记录")).setup().get();
		opened.add(r);
		// Waits until a dialog different from the previous latest one has appeared and is no
		// longer showing.
		assertTrue(Stubs.waitFor(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing()));
		ListView lv = r.findViewById(R.id.lv_chatrecord);
		assertEquals(2, lv.getAdapter().getCount()); // the header and the footer
		// Copies the first record as ID 90 of project 3, so that the pull-down has something to
		// fetch.
		JsonObject rec = Stubs.api.db.getAsJsonArray("ItemRecords").get(0).getAsJsonObject().deepCopy();
		rec.addProperty("ItemRecordID", 90);
		rec.addProperty("ItemID", 3);
		Stubs.api.db.getAsJsonArray("ItemRecords").add(rec);
		try {
			r.onRefresh(); // the list's pull-down
			assertTrue(Stubs.waitFor(() -> lv.getAdapter().getCount() == 3));
			assertEquals(90, ((ItemRecord) lv.getAdapter().getItem(1)).getItemRecordID());
		} finally {
			// Removed even when the test fails, so the stub database is left as it was.
			Stubs.api.db.getAsJsonArray("ItemRecords").remove(rec);
		}
	}

	static void touch(View v, int action) {
		// A touch at (0, 0) with the given action, followed by an idle so that its handlers run.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void heldVoiceIsSentAndATapPlaysIt() throws Exception {
		// the microphone gives as much tone as is left (60 s at 8 kHz are 960,000 bytes) at once, then nothing
		AtomicInteger left = new AtomicInteger();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] b, int off, int n, boolean blocking) {
				// Writes only every second byte, which is the high byte of each little-endian
				// 16-bit sample. The value is +40 for 8 samples and then -40 for 8, giving a
				// square wave.
				for (int k = 0; k < n; k += 2) b[off + k + 1] = (byte) (k % 32 < 16 ? 40 : -40);
				// getAndAdd returns the amount before the subtraction. Example: with 960000 left
				// and n = 4096, it returns 4096 and leaves 955904. Once too little is left, the
				// count is zeroed and 0 is returned after 20 ms.
				if (left.getAndAdd(-n) >= n) return n;
				left.set(0);
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
				}
				return 0;
			}
		});
		List<byte[]> played = new CopyOnWriteArrayList<>();
		// Collects every PCM buffer that the app plays.
		ShadowAudioTrack.addAudioDataListener((t, pcm, f) -> played.add(pcm));
		login("manager");
		peer = new Peer(3, 1, 2, 1);
		peer.say("说话吧");
		ChatActivity a = openChat(1, 3, "说话吧");
		click(a.findViewById(R.id.iv_chack_contrl_send_voice));
		View talk = a.findViewById(R.id.ib_chack_contrl_downtalk);
		assertEquals(View.VISIBLE, talk.getVisibility());

		touch(talk, MotionEvent.ACTION_DOWN); // released at once: the release waits for the press's recorder
		touch(talk, MotionEvent.ACTION_UP);
		assertTrue(Stubs.waitFor(() -> "时间太短了,再试试吧.".equals(ShadowToast.getTextOfLatestToast())));

		int seen = peer.got.size();
		// Loads a full 960,000 bytes of tone for the second press.
		left.set(960000);
		touch(talk, MotionEvent.ACTION_DOWN);
		// Holds the button for 900 ms, which is long enough to be sent.
		Thread.sleep(900);
		touch(talk, MotionEvent.ACTION_UP);
		// A voice message's text is the file path, then "?", then the duration in milliseconds.
		String[] voice = peer.await(seen, (byte) 2).getMsg().split("\\?");
		assertTrue(Integer.parseInt(voice[1]) >= 900);
		assertEquals(60000, new File(voice[0]).length()); // a minute in full, under the chat's 71,680 bytes

		int mine = rows(a).size() - 1;
		assertEquals(2, rows(a).get(mine).getChatType());
		View bubble = row(a, mine);
		// Tapping the bubble plays the voice; the icon must switch to the voice_chack_ofmine_03
		// frame.
		click(bubble.findViewById(R.id.r_rl_voice));
		ImageView icon = bubble.findViewById(R.id.r_iv_voice);
		assertTrue(Stubs.waitFor(() -> !played.isEmpty() && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.voice_chack_ofmine_03));
	}

	@Test
	public void pullingDownLoadsOlderMessages() throws Exception {
		login("manager");
		peer = new Peer(3, 1, 2, 3);
		// The peer sends 25 numbered texts in one batch and waits for all 25 results.
		byte[][] texts = new byte[25][];
		for (int k = 0; k < 25; k++) texts[k] = ("第" + (k + 1) + "条").getBytes("UTF-8");
		peer.send((byte) 0, texts);
		ChatActivity a = openChat(3, 3, "第25条");
		// Opening the chat shows only the latest 20, from 第6条 to 第25条.
		assertEquals(20, rows(a).size());
		assertEquals("第6条", rows(a).get(0).getMsg());
		a.chatFragment.onRefresh(); // the list's pull-down
		// The pull-down adds the 5 older messages in front.
		assertTrue(Stubs.waitFor(() -> rows(a).size() == 25));
		// All 25 must be in order, with no duplicate or gap where the two loads meet.
		for (int k = 0; k < 25; k++) assertEquals("第" + (k + 1) + "条", rows(a).get(k).getMsg());
	}

	@Test
	public void aRotatedChatKeepsItsFragmentAndOneConnection() throws Exception {
		login("manager");
		peer = new Peer(3, 1, 2, 4);
		peer.say("转一下");
		MyApplication.user.setChatRoomData(4, 3, 1);
		// An ActivityController is kept so that recreate() can rebuild the activity the way a
		// rotation does.
		ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("title", "对方")).setup();
		shows(c.get(), "转一下");
		ChatActivity a = shows(c.recreate().get(), "转一下");
		assertNotNull(a.chatFragment);
		peer.say("还在");
		assertTrue(Stubs.waitFor(() -> "还在".equals(rows(a).get(rows(a).size() - 1).getMsg())));
		// Exactly one copy: a second connection would deliver the same message twice.
		assertEquals(1, rows(a).stream().filter(m -> "还在".equals(m.getMsg())).count());
	}

	static View badge(Activity main, int tab) {
		// The badge is looked for among the tab's siblings; null if there is none.
		ViewGroup g = (ViewGroup) main.findViewById(tab).getParent();
		for (int i = 0; i < g.getChildCount(); i++)
			if (g.getChildAt(i) instanceof BadgeView) return g.getChildAt(i);
		return null;
	}

	/** How many connections the chat server has open. */
	static int chatConnections() {
		try {
			// Reads the stub ChatServer's private conns list by reflection, holding the Stubs.chat
			// lock while it reads the size.
			Field f = ChatServer.class.getDeclaredField("conns");
			f.setAccessible(true);
			synchronized (Stubs.chat) {
				return ((List<?>) f.get(Stubs.chat)).size();
			}
		} catch (ReflectiveOperationException e) {
			// A missing field fails the test instead of returning a count.
			throw new AssertionError(e);
		}
	}

	@Test
	public void recentChatsAndTheUnreadBadgeFollowTheLastMessages() throws Exception {
		login("manager");
		// The intent that login started, used to build MainActivity as the system would.
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		peer = new Peer(4, 1, 2, 0);
		peer.say("明早八点到");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
		// The peer's message must raise the unread badge on the contacts tab.
		assertTrue(Stubs.waitFor(() -> badge(main, R.id.btn_contact) != null && badge(main, R.id.btn_contact).getVisibility() == View.VISIBLE));

		click(main.findViewById(R.id.tab_rb_contact));
		ListView recent = main.findViewById(R.id.lv_contactsrecord);
		assertTrue(Stubs.waitFor(() -> recent.getAdapter() != null && recent.getAdapter().getCount() > 2));
		// The search starts at position 1, so position 0 is never checked.
		int at = 1;
		while (((RecentContact) recent.getAdapter().getItem(at)).getToUserID() != 4) at++;
		assertEquals("明早八点到", ((RecentContact) recent.getAdapter().getItem(at)).getLastMsg());
		assertEquals(View.VISIBLE, all(recent.getAdapter().getView(at, null, recent), BadgeView.class).get(0).getVisibility());
		recent.performItemClick(null, at, 0);
		shadowOf(main.getMainLooper()).idle();
		// Opening the recent chat must hide its row's badge.
		assertEquals(View.GONE, all(recent.getAdapter().getView(at, null, recent), BadgeView.class).get(0).getVisibility());
		// the tab's badge goes when no other recent chat is unread
		boolean othersUnread = MyApplication.user.getRecentContacts().stream().anyMatch(c -> !c.getDomains().isEmpty());
		assertEquals(othersUnread ? View.VISIBLE : View.GONE, badge(main, R.id.btn_contact).getVisibility());
		ChatActivity a = shows(Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get(), "明早八点到");

		// a new-chat notice while the chat is open: the recent list's short connection leaves the chat as it is
		peer.say("到了打电话");
		// The count is taken before the notice, so the check below shows that the recent list's
		// connection has closed again.
		int n = chatConnections();
		// ROG 2 with a GET_NEW_CHAT notice triggers the refresh of the recent list.
		main.sendBroadcast(new Intent(NotifacationReceiver.action).putExtra("ROG", 2).putExtra("NotifacationDomain",
				new NotifacationDomain(0, 0, NotifacationDomain.TYPE_NOTIFACATION.GET_NEW_CHAT, 0)));
		assertTrue(Stubs.waitFor(() -> MyApplication.user.getRecentContacts().stream().anyMatch(r -> r.getToUserID() == 4 && "到了打电话".equals(r.getLastMsg()))));
		assertTrue(Stubs.waitFor(() -> chatConnections() == n));
		peer.say("好");
		// The open chat still receives new messages and keeps its earlier ones, so the notice left
		// it as it was.
		assertTrue(Stubs.waitFor(() -> "好".equals(rows(a).get(rows(a).size() - 1).getMsg())));
		assertTrue(rows(a).stream().anyMatch(m -> "明早八点到".equals(m.getMsg())));
	}

	/**
	 * Records a video in MyCameraActivity (the recorder's output is written in its place) and returns its result;
	 * a lost video's file is gone before the upload reads it.
	 */
	static Intent recordVideo(ChatActivity a, byte[] video, boolean lost) throws Exception {
		click(a.findViewById(R.id.iv_chack_contrl_add));
		((GridView) a.findViewById(R.id.gv_chack)).performItemClick(null, 2, 2);
		IntentForResult start = shadowOf(a).getNextStartedActivityForResult();
		MyCameraActivity cam = Robolectric.buildActivity(MyCameraActivity.class, start.intent).setup().get();
		click(cam.findViewById(R.id.iv_recorder));
		// The first click starts recording and the second stops it, after which the send button
		// shows.
		click(cam.findViewById(R.id.iv_recorder));
		assertEquals(View.VISIBLE, cam.findViewById(R.id.tv_sendvdieo_mycamrea).getVisibility());
		Field file = MyCameraActivity.class.getDeclaredField("videoFile");
		file.setAccessible(true);
		// Writes the given bytes into the camera's output file by reflection.
		Files.write(((File) file.get(cam)).toPath(), video);
		click(cam.findViewById(R.id.tv_sendvdieo_mycamrea));
		assertEquals(Activity.RESULT_OK, shadowOf(cam).getResultCode());
		Intent data = shadowOf(cam).getResultIntent();
		// Index 7 of videoInfos is the video's file path; deleting the file makes the upload fail
		// to read it.
		if (lost) assertTrue(new File(data.getStringArrayExtra("videoInfos")[7]).delete());
		// the system binds the upload service for the chat
		Intent bind = new Intent(a, UploadVideoService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
				Robolectric.buildService(UploadVideoService.class).create().get().onBind(new Intent(data)));
		// The result is handed back only after the service binding is registered, so the chat can
		// bind when it handles the result.
		shadowOf(a).receiveResult(start.intent, Activity.RESULT_OK, data);
		return data;
	}

	@Test
	public void recordedVideoIsUploadedAndItsLinkSent() throws Exception {
		login("manager");
		peer = new Peer(3, 1, 2, 2);
		peer.say("拍个视频");
		ChatActivity a = openChat(2, 3, "拍个视频");
		// 1.5 MiB of random bytes, with seed 7 so every run uploads the same data.
		byte[] video = new byte[1536 * 1024];
		new Random(7).nextBytes(video);
		int seen = peer.got.size();
		String[] infos = recordVideo(a, video, false).getStringArrayExtra("videoInfos");
		// A type 3 message with 8 fields separated by ";".
		String[] f = peer.await(seen, (byte) 3).getMsg().split(";");
		assertEquals(8, f.length);
		// The path of field 7's URL is the key under which the stub server stored the uploaded
		// bytes.
		assertArrayEquals(video, Stubs.api.files.get(new URL(f[7]).getPath()));
		assertTrue(f[3].startsWith("http"));
		// Field 4 is the video's size in bytes.
		assertEquals(String.valueOf(video.length), f[4]);

		int mine = rows(a).size() - 1;
		assertTrue(Stubs.waitFor(() -> rows(a).get(mine).getMsg_Statu() == MsgOfChatRoom.Msg_Statu.ARRIVE));
		click(row(a, mine).findViewById(R.id.r_rl_video));
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(MyCamarePlayActivity.class.getName(), play.getComponent().getClassName());
		// Playback gets index 7 of videoInfos as its url.
		assertEquals(infos[7], play.getStringExtra("url"));

		// an upload the server refuses marks its message as failed
		JsonObject me = null;
		for (JsonElement u : Stubs.api.db.getAsJsonArray("Users"))
			if (u.getAsJsonObject().get("UserID").getAsInt() == 2) me = u.getAsJsonObject();
		// Changing user 2's password in the stub database makes the server refuse the upload.
		me.addProperty("Password", "changed");
		try {
			recordVideo(a, video, false);
			assertTrue(Stubs.waitFor(() -> rows(a).get(rows(a).size() - 1).getMsg_Statu() == MsgOfChatRoom.Msg_Statu.ERROR));
			assertEquals(View.VISIBLE, row(a, rows(a).size() - 1).findViewById(R.id.r_iv_error).getVisibility());
		} finally {
			// Restored in finally, so later tests can log in with the usual password.
			me.addProperty("Password", "123456");
		}
		// a text sent next has a seq of its own: its reply marks it, not the failed video
		int failed = rows(a).size() - 1;
		((EditText) a.findViewById(R.id.et_chack_contrl_mes)).setText("视频没发出去");
		click(a.findViewById(R.id.iv_chack_contrl_send));
		// The text gets its own row, after the failed video, and that row arrives.
		assertTrue(Stubs.waitFor(() -> rows(a).size() == failed + 2 && rows(a).get(failed + 1).getMsg_Statu() == MsgOfChatRoom.Msg_Statu.ARRIVE));
		assertEquals(MsgOfChatRoom.Msg_Statu.ERROR, rows(a).get(failed).getMsg_Statu());
		// a video whose file can't be read is marked failed too
		recordVideo(a, video, true);
		assertTrue(Stubs.waitFor(() -> rows(a).get(rows(a).size() - 1).getMsg_Statu() == MsgOfChatRoom.Msg_Statu.ERROR));
	}

	/** The views of a class in a view tree. */
	static <T> List<T> all(View v, Class<T> c) {
		// Depth-first, with each view before its children.
		List<T> l = new ArrayList<>();
		if (c.isInstance(v)) l.add(c.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) l.addAll(all(((ViewGroup) v).getChildAt(i), c));
		return l;
	}

	/** The pictures the latest popup's pages show. */
	static List<String> shown() {
		List<String> l = new ArrayList<>();
		// The getImagePath() of every PhotoView in the latest popup window's content, in tree
		// order.
		for (PhotoView p : all(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), PhotoView.class))
			l.add(p.getImagePath());
		return l;
	}
}
