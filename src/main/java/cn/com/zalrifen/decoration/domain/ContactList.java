/*
 * Response wrapper for a contact list request, holding the member groups, the members, a result
 * code and a message. Unlike Contact, its list getters don't create lists, so they return null
 * until set.
 */
package cn.com.zalrifen.decoration.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**联系人列表**/
public class ContactList implements Serializable {
	private static final long serialVersionUID = 1L;
	private ArrayList<MemberGroup> MemberGroups;
	private ArrayList<Contact> Members;
	private int ResultCode;
	private String Message;
	
	public ArrayList<MemberGroup> getMemberGroups() {
		return MemberGroups;
	}
	public void setMemberGroups(ArrayList<MemberGroup> memberGroups) {
		MemberGroups = memberGroups;
	}
	public ArrayList<Contact> getMembers() {
		return Members;
	}
	public void setMembers(ArrayList<Contact> members) {
		Members = members;
	}
	public int getResultCode() {
		return ResultCode;
	}
	public void setResultCode(int resultCode) {
		ResultCode = resultCode;
	}
	public String getMessage() {
		return Message;
	}
	public void setMessage(String message) {
		Message = message;
	}
}
