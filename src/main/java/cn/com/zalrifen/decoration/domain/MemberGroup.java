/*
 * Serializable group, such as a team, department or trade, with its contacts, permissions and
 * permission ids. Its checked state is derived: when it has contacts, it is true only if all of
 * them are chosen. Setting it pushes the choice down to every contact, so a group and its Contact
 * objects stay in step.
 */
package cn.com.zalrifen.decoration.domain;

import cn.com.zalrifen.decoration.interfaces.UserGroupsOrProcess;

import java.io.Serializable;
import java.util.Vector;

/**班组、种类、部门、工种、工种人员等**/
public class MemberGroup implements Serializable, UserGroupsOrProcess{

	private static final long serialVersionUID = -8791888535284163516L;
	private int MemberGroupID;
	private String Name;
	private int DisplayOrder;
	private boolean IsPublic, IsManager, IsContact;
	/**
	 * The vectors start empty rather than null; passing null to a setter makes later calls that
	 * use that vector throw NullPointerException.
	 */
	private Vector<Contact> contacts = new Vector<Contact>();
	private Vector<Permission> permissions = new Vector<Permission>();
	private Vector<Integer> permissionIDs = new Vector<Integer>();
	/** 没有成员的组（如用户编辑时的组列表）自己记住是否选中 */
	private boolean checked;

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

	public int getMemberGroupID() {
		return MemberGroupID;
	}

	public void setMemberGroupID(int memberGroupID) {
		MemberGroupID = memberGroupID;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public int getDisplayOrder() {
		return DisplayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		DisplayOrder = displayOrder;
	}

	public Vector<Contact> getContacts() {
		return contacts;
	}

	public void setContacts(Vector<Contact> contacts) {
		this.contacts = contacts;
	}

	public void setPermissions(Vector<Permission> permissions) {
		this.permissions = permissions;
	}

	public void setPermissionIDs(Vector<Integer> permissionIDs) {
		this.permissionIDs = permissionIDs;
	}

	public Vector<Permission> getPermissions() {
		return permissions;
	}

	public Vector<Integer> getPermissionIDs() {
		return permissionIDs;
	}
	
	public boolean isChecked() {
		// Only a group with no contacts answers from its own flag.
		if (contacts.size() == 0)
			return checked;
		boolean isChecked = true;
		// One contact that isn't chosen is enough for false: with three contacts of which two are
		// chosen, the loop stops at the third and returns false.
		for (int i = 0; i < contacts.size(); i++) {
			if (!contacts.get(i).isChoice()) {
				isChecked = false;
				break;
			}
		}
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		// The group's own flag is stored even when contacts exist, so isChecked returns it if the
		// contacts are later emptied.
		checked = isChecked;
		for (int i = 0; i < contacts.size(); i++) 
			contacts.get(i).setChoice(isChecked);
	}

}
