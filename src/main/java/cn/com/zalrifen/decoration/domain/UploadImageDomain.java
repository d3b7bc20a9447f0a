/*
 * Pairs a local image path with a re-upload count that starts at 0, both read and written only
 * through their accessors.
 */
package cn.com.zalrifen.decoration.domain;

/**
 * 待上传的图片及其重传次数
 */
public class UploadImageDomain {
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public int getReUploadNum() {
		return reUploadNum;
	}
	public void setReUploadNum(int reUploadNum) {
		this.reUploadNum = reUploadNum;
	}
	private String imagePath;
	private int reUploadNum;
	
}
