/*
 * Serializable project stage with an id, a name, an icon, a local path and a checked flag, usable
 * as a UserGroupsOrProcess.
 */
package cn.com.zalrifen.decoration.domain;

import cn.com.zalrifen.decoration.interfaces.UserGroupsOrProcess;
import cn.com.zalrifen.decoration.tools.UtilsPic;

import java.io.Serializable;

/**我的项目阶段**/
public class ItemStep implements Serializable, UserGroupsOrProcess{
	
	private static final long serialVersionUID = 1120376290380907457L;
	private int ItemStepID;
	private String Name, Icon,LocationPath;

	private boolean IsCheck;

	public boolean isIsCheck() {
		return IsCheck;
	}

	public void setIsCheck(boolean isCheck) {
		IsCheck = isCheck;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public int getItemStepID() {
		return ItemStepID;
	}

	public void setItemStepID(int itemStepID) {
		ItemStepID = itemStepID;
	}

	public String getIcon() {
		// The stored icon passes through UtilsPic.JugdeImagePath on every read, so this getter can
		// return a different string from the one given to setIcon.
		return UtilsPic.JugdeImagePath(Icon);
	}

	public void setIcon(String icon) {
		Icon = icon;
	}

	public String getLocationPath() {
		return LocationPath;
	}

	public void setLocationPath(String locationPath) {
		LocationPath = locationPath;
	}

}
