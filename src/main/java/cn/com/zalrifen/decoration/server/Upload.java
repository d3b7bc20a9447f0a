/*
 * Uploads a local video in two stages. First the cover image is sent with Command=Init, and the
 * reply carries a session id and the image URL. Then the video is cut into 1 MiB chunks, each
 * posted with Command=upload and that SessionID. uploadBengin sends the image on a pool thread. On
 * success the same thread reads the chunks and hands each one to its own pool task, while a
 * semaphore keeps at most three chunks outstanding. Chunk results return through
 * uploadPartComplete and uploadPartError. The listener gets the video and image URLs after
 * chunkCount successes, or uploadError with locationID once retries run out; with no listener set,
 * results are dropped.
 */
package cn.com.zalrifen.decoration.server;

import cn.com.zalrifen.decoration.MyApplication;
import cn.com.zalrifen.decoration.domain.UploadImage;
import cn.com.zalrifen.decoration.domain.UploadImageDomain;
import cn.com.zalrifen.decoration.domain.UploadVedio;
import cn.com.zalrifen.decoration.interfaces.OnVideoImageLoadComleteListener;
import cn.com.zalrifen.decoration.interfaces.OnVideoPartLoadComleteListener;
import cn.com.zalrifen.decoration.tools.GetNetHttpByPost;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.MD5;
import cn.com.zalrifen.utils.UtilsTheadPool;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class Upload implements OnVideoPartLoadComleteListener,OnVideoImageLoadComleteListener{
	private OnVedioAllUploadCompleteLintener onVedioAllUploadCompleteLintener;
	/**
	 * 1,048,576 bytes per chunk.
	 */
	private final int DEFALUTESIZE  = 1024 * 1024;
	/**
	 * Set in uploadVedio and compared with sucessUpload to detect the last chunk.
	 */
	long chunkCount;
	private String imagePath,vedioPath;
	/**
	 * Incremented only inside the synchronized uploadPartComplete.
	 */
	int sucessUpload = 0;
	/**
	 * Keeps the last non-null URL any chunk reply carried.
	 */
	String vedioUrl;
	private int locationID,vedioLenght;
	/** Chunks read but not yet through, a few at a time, so a large video is not held in memory whole. */
	private final Semaphore chunksInFlight = new Semaphore(3);

	public Upload(int locationID,String imagePath,String vedioPath,int vedioLenght) {
		ELog.i("locationID", "Upload....locationID=" + locationID);
		this.locationID = locationID;
		this.imagePath  = imagePath;
		this.vedioPath  = vedioPath;
		this.vedioLenght = vedioLenght;
	}
	
	/**
	 * 上传视频是上传视频第一帧的图片地址
	 * @param domain
	 */
	private void uploadImage(final UploadImageDomain domain){
        UtilsTheadPool.runThead(new Runnable() {
			@Override
			public void run() {
				ELog.i("uploadImage", "domain=" + domain.getReUploadNum());
				// Sends the credentials and the video length; the reply is parsed into
				// UploadImage.
				final String RequestURL = Const.HOSTIP_WS + "/Api/Upload?"+"VerifyUsername="+MyApplication.user.getVerifyUsername()+"&VerifyPassword="+MyApplication.user.getVerifyPassword()+"&Command=Init&VideoLength=" + vedioLenght;
				ArrayList<File> files = new ArrayList<File>();
				// The count is raised before sending, so uploadimageError sees 1 after the first
				// attempt and 2 after the retry.
				domain.setReUploadNum(domain.getReUploadNum() + 1);
				files.add(new File(domain.getImagePath()));
				String result = GetNetHttpByPost.uploadFile(files, RequestURL, null, null);
				Gson gson = new Gson();
				UploadImage image = null;
				try {
					image = gson.fromJson(result, UploadImage.class);
				} catch (JsonSyntaxException e) {
					// A reply that is not JSON counts as a failed upload, like no reply.
					e.printStackTrace();
				}
				files.clear();
				// A null result covers both no reply and a reply that did not parse.
				if (image == null) {
					ELog.i(getClass(), "网络连接失败");
					uploadimageError(domain);
				} else {
					// On 200 the chunk upload runs on this same pool thread.
					if (image.getResultCode() == 200) {
						uploadImageComplete(image);
					} else {
						uploadimageError(domain);
						ELog.i(getClass(), image.getMessage());
					}
				}

			}
		});
	}
	
	
	/**
	 * Starts the chain with a fresh retry counter of zero.
	 */
	public void uploadBengin(){
		UploadImageDomain domain = new UploadImageDomain();
		domain.setImagePath(imagePath);
		uploadImage(domain);
	}

	/**
	 * 视频全部上传完成或上传失败的回调
	 */
	public interface OnVedioAllUploadCompleteLintener{
		void uploadComplete(String vedioPath,String imagePaht);
		void uploadError(int locationID);
	}
	
	protected void uploadVedio(UploadImage image) throws IOException, NoSuchAlgorithmException {
        // The SessionID from the Init reply ties every chunk to that upload.
        String RequestURL = Const.HOSTIP_WS + "/Api/Upload?"+"VerifyUsername="+MyApplication.user.getVerifyUsername()+"&VerifyPassword="+MyApplication.user.getVerifyPassword()+"&Command=upload&VideoLength="+vedioLenght+"&SessionID="+image.getSessionID();
        RandomAccessFile vedioInput = new RandomAccessFile(vedioPath,"r");
		long length = vedioInput.length();
		// Rounds up: 2,500,000 bytes gives 2 full chunks plus 1, so 3, and the last read is
		// 402,848 bytes. An empty file gives 0 chunks, so no completion callback ever runs.
		chunkCount = length % DEFALUTESIZE == 0 ? length / DEFALUTESIZE :  (length /DEFALUTESIZE) + 1;
		ELog.i(getClass(), "length="+length+",num="+chunkCount);
		for(int i=0;i<chunkCount;i++){
			int  read = 0;
			// Blocks the reading thread while three chunks are outstanding. A permit comes back on
			// success or final failure, not between retries, so a retrying chunk keeps its permit.
			chunksInFlight.acquireUninterruptibly();
			// A new buffer for every chunk, since earlier buffers are still held by their send
			// tasks.
			byte[] buffer = new byte[DEFALUTESIZE];
			read = vedioInput.read(buffer, 0, DEFALUTESIZE);
			ELog.i(getClass(), "第"+i+"次开始发送数据...read="+read);
			// Chunk i starts at i times the chunk size, for example chunk 2 at 2,097,152. read is
			// the real byte count.
			SendVedioDomain sendVedioDomain = new SendVedioDomain(image,i*DEFALUTESIZE, buffer, read, RequestURL, 0);
			sendUpdataVideo(sendVedioDomain);
		}
		vedioInput.close();
	}

	
	
	public void setOnVedioUploadCompleteLintener(OnVedioAllUploadCompleteLintener onVedioAllUploadCompleteLintener){
		this.onVedioAllUploadCompleteLintener = onVedioAllUploadCompleteLintener;
	}
	
	private void sendUpdataVideo(final SendVedioDomain sendVedioDomain){
		UtilsTheadPool.runThead(new Runnable() {
			public void run() {
				try {
					sendVedioDomain.setResendNum(sendVedioDomain.getResendNum() + 1);
					ELog.i("sendUpdataVideo","sendVedioDomain...."+sendVedioDomain.toString());
					// Every chunk of a video carries the same name, the MD5 of its local path plus
					// ".MP4", and its start offset places the bytes.
					String result=GetNetHttpByPost.uploadFile(MD5.getMD5(vedioPath) + ".MP4", sendVedioDomain.getBuffer(), sendVedioDomain.getLen(), sendVedioDomain.getRequestURL(), sendVedioDomain.getStartLocation());
					if(result != null){
						 Gson gson = new Gson();
						 UploadVedio uploadVedio = gson.fromJson(result, UploadVedio.class);
						 // 201 counts as success; 202 counts only when it also carries a video
						 // URL. Anything else is retried.
						 if(uploadVedio != null && ((uploadVedio.getResultCode() == 201) || (uploadVedio.getResultCode() == 202 && uploadVedio.getVideoUrl() != null))){
							uploadPartComplete(uploadVedio.getVideoUrl(),sendVedioDomain.getImage());
						 }else{
							 uploadPartError(sendVedioDomain);
						 }
					 }else{
						 uploadPartError(sendVedioDomain);
					 }
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (JsonSyntaxException e) {
					uploadPartError(sendVedioDomain);
				}
			};
		});
		
	}
	
	/**
	 * Carries one chunk's bytes, offset, URL and attempt count from one send attempt to the next.
	 */
	public class SendVedioDomain{
		private UploadImage image;
		private int startLocation;
		private byte[] buffer;
		private int len;
		private String RequestURL;
		private int resendNum;
		
		@Override
		public String toString() {
			return "startLocation="+startLocation+",len="+len+",resendNum="+resendNum;
		}
		public SendVedioDomain(UploadImage image, int startLocation,
				byte[] buffer, int len, String requestURL, int resendNum) {
			super();
			this.image = image;
			this.startLocation = startLocation;
			this.buffer = buffer;
			this.len = len;
			RequestURL = requestURL;
			this.resendNum = resendNum;
		}
		public UploadImage getImage() {
			return image;
		}
		public void setImage(UploadImage image) {
			this.image = image;
		}
		public int getStartLocation() {
			return startLocation;
		}
		public void setStartLocation(int startLocation) {
			this.startLocation = startLocation;
		}
		public byte[] getBuffer() {
			return buffer;
		}
		public void setBuffer(byte[] buffer) {
			this.buffer = buffer;
		}
		public int getLen() {
			return len;
		}
		public void setLen(int len) {
			this.len = len;
		}
		public String getRequestURL() {
			return RequestURL;
		}
		public void setRequestURL(String requestURL) {
			RequestURL = requestURL;
		}
		public int getResendNum() {
			return resendNum;
		}
		public void setResendNum(int resendNum) {
			this.resendNum = resendNum;
		}
		
		
	}

	/**
	 * 当视频还片段上传成功的回调方法
	 * @param partVedioUrl
	 */
	@Override
	public synchronized void uploadPartComplete(String partVedioUrl,UploadImage image) {
		// Synchronized because chunks finish on different pool threads, and the counter and URL
		// updates must not interleave.
		chunksInFlight.release();
		if(partVedioUrl != null)
			vedioUrl = partVedioUrl;
		ELog.i("uploadPartComplete", "num=" + chunkCount + ",sucessUpload=" +
		(sucessUpload));
		sucessUpload = sucessUpload + 1;
		// Fires once, when the count reaches chunkCount: with 3 chunks, after the third success.
		if(sucessUpload == chunkCount && onVedioAllUploadCompleteLintener != null)onVedioAllUploadCompleteLintener.uploadComplete(vedioUrl,image.getImageUrl());
		
	}
	
	/**
	 * 当视频还片段上传失败的回调方法
	 * @param sendVedioDomain
	 */
	@Override
	public void uploadPartError(SendVedioDomain sendVedioDomain) {
		// resendNum counts attempts made. Failures after attempts 1 to 3 resend, and failing the
		// fourth reports an error.
		if(sendVedioDomain.getResendNum() <= 3){
			sendUpdataVideo(sendVedioDomain);
		}else{
			chunksInFlight.release();
			if(onVedioAllUploadCompleteLintener != null)
				onVedioAllUploadCompleteLintener.uploadError(locationID);
		}
	}

	/**
	 *  上传视频是上传视频第一帧的图片地址
	 *  当图片上传成功的回调
	 */
	@Override
	public void uploadImageComplete(UploadImage image) {
		// Runs on the pool thread that uploaded the image and stays there until every chunk has
		// been read and queued.
		try {
			uploadVedio(image);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// The video could not be read, so the upload has failed.
			if(onVedioAllUploadCompleteLintener != null)
				onVedioAllUploadCompleteLintener.uploadError(locationID);
		}
	}

	/**
	 *  上传视频是上传视频第一帧的图片地址
	 *  当图片上传失败的回调
	 */
	@Override
	public void uploadimageError(UploadImageDomain domain) {
		// Allows two attempts in all before reporting an error.
		if(domain.getReUploadNum() <= 1){
			uploadImage(domain);
		}else{
			if(onVedioAllUploadCompleteLintener != null)
				onVedioAllUploadCompleteLintener.uploadError(locationID);
		}
	}
}
