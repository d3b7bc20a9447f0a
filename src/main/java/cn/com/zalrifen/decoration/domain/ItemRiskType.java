/*
 * Serializable model of one project risk category holding an ID, a name, an icon path and a
 * checked flag; the ID is reached through getId/setId and the icon is written through
 * setServerPath.
 */
package cn.com.zalrifen.decoration.domain;

import java.io.Serializable;

/**项目风险类别（带图标和选中状态）**/
public class ItemRiskType implements Serializable {
	private static final long serialVersionUID = 1L;
	private int ItemRiskTypeID;
	private String Name, Icon;
	private boolean isCheck;

	public int getId() {
		return ItemRiskTypeID;
	}

	public void setId(int id) {
		ItemRiskTypeID = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public void setServerPath(String serverPath) {
		Icon = serverPath;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
