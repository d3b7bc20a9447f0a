/*
 * Activity screen that adds a new chat record or, when an ItemRecord arrives in the launching
 * intent, edits that record. The time and type fields cannot be typed into: clicks on them open
 * pickers. The type picker first fetches the type list on a pool thread, parses it into chatTypes,
 * then posts to mHandler so the dialog opens on the main thread. Submit checks the fields in
 * order, sends one GET request with credentials and values, and when EJSONObject accepts the
 * reply, returns it with result code 200 and finishes.
 */
package cn.com.zalrifen.decoration;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.zalrifen.decoration.domain.ChatType;
import cn.com.zalrifen.decoration.domain.ItemRecord;
import cn.com.zalrifen.decoration.tools.EJSONObject;
import cn.com.zalrifen.decoration.tools.GetNetHttpByGet;
import cn.com.zalrifen.decoration.tools.UtilsCompleteNetUrl;
import cn.com.zalrifen.utils.UtilsTime;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.utils.Utils;
import cn.com.zalrifen.utils.UtilsTheadPool;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddNewChatRecord extends BaseActivity {

	private final int ADDNEW_SUCCESS = 0;
	private EditText title, des, startT, endT;
	private Button sure;
	String titleStr, desStr, startStr, endStr;
	Vector<ChatType> chatTypes;
	ChatType chatType;
	private EditText et_chattype_addnewchatrecord;
	private final int SHOW_DIALOG_CHATTYPE = 1;
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADDNEW_SUCCESS:
				finish();
				break;
			case SHOW_DIALOG_CHATTYPE:
				showChattype();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Index into chatTypes of the current chatType, or -1 for none; the dialog checks row
	 * selectedIndex + 1, so -1 checks the placeholder row 0.
	 */
	int selectedIndex = -1;

	protected void showChattype() {
		if (chatTypes != null && chatTypes.size() > 0) {
			// Row 0 is a placeholder, so every type sits one row below its index: with three types
			// the array has four rows, and a match at index 1 checks row 2.
			String[] items = new String[chatTypes.size() + 1];
			items[0] = "无";
			for (int i = 0; i < chatTypes.size(); i++) {
				items[i + 1] = chatTypes.get(i).getName();
				if (chatType != null
						&& chatType.getItemNotifTypeID() == chatTypes.get(i)
								.getItemNotifTypeID()) {
					selectedIndex = i ;
				}
			}
			new AlertDialog.Builder(instance)
					.setSingleChoiceItems(items, selectedIndex + 1,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Picking row 0 clears chatType, and submit then rejects the
									// form until a real type is picked.
									if (which == 0) {
										et_chattype_addnewchatrecord
												.setText(items[which]);
										chatType = null;
									} else {
										et_chattype_addnewchatrecord
												.setText(chatTypes
														.get(which - 1)
														.getName());
										chatType = chatTypes.get(which - 1);
									}
									dialog.dismiss();
								}
							}).setNegativeButton("取消", null).create().show();
		}
	}

	@Override
	public void childResume() {

	}

	public AddNewChatRecord() {
		super();
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_addnewchatrecord);
		// A null record means add mode; setOnclick reads this field, so initView must run before
		// it.
		record = (ItemRecord) getIntent().getSerializableExtra("record");
		chatTypes = new Vector<ChatType>();
	}

	@Override
	public void findID() {
		et_chattype_addnewchatrecord = (EditText) findViewById(R.id.et_chattype_addnewchatrecord);
		sure = (Button) findViewById(R.id.btn_addnewchatrecord);
		title = (EditText) findViewById(R.id.et_title_addnewchatrecord);
		des = (EditText) findViewById(R.id.et_descreb_addnewchatrecord);
		startT = (EditText) findViewById(R.id.et_starttime_addnewchatrecord);
		endT = (EditText) findViewById(R.id.et_endtime_addnewchatrecord);
		// Taking away focus and the key listener stops the keyboard from editing these fields, so
		// only the pickers set their text.
		startT.setFocusable(false);
		startT.setKeyListener(null);
		endT.setFocusable(false);
		endT.setKeyListener(null);
		et_chattype_addnewchatrecord.setFocusable(false);
		et_chattype_addnewchatrecord.setKeyListener(null);

	}

	ItemRecord record = null;

	@Override
	public void setOnclick() {
		// In edit mode the form and chatType start from the passed record, so an unchanged form
		// resubmits the record's own values.
		if (record != null) {
			title.setText(record.getTitle());
			des.setText(record.getContent());
			startT.setText(record.getBeginTime());
			et_chattype_addnewchatrecord.setText(record.getChatType() == null ? ""
					: record.getChatType().getName());
			chatType = record.getChatType();
			endT.setText(record.getEndTime());
		}
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimmed, so input made only of spaces counts as empty in the checks below.
				titleStr = title.getText().toString().trim();
				desStr = des.getText().toString().trim();
				startStr = startT.getText().toString().trim();
				endStr = endT.getText().toString().trim();
				// The first failing check posts its message and stops; no request is sent until
				// all five pass.
				if (Utils.isEmpty(titleStr)) {
					EMessage.obtain(parentHandler,
							SHOW_ALL_MESSAGE, "标题不允许为空.");
				} else if (Utils.isEmpty(desStr)) {
					EMessage.obtain(parentHandler,
							SHOW_ALL_MESSAGE, "描述不允许为空.");
				} else if (Utils.isEmpty(startStr)) {
					EMessage.obtain(parentHandler,
							SHOW_ALL_MESSAGE, "开始时间不允许为空.");
				} else if (Utils.isEmpty(endStr)) {
					EMessage.obtain(parentHandler,
							SHOW_ALL_MESSAGE, "结束时间不允许为空.");
				} else if (chatType == null) {
					EMessage.obtain(parentHandler,
							SHOW_ALL_MESSAGE, "会商类型不允许为空.");
				} else {
					// The request runs on a pool thread, so every UI effect below goes through
					// parentHandler or mHandler.
					UtilsTheadPool.runThead(new Runnable() {

						@Override
						public void run() {
							GetNetHttpByGet byGet = new GetNetHttpByGet();
							String url;

							// The endpoint name decides add or edit; the same record test later
							// adds the record ID.
							url = "ItemRecordAdd";
							if (record != null) {
								url = "ItemRecordEdit";
							}
							// Parameter names and values pair by position, so both arrays must
							// keep the same order and length.
							url = UtilsCompleteNetUrl.completeUrl(false,
									new String[] { "/ItemApi/", "" + url },
									new String[] { "VerifyUsername",
											"VerifyPassword", "ItemID",
											"Title", "Content", "BeginTime",
											"EndTime" }, new String[] {
											MyApplication.user
													.getVerifyUsername(),
											MyApplication.user
													.getVerifyPassword(),
											MyApplication.user.getCSID() + "",
											titleStr, desStr, startStr, endStr });
							if (record != null) {
								// Appended after completeUrl, so the ID is joined to the URL as it
								// stands.
								url += "&ItemRecordID="+record.getItemRecordID();
							}
							if (chatType != null) {
								url += "&ItemNotifTypeID="
										+ chatType.getItemNotifTypeID();
							}
							parentHandler
									.sendEmptyMessage(SHOW_PROGRESSBAR);
							// url now holds the response body; null means the request returned
							// nothing.
							url = byGet.getNet(url);
							parentHandler
									.sendEmptyMessage(HIDE_PROGRESS);
							if (url == null) {
								parentHandler
										.sendEmptyMessage(SHOW_ALL_MESSAGE);
							} else {
								EJSONObject json = new EJSONObject();
								try {
									// Only an accepted reply finishes the screen; otherwise, or on
									// JSONException, the form stays open.
									if (json.json(url, instance)) {
										Intent intent = new Intent();
										intent.putExtra("result", url);
										// The raw response goes back as "result" with code 200
										// before finish is posted, so the caller receives it.
										setResult(200, intent);
										
										// finish is posted to mHandler so it runs on the main
										// thread.
										mHandler.sendEmptyMessage(ADDNEW_SUCCESS);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
				}
			}
		});

		endT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// UtilsTime writes the picked time straight into the field that is passed.
				UtilsTime.getSelectTime(instance, endT, true);
			}
		});
		startT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UtilsTime.getSelectTime(instance, startT, true);
			}
		});
		et_chattype_addnewchatrecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every click fetches the type list again instead of reusing the last one.
				getItem();
			}
		});
	}

	protected void getItem() {
		UtilsTheadPool.runThead(new Runnable() {

			@Override
			public void run() {
				String url = "ItemNotifTypeList";
				// This overload builds the list URL without credentials or other parameters.
				url = UtilsCompleteNetUrl.completeUrl(new String[] {
						"/ItemApi/", "" + url });
				parentHandler.sendEmptyMessage(SHOW_PROGRESSBAR);
				GetNetHttpByGet byGet = new GetNetHttpByGet();
				url = byGet.getNet(url);
				parentHandler.sendEmptyMessage(HIDE_PROGRESS);
				try {
					// Parsing runs on the worker thread; a JSONException is only printed, and no
					// dialog opens.
					parseDate(url);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	protected void parseDate(String result) throws JSONException {
		if (result != null) {
			// Cleared before refilling, so repeated fetches do not stack duplicate types.
			if (chatTypes.size() > 0) {
				chatTypes.clear();
			}
			JSONObject response = new JSONObject(result);
			JSONArray typeList = response.getJSONArray("ItemNotifTypes");
			for (int i = 0; i < typeList.length(); i++) {
				JSONObject vo = typeList.getJSONObject(i);
				ChatType item = new ChatType();
				item.setItemNotifTypeID(vo.getInt("ItemNotifTypeID"));
				item.setName(vo.getString("Name"));
				chatTypes.add(item);
			}
			// If the list came back empty, showChattype opens no dialog.
			mHandler.sendEmptyMessage(SHOW_DIALOG_CHATTYPE);
		} else {
			// A null response posts the generic message with no text.
			EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE);
		}
	}
}
