/*
 * Shows a paged list of item records for the current user's item and lets the user add, edit, open
 * and delete them. Fetches and deletes run on UtilsTheadPool threads. They report progress and
 * messages through parentHandler, and they report list changes through mHandler, which adds
 * records to the shared itemRecords Vector and redraws the list. parseData handles both list pages
 * and the single record that the add/edit screen returns through onActivityResult. Refresh and
 * load-more pass the ID of the first or last shown record as MaxID or MinID.
 */
package cn.com.zalrifen.decoration;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.com.zalrifen.decoration.adapter.ChatRecordListAdapter;
import cn.com.zalrifen.decoration.domain.ChatType;
import cn.com.zalrifen.decoration.domain.DoMainNameAndID;
import cn.com.zalrifen.decoration.domain.ItemRecord;
import cn.com.zalrifen.decoration.tools.Compatibility;
import cn.com.zalrifen.decoration.tools.EJSONObject;
import cn.com.zalrifen.decoration.tools.GetNetHttpByGet;
import cn.com.zalrifen.decoration.tools.Utils;
import cn.com.zalrifen.decoration.tools.UtilsCompleteNetUrl;
import cn.com.zalrifen.decoration.view.XListView;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.utils.UtilsTheadPool;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatRecordActivity extends BaseActivity implements XListView.IXListViewListener{
	private XListView xListView;
	private ImageView addNewChatRecord;
	private final int ADD_ITEM = 0;
	private final int UPDATE_LISTVIEW = 1;
	private final int ONLOAD_COMPLETE = 2;
	ChatRecordListAdapter adapter;
	/**
	 * Created lazily by parseData on the first parsed response, so it stays null until then. The
	 * handler's redraw and del both use it as the list's backing data.
	 */
	private Vector<ItemRecord> itemRecords;
	@Override
	public void childResume() {
		
	}
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADD_ITEM:
				if(msg.obj != null && msg.obj instanceof ItemRecord){
					ItemRecord record = (ItemRecord) msg.obj;
					// arg1 -1 inserts at the front, which is used for refresh pages and new
					// records. Any other value appends, which is used for the first load and
					// load-more pages.
					if(msg.arg1==-1){
						itemRecords.add(0,record);
					}else {
						itemRecords.add(record);
					}
					// Each added record posts its own redraw, so a page of 10 records causes 10
					// UPDATE_LISTVIEW passes.
					mHandler.sendEmptyMessage(UPDATE_LISTVIEW);
				}
				break;
			case UPDATE_LISTVIEW:
				updateListView(adapter,itemRecords, instance);
				break;
			case ONLOAD_COMPLETE:
				// Stops the XListView's refresh or load-more indicator.
				xListView.onLoad();
				break;
			default:
				break;
			}
		};
	};
	@Override
	public void initView() {
		setContentView(R.layout.activity_chatrecord);
		adapter = new ChatRecordListAdapter(this);
		// On the first load the progress bar is shown and neither MaxID nor MinID is set, so the
		// returned page is appended in its own order.
		getNet(true,null, null);
	}
	/**
	 * 获得网络数据
	 * @param isNeedPro 是否需要进度条
	 * @param maxID 
	 * @param minID
	 */
	private void getNet(final boolean isNeedPro, final String maxID, final String minID) {
		UtilsTheadPool.runThead(new Runnable() {
			String url;
			@Override
			public void run() {
				// Credentials and the item ID come from MyApplication.user, and PullCount is fixed
				// at "10".
				url = UtilsCompleteNetUrl.completeUrl(false,new String[]{"/ItemApi/","ItemRecordList"}, new String[]{"VerifyUsername","VerifyPassword","ItemID","PullCount"}, new String[]{MyApplication.user.getVerifyUsername(),MyApplication.user.getVerifyPassword(),MyApplication.user.getCSID()+"","10"});
				// The callers here set at most one of the two IDs: refresh passes MaxID, and
				// load-more passes MinID.
				if(maxID!=null){
					url=url+"&MaxID="+maxID;
				}
				if(minID!=null){
					url=url+"&MinID="+minID;
				}
				if(isNeedPro){
					EMessage.obtain(parentHandler, SHOW_PROGRESSBAR, "正在获取会商记录");
				}
				GetNetHttpByGet byGet = new GetNetHttpByGet();
				String net = byGet.getNet(url);
				// HIDE_PROGRESS is sent after every fetch, whether or not isNeedPro posted SHOW_PROGRESSBAR.
				parentHandler.sendEmptyMessage(HIDE_PROGRESS);
				try {
					// maxID != null marks a refresh, so parseData inserts the page above the
					// current records. A first load or load-more appends.
					parseData(net,false,maxID!=null);
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// In a finally block, so the pull indicator is stopped even when parsing
					// throws a JSONException.
					mHandler.sendEmptyMessage(ONLOAD_COMPLETE);
				}
				
			}
		});
	}
	/**
	 * isResult true expects a single "ItemRecord" object, as returned by the add/edit screen.
	 * False expects an "ItemRecords" array from the list fetch. A null result posts SHOW_ALL_MESSAGE. A
	 * String result is forwarded as SHOW_ALL_MESSAGE with that text. atTop puts a list fetch, in its order,
	 * above the records shown (a refresh brings newer ones).
	 */
	protected void parseData(String net,boolean isResult,boolean atTop) throws JSONException {
		EJSONObject ejsonObject = new EJSONObject();
		// The casts below rely on the helper returning a JSONObject for "ItemRecord" and a
		// JSONArray for "ItemRecords" whenever it returns neither null nor a String.
		Object json = ejsonObject.json(net, isResult?"ItemRecord":"ItemRecords");
		if(json==null){
			parentHandler.sendEmptyMessage(SHOW_ALL_MESSAGE);
			mHandler.sendEmptyMessage(ONLOAD_COMPLETE);
		}else if(json instanceof String){
			EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, json);
			mHandler.sendEmptyMessage(ONLOAD_COMPLETE);
		}else{
			// Also covers an add or edit result arriving before any list page has loaded.
			if(itemRecords==null){
				itemRecords = new Vector<ItemRecord>();
			}
			if(isResult){
				JSONObject jsonObject =(JSONObject) json;
				ItemRecord ir = new ItemRecord();
				// ItemRecordID is read as a raw value and converted by
				// Compatibility.compatibility_INT. The nested ItemNotifType and Creator objects
				// are required, and a missing key throws JSONException out of parseData.
				ir.setItemRecordID(Compatibility.compatibility_INT(jsonObject.get("ItemRecordID")));
				ir.setTitle(jsonObject.getString("Title"));
				ir.setBeginTime(jsonObject.getString("BeginTime"));
				ir.setEndTime(jsonObject.getString("EndTime"));
				ir.setCreationDate(jsonObject.getString("CreationDate"));
				ir.setContent(jsonObject.getString("Content"));
				JSONObject chatTypeJsonObject = jsonObject.getJSONObject("ItemNotifType");
				ChatType chatType = new ChatType();
				chatType.setItemNotifTypeID(chatTypeJsonObject.getInt("ItemNotifTypeID"));
				chatType.setName(chatTypeJsonObject.getString("Name"));
				ir.setChatType(chatType);
				JSONObject creatorJsonObject = jsonObject.getJSONObject("Creator");
				DoMainNameAndID creator = new DoMainNameAndID(creatorJsonObject.getInt("UserID"), creatorJsonObject.getString("Name"));
				ir.setCreator(creator);
				// An existing ID means an edit. The entry is replaced where it stands, and the list
				// is refreshed directly, without ADD_ITEM.
				boolean isContainAlready = false;
				// Linear scan by ID; only the first matching entry is replaced.
				for(int i=0;i<itemRecords.size();i++){
					if(ir.getItemRecordID()==itemRecords.get(i).getItemRecordID()){
						isContainAlready=true;
						itemRecords.set(i, ir);
						break;
					}
				}
				if(isContainAlready){
					mHandler.sendEmptyMessage(UPDATE_LISTVIEW);
					return;
				}
				// A new record goes to the top, because arg1 -1 makes ADD_ITEM insert at index 0.
				EMessage.obtain(mHandler, ADD_ITEM, -1,ir);
			}else{
				JSONArray jsonArray = (JSONArray) json;
				for(int i=0;i<jsonArray.length();i++){
					// With atTop the array is walked backwards, and each record is inserted at
					// index 0. For example, an array [A, B, C] over a list [X] posts C, B, A and
					// gives [A, B, C, X]. Without atTop they are appended: [X, A, B, C].
					JSONObject jsonObject = jsonArray.getJSONObject(atTop?jsonArray.length()-1-i:i);
					ItemRecord ir = new ItemRecord();
					ir.setItemRecordID(Compatibility.compatibility_INT(jsonObject.get("ItemRecordID")));
					ir.setTitle(jsonObject.getString("Title"));
					ir.setBeginTime(jsonObject.getString("BeginTime"));
					ir.setEndTime(jsonObject.getString("EndTime"));
					ir.setCreationDate(jsonObject.getString("CreationDate"));
					ir.setContent(jsonObject.getString("Content"));
					JSONObject chatTypeJsonObject = jsonObject.getJSONObject("ItemNotifType");
					ChatType chatType = new ChatType();
					chatType.setItemNotifTypeID(chatTypeJsonObject.getInt("ItemNotifTypeID"));
					chatType.setName(chatTypeJsonObject.getString("Name"));
					ir.setChatType(chatType);
					JSONObject creatorJsonObject = jsonObject.getJSONObject("Creator");
					DoMainNameAndID creator = new DoMainNameAndID(creatorJsonObject.getInt("UserID"), creatorJsonObject.getString("Name"));
					ir.setCreator(creator);
					// One ADD_ITEM per record, so itemRecords only changes on the main thread.
					EMessage.obtain(mHandler, ADD_ITEM,atTop?-1:0,ir);
				}
			}
		}
	}
	@Override
	public void findID() {
		addNewChatRecord = (ImageView) findViewById(R.id.iv_addnewchatrecord_chatrecord);
		xListView = (XListView) findViewById(R.id.lv_chatrecord);
		addNewChatRecord.setBackgroundDrawable(Utils.getSelector2Image(instance, R.drawable.add_newproject,R.drawable.add_newpic_press));
	}
	@Override
	public void setOnclick() {
		// The adapter is attached here, and itemRecords reaches it only through updateListView on
		// UPDATE_LISTVIEW.
		xListView.setAdapter(adapter);
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(this);
		
		addNewChatRecord.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(instance,AddNewChatRecord.class);
				intent.putExtra("title", "添加会商记录");
				// Request code 201 is for adding and 200 for editing. onActivityResult does not
				// check the code, because parseData tells an add from an edit by the record ID.
				startActivityForResult(intent, 201);
			}
		});
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Looks the record up through the list view's own adapter with the raw click
				// position, the same way onRefresh and onLoadMore index it.
				ItemRecord itemRecord = (ItemRecord) xListView.getAdapter().getItem(position);
				Intent intent = new Intent(instance,ChatRecordDetails.class);
				intent.putExtra("record", itemRecord);
				intent.putExtra("title", "会商记录详情");
				startActivity(intent);
			}
		});
		xListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				new AlertDialog.Builder(instance).setItems(itemsStrings, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The record is looked up when a dialog item is chosen, using the position
						// captured at long-press.
						final ItemRecord itemRecord = (ItemRecord) xListView.getAdapter().getItem(position);
						if(which==0){
							del(itemRecord);
						}else if (which==1) {
							Intent intent = new Intent(instance,AddNewChatRecord.class);
							intent.putExtra("record", itemRecord);
							intent.putExtra("title", "修改会商记录");
							startActivityForResult(intent, 200);
						}
					}
				}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
				return true;
			}
		});
	}
	/**
	 * Order matters: index 0 deletes and index 1 edits in the long-press dialog handler.
	 */
	String[] itemsStrings=new String[]{"删除","编辑"};
	/**
	 * 删除会商记录
	 * @param record 会商记录
	 */
	private void del(final ItemRecord record) {
		UtilsTheadPool.runThead(new Runnable() {
			String url;
			@Override
			public void run() {
				url =UtilsCompleteNetUrl.completeUrl(false, new String[]{"/ItemApi/","ItemRecordRemove"}, new String[]{"VerifyUsername", "VerifyPassword", "ItemRecordID"}, new String[]{MyApplication.user.getVerifyUsername(),MyApplication.user.getVerifyPassword(),record.getItemRecordID()+""});
				EMessage.obtain(parentHandler, SHOW_PROGRESSBAR, "正在删除");
				GetNetHttpByGet byGet =new GetNetHttpByGet();
				String net = byGet.getNet(url);
				parentHandler.sendEmptyMessage(HIDE_PROGRESS);
				EJSONObject ejsonObject =new EJSONObject();
				try {
					// The EJSONObject helper, given this activity, decides success. Only on true
					// is the record removed locally.
					boolean json = ejsonObject.json(net, instance);
					if(json==true){
						// Removes the same record object that was clicked, since Vector.remove
						// matches by equals. The removal runs on the pool thread, and the redraw
						// is posted to mHandler.
						itemRecords.remove(record);
						mHandler.sendEmptyMessage(UPDATE_LISTVIEW);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	@Override
	public void onRefresh() {
		// Reads the record at adapter position 1 and passes its ID as MaxID. If it is null (an
		// empty list), the whole list is fetched as on the first load.
		ItemRecord item = (ItemRecord) xListView.getAdapter().getItem(1);
		if(item!=null){
			// Example: if the record at position 1 has ID 57, the request carries MaxID=57, and
			// the returned page is inserted above the list.
			getNet(false,item.getItemRecordID()+"",null);
		}else{
			getNet(false,null,null);
		}
	}
	@Override
	public void onLoadMore() {
		// Reads the record at count - 2; load-more also passes its ID as MinID. With an empty
		// list there is nothing older, and the indicator only stops.
		ItemRecord item = (ItemRecord) xListView.getAdapter().getItem(xListView.getAdapter().getCount()-2);
		if(item!=null){
			// Example: if that record has ID 12, the request carries MinID=12, and the returned
			// page is appended below the list.
			getNet(false,null,item.getItemRecordID()+"");
		}else{
			mHandler.sendEmptyMessage(ONLOAD_COMPLETE);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned Intent is parsed, whatever the request or result code. A screen that
		// returns no Intent is ignored.
		if(data!=null){
			String result = data.getStringExtra("result");
			try {
				// isResult true reads a single "ItemRecord"; atTop has no effect on that path.
				parseData(result,true,false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
}
