/*
 * A serializable risk type with a name, an ID and an order, typed as UserGroupsOrProcess like
 * Process.
 */
package cn.com.zalrifen.decoration.domain;

import cn.com.zalrifen.decoration.interfaces.UserGroupsOrProcess;
import cn.com.zalrifen.utils.Utils;

import java.io.Serializable;

public class RaskType implements Serializable,UserGroupsOrProcess{
	private static final long serialVersionUID = -5214665261081264448L;
	private String name;
	private int itemRiskTypeID;
	
	/**
	 * True only when the name is empty per Utils.isEmpty and the ID is 0, as on a freshly built
	 * instance. A name or a nonzero ID alone makes it false.
	 */
	public boolean isNull() {
		return Utils.isEmpty(name)&&itemRiskTypeID==0;
	}
	@Override
	public String toString() {
		return "name="+name+",itemRiskTypeID="+itemRiskTypeID;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getItemRiskTypeID() {
		return itemRiskTypeID;
	}
	public void setItemRiskTypeID(int itemRiskTypeID) {
		this.itemRiskTypeID = itemRiskTypeID;
	}
	private int order;
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	
}
