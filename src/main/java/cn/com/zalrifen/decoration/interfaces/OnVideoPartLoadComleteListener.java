/*
 * Listener for part uploads: completion passes a String and an UploadImage, failure passes
 * Upload's nested SendVedioDomain type.
 */
package cn.com.zalrifen.decoration.interfaces;

import cn.com.zalrifen.decoration.domain.UploadImage;
import cn.com.zalrifen.decoration.server.Upload;

public interface OnVideoPartLoadComleteListener {

	/**
	 * <br>
	 * Description:图片上传完成时调用，对比hasUpload的值,在后台不停的调用
	 */
	public void uploadPartComplete(String info, UploadImage image);

	/**
	 * <br>
	 * Description:上传错误或者中止的时候调用，一般一次只能上传一个文件
	 */
	public void uploadPartError(Upload.SendVedioDomain info);
}
