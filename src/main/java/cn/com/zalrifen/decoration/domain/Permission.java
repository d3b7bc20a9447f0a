/*
 * A selectable permission with an ID, a display name and a checked flag that starts false. The two
 * int constants are not read anywhere in the class itself.
 */
package cn.com.zalrifen.decoration.domain;

/**
 * 
 * ClassName: Permission <br/> 
 * 权限
 */
public class Permission {
	public static final int PERMISSION_PROJECTMANAGER = 1;
	public static final int PERMISSION_CUSTOMER = 2;
	private int buesnessPermissionID;
	private String name;
	private boolean isChecked;
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	public int getBuesnessPermissionID() {
		return buesnessPermissionID;
	}
	public void setBuesnessPermissionID(int buesnessPermissionID) {
		this.buesnessPermissionID = buesnessPermissionID;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
}
