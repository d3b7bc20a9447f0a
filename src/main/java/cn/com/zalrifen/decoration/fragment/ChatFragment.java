/*
 * Runs a chat room screen. It connects and logs in to the chat server through ChatWithSer, enters
 * the current room and shows the messages and members kept in the shared MyApplication.user
 * vectors. It sends text, smileys, gallery or camera images, hold-to-talk Speex voice clips and
 * uploaded videos. Background threads and server callbacks post what-codes to mHandler, which
 * changes the views and rebuilds the list. Each outgoing message is first added locally as
 * ON_THE_WAY with a seq from MyApplication.seq. The server reply is matched back by that seq in
 * sendNewMsgResult. Login runs first (loginChatServer from initView), then getLoginResult asks to
 * enter the room, and endGetIntoChatRoom refreshes the list.
 */
package cn.com.zalrifen.decoration.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.zalrifen.decoration.ChatRecordActivity;
import cn.com.zalrifen.decoration.CreateNewNotification;
import cn.com.zalrifen.decoration.MyApplication;
import cn.com.zalrifen.decoration.MyCameraActivity;
import cn.com.zalrifen.decoration.R;
import cn.com.zalrifen.decoration.SqCtoPlayer;
import cn.com.zalrifen.decoration.UserDetails;
import cn.com.zalrifen.decoration.adapter.ChatViewAdapter;
import cn.com.zalrifen.decoration.adapter.ChatViewAdapter.OnMyItemClickToShowDetailsListener;
import cn.com.zalrifen.decoration.adapter.GridViewChatAdapter;
import cn.com.zalrifen.decoration.domain.MsgOfChatRoom;
import cn.com.zalrifen.decoration.domain.MsgOfChatRoom.Msg_Statu;
import cn.com.zalrifen.decoration.domain.Project;
import cn.com.zalrifen.decoration.domain.UserOfChatRoom;
import cn.com.zalrifen.decoration.server.ChatWithSer;
import cn.com.zalrifen.decoration.server.ChatWithSer.OnChatRoomUserChangeBaseMsgListener;
import cn.com.zalrifen.decoration.server.ChatWithSer.OnChatWithSerClose;
import cn.com.zalrifen.decoration.server.ChatWithSer.OnConnectChatServerLinstener;
import cn.com.zalrifen.decoration.server.ChatWithSer.OnGetHistoryMsgStatuListener;
import cn.com.zalrifen.decoration.server.ChatWithSer.OnGetIntoChatRoomListener;
import cn.com.zalrifen.decoration.server.SmileyParser;
import cn.com.zalrifen.decoration.server.Upload.OnVedioAllUploadCompleteLintener;
import cn.com.zalrifen.decoration.service.MyBinder;
import cn.com.zalrifen.decoration.service.UploadVideoService;
import cn.com.zalrifen.decoration.tools.GetNetHttpByGet;
import cn.com.zalrifen.decoration.tools.UtilsPic;
import cn.com.zalrifen.decoration.view.XListView;
import cn.com.zalrifen.decoration.view.XListView.IXListViewListener;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.utils.GetImageCompleteListener;
import cn.com.zalrifen.utils.Utils;
import cn.com.zalrifen.utils.Utils.TYPE_PIC;
import cn.com.zalrifen.decoration.tools.UtilsChat;
import cn.com.zalrifen.utils.UtilsCompleteNetUrl;
import cn.com.zalrifen.utils.UtilsSPWriteRead;
import cn.com.zalrifen.utils.UtilsSPWriteRead.TYPE_SP_WRITE;
import cn.com.zalrifen.utils.UtilsTheadPool;

import com.gauss.recorder.SpeexRecorder;
import com.gauss.speex.encode.SpeexDecoder.OnVoiceChangeListener;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 聊天fragment :
 */
public class ChatFragment extends BaseFragment implements IXListViewListener,
		OnChatWithSerClose, OnChatRoomUserChangeBaseMsgListener,
		OnGetHistoryMsgStatuListener, OnConnectChatServerLinstener,
		OnVoiceChangeListener, OnGetIntoChatRoomListener,
		OnMyItemClickToShowDetailsListener, OnVedioAllUploadCompleteLintener {
	/**
	 * Value 101, which is also the request code getClick uses for the user details screen.
	 * onActivityResult compares it with the result code, and a match switches the current chat
	 * room.
	 */
	public static final int CHANGECHATROOM = 101;
	/**
	 * Handled by rebuilding the adapter from MyApplication.user.getMsgOfChatRooms(). Many threads
	 * and callbacks post it after changing that shared vector.
	 */
	public static final int UPDATA_LISTVIEW = 1002;
	/**
	 * Both scroll codes set the list's transcript mode and then queue UPDATA_LISTVIEW, so the
	 * refresh runs with the new mode already in place.
	 */
	public static final int SHOW_THE_LAST_ITEM = 1201;// 去显示最后一项，有新消息，需要往下看
	public static final int SHOW_THE_NOMAL_ITEM = 1202;// 处于不动状态
	/**
	 * Pull-down list. Its refresh asks the server for older messages (onRefresh), and its
	 * load-more is turned off.
	 */
	private XListView lv_chack;
	/**
	 * Private what-codes for mHandler. Each one hides the keyboard, shows or hides the grid panel,
	 * swaps the grid between smileys and tools, or clears the input text.
	 */
	private final int DISMISSKEYBORAD = 1005;
	private final int SHOWKEYBORAD = 1006;
	public static final int DISMISSGV_CHACK = 1007;
	private final int SHOWGV_CHACK = 1008;
	private final int SHOWTOOLS = 1009;
	private final int DISMISSTOOLS = 1010;
	private final int SETEDITTEXT_NULL = 1017;
	private LinearLayout ll_contrl_chatactivity;
	private Button send;
	private ImageButton voice, keybord;
	private Button downtalk;
	private ImageView smeil, add;
	private EditText mes;
	public GridView gv_chack;
	/**
	 * Loaded from R.array.smiley_array in initView. When the grid shows smileys, the grid position
	 * indexes this array directly.
	 */
	private String[] smileyTexts;
	private SmileyParser smileyParser;
	public ChatViewAdapter chackAdapter;
	/**
	 * Made by the press thread on the first press and set back to null after every release, so
	 * each recording gets a new recorder bound to a new file.
	 */
	SpeexRecorder recorderInstance = null;
	/** The thread that makes the recorder on the last press; the release waits for it. */
	private Thread pressThread;
	/**
	 * Time of the last ACTION_DOWN on the talk button, in milliseconds. The release thread
	 * subtracts it to get the clip length.
	 */
	private long pressStartTime = 0;
	/**
	 * Set by the two-argument constructor or by onAttach; getActivityOfMy returns it.
	 */
	Activity activity;
	/**
	 * Non-null only when the host implements SqCtoPlayer. initView then wraps the chat in the
	 * chat-tab layout.
	 */
	SqCtoPlayer ctoPlayer;

	/**
	 * Pauses the adapter's voice player while the fragment is paused; onResume lifts the pause.
	 */
	@Override
	public void onPause() {
		super.onPause();
		chackAdapter.splayer.setPaused(true);

	}

	/**
	 * A host rebuilt for a configuration change gets a new fragment, which connects anew, so this
	 * one's connection is closed with it.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (activity.isChangingConfigurations()) {
			destorySer();
		}
	}

	/**
	 * Used by the system when it rebuilds the fragment; onAttach then takes the activity and its
	 * project.
	 */
	public ChatFragment() {
	}

	/**
	 * The context must be an Activity, because the cast throws ClassCastException for any other
	 * Context.
	 */
	public ChatFragment(Context context, Project project) {
		super();
		this.activity = (Activity) context;
		this.project = project;
	}

	/**
	 * Shows a progress text (SHOW_PROGRESSBAR) and then works on a pool thread. It connects the socket if
	 * needed and logs in only when not already logged in. Otherwise it reports success (HIDE_PROGRESS)
	 * straight away.
	 */
	private void loginChatServer() {
		EMessage.obtain(parentHandler, SHOW_PROGRESSBAR, "正在登录...");

		// ser is built on the calling thread before the pool task starts, so the task finds it
		// set.
		if (ser == null) {
			initSer();
		}

		UtilsTheadPool.runThead(new Runnable() {

			@Override
			public void run() {
				// Socket setup and login run on a pool thread. The login reply comes back through
				// getLoginResult, which initSer registers.
				if (!ser.isSocketCon()) {
					ser.createSocket();
				}
				if (ser != null && !ser.isLogin()) {
					// The refresh is queued before login, so messages already held in the shared
					// list appear while login is pending.
					EMessage.obtain(mHandler, UPDATA_LISTVIEW);// 更新历史消息

					ser.mesLogin(MyApplication.user.getUserID());
				} else {
					EMessage.obtain(parentHandler, HIDE_PROGRESS);// 登录成功请求登录服务器成功
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		chackAdapter.splayer.setPaused(false);
	}

	/**
	 * Registers this fragment for every callback ChatWithSer offers: member changes, socket close,
	 * history, login and room entry. Each new ser must be set up here before use.
	 */
	private void initSer() {
		ser = new ChatWithSer(getActivity());
		ser.setOnChatRoomUserChangeBaseMsgListener(this);
		ser.setOnChatWithSerClose(this);
		ser.setOnGetHistoryMsgStatuListener(this);
		ser.setOnLoginChatServerLinstener(this);
		ser.setOnGetIntoChatRoomListener(this);

	}

	/**
	 * Clearing both shared vectors means a later connection starts with an empty message list and
	 * member list. ser becomes null, and loginChatServer or sendData rebuilds it.
	 */
	public void destorySer() {
		if (ser != null) {
			ser.close();
			ser = null;
		}
		MyApplication.user.getMsgOfChatRooms().clear();
		MyApplication.user.getUserOfChatRooms().clear();

	}

	/**
	 * Expects findID to have filled the view fields. It makes the adapter, queues DISMISSGV_CHACK
	 * so currenStatu starts as DISMISS, and sets the input bar to text mode with the voice button
	 * visible.
	 */
	@Override
	public void setOnClick() {
		lv_chack.setPullLoadEnable(false);
		lv_chack.setXListViewListener(this);
		chackAdapter = new ChatViewAdapter(getActivityOfMy());
		lv_chack.setAdapter(chackAdapter);
		// Lets the adapter's Speex decoder call startVoice and stopVoice so the tapped voice icon
		// animates during playback.
		chackAdapter.splayer.getSpeexdec().setOnVoiceChangeListener(this);
		mHandler.sendEmptyMessage(DISMISSGV_CHACK);
		chackAdapter.setOnMyItemClickToShowDetailsListener(this);
		lv_chack.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				mHandler.sendEmptyMessage(DISMISSKEYBORAD);
				mHandler.sendEmptyMessage(DISMISSGV_CHACK);

				// Two item clicks less than 450 ms apart make clickNum 3, and otherwise it is 1.
				// For example, clicks at 1000 ms and 1300 ms give 300 < 450, so clickNum is 3.
				long endT = System.currentTimeMillis();
				clickNum = 1;
				if (endT - startT_click < 450) {
					clickNum += 2;
				}
				startT_click = endT;
				switch (clickNum) {

				}
			}
		});
		lv_chack.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mHandler.sendEmptyMessage(DISMISSKEYBORAD);

				// Returning false leaves the touch unconsumed, so the list still scrolls and gets
				// item clicks after the keyboard is hidden.
				return false;
			}
		});

		gv_chack.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Picking any grid item puts the input bar into text mode.
				mes.setVisibility(View.VISIBLE);
				keybord.setVisibility(View.VISIBLE);
				downtalk.setVisibility(View.GONE);
				voice.setVisibility(View.GONE);

				// isTools decides what the position means: an index into smileyTexts, or a tool (0
				// gallery, 1 camera, 2 video recorder).
				if (!isTools) {
					// The whole text, old plus new smiley code, is rendered again through
					// smileyParser, and the caret is moved to the end of the result.
					String newContent = mes.getText().toString() + smileyTexts[position];
					CharSequence replace = smileyParser
							.strToSmiley(newContent);
					mes.setText(replace);
					mes.setSelection(replace.length());

				} else {
					// The request codes 100, 200 and 300 are the ones onActivityResult tests to
					// handle the returned image or video.
					switch (position) {
					// 相册
					case 0:
						Intent i = new Intent(
								Intent.ACTION_PICK,
								android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(i, 100);
						break;
					// 相机
					case 1:
						Intent i2 = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						startActivityForResult(i2, 200);
						break;
					case 2:
						Intent intent = new Intent(getActivity(),
								MyCameraActivity.class);
						intent.putExtra("isRecorder", true);
						intent.putExtra("title", "拍摄视频");
						startActivityForResult(intent, 300);
						break;
					}

				}

			}
		});
		// A transparent selector removes the press highlight from grid cells.
		gv_chack.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// 给ListView 设定焦点
		lv_chack.setFocusable(true);
		// 不加载更多
		lv_chack.setPullLoadEnable(false);
		// Send stays hidden until the TextWatcher sees non-blank text.
		send.setVisibility(View.GONE);
		keybord.setVisibility(View.GONE);
		downtalk.setVisibility(View.GONE);
		mes.setVisibility(View.VISIBLE);
		voice.setVisibility(View.VISIBLE);

		send.setOnClickListener(new OnClickListener() {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				String msg = mes.getText().toString().trim();
				// Checks run on the trimmed text. Whitespace-only input counts as empty, and 141
				// or more chars are refused with a message and nothing is sent.
				if (TextUtils.isEmpty(msg)) {

					EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, "不允许发送空消息.");
				} else if (msg.length() > 140) {
					EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, "发送的消息请保持的140个字数以内.");
				} else {
					try {

						// Across this fragment, type 0 is text, 1 is an image, 2 is voice and 3 is
						// video. The text is sent as UTF-8 bytes, and msg is also kept for the
						// local list entry.
						ChatFragment.this.sendData(msg.getBytes("UTF-8"),
								(byte) 0, msg, false);

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					mHandler.sendEmptyMessage(DISMISSKEYBORAD);
				}

			}
		});

		smeil.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(DISMISSKEYBORAD);
				// The handler runs queued messages in order, so from DISMISS or TOOLS the state
				// goes to SHOW and then SMILE. Tapping again in SMILE hides the grid and sets
				// DISMISS.
				switch (currenStatu) {
				case DISMISS:
				case TOOLS:
					mHandler.sendEmptyMessage(SHOWGV_CHACK);
					mHandler.sendEmptyMessage(DISMISSTOOLS);
					break;
				case SHOW:
				case SMILE:
					mHandler.sendEmptyMessage(DISMISSGV_CHACK);
					break;
				}

			}
		});
		add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(DISMISSKEYBORAD);
				// Mirrors the smiley button. From DISMISS or SMILE the grid opens with tools and
				// ends in TOOLS, and from TOOLS or SHOW it closes.
				switch (currenStatu) {
				case DISMISS:
				case SMILE:
					mHandler.sendEmptyMessage(SHOWGV_CHACK);
					mHandler.sendEmptyMessage(SHOWTOOLS);
					break;
				case TOOLS:
				case SHOW:
					mHandler.sendEmptyMessage(DISMISSGV_CHACK);

					break;
				}

			}
		});

		voice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switches the bar to hold-to-talk: the text field and send button hide, and the
				// keyboard button offers the way back.
				mHandler.sendEmptyMessage(DISMISSKEYBORAD);
				send.setVisibility(View.GONE);
				downtalk.setVisibility(View.VISIBLE);

				voice.setVisibility(View.GONE);
				keybord.setVisibility(View.VISIBLE);
				mes.setVisibility(View.GONE);

			}
		});
		keybord.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Restores text mode, the inverse of the voice button's layout.
				send.setVisibility(View.GONE);
				downtalk.setVisibility(View.GONE);

				voice.setVisibility(View.VISIBLE);
				keybord.setVisibility(View.GONE);
				mes.setVisibility(View.VISIBLE);
				mHandler.sendEmptyMessage(DISMISSKEYBORAD);
			}
		});

		downtalk.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mHandler.sendEmptyMessage(DISMISSKEYBORAD);
				switch (event.getAction()) {
				// Timing starts on the UI thread, but file creation and recorder start go to
				// pressThread so the touch handler returns at once.
				case MotionEvent.ACTION_DOWN:
					pressStartTime = System.currentTimeMillis();
					downtalk.setTextColor(getResources().getColor(
							android.R.color.white));
					downtalk.setText("松开结束");
					pressThread = new Thread() {
						public void run() {
							super.run();
							// Clips go in the app's files directory under voice/, each named by
							// the current milliseconds with a .spx suffix.
							String path = getActivityOfMy().getFilesDir()
									.getPath() + "/voice/";
							File dir = new File(path);
							if (!dir.exists()) {
								dir.mkdirs();
							}

							File voiceFile = new File(dir,
									System.currentTimeMillis() + ".spx");
							if (!voiceFile.exists()) {
								try {
									voiceFile.createNewFile();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							// The recorder runs on its own thread. setRecording(true) starts
							// capture into the file given here.
							if (recorderInstance == null) {
								recorderInstance = new SpeexRecorder(
										voiceFile.getAbsolutePath());
								Thread th = new Thread(recorderInstance);
								th.start();
							}
							recorderInstance.setRecording(true);
							// voiceFilePath is set on this background thread after recording starts. The
							// ACTION_UP thread later reads the file from this path.
							voiceFilePath = voiceFile.getAbsolutePath();

						};

					};
					pressThread.start();

					break;
				case MotionEvent.ACTION_UP:
					downtalk.setText("按住说话");
					// The thread is copied to a local, so a new press that replaces pressThread
					// does not change which thread this release waits for.
					final Thread press = pressThread;
					new Thread() {
						public void run() {

							super.run();
							// The press thread must have made the recorder before it is stopped.
							try {
								press.join();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// Stops capture, then polls every 20 ms until the recorder reports it
							// has stopped, so the file is complete before it is read.
							recorderInstance.setRecording(false);
							while (!recorderInstance.isStop())
								try {
									Thread.sleep(20);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							// pressStartTime holds the ACTION_DOWN time in milliseconds.
							// Presses under 500 ms or over 60000 ms are rejected with a message
							// and nothing is sent. For example, a 3200 ms press gives duration = 3200
							// and the text voiceFilePath + "?3200".
							if (System.currentTimeMillis() - pressStartTime < 500) {
								EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE,
										"时间太短了,再试试吧.");
								recorderInstance = null;
								return;
							} else if (System.currentTimeMillis() - pressStartTime > 60000) {
								EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE,
										"时间太长了，已经超过一分钟.");
								recorderInstance = null;
								return;
							}
							// 转byte
							int duration = (int) (System.currentTimeMillis() - pressStartTime);
							byte[] durationBytes = UtilsChat.int2Byte(duration);
							// 流操作开始
							// 用于缓存内容
							ByteArrayOutputStream out = new ByteArrayOutputStream(
									1024);

							// 根据文件名取得文件数据 并读入缓冲中
							BufferedInputStream bis = null;
							File fileVoice = new File(voiceFilePath);
							try {
								bis = new BufferedInputStream(
										new FileInputStream(fileVoice));
								// The buffer is sized to the whole file, so one read normally
								// takes all of it.
								byte[] buffer = new byte[(int) fileVoice
										.length()];
								int len;
								while ((len = bis.read(buffer)) != -1) {
									out.write(buffer, 0, len);
								}
								// 生成新的byte[]
								byte[] voiceData = new byte[durationBytes.length
										+ buffer.length];
								// Builds the packet as the duration bytes followed by the file
								// bytes. With a 4-byte prefix and a 5000-byte file, voiceData is
								// 5004 bytes and file byte 0 sits at index 4.
								for (int i = 0; i < voiceData.length; i++) {
									if (i < durationBytes.length) {
										voiceData[i] = durationBytes[i];
									} else {
										voiceData[i] = buffer[i - 4];
									}
								}

								// Files of 200 bytes or less are dropped with no message. The list
								// text is the local path plus "?" and the duration, which the
								// adapter can use to play the clip.
								if (fileVoice.length() > 200) {
									ChatFragment.this
											.sendData(
													voiceData,
													(byte) 2,
													voiceFilePath + "?"
															+ duration, false);

								}

							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} finally {

								// Clearing the recorder on every path makes the next press create
								// a new one.
								if (recorderInstance != null) {
									recorderInstance = null;
								}
								if (bis != null) {
									try {
										bis.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								if (out != null) {
									try {
										out.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}

						};

					}.start();

					break;
				}
				return false;
			}

		});

		mes.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

			}
		});
		mes.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Non-blank text shows send and hides both voice buttons. Blank text hides send
				// and shows the keyboard button, so whitespace-only input counts as blank.
				String str = mes.getText().toString().trim();
				if (str.length() > 0) {

					send.setVisibility(View.VISIBLE);
					voice.setVisibility(View.GONE);
					keybord.setVisibility(View.GONE);
				} else if (str.equals("")) {

					send.setVisibility(View.GONE);
					keybord.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * Appends an outgoing message to the shared message list. It uses msgID -1 until the server
	 * assigns one and a timestamp formatted as "yyyy-MM-dd HH:mm:ss". Each entry takes the next
	 * seq for itself, so two sends at once never share one.
	 */
	private MsgOfChatRoom completeMsgToShow(String msgStr, byte msgType) {
		// A new formatter per call, because this runs on several sending threads and
		// SimpleDateFormat instances are not thread-safe.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		String dataTime = sf.format(new Date());
		int seq;
		// MyConn holds the same lock around startUpLoad and its placeholder's completeMsgToShow,
		// so seq values handed out from both places cannot collide.
		synchronized (MyApplication.class) {
			seq = MyApplication.seq++;
		}
		MsgOfChatRoom sendMsg = new MsgOfChatRoom(dataTime,
				MyApplication.user.getUserID(), -1, msgType, msgStr,
				Msg_Statu.ON_THE_WAY, true, seq);
		// The entry is only appended to the shared vector. The caller queues the refresh that
		// shows it.
		MyApplication.user.getMsgOfChatRooms().add(sendMsg);
		return sendMsg;
	}

	@SuppressLint("SimpleDateFormat")
	private void sendData(final byte[] msgbyte, final byte type,
			final String msgStr, final boolean isNeedLongTime) {
		// Each send gets its own thread. isNeedLongTime true means the list entry already exists
		// (the video placeholder), so no new entry is made and videoSeq is used.
		new Thread() {
			public void run() {
				// The outgoing request carries the seq of its local entry (for a video, the one
				// its placeholder took), and sendNewMsgResult matches the server reply by it.
				try {

					// 1.isNeedLongTime==false,马上刷新listView
					mHandler.sendEmptyMessage(SETEDITTEXT_NULL);
					MsgOfChatRoom sendMsg = null;
					int seq = videoSeq;
					if (!isNeedLongTime) {

						sendMsg = completeMsgToShow(msgStr, type);
						seq = sendMsg.getSqe();
						mHandler.sendEmptyMessage(SHOW_THE_LAST_ITEM);
					}

					// initSer only builds the object and registers listeners. No socket or login
					// is started from here.
					if (ser == null) {
						initSer();
					}
					int sendMes = ser.sendMes(type, msgbyte,
							seq, MyApplication.user.getUserData());
					// -1 shows a length error and leaves the entry as it is, -2 marks the local
					// entry ERROR, and 0 refreshes. Any other return value gets no action here.
					if (sendMes == -1) {

						EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, "文本超过最大长度，发送失败.");

					} else if (sendMes == -2) {

						if (sendMsg != null) {

							sendMsg.setMsg_Statu(Msg_Statu.ERROR);
						}

						mHandler.sendEmptyMessage(UPDATA_LISTVIEW);

					} else if (sendMes == 0) {

						mHandler.sendEmptyMessage(UPDATA_LISTVIEW);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			};

		}.start();

	}

	/**
	 * Written by the press thread and read by the release thread after join, so the release sees
	 * the path of the clip it stops.
	 */
	private String voiceFilePath = null;

	/**
	 * Set by SHOWTOOLS and cleared by DISMISSTOOLS, in step with which adapter the grid holds.
	 */
	private boolean isTools = false;

	/**
	 * SHOW is a passing state: SHOWGV_CHACK sets it, and the SHOWTOOLS or DISMISSTOOLS message
	 * queued right after replaces it.
	 */
	public enum STATUS_GRIDVIEW {
		SHOW, DISMISS, TOOLS, SMILE;
	}

	/**
	 * Null until the DISMISSGV_CHACK that setOnClick queues is handled, after which it is one of
	 * the four values.
	 */
	public STATUS_GRIDVIEW currenStatu;

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case UPDATA_LISTVIEW:
				updateListView(chackAdapter,
						MyApplication.user.getMsgOfChatRooms(),
						getActivityOfMy());
				break;
			case DISMISSKEYBORAD:
				InputMethodManager imm = (InputMethodManager) getActivityOfMy()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Uses the text field's window token to hide the soft keyboard.
				imm.hideSoftInputFromWindow(mes.getWindowToken(), 0);

				break;
			case SHOWKEYBORAD:
				InputMethodManager immS = (InputMethodManager) getActivityOfMy()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// 显示（或隐藏）输入法
				immS.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

				break;

			case DISMISSGV_CHACK:
				gv_chack.setVisibility(View.GONE);

				currenStatu = STATUS_GRIDVIEW.DISMISS;
				break;
			case SHOWGV_CHACK:
				gv_chack.setVisibility(View.VISIBLE);
				currenStatu = STATUS_GRIDVIEW.SHOW;
				break;
			case SHOWTOOLS:
				// The false flag pairs with isTools = true and the true flag with isTools = false.
				// This keeps the grid contents and the click meaning in setOnClick in step.
				gv_chack.setAdapter(new GridViewChatAdapter(
						getActivityOfMy(), false));
				currenStatu = STATUS_GRIDVIEW.TOOLS;
				isTools = true;
				break;
			case DISMISSTOOLS:
				gv_chack.setAdapter(new GridViewChatAdapter(
						getActivityOfMy(), true));
				currenStatu = STATUS_GRIDVIEW.SMILE;
				isTools = false;
				break;
			case SETEDITTEXT_NULL:
				mes.setText("");

				break;
			case SHOW_THE_LAST_ITEM:

				// Always-scroll moves to the newest entry after a send or a new live message.
				// NORMAL keeps the current position when history is added at the top.
				lv_chack.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				mHandler.sendEmptyMessage(UPDATA_LISTVIEW);
				break;
			case SHOW_THE_NOMAL_ITEM:

				lv_chack.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
				mHandler.sendEmptyMessage(UPDATA_LISTVIEW);
				break;

			}
		}

	};

	class myRun implements Runnable {
		private Message msg;

		public myRun(Message msg) {
			super();
			this.msg = msg;
		}

		public void run() {
			myrun(msg);
		}

		public void myrun(Message msg) {
		}
	}

	/**
	 * Comes from the constructor or from the host intent in onAttach. It provides the preference
	 * file and keys in ChatSocketClose and the name for the notice screen.
	 */
	private Project project;
	public ChatWithSer ser;
	Timer timer_getHistory;

	/** 时间的点击数量 */
	private int clickNum = 0;
	/**
	 * Time of the previous list item click, compared against the next one for the 450 ms window.
	 */
	private long startT_click = 0;

	/**
	 * ctoPlayer is set only when the host activity implements SqCtoPlayer. A rebuilt fragment takes
	 * the project from the host's intent, where both hosts put it.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// A project passed to the constructor is kept. The intent extra's key is the simple class
		// name of Project.
		if (project == null) {
			project = (Project) activity.getIntent().getSerializableExtra(Project.class.getSimpleName());
		}
		if (activity instanceof SqCtoPlayer) {
			ctoPlayer = (SqCtoPlayer) activity;
		}
	}

	/**
	 * Needs layout, which initView inflates, before it can look up any view.
	 */
	@Override
	public void findID() {
		ll_contrl_chatactivity = (LinearLayout) layout
				.findViewById(R.id.ll_contrl_chatactivity);
		lv_chack = (XListView) layout.findViewById(R.id.lv_chack);
		send = (Button) layout.findViewById(R.id.iv_chack_contrl_send);
		voice = (ImageButton) layout
				.findViewById(R.id.iv_chack_contrl_send_voice);
		keybord = (ImageButton) layout
				.findViewById(R.id.iv_chack_contrl_send_keybord);
		downtalk = (Button) layout.findViewById(R.id.ib_chack_contrl_downtalk);
		smeil = (ImageView) layout.findViewById(R.id.iv_chack_contrl_smeil);
		add = (ImageView) layout.findViewById(R.id.iv_chack_contrl_add);
		mes = (EditText) layout.findViewById(R.id.et_chack_contrl_mes);
		gv_chack = (GridView) layout.findViewById(R.id.gv_chack);

	}

	View layout;

	/**
	 * Decodes in two passes. The first reads only the bounds, and the second decodes with a sample
	 * size that fits 640x320, after which the bitmap is copied as mutable RGB_565 and rotated by
	 * its orientation.
	 */
	public Bitmap loadBitmapFromFile(String path) {

		// 尺寸大小信息 640 * 320 写死的。
		int viewWidth = 640;
		int viewHeight = 320;
		Bitmap dstBitmap;
		int degree;
		degree = UtilsPic.readPictureDegree(path); // 读出图片的旋转角度

		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;// 设置为true,那么在解码的时候解码器将返回null，即没有图片。
		option.inPurgeable = true;
		BitmapFactory.decodeFile(path, option);
		final int width = option.outWidth;// 径向就可以得到图片的原始大小
		final int height = option.outHeight;

		// BitmapFactory reports -1 dimensions when the file cannot be decoded as an image, so
		// nothing further is tried.
		if (width == -1 || height == -1) {
			return null;
		}
		// 计算缩放比
		BitmapFactory.Options dstOption = new BitmapFactory.Options();
		// For a 2000x1000 image, width gives round(3.125) = 3 and height gives round(3.125) = 3,
		// so 3 is asked for. An image within 640x320 gets no sampling.
		if (height > viewHeight || width > viewWidth) {
			final int wdSampleSize = Math.round((float) width
					/ (float) viewWidth);
			final int htSampleSize = Math.round((float) height
					/ (float) viewHeight);
			dstOption.inSampleSize = Math.max(wdSampleSize, htSampleSize);
		}
		// If this second decode fails, a gray 640x320 image is returned in its place.
		dstBitmap = BitmapFactory.decodeFile(path, dstOption);
		// 解码失败时生成设定大小的灰色图片
		if (dstBitmap == null) {
			dstBitmap = Bitmap.createBitmap(viewWidth, viewHeight,
					Bitmap.Config.RGB_565);
			Canvas c = new Canvas(dstBitmap);
			c.drawColor(Color.GRAY);

		} else {
			// 对图片再次进行拷贝
			dstBitmap = dstBitmap.copy(Bitmap.Config.RGB_565, true);
		}
		dstBitmap = UtilsPic.rotateBitmap(dstBitmap, degree); // 进行图片旋转矫正。

		return dstBitmap;
	}

	/**
	 * Loads the picture through loadBitmapFromFile and redraws it onto a new ARGB_4444 bitmap of
	 * the same size. mContext is not read.
	 */
	public Bitmap createReflectedImages(Context mContext, String path) {
		final Bitmap originalImage = loadBitmapFromFile(path);
		// A file that cannot be read as an image gives null here too.
		if (originalImage == null) {
			return null;
		}

		final int width = originalImage.getWidth();
		final int height = originalImage.getHeight();

		// Same width and height as the loaded image, in the ARGB_4444 format.
		final Bitmap bitmapWithReflection = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_4444); // 创建透明位图

		// Create a Canvas object for drawing with
		final Canvas canvas = new Canvas(bitmapWithReflection);
		canvas.drawBitmap(originalImage, 0, 0, null);
		final Paint deafaultPaint = new Paint();
		canvas.drawRect(0, height, width, height + 4, deafaultPaint);

		return bitmapWithReflection;
	}

	/**
	 * Handles gallery and camera images (100, 200), returned notice text, room changes and
	 * recorded video (300). Every path ends by putting the input bar back in text mode.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == 100 || requestCode == 200)
				&& resultCode == Activity.RESULT_OK && data != null) {

			Bitmap bitmap = null;
			Cursor cursor = null;
			// A camera intent without an output file returns a small bitmap in the "data" extra. A
			// gallery pick returns a URI, which is turned into a file path through the MediaStore
			// DATA column.
			if (data.hasExtra("data")) {
				bitmap = data.getParcelableExtra("data");
			} else {
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				cursor = getActivityOfMy().getContentResolver().query(
						selectedImage, filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex); // 图片在的路径
				bitmap = createReflectedImages(getActivityOfMy(),
						picturePath);
			}
			if (bitmap == null) {
				EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, "无法读取这张图片.");
			} else {
				ByteArrayOutputStream out1 = new ByteArrayOutputStream();
				// The image is sent as JPEG at quality 80 and the bitmap is freed. The bytes are
				// saved locally, and that path becomes the list text of the type-1 message.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out1);
				bitmap.recycle();

				byte[] result = out1.toByteArray();
				try {
					out1.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The current time in milliseconds is passed as msgID, so each image gets its own
				// cache file name.
				String picToLocation = picToLocation(
						MyApplication.user.getCSID(),
						MyApplication.user.getUserID(),
						System.currentTimeMillis(), result, getActivityOfMy());
				sendData(result, (byte) 1, picToLocation, false);
			}
			if (cursor != null) {
				cursor.close();
			}
		} else if (resultCode == 111) {
			// The notice screen is opened with request code 111. This branch tests the result code
			// 111 and sends the returned "result" extra as a text message.
			String text = data.getStringExtra("result");
			try {
				sendData(text.getBytes("UTF-8"), (byte) 0, text,
						false);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		} else if (resultCode == CHANGECHATROOM) {
			// This branch is selected by the result code CHANGECHATROOM, not the request code. It switches
			// the room using the returned CSID and ChatRoomType, each defaulting to 0.
			MyApplication.user.setChatRoomData(0,
					data.getIntExtra("CSID", 0),
					data.getIntExtra("ChatRoomType", 0));
		} else if (requestCode == 300 && data != null) {

			// On success the upload service is bound. MyConn adds the video placeholder once it
			// connects.
			videoInfos = data.getStringArrayExtra("videoInfos");
			if (videoInfos != null) {

				Intent intent = new Intent(getActivity(),
						UploadVideoService.class);
				intent.putExtra("videoInfos", videoInfos);
				conn = new MyConn();
				getActivity().bindService(intent, conn, Context.BIND_AUTO_CREATE);
			} else {

				EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, "无法加载视频，稍后重试.");
			}
		}
		// Whatever the result, the bar returns to text mode with the keyboard button shown.
		keybord.setVisibility(View.VISIBLE);
		mes.setVisibility(View.VISIBLE);
		voice.setVisibility(View.GONE);
		downtalk.setVisibility(View.GONE);

	}

	/**
	 * 保存图片至手机位置
	 */
	public String picToLocation(int chatRoomID, int userID, long msgID,
			byte[] pic, Context context) {

		// 存储图片到缓存的文件夹中
		String dirName = context.getCacheDir().getPath() + "/pic/";
		File dir = new File(dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Numbers are joined with no separator. Room 12, user 3, msgID 999 gives "123999.gif", and
		// room 1, user 23 gives the same name.
		File f = new File(dir, "" + chatRoomID + userID + msgID + ".gif");

		FileOutputStream out = null;
		// A file that already exists is kept as it is. The path is returned either way, even if
		// writing failed.
		if (!f.exists()) {

			try {
				try {
					f.createNewFile();

					out = new FileOutputStream(f);
					out.write(pic);
				} catch (IOException e) {
					e.printStackTrace();
				}

			} finally {

				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		}

		return f.getAbsolutePath();
	}

	@Override
	public void onRefresh() {
		// Asks for 20 messages older than the first one shown. With an empty list, or with no
		// connection after a failed reconnect, it only stops the pull indicator.
		if (ser != null && MyApplication.user.getMsgOfChatRooms().size() > 0) {
			// Item 0 is the oldest entry, because getNewMsg puts history at index 0. Its msgID is
			// the point before which 20 more are requested.
			MsgOfChatRoom firstMsg = (MsgOfChatRoom) chackAdapter.getItem(0);
			ELog.i("getHistoryMsg", "chatRoom=" + firstMsg.getMsg() + ",ID="
					+ firstMsg.getMsgID());
			if (firstMsg != null) {
				ser.getHistoryMsg(firstMsg.getMsgID(), 20,
						MyApplication.user.getUserData());
			}
		} else {
			getActivityOfMy().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					lv_chack.onLoad();
				}
			});

		}
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * Returns the stored activity rather than getActivity(), so it is set as soon as the
	 * two-argument constructor runs.
	 */
	public Activity getActivityOfMy() {
		return activity;
	}

	/**
	 * Inflates the chat layout, keeps the keyboard hidden, loads the smiley table and starts
	 * login. With an SqCtoPlayer host it returns the chat-tab view that holds the chat layout.
	 */
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		layout = inflater.inflate(R.layout.fragment_chat, container, false);
		// Each setSoftInputMode call replaces the mode, so the second call's ALWAYS_HIDDEN is the
		// one in force.
		getActivityOfMy().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		getActivityOfMy().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		smileyTexts = getResources().getStringArray(R.array.smiley_array);
		smileyParser = SmileyParser.getInstance(getActivityOfMy());
		loginChatServer();

		// layout is what findID searches, so the view lookups work whether or not it is wrapped in
		// the tab view.
		if (ctoPlayer == null) {
			return layout;
		}
		// A project's room sits in the chat-tab layout, whose bar opens the records and the notice
		View tab = inflater.inflate(R.layout.activity_chattab, container, false);
		((ViewGroup) tab.findViewById(R.id.ll_chatroom_chattab)).addView(layout);
		tab.findViewById(R.id.iv_chatrecord_chattab).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), ChatRecordActivity.class).putExtra("title", "会商记录"));
			}
		});
		tab.findViewById(R.id.iv_notofication_chattab).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request 111 opens the notice screen. Its text comes back through the
				// result-code-111 branch of onActivityResult.
				startActivityForResult(new Intent(getActivity(), CreateNewNotification.class).putExtra("title", "会商通知")
						.putExtra("projectName", project.getName()), 111);
			}
		});
		return tab;

	}

	/**
	 * Code 200 hides the progress text and asks to enter the room given by the user's room type
	 * and CSID. Any other code only shows msg.
	 */
	@Override
	public void getLoginResult(int LoginResultCode, String msg) {

		if (LoginResultCode != 200) {
			EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, msg);

		} else {
			EMessage.obtain(parentHandler, HIDE_PROGRESS);// 登录成功请求登录服务器成功

			ser.getIntoChatRoom(MyApplication.user.getChatRoomType(),
					MyApplication.user.getCSID(), 0, 0,
					MyApplication.user.getUserData());

		}
	}

	/** 重连失败 */
	@Override
	public void onReconnectError() {
		// With ser null, onRefresh only stops the pull indicator, and the next send or login
		// builds a new ChatWithSer.
		destorySer();

	}

	/**
	 * Stops the pull indicator and refreshes the list, so the history added through getNewMsg
	 * appears.
	 */
	@Override
	public void getHistorySuccess(int num) {
		getActivityOfMy().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				lv_chack.onLoad();
				EMessage.obtain(mHandler, UPDATA_LISTVIEW);

			}
		});

	}

	@Override
	public void getHistoryError(int Cmd, String msg) {
		getActivityOfMy().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				lv_chack.onLoad();

			}
		});

	}

	/**
	 * On a pool thread it does a GET to /Api/Head with the user's ID. On ResultCode 200 it stores
	 * the "Image" value and downloads it. A null response or bad JSON leaves the user unchanged.
	 */
	private void getHeadByID(final UserOfChatRoom userOfChatRoom) {

		UtilsTheadPool.runThead(new Runnable() {

			@Override
			public void run() {

				String url = UtilsCompleteNetUrl.completeUrl(
						cn.com.zalrifen.decoration.server.Const.HOSTIP_WS, new String[] { "/Api/", "Head" },
						new String[] { "UserID" }, new String[] { userOfChatRoom
								.getUserID() + "" });
				GetNetHttpByGet getNetHttpByGet = new GetNetHttpByGet();
				String net = getNetHttpByGet.getNet(url);
				if (net != null) {
					try {
						JSONObject jsonObject = new JSONObject(net);
						if (jsonObject.getInt("ResultCode") == 200) {
							// image
							userOfChatRoom.setHead(jsonObject.getString(
									"Image"));
							Utils utils = new Utils();
							utils.setGetImageComplete(new GetImageCompleteListener() {

								@Override
								public void getImgaeComplete(TYPE_PIC type,
										String path, int thisPos) {
									// The download callback stores the local file path and queues
									// a refresh so the new avatar shows.
									userOfChatRoom.setHeadLocation(path);
									EMessage.obtain(mHandler, UPDATA_LISTVIEW);

								}
							});

							try {
								utils.getPicFromNet2Location(
										getActivityOfMy(),
										userOfChatRoom.getHead(),
										TYPE_PIC.IMAGE_HEAD);
							} catch (NoSuchAlgorithmException e) {
								e.printStackTrace();
							}

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		});

	}

	/**
	 * Fetches the head again for every entry with the matching ID. The loop has no break, unlike
	 * ChangeName.
	 */
	@Override
	public void ChangeHead(int userID, int headID) {

		Vector<UserOfChatRoom> userOfChatRooms = MyApplication.user
				.getUserOfChatRooms();
		for (int i = 0; i < userOfChatRooms.size(); i++) {
			if (userOfChatRooms.get(i).getUserID() == userID) {
				getHeadByID(userOfChatRooms.get(i));
			}
		}

	}

	@Override
	public void ChangeName(int userID, String newName) {
		Vector<UserOfChatRoom> userOfChatRooms = MyApplication.user
				.getUserOfChatRooms();
		// Renames only the first entry with the ID and refreshes the list.
		for (int i = 0; i < userOfChatRooms.size(); i++) {
			if (userOfChatRooms.get(i).getUserID() == userID) {
				userOfChatRooms.get(i).setNickName(newName);
				EMessage.obtain(mHandler, UPDATA_LISTVIEW);

				break;
			}
		}

	}

	@Override
	public void UserOutRoom(int userID) {
		// Removes the first entry with the ID. No refresh is queued here.
		Vector<UserOfChatRoom> userOfChatRooms = MyApplication.user
				.getUserOfChatRooms();
		for (int i = 0; i < userOfChatRooms.size(); i++) {
			if (userOfChatRooms.get(i).getUserID() == userID) {
				// 移除
				userOfChatRooms.remove(i);
				break;
			}
		}

	}

	@Override
	public void getNewMsg(MsgOfChatRoom msgOfChatRoom, boolean isHistory,
			int userData) {
		Vector<MsgOfChatRoom> msgOfChatRooms = MyApplication.user
				.getMsgOfChatRooms();
		// History goes to the front and keeps the scroll position. Live messages go to the end and
		// scroll to them.
		if (isHistory) {
			// 历史消息
			msgOfChatRooms.add(0, msgOfChatRoom);

			EMessage.obtain(mHandler, SHOW_THE_NOMAL_ITEM);
		} else {
			// 新消息

			msgOfChatRooms.add(msgOfChatRoom);

			EMessage.obtain(mHandler, SHOW_THE_LAST_ITEM);
		}

	}

	@Override
	public void getNewUser(UserOfChatRoom userOfChatRoom) {
		// The user is appended without a duplicate check, and the avatar fetch starts at once.
		Vector<UserOfChatRoom> userOfChatRooms = MyApplication.user
				.getUserOfChatRooms();
		userOfChatRooms.add(userOfChatRoom);
		getHeadByID(userOfChatRoom);
	}

	@Override
	public void sendNewMsgResult(int result, String msg, int msgID, int seq) {

		Vector<MsgOfChatRoom> msgOfChatRooms = MyApplication.user
				.getMsgOfChatRooms();
		// Finds the local entry by the seq the send used. Result 200 sets the server msgID and
		// ARRIVE, any other result sets ERROR, and an unknown seq changes nothing.
		for (int i = 0; i < msgOfChatRooms.size(); i++) {
			if (seq == msgOfChatRooms.get(i).getSqe()) {

				if (result == 200) {
					// 更新msg_id和状态
					msgOfChatRooms.get(i).setMsgID(msgID);
					msgOfChatRooms.get(i).setMsg_Statu(Msg_Statu.ARRIVE);
				} else {
					msgOfChatRooms.get(i).setMsg_Statu(Msg_Statu.ERROR);
				}
				EMessage.obtain(mHandler, UPDATA_LISTVIEW);
				break;
			}
		}
	}

	@Override
	public void ChatSocketClose() {
		// Stores the newest entry's msgID in shared preferences as an int, under a file and key
		// that depend on the room type. An empty list stores nothing.
		if (MyApplication.user.getMsgOfChatRooms().size() != 0) {
			MsgOfChatRoom lastMsg = (MsgOfChatRoom) chackAdapter
					.getItem(chackAdapter.getCount() - 1);
			String fileName;
			String key;
			if (MyApplication.user.getChatRoomType() == 0) {
				fileName = project.getSP_FileName();
				key = project.getMaxChatPublicIDKey();
			} else {
				// With no project, private rooms use the "chat_MaxID" file keyed by the CSID.
				if (project == null) {
					fileName = "chat_MaxID";
					key = "" + MyApplication.user.getCSID();

				} else {
					key = project.getMaxChatPrivateIDKey(MyApplication.user
							.getCSID());
					fileName = project.getSP_FileName();
				}

			}

			ELog.i("UtilsSPWriteRead", "fileName=" + fileName + ",key="
					+ key + ",chatRoom.getMsgID()=" + lastMsg.getMsgID());
			UtilsSPWriteRead.wirteInfoToSP(getActivityOfMy(), fileName, key,
					lastMsg.getMsgID(), TYPE_SP_WRITE.INT);
		}
	}

	/**
	 * The view must be an ImageView whose drawable is an AnimationDrawable, or the casts throw.
	 * The work is posted to the UI thread.
	 */
	@Override
	public void startVoice(final View view) {

		getActivityOfMy().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ImageView imageView = (ImageView) view;
				AnimationDrawable drawable = ((AnimationDrawable) imageView
						.getDrawable());
				drawable.start();

			}
		});

	}

	/**
	 * Stops the animation and resets the icon to a still frame. isLeft picks the icon for others'
	 * clips, and false picks the one for the user's own.
	 */
	@Override
	public void stopVoice(final View view, final boolean isLeft) {

		getActivityOfMy().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ImageView imageView = (ImageView) view;

				AnimationDrawable drawable = ((AnimationDrawable) imageView
						.getDrawable());
				drawable.stop();

				if (isLeft) {
					imageView.setImageResource(R.drawable.voice_chack_03);
				} else {
					imageView
							.setImageResource(R.drawable.voice_chack_ofmine_03);
				}

			}
		});

	}

	/**
	 * Shows the entering-room text until endGetIntoChatRoom or errorGetIntoChatRoom hides it.
	 */
	@Override
	public void startGetIntoChatRoom(int chatType, int chatRoomID) {
		EMessage.obtain(parentHandler, SHOW_PROGRESSBAR, "正在进入会商室");
	}

	@Override
	public void errorGetIntoChatRoom(String msg) {
		// HIDE_PROGRESS dismisses the progress text before the error (SHOW_ALL_MESSAGE) is shown.
		EMessage.obtain(parentHandler, HIDE_PROGRESS);
		EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, msg);

	}

	/**
	 * The list is refreshed with the room's messages, then the progress text is hidden.
	 */
	@Override
	public void endGetIntoChatRoom() {
		EMessage.obtain(mHandler, UPDATA_LISTVIEW);
		EMessage.obtain(parentHandler, HIDE_PROGRESS);
	}

	/**
	 * Opens the tapped user's details with request code 101. A result coded CHANGECHATROOM
	 * switches the room in onActivityResult.
	 */
	@Override
	public void getClick(int userID) {

		Intent intent = new Intent(getActivity(), UserDetails.class);
		intent.putExtra("title", "个人信息");
		intent.putExtra("userID", userID);

		startActivityForResult(intent, 101);
	}

	class MyConn implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Only a MyBinder is handled. It gets this fragment as the upload-complete listener
			// and gives access to the service.
			if (service instanceof MyBinder) {
				MyBinder myBinder = (MyBinder) service;
				myBinder.setOnVedioAllUploadCompleteLintener(ChatFragment.this);

				UploadVideoService uploadService = (UploadVideoService) myBinder
						.getService();
				// The upload reports a failure by the seq that the placeholder takes here.
				synchronized (MyApplication.class) {
					uploadService.startUpLoad();

					// The placeholder is built from videoInfos with null paths, so it shows the
					// recorder's own fields until uploadComplete sends the final text.
					videoSeq = completeMsgToShow(
							completeStrForVideo(videoInfos, null, null),
							(byte) 3).getSqe();
				}
				EMessage.obtain(mHandler, UPDATA_LISTVIEW);

			}

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	}

	MyConn conn;
	/** 用于存入视频数据 */
	String[] videoInfos;
	/** The seq of the video's placeholder, which its message is sent with. */
	int videoSeq;

	/**
	 * Sent with isNeedLongTime true, because the placeholder was already added when the service
	 * connected; the message takes the placeholder's seq.
	 */
	@Override
	public void uploadComplete(String vedioPath, String imagePath) {
		if (videoInfos != null) {
			String forVideo = completeStrForVideo(videoInfos, vedioPath,
					imagePath);
			if (forVideo != null) {
				// The text is sent as type 3, and getBytes uses the platform default charset
				// (UTF-8 on Android).
				sendData(forVideo.getBytes(), (byte) 3, forVideo,
						true);
			}
		}

	}

	/**
	 * Needs exactly 8 fields and returns null otherwise. Each field is followed by ";". A non-null
	 * imagePath replaces field 3, and a non-null vedioPath replaces field 7 and ends the text with
	 * no trailing ";".
	 */
	private String completeStrForVideo(String[] videoInfos, String vedioPath,
			String imagePath) {
		StringBuffer buffer = new StringBuffer();

		if (videoInfos.length == 8) {
			for (int i = 0; i < videoInfos.length; i++) {

				if (i == 3 && imagePath != null) {
					buffer.append(imagePath);

				} else if (i == 7 && vedioPath != null) {
					buffer.append(vedioPath);
					break;
				} else {
					buffer.append(videoInfos[i]);

				}
				buffer.append(";");

			}
			return buffer.toString();

		} else {
			ELog.i(getClass(), "视频数据不完整");
			return null;
		}

	}

	/**
	 * Matches the failed upload by the placeholder's seq and marks only the first matching entry as
	 * ERROR.
	 */
	@Override
	public void uploadError(int locationID) {
		for (int i = 0; i < MyApplication.user.getMsgOfChatRooms().size(); i++) {
			if (MyApplication.user.getMsgOfChatRooms().get(i).getSqe() == locationID) {
				MyApplication.user.getMsgOfChatRooms().get(i)
						.setMsg_Statu(Msg_Statu.ERROR);
				EMessage.obtain(mHandler, UPDATA_LISTVIEW);
				break;
			}
		}

	}

}
