/*
 * Loads the chat messages recorded for one ItemRecord and lists them. A chain of ChatWithSer
 * callbacks drives the load: getLoginResult enters the room, endGetIntoChatRoom requests the
 * history, getNewMsg collects it into the application-wide MyApplication.chatRecordList, and
 * getHistorySuccess has mHandler hand that list to the adapter. Each failure callback posts
 * GETERROR, which only hides the progress bar. The user, room and login data all come from
 * MyApplication.user.
 */
package cn.com.zalrifen.decoration;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import cn.com.zalrifen.decoration.adapter.ChatViewAdapter;
import cn.com.zalrifen.decoration.domain.ItemRecord;
import cn.com.zalrifen.decoration.domain.MsgOfChatRoom;
import cn.com.zalrifen.decoration.domain.UserOfChatRoom;
import cn.com.zalrifen.decoration.server.ChatWithSer;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.UtilsTheadPool;

/**
 * Shows chat history limited to the selected record's begin and end times: connects, logs in and
 * enters the current room, then asks for the messages between the two times.
 */
public class ChatRecordDetails extends BaseActivity implements ChatWithSer.OnConnectChatServerLinstener,
		ChatWithSer.OnGetIntoChatRoomListener, ChatWithSer.OnChatRoomUserChangeBaseMsgListener,
		ChatWithSer.OnGetHistoryMsgStatuListener {
	public static final int UPDATA_LISTVIEW = 0;
	public static final int GETERROR = 1;
	ChatViewAdapter adapter;
	/**
	 * Set in initView. findID builds the adapter from it, so initView must run before findID.
	 */
	public static ChatRecordDetails instance;
	private ListView lv_chatrecorddetails;
	ItemRecord record;
	ChatWithSer chatWithSer;
	@Override
	public void childResume() {
		
	}
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATA_LISTVIEW:
				ELog.i(getClass(), "UPDATA_LISTVIEW");
				adapter.setVector(MyApplication.chatRecordList);
				// Both outcomes send HIDE_PROGRESS, pairing with the SHOW_PROGRESSBAR sent in initView.
				parentHandler.sendEmptyMessage(HIDE_PROGRESS);
				break;
			case GETERROR:
				ELog.i(getClass(), "GETERROR");
				parentHandler.sendEmptyMessage(HIDE_PROGRESS);
				break;
			default:
				break;
			}
		};
	};
	@Override
	public void initView() {
		setContentView(R.layout.activity_chatrecorddetails);
		record = (ItemRecord) getIntent().getSerializableExtra("record");
		instance =this;
		parentHandler.sendEmptyMessage(SHOW_PROGRESSBAR);
		// The list is shared application-wide, so entries left from an earlier record are cleared
		// before new history is collected.
		MyApplication.chatRecordList.clear();
		chatWithSer =new ChatWithSer(instance);
		chatWithSer.setOnLoginChatServerLinstener(this);
		chatWithSer.setOnGetIntoChatRoomListener(this);
		chatWithSer.setOnChatRoomUserChangeBaseMsgListener(this);
		chatWithSer.setOnGetHistoryMsgStatuListener(this);
		UtilsTheadPool.runThead(new Runnable() {
			@Override
			public void run() {
				// Socket creation and login run off the main thread, and the login outcome arrives
				// in getLoginResult.
				chatWithSer.createSocket();
				chatWithSer.mesLogin(MyApplication.user.getUserID());
			}
		});
	}

	@Override
	public void getLoginResult(int result, String alert) {
		// Only result code 200 continues to room entry; any other code ends the load with
		// GETERROR.
		if (result == 200) {
			chatWithSer.getIntoChatRoom(MyApplication.user.getChatRoomType(), MyApplication.user.getCSID(), 0, 0,
					MyApplication.user.getUserData());
		} else {
			mHandler.sendEmptyMessage(GETERROR);
		}
	}

	@Override
	public void endGetIntoChatRoom() {
		chatWithSer.getChatHistory(record.getBeginTime(),record.getEndTime());
	}

	/** Only the requested span (history) is kept; the room's latest and live messages are not. */
	@Override
	public void getNewMsg(MsgOfChatRoom msgOfChatRoom, boolean isHistory, int UserData) {
		if (isHistory) {
			// Each history message is inserted at index 0, so arrival order is reversed: m1, m2,
			// m3 arriving are shown as m3, m2, m1.
			MyApplication.chatRecordList.add(0, msgOfChatRoom);
		}
	}

	@Override
	public void getHistorySuccess(int historyCount) {
		// historyCount is not used; the whole collected list is shown.
		mHandler.sendEmptyMessage(UPDATA_LISTVIEW);
	}

	@Override
	public void getHistoryError(int cmd, String errorCode) {
		mHandler.sendEmptyMessage(GETERROR);
	}

	@Override
	public void errorGetIntoChatRoom(String ResultCode) {
		mHandler.sendEmptyMessage(GETERROR);
	}

	@Override
	public void onReconnectError() {
		mHandler.sendEmptyMessage(GETERROR);
	}

	@Override
	public void startGetIntoChatRoom(int CRType, int targetID) {
	}

	@Override
	public void sendNewMsgResult(int resultCode, String alert, int msgID, int seq) {
	}

	@Override
	public void ChangeHead(int userID, int headID) {
	}

	@Override
	public void ChangeName(int userID, String newName) {
	}

	@Override
	public void getNewUser(UserOfChatRoom cus) {
	}

	@Override
	public void UserOutRoom(int userID) {
	}

	@Override
	public void finish() {
		// Closes the chat connection before the activity finishes.
		chatWithSer.close();
		super.finish();
	}

	@Override
	public void findID() {
		adapter = new ChatViewAdapter(instance);
		lv_chatrecorddetails = (ListView) findViewById(R.id.lv_chatrecorddetails);
		lv_chatrecorddetails.setAdapter(adapter);
	}

	@Override
	public void setOnclick() {

	}
}
