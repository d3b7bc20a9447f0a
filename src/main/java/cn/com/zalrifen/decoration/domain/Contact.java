/*
 * Serializable record for one contact: identity, display and contact fields, permission flags,
 * company, member groups and a selection flag. The list getters create empty lists on first use,
 * so they never return null. getHead expands a relative head name into a server address.
 * MemberGroup reads and writes isChoice when a whole group is checked or unchecked.
 */
package cn.com.zalrifen.decoration.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**联系人**/
public class Contact implements Serializable {
	private static final long serialVersionUID = 1L;
	private String DisplayName, Description, Username, Mobile, Email, Head,
			HeadLocation, CreationDate, Status,Name;
	private ArrayList<MemberGroup> MemberGroups;
	private ArrayList<NotifacationDomain> domains;
	private int UserType,UserID;
	/**
	 * isChoice holds the list-selection state; MemberGroup.setChecked sets it on every contact and
	 * MemberGroup.isChecked reads it.
	 */
	private boolean CanPTZ, CanReplay, CanTalk, CanRecevieAlarm, isChoice
			/* 是否选中 */,
			IsPublic, IsManager, IsContact, MobileIsValid, EmailIsValid;
	private Company Company;
	private ArrayList<Integer> MemberGroupIDs;
	private String password,passwordConfirm;
	
	/**将src的成员组、名称、头像和手机号复制到out**/
	public void copyOne2One(Contact out,Contact src){
		// Copies references, not contents: out shares src's member group list (first created empty
		// on src if it was null), and gets the head value already expanded by getHead instead of
		// the raw field.
		out.setMemberGroups(src.getMemberGroups());
		out.setName(src.getName());
		out.setHead(src.getHead());
		out.setHeadLocation(src.getHeadLocation());
		out.setMobile(src.getMobile());
	}
	public ArrayList<NotifacationDomain> getDomains() {
		// Created on first access and kept, so callers can add to the returned list directly.
		if(domains==null) {
			domains = new ArrayList<NotifacationDomain>();
		}
		return domains;
	}
	public void setDomains(ArrayList<NotifacationDomain> domains) {
		this.domains = domains;
	}
	
	
	/**
	 * Fields not passed here keep Java defaults: null strings, zero ints and false flags.
	 */
	public Contact(int UserID,String Name,String Head,String HeadLocation) {
		this.UserID = UserID;
		this.Name = Name;
		this.Head = Head;
		this.HeadLocation = HeadLocation;
	}
	
	public Contact(int UserID,String Name) {
		this.UserID = UserID;
		this.Name = Name;
	}
	
	public Contact() {
	}
	
	public boolean isChoice() {
		return isChoice;
	}

	public void setChoice(boolean isChoice) {
		this.isChoice = isChoice;
	}



	public boolean isIsPublic() {
		return IsPublic;
	}

	public void setIsPublic(boolean isPublic) {
		IsPublic = isPublic;
	}

	public boolean isIsManager() {
		return IsManager;
	}

	public void setIsManager(boolean isManager) {
		IsManager = isManager;
	}

	public boolean isIsContact() {
		return IsContact;
	}

	public void setIsContact(boolean isContact) {
		IsContact = isContact;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getPasswordConfirm() {
		return passwordConfirm;
	}
	public void setPasswordConfirm(String passwordConfirm) {
		this.passwordConfirm = passwordConfirm;
	}
	public boolean isEmailIsValid() {
		return EmailIsValid;
	}

	public void setEmailIsValid(boolean emailIsValid) {
		EmailIsValid = emailIsValid;
	}

	public boolean isMobileIsValid() {
		return MobileIsValid;
	}

	public void setMobileIsValid(boolean mobileIsValid) {
		MobileIsValid = mobileIsValid;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public boolean isCanPTZ() {
		return CanPTZ;
	}

	public void setCanPTZ(boolean canPTZ) {
		CanPTZ = canPTZ;
	}

	public boolean isCanReplay() {
		return CanReplay;
	}

	public void setCanReplay(boolean canReplay) {
		CanReplay = canReplay;
	}

	public boolean isCanTalk() {
		return CanTalk;
	}

	public void setCanTalk(boolean canTalk) {
		CanTalk = canTalk;
	}

	public boolean isCanRecevieAlarm() {
		return CanRecevieAlarm;
	}

	public void setCanRecevieAlarm(boolean canRecevieAlarm) {
		CanRecevieAlarm = canRecevieAlarm;
	}

	public Company getCompany() {
		return Company;
	}

	public void setCompany(Company company) {
		Company = company;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public ArrayList<MemberGroup> getMemberGroups() {
		// Created lazily like domains, so the list copyOne2One hands to another contact is never
		// null.
		if (MemberGroups == null)
			MemberGroups = new ArrayList<MemberGroup>();
		return MemberGroups;
	}

	public void setMemberGroups(ArrayList<MemberGroup> memberGroups) {
		MemberGroups = memberGroups;
	}

	public String getUsername() {
		return Username;
	}

	public void setUsername(String username) {
		Username = username;
	}

	public String getDisplayName() {
		return DisplayName;
	}

	public void setDisplayName(String displayName) {
		DisplayName = displayName;
	}

	public int getUserType() {
		return UserType;
	}

	public void setUserType(int userType) {
		UserType = userType;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public String getCreationDate() {
		return CreationDate;
	}

	public void setCreationDate(String creationDate) {
		CreationDate = creationDate;
	}

	/**
	 * A head value that doesn't start with "http" is treated as a file name under the server's
	 * Head folder, for example "a.jpg" becomes HOSTIP_WS + "/Head/a.jpg"; null and values starting
	 * with "http" come back unchanged.
	 */
	public String getHead() {
		if (Head!=null && !Head.startsWith("http"))
			return cn.com.zalrifen.decoration.server.Const.HOSTIP_WS + "/Head/" + Head;
		return Head;
	}

	public void setHead(String head) {
		Head = head;
	}
	
	public String getHeadLocation() {
		return HeadLocation;
	}
	public void setHeadLocation(String headLocation) {
		HeadLocation = headLocation;
	}
	
	public int getUserID() {
		return UserID;
	}

	public void setUserID(int userID) {
		UserID = userID;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public ArrayList<Integer> getMemberGroupIDs() {
		if (MemberGroupIDs == null)
			MemberGroupIDs = new ArrayList<Integer>();
		return MemberGroupIDs;
	}

	public void setMemberGroupIDs(ArrayList<Integer> memberGroupIDs) {
		MemberGroupIDs = memberGroupIDs;
	}
}
