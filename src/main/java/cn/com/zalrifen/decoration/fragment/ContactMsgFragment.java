/*
 * Shows the recent-contact list held in MyApplication.user and fetches it from the chat server
 * when it is empty. On a pool thread, getRecent opens a ChatWithSer socket, logs in and requests
 * the last messages. The server reports back through startGetLastMsg, getOneLastMsg, and either
 * endGetLastMsg or getLastMsgError. Each message becomes a RecentContact that is merged into the
 * shared list, and the list is redrawn while parentHandler drives the progress dialog. A receiver
 * is registered in initView and unregistered in onDestroy, and it delivers notification changes.
 * Tapping a row clears that row's notifications, fills the chat-room members and opens
 * ChatActivity.
 */
package cn.com.zalrifen.decoration.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.com.zalrifen.decoration.ChatActivity;
import cn.com.zalrifen.decoration.MyApplication;
import cn.com.zalrifen.decoration.R;
import cn.com.zalrifen.decoration.adapter.RencentAdapter;
import cn.com.zalrifen.decoration.domain.Contact;
import cn.com.zalrifen.decoration.domain.MsgOfChatRoom;
import cn.com.zalrifen.decoration.domain.NotifacationDomain;
import cn.com.zalrifen.decoration.domain.RecentContact;
import cn.com.zalrifen.decoration.domain.UserOfChatRoom;
import cn.com.zalrifen.decoration.receiver.NotifacationReceiver;
import cn.com.zalrifen.decoration.server.ChatWithSer;
import cn.com.zalrifen.decoration.view.XListView;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.utils.UtilsTheadPool;

public class ContactMsgFragment extends BaseFragment implements XListView.IXListViewListener,ChatWithSer.OnGetLastMessageListener,NotifacationReceiver.ProjectNotifacationChangeListener {
	private XListView lv_recent;
	RencentAdapter adapter;
	View layout;
	NotifacationReceiver notifacationReceiver;
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = inflater
				.inflate(R.layout.fragment_contactrecord, container, false);
		// Registered here and unregistered in onDestroy, so the pair spans the fragment's life.
		notifacationReceiver=new NotifacationReceiver(this);
		getActivity().registerReceiver(notifacationReceiver, notifacationReceiver.getIntentFilter());
		return layout;
	}

	

	@Override
	public void onDestroy() {
		if (notifacationReceiver!=null) {
			getActivity().unregisterReceiver(notifacationReceiver);
		}
		super.onDestroy();
	}



	@Override
	public void setOnClick() {
		lv_recent.setXListViewListener(this);

		lv_recent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				RecentContact recent = (RecentContact) lv_recent.getAdapter()
						.getItem(position);
				// Clears this contact's unread notifications before the chat opens. If no row has
				// any left, hadReadNotifacation broadcasts that all are read.
				hadReadNotifacation(new NotifacationDomain(recent.getToUserID(), 0, NotifacationDomain.TYPE_NOTIFACATION.CHAT_ALL_PRIVATE, 0));
				MyApplication.user.setChatRoomData(0, recent.getToUserID(), 1);
				// Adds the current user first and then the contact as chat-room members. The
				// contact lookup result is used without a null check, so the row's user must be in
				// the contact list.
				MyApplication.user.getUserOfChatRooms().add(new UserOfChatRoom(MyApplication.user.getUserID(), MyApplication.user.getUserType(), 0, MyApplication.user.getName(), true, MyApplication.user.getLocationPath(), MyApplication.user
						.getHeadPath()));
				
				Contact contact =MyApplication.user.getContactByUserID(recent.getToUserID());			
				MyApplication.user.getUserOfChatRooms().add(new UserOfChatRoom(contact.getUserID(), contact.getUserType(), 0, contact.getDisplayName(), false, contact.getHeadLocation(), contact.getHead()));
				
				Intent intent=new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("title", contact.getName());
				startActivity(intent);
			}
		});

	}

	/**
	 * Runs off the UI thread because it does socket work. Login comes before the request, and the
	 * socket is closed only in endGetLastMsg or getLastMsgError, which receive this ChatWithSer.
	 */
	private void getRecent(final int type,final boolean enableUseUserData,final int PriUserData,final boolean EnalbeCRUserData,final int CRUserData) {
		UtilsTheadPool.runThead(new Runnable() {
			@Override
			public void run() {
				final ChatWithSer withSer = new ChatWithSer(getActivity());
				withSer.setOnGetLastMessageListener(ContactMsgFragment.this);
				withSer.createSocket();
				withSer.mesLogin(MyApplication.user.getUserID());
				ELog.i("ContactMsgFragment","getRecent...getRecent");
				withSer.getLastMeaasgeList(type,enableUseUserData,PriUserData,EnalbeCRUserData,CRUserData);
			}
		});
	}

	@Override
	public void findID() {
		adapter = new RencentAdapter(getActivity());
		lv_recent = (XListView) layout.findViewById(R.id.lv_contactsrecord);

		lv_recent.setAdapter(adapter);

		// Pull-to-load-more is turned off, and onRefresh only resets the loading state, so no
		// reload happens from the list itself.
		lv_recent.setPullLoadEnable(false);
		
	}

	@Override
	public void onRefresh() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				lv_recent.onLoad();
			}
		});
	}

	@Override
	public void onLoadMore() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				lv_recent.onLoad();
			}
		});

	}

	private void upDateListView() {
		// Passes the shared recent list to BaseFragment.updateListView, which applies it on the UI
		// thread.
		updateListView(adapter, MyApplication.user.getRecentContacts(), getActivity());
		
	}

	@Override
	public void startGetLastMsg() {
		ELog.i("getOneLastMsg", "startGetLastMsg");
		EMessage.obtain(parentHandler, SHOW_PROGRESSBAR,"正在获取最近联系人");
	
	}

	@Override
	public void endGetLastMsg(ChatWithSer chatWithSer) {

		EMessage.obtain(parentHandler, HIDE_PROGRESS);
		if (chatWithSer!=null) {
			ELog.i("getOneLastMsg", "endGetLastMsg");
			chatWithSer.close();
		}
	}
	
	@Override
	public void getOneLastMsg(MsgOfChatRoom lastMsg,int CRtype,int TargetID,int userData) {
		ELog.i("getOneLastMsg", "chatRoom"+lastMsg);
		if (lastMsg!=null) {
			Contact contact=MyApplication.user.getContactByUserID(TargetID);
			if (contact!=null) {
				String msg=null;
				// Maps the chat type to a preview: 0 keeps the text, while 1, 2 and 3 give the
				// image, voice and video labels. Any other type leaves msg null.
				switch (lastMsg.getChatType()) {
				case 0:
					msg=lastMsg.getMsg();
					break;
				case 1:
					msg="[图片]";
					break;
				case 2:
					msg="[语音]";
					break;
				case 3:
					msg="[视频]";
					break;

				default:
					break;
				}
				final RecentContact recent = new RecentContact(MyApplication.user.getUserID(), contact.getName(),contact.getHeadLocation(),contact.getHead() ,msg, lastMsg.getDate(), lastMsg.getMsgID(),TargetID ,lastMsg.getChatType());			
				// A new entry is added only when isHaveTheRecentAndUpdata returns false for it. If
				// the contact is not found, the message is dropped and nothing is redrawn.
				if (!MyApplication.user.isHaveTheRecentAndUpdata(recent)) {
				   MyApplication.user.getRecentContacts().add(recent);
	
				}
		upDateListView();
			}
		}
	}

	protected void sendNotifacationBrodCast(NotifacationDomain domain) {
		// Same action that hadReadAllNotifacation uses, but this one sends ROG 2 with the domain
		// attached.
		Intent intent=new Intent("cn.com.zalrifen.tj.receiver.ProjectNotifacationReceiver");
		intent.putExtra("NotifacationDomain", domain);
		intent.putExtra("ROG",2);
		ELog.i(ContactMsgFragment.class.getSimpleName(), "send...."+"domain="+domain.toString());
		getActivity().sendBroadcast(intent);
	
	}

	@Override
	public void onResume() {
		super.onResume();
		upDateListView();

		// The server is queried only while the shared list is empty, so each resume with entries
		// just redraws.
		if (MyApplication.user.getRecentContacts().size() == 0) {
			getRecent(1,false,-1,false,-1);
		}
	}

	@Override
	public void getLastMsgError(ChatWithSer chatWithSer, String errorStr) {
		// Closes the socket first, then asks for the dialog to be hidden.
		if (chatWithSer!=null) {
			ELog.i("getOneLastMsg", "getLastMsgError");
			chatWithSer.close();
		}
		EMessage.obtain(parentHandler, HIDE_PROGRESS);
	}



	@Override
	public void getNewNotifacation(NotifacationDomain domain) {
		ELog.i("getNewNotifacation11", "recive...domain="+domain.toString());
		// Only private-chat notifications trigger a redraw. Other types are ignored here.
		if (domain.getTypeNotifacation()==NotifacationDomain.TYPE_NOTIFACATION.CHAT_ALL_PRIVATE) {
			upDateListView();
		}
		
	}



	@Override
	public void hadReadNotifacation(NotifacationDomain domain) {
	
		// The first loop clears only the first row whose user matches, then redraws. The second
		// loop returns early if any row still has notifications. For example, if A has 2 and B has
		// 0, tapping A clears A, and then the all-read broadcast goes out.
		for (int i = 0; i < MyApplication.user.getRecentContacts().size(); i++) {
			if (MyApplication.user.getRecentContacts().get(i).getToUserID()==domain.getItemID()) {
				MyApplication.user.getRecentContacts().get(i).getDomains().clear();
				upDateListView();
		    	break;
		    }
		}
		for (int i = 0; i < MyApplication.user.getRecentContacts().size(); i++) {
			if (MyApplication.user.getRecentContacts().get(i).getDomains().size()>0) {
				return;
			}
		}
		hadReadAllNotifacation(null);
	}



	@Override
	public void hadReadAllNotifacation(String tag) {
		// Only a null tag sends the broadcast, which carries ROG 0 and the tag "contact".
		if (tag==null) {
			Intent intent=new Intent("cn.com.zalrifen.tj.receiver.ProjectNotifacationReceiver");
			intent.putExtra("ROG",0);
			intent.putExtra("tag","contact");
			getActivity().sendBroadcast(intent);
		}
		
	}

}
