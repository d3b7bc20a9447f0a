/*
 * Composes the text of a consultation notice for a project and returns it to the caller. The type
 * and time fields take no focus. A click on the type opens a choice dialog built from notice types
 * fetched from the ItemNotifTypeList endpoint and cached in chatTypes, and a click on the time
 * hands the field to UtilsTime. Each change to either field rebuilds the preview in
 * tv_contect_notification from the user's name, the projectName extra, the time and the type. The
 * send button returns that preview text as the "result" extra with result code 111.
 */
package cn.com.zalrifen.decoration;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.zalrifen.decoration.domain.ChatType;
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

public class CreateNewNotification extends BaseActivity{

	private String projectName;
	private TextView tv_contect_notification;
	private EditText et_contect_notification;
	private EditText et_time_notification;
	/**
	 * Trimmed field text saved by the watchers. Both are null until the first change, which
	 * textChange shows as empty.
	 */
	String contect;
	String time;
	private Button send;
	Vector<ChatType> chatTypes;
	@Override
	public void childResume() {
		
	}
	@Override
	public void initView() {
		setContentView(R.layout.activity_createnewnotification);
		
		// This extra must be present, because textChange calls projectName.length().
		projectName = getIntent().getStringExtra("projectName");
	}

	@Override
	public void findID() {
		send = (Button) findViewById(R.id.btn_send);
		et_contect_notification = (EditText) findViewById(R.id.et_contect_notification);
		et_time_notification = (EditText) findViewById(R.id.et_time_notification);
		tv_contect_notification =(TextView) findViewById(R.id.tv_contect_notification);
		
	}
	/**
	 * The only code mHandler handles. It shows the type dialog on the handler's thread after the
	 * pool thread has filled chatTypes.
	 */
	private final int SHOW_DIALOG_CHATTYPE = 0;
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
				switch (msg.what) {
				case SHOW_DIALOG_CHATTYPE:
					showChattype();
					break;
				default:
					break;
				}
			 
		};
	};
	protected void showChattype() {
		// Does nothing when no types are cached, for example after a null response.
		if(chatTypes!=null&&chatTypes.size()>0){
			
			final String[] items =new String[chatTypes.size()];   
			for(int i=0;i<items.length;i++){
				items[i] = chatTypes.get(i).getName();
			}
			// -1 starts with no item checked. Choosing one sets the field text, which fires the
			// watcher and rebuilds the preview.
			new AlertDialog.Builder(instance).setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					et_contect_notification.setText(items[which]);
					dialog.dismiss();
				}
			}).setNegativeButton("取消", null).create().show();;
		}
	}
	@Override
	public void setOnclick() {
		// With focus off, the text of both fields comes from the click handlers below rather than
		// from typing.
		et_contect_notification.setFocusable(false);
		et_contect_notification.setOnKeyListener(null);
		et_time_notification.setFocusable(false);
		et_time_notification.setOnKeyListener(null);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The caller receives the whole preview text, not the separate time and type
				// values.
				intent.putExtra("result", tv_contect_notification.getText().toString());
				setResult(111, intent);
				finish();
			}
		});
		et_time_notification.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The time field itself is handed to UtilsTime. A change to its text then fires
				// the watcher that rebuilds the preview.
				UtilsTime.getSelectTime(instance, et_time_notification,true);
			}
		});
		
		et_contect_notification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getItem();
			}
		});
		et_contect_notification.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				contect = et_contect_notification.getText().toString().trim();
				textChange();
			}
		});
		
		et_time_notification.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				time = et_time_notification.getText().toString().trim();
				textChange();
			}
		});
	}
	
	private void textChange(){
		// name.length() is used for the span, so the user's name must not be null.
		String name = MyApplication.user.getName();
		SpannableStringBuilder builder_name = new SpannableStringBuilder(name);
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
		builder_name.setSpan(foregroundColorSpan, 0, name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		
		SpannableStringBuilder builder_project = new SpannableStringBuilder(projectName);
		ForegroundColorSpan foregroundColorSpan_project = new ForegroundColorSpan(Color.RED);
		builder_project.setSpan(foregroundColorSpan_project, 0, projectName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		
		StringBuffer buffer=new StringBuffer();
		// Example: name N, project P, an empty time and type T give "会商通知\n用户：   N   针对   P
		// 项目发布会商通知\n时间：  \n内容：  T".
		buffer.append("会商通知\n").append("用户："+"   "+builder_name+"   "+"针对"+"   "+builder_project+"   "+"项目发布会商通知\n").append("时间：  "+(Utils.isEmpty(time)?"":time)).append("\n内容：  "+(Utils.isEmpty(contect)?"":contect));
		tv_contect_notification.setText(buffer.toString());
	}
	protected void getItem() {
		UtilsTheadPool.runThead(new Runnable() {
			String url;
			@Override
			public void run() {
				// When types are cached, the network is skipped and the dialog is shown directly.
				if(chatTypes!=null&&chatTypes.size()>0){
					mHandler.sendEmptyMessage(SHOW_DIALOG_CHATTYPE);
				}else {
					url =UtilsCompleteNetUrl.completeUrl(new String[]{"/ItemApi/","ItemNotifTypeList"});
					// SHOW_PROGRESSBAR before the fetch and HIDE_PROGRESS after it frame the network call.
					parentHandler.sendEmptyMessage(SHOW_PROGRESSBAR);
					GetNetHttpByGet byGet =new GetNetHttpByGet();
					String net = byGet.getNet(url);
					parentHandler.sendEmptyMessage(HIDE_PROGRESS);
					try {
						parseDate(net);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * A null response posts SHOW_ALL_MESSAGE. Otherwise the "ItemNotifTypes" array replaces the cached
	 * types and the dialog is requested. A missing key throws, and no dialog appears.
	 */
	protected void parseDate(String net) throws JSONException {
		if(net!=null){
			if(chatTypes==null){
				chatTypes=new Vector<ChatType>();
			}
			if(chatTypes.size()>0){
				// Each response replaces the cached types rather than adding to them.
				chatTypes.clear();
			}
			JSONObject root = new JSONObject(net);
			JSONArray jsonArray = root.getJSONArray("ItemNotifTypes");
			// If a field is missing partway, the exception leaves the types read so far in the
			// cache, and no dialog is requested. The next click then shows those cached types
			// without fetching again.
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				ChatType chatType =new ChatType();
				int itemNotifTypeID = jsonObject.getInt("ItemNotifTypeID");
				chatType.setItemNotifTypeID(itemNotifTypeID);
				String name = jsonObject.getString("Name");
				chatType.setName(name);
				chatTypes.add(chatType);
			}
			mHandler.sendEmptyMessage(SHOW_DIALOG_CHATTYPE);
		}else{
			EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE);
		}
		
	}
	
}
