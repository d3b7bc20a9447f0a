/*
 * Listener through which an image upload reports its outcome, receiving an UploadImage on
 * completion and an UploadImageDomain on error or abort.
 */
package cn.com.zalrifen.decoration.interfaces;

import cn.com.zalrifen.decoration.domain.UploadImage;
import cn.com.zalrifen.decoration.domain.UploadImageDomain;

public interface OnVideoImageLoadComleteListener {

	/**
	 * <br>
	 * Description:图片上传完成时调用，对比hasUpload的值,在后台不停的调用
	 */
	public void uploadImageComplete(UploadImage info);

	/**
	 * <br>
	 * Description:上传错误或者中止的时候调用，一般一次只能上传一个文件
	 */
	public void uploadimageError(UploadImageDomain errInfo);
}
