/*
 * Serializable device entry with an id and a name, plus the rank and checked state used when
 * sorting devices.
 */
package cn.com.zalrifen.decoration.domain;

import java.io.File;
import java.io.Serializable;

/** 设备列表项目的数据类型   **/
public class Device implements Serializable{
	private static final long serialVersionUID = 8530297565125953467L;

	/**
	 * Static, so one value is shared by all devices; it starts null and is not written out when a
	 * Device is serialized.
	 */
	public static File imagePath = null;

	private int DeviceID;

	private String Name;
	
	//以下属性用在排序时
	//设备所属的排序是什么
	private int itemRank;
	//判断是否是选中的设备， 用在排序列表
	private boolean isChecked;
	
	public int getItemRank() {
		return itemRank;
	}

	public void setItemRank(int itemRank) {
		this.itemRank = itemRank;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public int getDeviceID() {
		return DeviceID;
	}

	public void setDeviceID(int DeviceID) {
		this.DeviceID = DeviceID;
	}

	public String getName() {
		return Name;
	}

	public void setName(String Name) {
		this.Name = Name;
	}
	
	/**
	 * The only constructor, so every Device needs an id and a name when it is created.
	 */
	public Device(int deviceID,String name) {
		DeviceID = deviceID;
		Name = name;
	}
}
