/*
 * Edits one account, or creates one when the intent extra "isEdit" is false, by sending the form
 * to a company member endpoint as a GET request. In edit mode a worker thread first loads the
 * member's details and posts them to mHandler, which fills the form on the UI thread. The group
 * list is fetched once into groups. Its checked flags are shared by the pick dialog and the save
 * request. After a successful save, the returned member is merged into MyApplication.user's
 * contact and group lists, a broadcast is sent and the screen closes.
 */
package cn.com.zalrifen.decoration;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.zalrifen.decoration.adapter.ProjectEditParticipantOrVedioAdapter;
import cn.com.zalrifen.decoration.domain.Contact;
import cn.com.zalrifen.decoration.domain.Member;
import cn.com.zalrifen.decoration.domain.MemberGroup;
import cn.com.zalrifen.decoration.domain.OneContact;
import cn.com.zalrifen.decoration.tools.Compatibility;
import cn.com.zalrifen.decoration.tools.EJSONObject;
import cn.com.zalrifen.decoration.tools.GetNetHttpByGet;
import cn.com.zalrifen.decoration.tools.UtilsCompleteNetUrl;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.utils.Utils;
import cn.com.zalrifen.utils.UtilsTheadPool;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑用户详细信息
 */
public class UserInfoEditActivity extends BaseActivity {
	/**
	 * what codes for mHandler. Worker threads post them so that dialogs, form updates and finish()
	 * happen on the UI thread.
	 */
	private final int SHOW_USERGROUS = 0;
	private final int GETNETSUCCESS = 1;
	private final int SETDATA = 2;
	private TextView tv_save_userinfoedit;
	private EditText et_username_userinfoedit;
	private EditText et_password_userinfoedit;
	private EditText et_passwordconfir_userinfoedit;
	private EditText et_statu_userinfoedit;
	private EditText et_name_userinfoedit;
	private EditText et_usergroup_userinfoedit;
	private EditText et_email_userinfoedit;
	private EditText et_mobile_userinfoedit;
	/**
	 * Read in initView. It picks the MemberEdit or MemberAdd endpoint, and in edit mode also the
	 * detail fetch and the UserID parameter.
	 */
	boolean isEdit;
	Contact contacts;
	/**
	 * Null until the first group-list fetch. Each MemberGroup's checked flag records the current
	 * pick and is read when saving.
	 */
	private Vector<MemberGroup> groups;
	ProjectEditParticipantOrVedioAdapter adapter;
	/**
	 * Set by SETDATA only in edit mode. It holds the groups the member had before editing.
	 */
	Member member = null;
	/** 用户原有的组是否已在列表中选中（只选中一次，之后以用户的选择为准） */
	boolean memberGroupsChecked;
	@Override
	public void childResume() {
		
	}
	@SuppressLint("HandlerLeak")
	Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_USERGROUS:
				String []groupsStr=new String[groups.size()];
				boolean []groupsStrCheck=new boolean[groups.size()];
				// The member's current groups are ticked by matching IDs. This happens only on the
				// first opening; later openings show whatever the user last toggled.
				if(member!=null&&member.getMemberGroups().size()!=0&&!memberGroupsChecked){
					memberGroupsChecked=true;
					//给checkbox选中
					for(int i=0;i<groups.size();i++){
						for(int j=0;j<member.getMemberGroups().size();j++){
							if(groups.get(i).getMemberGroupID()==member.getMemberGroups().get(j).getMemberGroupID()){
								groups.get(i).setChecked(true);
								break;
							}
						}
					}
				}
				// Builds parallel name and checked arrays in the same order as groups, so a dialog
				// index maps straight back to groups.get(which).
				for(int i=0;i<groups.size();i++){
					groupsStr[i]=groups.get(i).getName();
					if(groups.get(i).isChecked())
						groupsStrCheck[i]=true;
					else
						groupsStrCheck[i]=false;
				}
				new AlertDialog.Builder(instance).setMultiChoiceItems(groupsStr, groupsStrCheck, new DialogInterface.OnMultiChoiceClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						// The toggle is stored at once, so it stays even if the dialog is closed
						// without confirming. Only the text field waits for the confirm button.
						groups.get(which).setChecked(isChecked);
						
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The field shows the checked names joined with commas, for example
						// "A,B,". It is display only; saving reads the flags in groups.
						StringBuffer buffer=new StringBuffer();
						for(int i=0;i<groups.size();i++){
							if(groups.get(i).isChecked()){
								buffer.append(groups.get(i).getName()).append(",");
							}
						}
						et_usergroup_userinfoedit.setText(buffer.toString());
						dialog.dismiss();
					}
				}).create().show();
				break;
			case GETNETSUCCESS:
				finish();
				break;
			case SETDATA:
				// Messages whose obj is missing or not a Member are ignored.
				if(msg.obj==null||!(msg.obj instanceof Member))
					break;
				member=(Member) msg.obj;
				setData(member);
				break;
			default:
				break;
			}
		};
	};
	protected void setData(Member member2) {
		et_username_userinfoedit.setText(member2.getUserName());
		String str="";
		// Maps server status codes to the labels used in userStatu. Any other code leaves the
		// field empty, so saving would then stop with the status error.
		if(member2.getStatus().equals("NotSet")){
			str="未设";
		}else if(member2.getStatus().equals("Normal")) {
			str="正常";
		} else if(member2.getStatus().equals("PendingApproval")) {
			str="待审";
		} else if(member2.getStatus().equals("Removed")) {
			str="待删";
		}
		et_statu_userinfoedit.setText(str);
		et_name_userinfoedit.setText(member2.getName());
		// Empty mobile or email values leave whatever the field already holds.
		if(!Utils.isEmpty(member2.getMobile())){
			et_mobile_userinfoedit.setText(member2.getMobile());
		}
		if(!Utils.isEmpty(member2.getEmail())){
			et_email_userinfoedit.setText(member2.getEmail());
		}
		//已选组
		StringBuffer buffer=new StringBuffer();
		for(int i=0;i<member2.getMemberGroups().size();i++){
			buffer.append(member2.getMemberGroups().get(i).getName()).append(",");
		}
		et_usergroup_userinfoedit.setText(buffer.toString());
		
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_userinfoedit);
		// When isEdit is true, contacts must be present, because its UserID is used both for the
		// detail fetch and in the save request.
		isEdit=getIntent().getBooleanExtra("isEdit", false);
		contacts=(Contact) getIntent().getSerializableExtra("contacts");
	}

	@Override
	public void findID() {
		tv_save_userinfoedit=(TextView) findViewById(R.id.tv_save_userinfoedit);
		et_username_userinfoedit=(EditText) findViewById(R.id.et_username_userinfoedit);
		et_password_userinfoedit=(EditText) findViewById(R.id.et_password_userinfoedit);
		et_passwordconfir_userinfoedit=(EditText) findViewById(R.id.et_passwordconfir_userinfoedit);
		et_statu_userinfoedit=(EditText) findViewById(R.id.et_statu_userinfoedit);
		et_name_userinfoedit=(EditText) findViewById(R.id.et_name_userinfoedit);
		et_usergroup_userinfoedit=(EditText) findViewById(R.id.et_usergroup_userinfoedit);
		et_email_userinfoedit=(EditText) findViewById(R.id.et_email_userinfoedit);
		et_mobile_userinfoedit=(EditText) findViewById(R.id.et_mobile_userinfoedit);
		// With no key listener and no focus, these fields cannot be typed into, but they still
		// receive clicks, which open the status and group dialogs.
		et_statu_userinfoedit.setKeyListener(null);
		et_statu_userinfoedit.setFocusable(false);
		et_usergroup_userinfoedit.setKeyListener(null);
		et_usergroup_userinfoedit.setFocusable(false);
	}
	/**
	 * Same order and labels as the mapping in setData. The trailing space in the last label is
	 * removed by trim() when saving, so it still matches "待删".
	 */
	String[] userStatu={"未设","正常","待审","待删 "};
	@Override
	public void setOnclick() {
		// Runs off the UI thread because it makes a blocking network call. Only edit mode loads
		// existing details.
		if(isEdit){
			UtilsTheadPool.runThead(new Runnable() {
				
				@Override
				public void run() {
					String url=UtilsCompleteNetUrl.completeUrl(false, new String[]{"/CompanyApi/","MemberInfo"}, new String[]{"VerifyUsername","VerifyPassword","UserID"}, new String[]{MyApplication.user.getVerifyUsername(),MyApplication.user.getVerifyPassword(),contacts.getUserID()+""});
					GetNetHttpByGet getNetHttpByGet=new GetNetHttpByGet();
					String net=getNetHttpByGet.getNet(url);
					EJSONObject eJsonObject=new EJSONObject();
					Object object;
					try {
						object = eJsonObject.json(net, "Member");
						// eJsonObject.json yields null when nothing is usable, a String carrying a
						// message to show, or else the JSONObject of the "Member" key.
						if(object==null)
						{
							EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, "获取用户详情失败.");
							return;
						}
						if(object instanceof String){
							EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, object);
							
							return;
						}
						JSONObject jsonObject=(JSONObject) object;
						Member member2=new Member();
						JSONArray groupsArray=jsonObject.getJSONArray("MemberGroups");
						for(int j=0;j<groupsArray.length();j++){
							JSONObject groupObject=groupsArray.getJSONObject(j);
							MemberGroup group=new MemberGroup();
							// Numeric and boolean fields pass through Compatibility so the JSON
							// value becomes an int or boolean, whatever JSON type it arrived as.
							group.setMemberGroupID(Compatibility.compatibility_INT(groupObject.get("MemberGroupID")));
							group.setName(groupObject.getString("Name"));
							member2.getMemberGroups().add(group);
						}
						member2.setName(jsonObject.getString("Name"));
						member2.setUserID(Compatibility.compatibility_INT(jsonObject.get("UserID")));
						member2.setUserName(jsonObject.getString("Username"));
						member2.setDisplayName(jsonObject.getString("DisplayName"));
						member2.setEmail(jsonObject.getString("Email"));
						member2.setEmailIsValid(Compatibility.compatibility_boolean(jsonObject.get("EmailIsValid")));
						member2.setMobile(jsonObject.getString("Mobile"));
						member2.setMobileIsValid(Compatibility.compatibility_boolean(jsonObject.get("MobileIsValid")));
						member2.setStatus(jsonObject.getString("Status"));
						member2.setCreationDate(jsonObject.getString("CreationDate"));
						member2.setHead(jsonObject.getString("Head"));
						// The member is handed to the UI thread through SETDATA instead of
						// touching views from this worker.
						EMessage.obtain(mHandler, SETDATA, member2);
					} catch (JSONException e) {
						e.printStackTrace();
					}finally{
						// In finally so the progress indicator is hidden on every path: error
						// message, JSON exception or success.
						parentHandler.sendEmptyMessage(HIDE_PROGRESS);
					}
				}
			});
				
		}
		tv_save_userinfoedit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String userName=et_username_userinfoedit.getText().toString().trim();
				final String password=et_password_userinfoedit.getText().toString().trim();
				final String passwordComfir=et_passwordconfir_userinfoedit.getText().toString().trim();
				String statu=et_statu_userinfoedit.getText().toString().trim();
				// Reverses the label mapping. A label outside the four known ones stops the save
				// before any validation.
				if(statu.equals("未设")){
					statu="NotSet";
				}else if(statu.equals("正常")) {
					statu="Normal";
				} else if(statu.equals("待审")) {
					statu="PendingApproval";
				} else if(statu.equals("待删")) {
					statu="Removed";
				}else{
					EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, "用户状态错误");
					return;
				}
				final String name=et_name_userinfoedit.getText().toString().trim();
				final String mobile=et_mobile_userinfoedit.getText().toString().trim();
				final String email=et_email_userinfoedit.getText().toString().trim();
				
				//验证用户输入
				if(Utils.isEmpty(userName)){
					EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, "用户名不允许为空.");
					return;
				}else if(Utils.isEmpty(name)){
					EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, "用户姓名不允许为空.");
					return;
				}else if(!isEdit&&Utils.isEmpty(password)){
					EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, "用户密码不允许为空.");
					return;
				}else if(!password.equals(passwordComfir)){
					EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, "两次输入的密码不一致.");
					return;
				}
				String field=null;
				if(isEdit){
					field="MemberEdit";
				}else{
					field="MemberAdd";
				}
				String url=UtilsCompleteNetUrl.completeUrl(false, new String[]{"/CompanyApi/",field}, 
						new String[]{"VerifyUsername","VerifyPassword","Username","Status","Name"}, 
						new String[]{MyApplication.user.getVerifyUsername(),MyApplication.user.getVerifyPassword(),userName,statu,name});
				// Optional parameters are appended by hand. Free-text values go through
				// encodeParam.
				final StringBuffer buffer=new StringBuffer(url);
				if(isEdit){
					buffer.append("&UserID=").append(contacts.getUserID());
				}
				if(!Utils.isEmpty(password))
					buffer.append("&Password=").append(encodeParam(password)).append("&PasswordConfirm=").append(encodeParam(passwordComfir));
				if(!Utils.isEmpty(mobile))
					buffer.append("&Mobile=").append(encodeParam(mobile));
				if(!Utils.isEmpty(email))
					buffer.append("&Email=").append(encodeParam(email));
				// If the group list was ever loaded, only the checked groups are sent (possibly
				// none). If it never was, the member's original groups are sent again unchanged,
				// for example IDs 3 and 7 become "&MemberGroupIDs=3&MemberGroupIDs=7".
				if(groups!=null){
					for(int i=0;i<groups.size();i++){
						if(groups.get(i).isChecked())
							buffer.append("&MemberGroupIDs=").append(groups.get(i).getMemberGroupID());
					}	
				}
				else if(member!=null){
					for(int i=0;i<member.getMemberGroups().size();i++){
						buffer.append("&MemberGroupIDs=").append(member.getMemberGroups().get(i).getMemberGroupID());
					}
				}
				UtilsTheadPool.runThead(new Runnable() {
					
					@Override
					public void run() {
						parentHandler.sendEmptyMessage(SHOW_PROGRESSBAR);
						GetNetHttpByGet getNetHttpByGet=new GetNetHttpByGet();
						String net=getNetHttpByGet.getNet(buffer.toString());
						EJSONObject eJsonObject=new EJSONObject();
						try {
							// A true result means the response reported success. Only then is the
							// same body parsed with Gson as a OneContact.
							boolean success = eJsonObject.json(net, instance);
							if(success){
								Gson gson=new Gson();
								OneContact oneContact=gson.fromJson(net, OneContact.class);
								//加入组
								joinGroup(oneContact.getMember());
								mHandler.sendEmptyMessage(GETNETSUCCESS);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}finally{
							parentHandler.sendEmptyMessage(HIDE_PROGRESS);
						}
					}
				});
			}
		});
		
		et_statu_userinfoedit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showUserStatu();
				
			}
		});
		
		et_usergroup_userinfoedit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showUserGroup(true);
			}
		});
	}
	/**
	 * Percent-encodes with UTF-8. Every Java platform must support that charset, so the raw-value
	 * fallback is not expected to run.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	/**
	 * 加入组
	 * 
	 */
	private void joinGroup(Contact contact){
		// Finds the contact's position in the user's contact list by UserID. It stays -1 when the
		// contact is new.
		int index=-1;
		for(int i=0;i<MyApplication.user.getContacts().size();i++){
			if(MyApplication.user.getContacts().get(i).getUserID()==contact.getUserID())
			{
				index=i;
				break;
			}
		}
		//更新
		if(index!=-1){
			// Remove then add at the same index, which swaps in the new object without changing
			// list order.
			MyApplication.user.getContacts().remove(index);
			MyApplication.user.getContacts().add(index, contact);

			//大组和小组比较 每个组先移出该用户的旧对象，该用户所在的组（无组时为“未分组”）再在原位置放入新对象.
			for(int j=0;j<MyApplication.user.getAllMemberGroups().size();j++){
				Vector<Contact> groupContacts=MyApplication.user.getAllMemberGroups().get(j).getContacts();
				// k is the old entry's position in this group, or the list size if the contact was
				// not there.
				int k=0;
				while(k<groupContacts.size()&&groupContacts.get(k).getUserID()!=contact.getUserID())
					k++;
				if(k<groupContacts.size())
					groupContacts.remove(k);
				// A group with ID -1 takes contacts that belong to no group. Other groups take the
				// contact when one of its group IDs matches.
				boolean isIn=contact.getMemberGroups().size()==0&&MyApplication.user.getAllMemberGroups().get(j).getMemberGroupID()==-1;
				for(int i=0;i<contact.getMemberGroups().size();i++){
					if(MyApplication.user.getAllMemberGroups().get(j).getMemberGroupID()==contact.getMemberGroups().get(i).getMemberGroupID()){
						isIn=true;
					}
				}
				// Reinserting at k keeps the contact's old place. When it was absent, k equals the
				// size, so it is appended.
				if(isIn)
					groupContacts.add(k,contact);
			}
			//如果大组里没有
		}else{
			// A new contact is appended and added to every group whose ID matches one of its
			// groups.
			MyApplication.user.getContacts().add(contact);

			//大组循环 小组和大组相同则加入
			for(int j=0;j<MyApplication.user.getAllMemberGroups().size();j++){
				for(int i=0;i<contact.getMemberGroups().size();i++){
					if(MyApplication.user.getAllMemberGroups().get(j).getMemberGroupID()==contact.getMemberGroups().get(i).getMemberGroupID()){
						MyApplication.user.getAllMemberGroups().get(j).getContacts().add(contact);
						break;
					}
				}
			}

		}
		// Tells listeners for this action string that the contact data changed.
		Intent intent = new Intent(
				"cn.com.zalrifen.tj.receiver.ContentMessageChangendReceiver");
		sendBroadcast(intent);
	}
	
	/**
	 * 显示用户组
	 */
	protected void showUserGroup(final boolean isShowDialog){
		// Network access happens on a worker. A non-empty cached list skips the fetch and opens
		// the dialog at once.
		UtilsTheadPool.runThead(new Runnable() {
			
			@Override
			public void run() {
				
				if(groups!=null&&groups.size()!=0){
					mHandler.sendEmptyMessage(SHOW_USERGROUS);
				}else{
					String url=UtilsCompleteNetUrl.completeUrl(new String[]{"/CompanyApi/","MemberGroupList"});
					parentHandler.sendEmptyMessage(SHOW_PROGRESSBAR);
					GetNetHttpByGet getNetHttpByGet=new GetNetHttpByGet();
					String net=getNetHttpByGet.getNet(url);
					try {
						parseData(net,isShowDialog);
					} catch (JSONException e) {
						e.printStackTrace();
					}finally{
						parentHandler.sendEmptyMessage(HIDE_PROGRESS);
					}
				}
			}
		});
		
	}
	/**
	 * Parses the group list under "MemberGroups" into groups. A String result is shown as a
	 * message and adds nothing.
	 */
	protected void parseData(String net,boolean isShowDialog) throws JSONException {
		EJSONObject eJsonObject=new EJSONObject();
		Object json = eJsonObject.json(net, "MemberGroups");
		if(json==null)
			parentHandler.sendEmptyMessage(SHOW_PROGRESSBAR);
		else{
			if(json instanceof String){
				EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, json);
				return;
			}
			JSONArray array=(JSONArray) json;
			// New groups are appended. showUserGroup calls this only while groups is null or
			// empty, so entries are not duplicated.
			if(groups==null)
				groups=new Vector<MemberGroup>();
			for(int i=0;i<array.length();i++){
				MemberGroup group=new MemberGroup();
				group.setMemberGroupID(Compatibility.compatibility_INT(array.getJSONObject(i).get("MemberGroupID")));
				group.setName(array.getJSONObject(i).getString("Name"));
				groups.add(group);
			}
			// isShowDialog lets a caller load the list without opening the dialog. An empty list
			// opens nothing.
			if(groups.size()!=0&&isShowDialog){
				mHandler.sendEmptyMessage(SHOW_USERGROUS);
			}
		}
	}
	/**
	 * 显示用户状态
	 */
	protected void showUserStatu(){
		// The chosen label is written to the read-only status field and mapped to a server code
		// only when saving.
		new AlertDialog.Builder(this).setTitle("改变用户状态").setItems(userStatu, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				et_statu_userinfoedit.setText(userStatu[which]);
				dialog.dismiss();
				
			}
		}).create().show();
	}

}
