/*
 * Shares a web link, with a title, a description and a thumbnail taken from a local image file, to
 * WeChat (moments or a chat) through the WeChat SDK, or to QQ and Qzone through the Tencent SDK.
 * One process-wide instance keeps the activity from the most recent getInstance call. Every share
 * method does its work on a pool thread. The WeChat paths first register through regTWx, which
 * reassigns the shared mIwxapi field, and then send a webpage message. The QQ paths build a Bundle
 * and hand it to the Tencent object with a listener that only logs.
 */
package cn.com.zalrifen.decoration.server;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import cn.com.zalrifen.decoration.BaseActivity;
import cn.com.zalrifen.decoration.R;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.utils.UtilsTheadPool;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class Share {
	BaseActivity context;
	public IWXAPI mIwxapi;
	private Tencent mTencent;
	
	/**
	 * App ids read by createWXAPI, registerApp and Tencent.createInstance.
	 */
	public class ShareInFo{
		public static final String WEIXIN_APPID = "YOUR_WEIXIN_APPID";
		static final String QQ_APPID = "YOUR_QQ_APPID";
	}
	
	private static Share share;
	
	/**
	 * Builds a new API object on every call and stores it in mIwxapi before checking it. It
	 * returns null when WeChat is missing or cannot take this API, though the field still holds
	 * the object until regTWx overwrites it with that null.
	 */
	public IWXAPI getMiwxapi() {
		mIwxapi = WXAPIFactory.createWXAPI(context, ShareInFo.WEIXIN_APPID, true);
		boolean IsWXAppInstalled = mIwxapi.isWXAppInstalled();
		boolean IsWXAppSupported = mIwxapi.isWXAppSupportAPI();
		if (IsWXAppInstalled && IsWXAppSupported) {
			return mIwxapi;
		}

		return null;
	}
	
	/**
	 * The Tencent instance is created once, with the activity passed to the first getInstance
	 * call.
	 */
	private Share(BaseActivity context){
		this.context = context;
		mTencent = Tencent.createInstance(ShareInFo.QQ_APPID,context);
	}
	
	/**
	 * Later calls keep the existing instance but replace context, so shares show through the
	 * latest activity while mTencent keeps the one it was created with.
	 */
	public static Share getInstance(BaseActivity context){
		if(share == null){
			share = new Share(context);
		}
		share.context = context;
		return share;
	}
	
	/**
	 * On failure a message goes to the activity's parentHandler and mIwxapi is left null, so the
	 * share methods skip sendReq.
	 */
	private void regTWx() {
		mIwxapi = getMiwxapi();
		if(mIwxapi == null){
			EMessage.obtain(context.parentHandler, BaseActivity.SHOW_ALL_MESSAGE, "微信客户端没有安装，或者版本过低，请升级后再试.");
		}else{
			mIwxapi.registerApp(ShareInFo.WEIXIN_APPID);
		}
	}
	
	/**
	 * 微信朋友圈分享
	 * @param title				分享标题
	 * @param describe			分享描述
	 * @param url				分享链接
	 * @param imagePath			分享时图片的本地地址
	 */
	public void shareToFriends(final String title,final String describe,final String url,final String imagePath){
        // Decoding and compressing the thumbnail happen off the caller's thread.
        UtilsTheadPool.runThead(new Runnable() {
			@Override
			public void run() {
				regTWx();
				 WXWebpageObject webpage = new WXWebpageObject();
				    webpage.webpageUrl = url;
				    final WXMediaMessage msg = new WXMediaMessage(webpage);
				    msg.title = title;
				    msg.description = describe;
				    
				    // decodeFile gives null for a missing or unreadable file, and the message is
				    // then sent without a thumbnail.
				    Bitmap thumb = BitmapFactory.decodeFile(imagePath);
				  
				    if(thumb != null){
				    	msg.thumbData=compressImage(thumb);
				    }
				    SendMessageToWX.Req req = new SendMessageToWX.Req();
				    // The transaction id is "webpage" followed by the current milliseconds.
				    req.transaction = buildTransaction("webpage");
				    req.message = msg;
				    // Timeline scene posts to moments; shareToWeiXin uses the session scene for a
				    // single chat.
				    req.scene = SendMessageToWX.Req.WXSceneTimeline;
				    if(mIwxapi != null){
				    	mIwxapi.sendReq(req);
				    }
			}
		});
	}
	
	/**
	 * 微信好友分享
	 * @param title				分享标题
	 * @param describe			分享描述
	 * @param url				分享链接
	 * @param imagePath			分享时图片的本地地址
	 */
	public void shareToWeiXin(final String title,final String describe,final String url,final String imagePath){
        UtilsTheadPool.runThead(new Runnable() {
			@Override
			public void run() {
				regTWx();
				 WXWebpageObject webpage = new WXWebpageObject();
				    webpage.webpageUrl = url;
				    WXMediaMessage msg = new WXMediaMessage(webpage);
				    msg.title = title;
				    msg.description = describe;
				    Bitmap thumb = BitmapFactory.decodeFile(imagePath);
				  
				    if(thumb != null){
				    	msg.thumbData=compressImage(thumb);
				    }
				  
				    SendMessageToWX.Req req = new SendMessageToWX.Req();
				    req.transaction = buildTransaction("webpage");
				    req.message = msg;
				    req.scene = SendMessageToWX.Req.WXSceneSession;
				    if(mIwxapi != null){
				    	mIwxapi.sendReq(req);
				    }
			}
		});
	}
	
	
	public void shareToQzone(final String title, final String describe, final String url, final String imagePath){
        UtilsTheadPool.runThead(new Runnable() {
			@Override
			public void run() {
				Bundle params = new Bundle();
				// Qzone takes the image as a list, which here always holds exactly the one given
				// path.
				params.putInt("req_type", 1);
				params.putString("title",title);
				params.putString("summary",describe);
				ArrayList<String> list =new ArrayList<String>();
				list.add(imagePath);
				params.putStringArrayList("imageUrl",list); 
				params.putString("targetUrl",url);
				// Only errors are logged; completion and cancel are ignored.
				mTencent.shareToQzone(context, params, new IUiListener() {
					
					@Override
					public void onError(UiError arg0) {
						ELog.i("shareToQQ", "UiError=" + arg0.errorMessage + "," + arg0.errorDetail);
					}
					@Override
					public void onComplete(Object arg0) {
						
					}
					
					@Override
					public void onCancel() {
					}
				});
			}
		});
	}
	
	public void shareToQQ(final String title,final String describe,final String url,final String imagePath){
        UtilsTheadPool.runThead(new Runnable() {
			@Override
			public void run() {
				Bundle params = new Bundle();
				params.putInt("req_type", 1);
				params.putString("title",title);
				params.putString("summary",describe);
				params.putString("targetUrl",url);
				// QQ takes the image as a single string, unlike the list passed to Qzone.
				params.putString("imageUrl",imagePath);
				params.putInt("cflag", 2);
				params.putString("appName",context.getResources().getString(R.string.app_name));
				ELog.e("shareToQQ", "title=" + title + ",describe" + describe + ",url=" + url + ",imagePath=" + imagePath);
				mTencent.shareToQQ(context, params, new IUiListener() {
					
					@Override
					public void onError(UiError arg0) {
						ELog.i("shareToQQ", "UiError=" + arg0.errorMessage + "," + arg0.errorDetail);
					}
					@Override
					public void onComplete(Object arg0) {
						ELog.i("shareToQQ", "Object=" + arg0);
					}
					
					@Override
					public void onCancel() {
					}
				});
			}
		});
	}
	
	
	/**
	 * With a null type the id is only the millisecond count.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	
	/**
	 * Shrinks the thumbnail by re-encoding it as JPEG at ever lower quality until it fits. The
	 * first pass uses quality 80. Each retry lowers the quality by one, starting from 99, so the
	 * first retry can be larger than that first pass. The loop stops before ever encoding at
	 * quality 1, which leaves the quality-2 output.
	 */
	private  byte[] compressImage(Bitmap image) {  
	  
	      ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	      image.compress(Bitmap.CompressFormat.JPEG, 80, baos);//质量压缩方法，把压缩后的数据存放到baos中  
	      int options = 100;  
          // Integer division means up to 31,743 bytes still count as 30 KB and pass.
          while (baos.toByteArray().length / 1024 > 30) { //循环判断如果压缩后图片是否大于30kb,大于继续压缩         
	            options -=1;//每次都减少1  
	            if(options == 1){
	            	break;
	            }
	            baos.reset();//重置baos即清空baos  
	            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中  
	      }  
	      return baos.toByteArray();  
	}  
	
}
