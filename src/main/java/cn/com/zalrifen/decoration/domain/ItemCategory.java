/*
 * Item category with an id and a name, which Gson maps to and from JSON.
 */
package cn.com.zalrifen.decoration.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**项目分类**/
public class ItemCategory implements Serializable {

	private static final long serialVersionUID = 3236482444016620627L;
	
	/**
	 * SerializedName maps the JSON keys "ItemCategoryID" and "Name" to these lower-case fields, so
	 * renaming the fields doesn't change the JSON form.
	 */
	@SerializedName("ItemCategoryID")
	private int itemCategoryID;
	@SerializedName("Name")
	private String name;
	
	/**
	 * No-argument constructor that Gson can use when building objects from JSON.
	 */
	public ItemCategory() {
		
	}
	
	public ItemCategory(int itemCategoryID,String name) {
		this.itemCategoryID = itemCategoryID;
		this.name = name;
	}

	public int getItemCategoryID() {
		return itemCategoryID;
	}

	public void setItemCategoryID(int itemCategoryID) {
		this.itemCategoryID = itemCategoryID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
}
