/*
 * Serializable holder for a chat type's name, its item notification type id and its order, usable
 * wherever a UserGroupsOrProcess is expected.
 */
package cn.com.zalrifen.decoration.domain;

import cn.com.zalrifen.decoration.interfaces.UserGroupsOrProcess;

import java.io.Serializable;

/**聊天类型**/
public class ChatType  implements Serializable, UserGroupsOrProcess{
	private static final long serialVersionUID = -7010872232233981865L;
	private String name;
	private int itemNotifTypeID, order;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getItemNotifTypeID() {
		return itemNotifTypeID;
	}

	public void setItemNotifTypeID(int itemNotifTypeID) {
		this.itemNotifTypeID = itemNotifTypeID;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
}
