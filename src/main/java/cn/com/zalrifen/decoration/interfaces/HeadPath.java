/*
 * Abstract holder for a user's head image ID, head image path and location path, which also loads
 * a head image from a local file found by ID.
 */
package cn.com.zalrifen.decoration.interfaces;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.com.zalrifen.utils.Utils;

public abstract class HeadPath {

	public HeadPath() {

	}

	/** 用户头像ID */
	protected int headID;
	/** 用户头像地址 */
	protected String headPath;
	/** 用户的位置信息 */
	protected String locationPath;

	public int getHeadID() {
		return headID;
	}

	public void setHeadID(int headID) {
		this.headID = headID;
	}

	public String getHeadPath() {
		return headPath;
	}

	public void setHeadPath(String headPath) {
		this.headPath = headPath;
	}

	public String getLocationPath() {
		return locationPath;
	}

	public void setLocationPath(String locationPath) {
		this.locationPath = locationPath;
	}

	/**
	 * 通过在服务器的用户ID获得用户头像
	 */
	public Bitmap getHeadImage(Context context, int headID) {
		// The headID argument is used, not the field; returns null when Utils.isExists finds no
		// path or BitmapFactory cannot decode the file.
		Bitmap bitmap = null;
		String path = Utils.isExists(context, headID + "",
				Utils.TYPE_PIC.IMAGE_HEAD);
		if (path != null) {
			bitmap = BitmapFactory.decodeFile(path);
		}
		return bitmap;
	}

}
