/*
 * A serializable process step carrying a step ID, a name and an order value. It is typed as
 * UserGroupsOrProcess, as RaskType is, so it can go wherever that interface is accepted.
 */
package cn.com.zalrifen.decoration.domain;

import cn.com.zalrifen.decoration.interfaces.UserGroupsOrProcess;

import java.io.Serializable;

/**
 * 
 * ClassName: Process <br/> 
 * 项目流程
 */
public class Process implements Serializable,UserGroupsOrProcess{
	private static final long serialVersionUID = -8293653814937649659L;
	private int itemStepID;
	private String name;
	private int order;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getItemStepID() {
		return itemStepID;
	}
	public void setItemStepID(int itemStepID) {
		this.itemStepID = itemStepID;
	}
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	
}
