package cn.com.zalrifen.decoration;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import cn.com.zalrifen.decoration.adapter.ChatViewAdapter;
import cn.com.zalrifen.decoration.domain.ItemRecord;
import cn.com.zalrifen.decoration.server.ChatWithSer;
import cn.com.zalrifen.utils.ELog;

/**
 * Shows chat history limited to the selected record's begin and end times.
 */
public class ChatRecordDetails extends BaseActivity{
	public static final int UPDATA_LISTVIEW = 0;
	public static final int GETERROR = 1;
	ChatViewAdapter adapter;
	/**
	 * Set in initView; ChatWithSer receives this reference.
	 */
	public static ChatRecordDetails instance;
	private ListView lv_chatrecorddetails;
	ItemRecord record;
	@Override
	public void childResume() {
		
	}
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATA_LISTVIEW:
				ELog.i(getClass(), "UPDATA_LISTVIEW");
				adapter.notifyDataSetChanged();
				// Both outcomes send 1, pairing with the 0 sent in initView.
				parentHandler.sendEmptyMessage(1);
				break;
			case GETERROR:
				ELog.i(getClass(), "GETERROR");
				parentHandler.sendEmptyMessage(1);
				break;
			default:
				break;
			}
		};
	};
	@Override
	public void initView() {
		setContentView(R.layout.activity_chatrecorddetails);
		// The "record" extra must be present; a null record fails at getBeginTime.
		record = (ItemRecord) getIntent().getSerializableExtra("record");
		// Assigned before ChatWithSer is built with it.
		instance =this;
		parentHandler.sendEmptyMessage(0);
		ChatWithSer chatWithSer =new ChatWithSer(instance);
		chatWithSer.getChatHistory(record.getBeginTime(),record.getEndTime());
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
