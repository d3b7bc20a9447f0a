/*
 * Carries the outcome of a video upload as a result code, a video URL and a message, all set and
 * read through plain accessors.
 */
package cn.com.zalrifen.decoration.domain;

public class UploadVedio {
	private int ResultCode;
	private String VideoUrl,Message;
	public int getResultCode() {
		return ResultCode;
	}
	public void setResultCode(int resultCode) {
		ResultCode = resultCode;
	}
	public String getVideoUrl() {
		return VideoUrl;
	}
	public void setVideoUrl(String videoUrl) {
		VideoUrl = videoUrl;
	}
	public String getMessage() {
		return Message;
	}
	public void setMessage(String message) {
		Message = message;
	}
	
}
