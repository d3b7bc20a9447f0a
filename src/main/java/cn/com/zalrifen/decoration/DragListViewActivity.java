/*
 * Lets the user reorder, by dragging, a list passed in through the launching intent, and hands the
 * reordered list back when the screen closes. The list is either a group list, whose element type
 * and server method are chosen by the isChat, isRask and isProess flags, or a list of item
 * categories. findID builds one display name per entry. A drop calls rank, which sends a move
 * request on a pool thread. Only when the reply reports success does mHandler apply the same move
 * to the adapter, the check state and the backing list, so the display row at index i always
 * describes entry i of that list.
 */
package cn.com.zalrifen.decoration;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;

import cn.com.zalrifen.decoration.domain.ChatType;
import cn.com.zalrifen.decoration.domain.ItemCategory;
import cn.com.zalrifen.decoration.domain.MemberGroup;
import cn.com.zalrifen.decoration.domain.Process;
import cn.com.zalrifen.decoration.domain.RaskType;
import cn.com.zalrifen.decoration.tools.EJSONObject;
import cn.com.zalrifen.decoration.tools.GetNetHttpByGet;
import cn.com.zalrifen.decoration.tools.UtilsCompleteNetUrl;
import cn.com.zalrifen.decoration.view.DragSortListView;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.utils.UtilsTheadPool;

import java.util.ArrayList;

import org.json.JSONException;

public class DragListViewActivity extends BaseActivity implements DragSortListView.DropListener {

	
	/**
	 * Display names, kept in the same order as groups or categories.
	 */
	ArrayList<String> list;
	
	/*查询的品类商品*/
	private ArrayList<ItemCategory> categories;
	/**
	 * Holds ChatType, RaskType, Process or MemberGroup entries. rank and mHandler pick the cast
	 * from the flags, not from the entries themselves.
	 */
	private ArrayList<Object> groups;
	/**商城设置-流程顺序-聊天记录提醒-风险设置*/
	private boolean isProess;
	private boolean isRask;
	private boolean isChat;
	
	DragSortListView dlv_draglist;
	private ArrayAdapter<String> adapter;
	private final int RANK = 0x00;
	/**
	 * Copies of the last drop positions, which the background runnable reads when it starts.
	 */
	private int move ;
	private int target ;

	/**
	 * Only one result is returned: setResult keeps its last call, so if both lists are present the
	 * categories with code 100 replace the groups with code 102.
	 */
	@Override
	public void finish() {
		Intent groupsData = null;
		Intent categoriesData = null;
		if(groups != null){
			groupsData = new Intent();
			groupsData.putExtra("data",groups);
			setResult(102, groupsData);
		}
		if(categories != null){
			categoriesData = new Intent();
			categoriesData.putExtra("data", categories);
			setResult(100, categoriesData);
		}
		super.finish();
	}
	
	
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RANK:
				DragSortListView dragSortListView = dlv_draglist;
				// Removing and then inserting at arg2 moves one row. For example, from 0 to 2
				// turns [A,B,C] into [B,C,A].
				String item = adapter.getItem(msg.arg1);
				adapter.remove(item);
				adapter.insert(item, msg.arg2);
				dragSortListView.moveCheckState(msg.arg1, msg.arg2);
				// Groups take priority over categories, and the flags are checked in the same
				// order as in rank, so the backing list moves exactly as the request described.
				if(groups != null){
					if(isChat){
						ChatType moved = (ChatType) groups.remove(msg.arg1);
						groups.add(msg.arg2, moved);
					}else if(isRask){
						RaskType moved = (RaskType) groups.remove(msg.arg1);
						groups.add(msg.arg2, moved);
					}else if(isProess){
						Process moved = (Process) groups.remove(msg.arg1);
						groups.add(msg.arg2, moved);
					}else{
						MemberGroup moved = (MemberGroup) groups.remove(msg.arg1);
						groups.add(msg.arg2, moved);
					}
				}else if(categories != null){
					ItemCategory moved = categories.remove(msg.arg1);
					categories.add(msg.arg2, moved);
				}
				break;
			default:
				break;
			}
		}
	};
	
	
	@Override
	public void childResume() {
		
	}

	protected void rank(int mMove,int mTarget) {
		this.move = mMove;
		this.target = mTarget;
		UtilsTheadPool.runThead(new Runnable() {
			private int move;
			private int target;
			@Override
			public void run() {
				this.move = DragListViewActivity.this.move;
				this.target = DragListViewActivity.this.target;
				ELog.i("qqwwqq", "move="+move+",target="+target);
				int itemMove ;
				int itemTarget;
				String method;
				String idKey;
				String targetIdKey;
				String movingTarget = "Down";
				// The direction follows the indices. Moving from 3 to 1 sends "UP", while moving
				// from 1 to 3, or any non-positive difference, keeps "Down".
				if(move - target >0){
					movingTarget = "UP";
				}
				String url;
				// Both IDs are read before anything is reordered locally, so move and target still
				// index the list as the user saw it.
				if(groups != null){
					if(isChat){
						itemMove = ((ChatType)groups.get(move)).getItemNotifTypeID();
						itemTarget = ((ChatType)groups.get(target)).getItemNotifTypeID();
						method = "ItemNotifTypeMove";
						idKey= "ItemNotifTypeID";
						targetIdKey = "TargetItemNotifTypeID";
					}else if(isRask){
						itemMove = ((RaskType)groups.get(move)).getItemRiskTypeID();
						itemTarget = ((RaskType)groups.get(target)).getItemRiskTypeID();
						method = "ItemRiskTypeMove";
						idKey= "ItemRiskTypeID";
						targetIdKey = "TargetItemRiskTypeID";
					}else if(isProess){
						itemMove = ((Process)groups.get(move)).getItemStepID();
						itemTarget = ((Process)groups.get(target)).getItemStepID();
						method = "ItemStepMove";
						idKey= "ItemStepID";
						targetIdKey = "TargetItemStepID";
					}else{
						itemMove = ((MemberGroup)groups.get(move)).getMemberGroupID();
						itemTarget = ((MemberGroup)groups.get(target)).getMemberGroupID();
						method = "MemberGroupMove";
						idKey= "MemberGroupID";
						targetIdKey = "TargetMemberGroupID";
					}
						url = UtilsCompleteNetUrl.completeUrl(false,
								new String[] { "/CompanyApi/", method },
								new String[] { "VerifyUsername","VerifyPassword", idKey, targetIdKey, "MovingTarget", }, new String[] {
										MyApplication.user.getVerifyUsername(),MyApplication.user.getVerifyPassword(), itemMove+"", itemTarget+"", movingTarget });
				}else{
						url = UtilsCompleteNetUrl.completeUrl(false,
								new String[] { "/CompanyApi/", "ItemCategoryMove" },
								new String[] { "VerifyUsername","VerifyPassword", "ItemCategoryID", "TargetItemCategoryID", "MovingTarget", }, new String[] {
										MyApplication.user.getVerifyUsername(),MyApplication.user.getVerifyPassword(), categories.get(move).getItemCategoryID()+"", categories.get(target).getItemCategoryID()+"", movingTarget });
				}
				// The progress indicator is shown before the blocking request and hidden once it
				// returns, whatever the outcome.
				EMessage.obtain(parentHandler, SHOW_PROGRESSBAR,"正在移动");
				GetNetHttpByGet http = new GetNetHttpByGet();
				String json = http.getNet(url);
				parentHandler.sendEmptyMessage(HIDE_PROGRESS);
				EJSONObject e = new EJSONObject();
				try {
					// A failed or unparsable reply leaves the display and the list untouched. A
					// JSONException is only printed.
					boolean success = e.json(json,instance);
					if(success){
						// Passes move and target as arg1 and arg2 so the UI thread performs the
						// reorder.
						EMessage.obtain(mHandler, RANK, move,target);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
			}
		});
	}
	
	
	
	@Override
	public void initView() {

		setContentView(R.layout.activity_draglistview);
		// Either extra may be absent. A missing one stays null, and later code uses groups
		// whenever it is present.
		groups = (ArrayList<Object>) getIntent().getSerializableExtra(
				"groups");
		categories = (ArrayList<ItemCategory>) getIntent().getSerializableExtra("categories");
		isProess = getIntent().getBooleanExtra("isProcess", false);
		isRask = getIntent().getBooleanExtra("isRask", false);
		isChat = getIntent().getBooleanExtra("isChat", false);
	}

	@Override
	public void findID() {

		list = new ArrayList<String>();
		// Labels are chosen by instanceof here, and anything unrecognised is cast to MemberGroup.
		if(groups != null){
			for (int i = 0; i < groups.size(); i++) {
				Object item = groups.get(i);
				if(item instanceof Process){
					list.add(((Process)item).getName());
				}else if(item instanceof ChatType){
					list.add(((ChatType)item).getName());
				}else if(item instanceof RaskType){
					list.add(((RaskType)item).getName());
				}else{
					list.add(((MemberGroup)item).getName());
				}
			}
		}else{
			// Without a groups extra, categories must have been supplied.
			for(int i=0;i<categories.size();i++){
				list.add(categories.get(i).getName());
			}
		}
		dlv_draglist = (DragSortListView) findViewById(R.id.dlv_draglist);
		adapter = new ArrayAdapter<String>(this,
				R.layout.item_adapter_tv, R.id.tv_item_adapter_textview,
				list);
		dlv_draglist.setAdapter(adapter);
		// Makes drop the callback for completed drags.
		dlv_draglist.setDropListener(this);
	}

	@Override
	public void setOnclick() {

	}

	@Override
	public void drop(int from, int to) {
		// Dropping an item where it started sends no request.
		if (from != to) {
			rank(from, to);
		}
	}

}
