/*
 * Process-wide holder of the signed-in account, obtained only through getInstace, which lazily
 * creates one instance under the class lock. It keeps login credentials, profile fields, the chat
 * server address, permissions, company and group lists, contacts and recent contacts, plus the
 * state of the single open chat room. getUserType_E derives the role from UserType and the
 * permission list, and JudgePermission builds post rights on that role. Switching rooms goes
 * through setChatRoomData, which is what empties the room message and member vectors.
 */
package cn.com.zalrifen.decoration.domain;

import cn.com.zalrifen.decoration.interfaces.HeadPath;
import cn.com.zalrifen.decoration.server.Const;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 当前登录的用户（单例）：登录凭据、个人资料、公司与团队、联系人、最近联系人和当前聊天室
 */
public class User extends HeadPath {
	/**
	 * The single shared instance; nothing in this class resets it, so its data lasts as long as
	 * the process.
	 */
	private static User user;

	/** 用户类型：公司、项目管理人员、业主、普通成员 */
	public enum TYPE_USER {
		COMPANY, MANAGE, CUSTOMER, MEMBER
	}

	/** 帖子操作：发帖、编辑、删除 */
	public enum TYPE_POSTPERMISSION {
		ADD, EDIT, DEL
	}

	/** 服务器返回的公司账号的 UserType */
	public static final int USERTYPE_COMPANY = 3;

	private String VerifyUsername, VerifyPassword, Client;
	private String Name, UserName, Email, Mobile, Status, CreationDate;
	private int UserID, UserType;
	private boolean EmailIsValid, MobileIsValid;
	/** 聊天服务器 */
	private String CSIP;
	private int CSPort;
	/**
	 * Filled through the list returned by getPermissions, since there is no setter.
	 */
	private ArrayList<Permission> permissions = new ArrayList<Permission>();
	private ArrayList<Versions> versions = new ArrayList<Versions>();
	/** 本账号就是公司（登录资料中没有 Company） */
	private boolean isCompany;
	private Company company;
	private ArrayList<MemberGroup> groups = new ArrayList<MemberGroup>();
	private ArrayList<Contact> contacts = new ArrayList<Contact>();
	private ArrayList<MemberGroup> allMemberGroups = new ArrayList<MemberGroup>();
	/**
	 * Recents and room data use Vector, so each call locks on its own; a loop spanning several
	 * calls needs outside locking to be atomic.
	 */
	private Vector<RecentContact> recentContacts = new Vector<RecentContact>();
	/** 当前聊天室：userData（私聊所在项目ID，0 为好友，-1 为项目公共聊天室）、CSID（对方或项目ID）、类型（1 私聊，0 项目） */
	private int userData, CSID, chatRoomType;
	private Vector<MsgOfChatRoom> msgOfChatRooms = new Vector<MsgOfChatRoom>();
	private Vector<UserOfChatRoom> userOfChatRooms = new Vector<UserOfChatRoom>();

	private User() {
	}

	public static synchronized User getInstace() {
		if (user == null) {
			user = new User();
		}
		return user;
	}

	/**
	 * The checks run in order. An account whose UserType equals USERTYPE_COMPANY is COMPANY even
	 * if it also holds manager or customer permissions. A user with both manager and customer
	 * permissions is MANAGE. Anything else falls back to MEMBER.
	 */
	public TYPE_USER getUserType_E() {
		if (UserType == USERTYPE_COMPANY) {
			return TYPE_USER.COMPANY;
		}
		if (hasPermission(Permission.PERMISSION_PROJECTMANAGER)) {
			return TYPE_USER.MANAGE;
		}
		if (hasPermission(Permission.PERMISSION_CUSTOMER)) {
			return TYPE_USER.CUSTOMER;
		}
		return TYPE_USER.MEMBER;
	}

	/**
	 * Linear scan of permissions by business permission ID; with an empty list every check returns
	 * false.
	 */
	private boolean hasPermission(int id) {
		for (Permission p : permissions) {
			if (p.getBuesnessPermissionID() == id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 发帖：公司和项目管理人员；编辑：只能是作者本人；删除：作者本人、公司和项目管理人员
	 * @param userID 帖子作者（发帖时为自己）
	 */
	public boolean JudgePermission(TYPE_POSTPERMISSION type, int userID) {
		// The role is recomputed on every call, so changes to the permission list take effect
		// immediately.
		TYPE_USER t = getUserType_E();
		boolean manager = t == TYPE_USER.COMPANY || t == TYPE_USER.MANAGE;
		// Example: a MANAGE user may ADD; EDIT on another author's post, where userID differs from
		// UserID, is refused, but DEL on it is allowed. A MEMBER may only EDIT or DEL posts whose
		// userID equals its own.
		switch (type) {
		case ADD:
			return manager;
		case EDIT:
			return userID == UserID;
		// This branch handles DEL.
		default:
			return userID == UserID || manager;
		}
	}

	/** 找不到时返回 null */
	public Contact getContactByUserID(int userID) {
		// Returns the first match, so with duplicate user IDs the later entries are never found.
		for (Contact c : contacts) {
			if (c.getUserID() == userID) {
				return c;
			}
		}
		return null;
	}

	/** 已有同一对象的最近联系人时用新记录替换它（保留未读通知），返回 true */
	public boolean isHaveTheRecentAndUpdata(RecentContact recent) {
		// Matches by target user ID only. On a match, the new record takes the old one's domains
		// and replaces it at the same index, so list order is kept. With no match the list is left
		// unchanged and nothing is added.
		for (int i = 0; i < recentContacts.size(); i++) {
			RecentContact old = recentContacts.get(i);
			if (old.getToUserID() == recent.getToUserID()) {
				recent.setDomains(old.getDomains());
				recentContacts.set(i, recent);
				return true;
			}
		}
		return false;
	}

	/** 进入新的聊天室，清空上一个聊天室的消息和成员 */
	public void setChatRoomData(int userData, int CSID, int chatRoomType) {
		this.userData = userData;
		this.CSID = CSID;
		this.chatRoomType = chatRoomType;
		// Clearing here keeps the previous room's messages and members from mixing into the new
		// room.
		msgOfChatRooms.clear();
		userOfChatRooms.clear();
	}

	@Override
	public String getHeadPath() {
		// A relative path is prefixed with the web service host and /Head/; a null value, or one
		// already starting with http, is returned unchanged.
		if (headPath != null && !headPath.startsWith("http"))
			return Const.HOSTIP_WS + "/Head/" + headPath;
		return headPath;
	}

	public int getUserData() {
		return userData;
	}

	public int getCSID() {
		return CSID;
	}

	public int getChatRoomType() {
		return chatRoomType;
	}

	public Vector<MsgOfChatRoom> getMsgOfChatRooms() {
		return msgOfChatRooms;
	}

	public Vector<UserOfChatRoom> getUserOfChatRooms() {
		return userOfChatRooms;
	}

	public Vector<RecentContact> getRecentContacts() {
		return recentContacts;
	}

	public String getVerifyUsername() {
		return VerifyUsername;
	}

	public void setVerifyUsername(String verifyUsername) {
		VerifyUsername = verifyUsername;
	}

	public String getVerifyPassword() {
		return VerifyPassword;
	}

	public void setVerifyPassword(String verifyPassword) {
		VerifyPassword = verifyPassword;
	}

	public String getClient() {
		return Client;
	}

	public void setClient(String client) {
		Client = client;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public int getUserID() {
		return UserID;
	}

	public void setUserID(int userID) {
		UserID = userID;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public void setEmailIsValid(boolean emailIsValid) {
		EmailIsValid = emailIsValid;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public void setMobileIsValid(boolean mobileIsValid) {
		MobileIsValid = mobileIsValid;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public void setCreationDate(String creationDate) {
		CreationDate = creationDate;
	}

	public int getUserType() {
		return UserType;
	}

	public void setUserType(int userType) {
		UserType = userType;
	}

	public String getCSIP() {
		return CSIP;
	}

	public void setCSIP(String cSIP) {
		CSIP = cSIP;
	}

	public int getCSPort() {
		return CSPort;
	}

	public void setCSPort(int cSPort) {
		CSPort = cSPort;
	}

	public ArrayList<Permission> getPermissions() {
		return permissions;
	}

	public ArrayList<Versions> getVersions() {
		return versions;
	}

	/**
	 * setVersions, setContacts and setAllMemberGroups replace the list object, so references taken
	 * earlier from the getters keep pointing at the old list.
	 */
	public void setVersions(ArrayList<Versions> versions) {
		this.versions = versions;
	}

	public boolean isCompany() {
		return isCompany;
	}

	/**
	 * Overloaded with setCompany(Company): this boolean form sets the isCompany flag, while the
	 * object form stores the company record.
	 */
	public void setCompany(boolean isCompany) {
		this.isCompany = isCompany;
	}

	public Company getCompany() {
		return company;
	}

	public void setCompany(Company company) {
		this.company = company;
	}

	public ArrayList<MemberGroup> getGroups() {
		return groups;
	}

	public ArrayList<Contact> getContacts() {
		return contacts;
	}

	public void setContacts(ArrayList<Contact> contacts) {
		this.contacts = contacts;
	}

	public ArrayList<MemberGroup> getAllMemberGroups() {
		return allMemberGroups;
	}

	public void setAllMemberGroups(ArrayList<MemberGroup> allMemberGroups) {
		this.allMemberGroups = allMemberGroups;
	}
}
