/*
 * Lets the user share a device's video channel to one of several services with a title, editable
 * text, a time-limited link and a thumbnail. The DeviceInfo passed in the intent under "info" and
 * the channel number from DataForSqcto select the channel. That channel's thumbnail is copied into
 * external storage, stamped with a watermark and shown as a preview. Each share button works on
 * UtilsTheadPool, fetches the link from the server once and caches it in shareNet until the
 * validity choice changes. Weibo sharing first authorizes through SsoHandler and AuthListener,
 * then sends a webpage message, and the Weibo client's answer returns through onNewIntent to
 * onResponse.
 */
package cn.com.zalrifen.decoration;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zalrifen.decoration.server.AccessTokenKeeper;
import cn.com.zalrifen.decoration.server.Share;
import cn.com.zalrifen.decoration.tools.GetNetHttpByGet;
import cn.com.zalrifen.decoration.tools.UtilsPic;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.utils.UtilsCompleteNetUrl;
import cn.com.zalrifen.utils.UtilsTheadPool;
import cn.com.zalrifen.utils.UtilsTime;
import cn.com.zalrifen.vedio.DataForSqcto;
import cn.com.zalrifen.vedio.DeviceInfo;

import com.google.gson.Gson;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.sina.weibo.sdk.utils.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements View.OnClickListener for the share buttons, and IWeiboHandler.Response so that
 * handleWeiboResponse can deliver Weibo results to onResponse.
 */
public class ShareVedioActivity extends BaseActivity implements
		View.OnClickListener,IWeiboHandler.Response {
	private ImageView iv_qq_share;
	private ImageView iv_qzone_share;
	private ImageView iv_weixin_share;
	private ImageView iv_friends_share;
	private ImageView iv_sina_share;
	private TextView tv_vedio_share;
	private EditText et_vedio_share;
	private ImageView iv_vedioshare_share;
	private RadioGroup rg_time_share;
	/**
	 * Link returned by getShareNet. It is null before the first fetch or after a failed one, so
	 * the next share button tries again, and it is cleared whenever the validity radio selection
	 * changes.
	 */
	String shareNet;// 分享连接
	/** 获取的数据 */
	DeviceInfo info;
	/**
	 * Helper from Share.getInstance in initView(Bundle), used by the QQ, Qzone, WeChat and Moments
	 * shares.
	 */
	Share share;// Share.java
	
	
	
	/**
	 * First loaded from AccessTokenKeeper in shareToSina, then replaced by the token parsed in
	 * AuthListener.onComplete.
	 */
	Oauth2AccessToken mAccessToken;
	SsoHandler mSsoHandler;
	WeiboAuth mWeiboAuth;
	/**
	 * Created only after authorization succeeds in AuthListener.onComplete and null until then, so
	 * every use below depends on that callback having run.
	 */
	private IWeiboShareAPI mWeiboShareAPI = null;
	
	@Override
	public void childResume() {
		
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_share);
		
		// Must be set before setOnclick and getShareNet, which read info.name, info.channels,
		// info.id and info.expirationTime.
		info = (DeviceInfo) getIntent().getSerializableExtra("info");
		share = Share.getInstance(instance);
	}

	@Override
	public void initView() {

	}

	@Override
	public void findID() {
		rg_time_share= (RadioGroup) findViewById(R.id.rg_time_share);
		
		et_vedio_share = (EditText) findViewById(R.id.et_vedio_share);
		tv_vedio_share = (TextView) findViewById(R.id.tv_vedio_share);
		iv_qq_share = (ImageView) findViewById(R.id.iv_qq_share);
		iv_qzone_share = (ImageView) findViewById(R.id.iv_qzone_share);
		iv_weixin_share = (ImageView) findViewById(R.id.iv_weixin_share);
		iv_friends_share = (ImageView) findViewById(R.id.iv_friends_share);
		iv_sina_share = (ImageView) findViewById(R.id.iv_sina_share);
		iv_vedioshare_share = (ImageView) findViewById(R.id.iv_vedioshare_share);
	}

	@Override
	public void setOnclick() {
		// 设置 视频名称
		tv_vedio_share.setText(info.name);
		// Default share text is the device name plus a fixed suffix; the user may edit it, and the
		// trimmed value is what getWebpageObj and the share helpers send.
		et_vedio_share.setText(info.name + "的直播视频");
		iv_qq_share.setOnClickListener(this);
		iv_qzone_share.setOnClickListener(this);
		iv_weixin_share.setOnClickListener(this);
		iv_friends_share.setOnClickListener(this);
		iv_sina_share.setOnClickListener(this);
		iv_vedioshare_share.setOnClickListener(this);
		rg_time_share.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Dropping the cached link forces the next share to call getShareNet again, so the
				// link's validity matches the newly checked option.
				shareNet = null;// 有效期变了，重新获取分享连接
			}
		});
		
		try {
			// Copies the selected channel's thumbnail into the share cache; if this throws,
			// imagePath stays null and the watermark step below is skipped.
			imagePath = bitmap2out(DeviceInfo.imagePath.getAbsolutePath()+
					"/images/"+info.channels.get(DataForSqcto.getInstance()
					.getChannalNum()).thumbsName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap file=BitmapFactory.decodeFile(imagePath);
		// waterMake overwrites the file at imagePath with a 320x180 watermarked JPEG, so the
		// preview below and every share use that image.
		if(imagePath!=null)
			waterMake(file);//台标处理后，图片名不变
		
		//获取 屏幕的宽度	
		int width=UtilsPic.getwindwsWaH(instance)[0];
		
		// Preview keeps a 1280:720 ratio inside the screen width less 200 pixels; a
		// 1080-pixel-wide screen gives picW 880 and picH 880*720/1280 = 495 with integer division.
		int picW=width-200;
		int picH=picW*720/1280;
		
		iv_vedioshare_share.getLayoutParams().height = picH;
		iv_vedioshare_share.getLayoutParams().width = picW;
		
		iv_vedioshare_share.setImageBitmap(BitmapFactory.decodeFile(imagePath));
	}

	/** 获取手机存储路径的图片路径 */
	String imagePath;

	@Override
	public void onClick(View v) {
		// Each case calls one share method, and those methods do the network fetch on a pool
		// thread rather than the UI thread.
		switch (v.getId()) {
		case R.id.iv_qq_share:// QQ
			shareQQ();
			break;
		case R.id.iv_qzone_share: // QQ空间
			shareQzone();
			break;
		case R.id.iv_weixin_share://微信朋友
			shareWeixin();
			break;
		case R.id.iv_friends_share://朋友圈
			shareFriends();
			break;
		case R.id.iv_sina_share://新浪微博
			shareSina();
			break;
		}
	}
	
	/** 新浪微博 */
	private void shareSina() {
			// From API level 21 on, Weibo sharing is refused with a message; below that, the link
			// is fetched in the background and SET_DATA is posted to parentHandler once the fetch
			// has returned, whether or not it succeeded.
			if(Build.VERSION.SDK_INT>=21){
				EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE,"当前Android系统暂时不支持分享到新浪微博");
			}else{
				UtilsTheadPool.runThead(new Runnable() {
					@Override
					public void run() {
						if(shareNet==null){
							shareNet=getShareNet();
						}
						EMessage.obtain(parentHandler, SET_DATA);
					}
				});
			}
		}
	/**
	 * Overrides the base class's data hook so that it starts Weibo authorization and sharing.
	 */
	protected void setData() {
		super.setData();
		shareToSina();

	}
	/**
	 * Starts SSO authorization, whose outcome arrives through AuthListener; a saved token that is
	 * still valid is also passed to updateTokenView(true).
	 */
	private void shareToSina() {
		 /**
         * 创建授权认证信息
         */
        mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "http://open.weibo.com/apps/YOUR_WEIBO_APP_KEY/info/advanced",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        mSsoHandler = new SsoHandler(this, mWeiboAuth);
        mSsoHandler.authorize(new AuthListener());
        
        //获取保存的授权信息
        mAccessToken = AccessTokenKeeper.readAccessToken(this);
        if (mAccessToken.isSessionValid()) {
            updateTokenView(true);
        }
	}
	/** 刷新获取的授权信息 */
	private void updateTokenView(boolean hasExisted) {
        // The token's expiry time in milliseconds is formatted for the status text.
        String date = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                .format(new java.util.Date(mAccessToken.getExpiresTime()));
        String format = "Token：%1$s \n有效期：%2$s";
        String message = String.format(format, mAccessToken.getToken(), date);
        
        if (hasExisted) {
            message = "Token 仍在有效期内，无需再次登录。\n" + message;
        }

        // When the base class's bundle is non-null, the intent that started this activity goes to
        // handleWeiboResponse, which reports through onResponse; mWeiboShareAPI must already exist
        // at that point.
        if(bundle!=null){
        	mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
    }
	/**
	 * 微博认证授权回调类。授权成功后保存 Token 并发起微博分享。
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// Only a valid session is saved and used for sharing; otherwise any "code" value from
			// the bundle is added to a failure message.
			if (mAccessToken.isSessionValid()) {
				// 刷新授权信息
				updateTokenView(false);
				// 保存 Token 到 SharedPreferences
				AccessTokenKeeper.writeAccessToken(ShareVedioActivity.this, mAccessToken);
				Toast.makeText(ShareVedioActivity.this, "授权成功", Toast.LENGTH_SHORT).show();
				
				// 创建微博分享接口实例
				mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(ShareVedioActivity.this, "YOUR_WEIBO_APP_KEY");
				// 注册第三方应用到微博客户端中
		        mWeiboShareAPI.registerApp();

	            // When the Weibo client is missing, a download listener is registered so that
	            // cancelling the download shows a toast.
	            if (!mWeiboShareAPI.isWeiboAppInstalled() ) {
	            	// 如果未安装微博客户端，设置下载微博对应的回调
	            	mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
						@Override
						public void onCancel() {
							Toast.makeText(ShareVedioActivity.this,
									"取消下载...", Toast.LENGTH_SHORT).show();
						}
	            	});
		        }
	            
	            //判断新浪客户端是否支持分享
	            try {
					// checkEnvironment(true) throws WeiboShareException when sharing cannot
					// proceed, and the exception's message is shown in a long toast.
					if(mWeiboShareAPI.checkEnvironment(true)){
						// Only the webpage flag is true, so the message carries just the object
						// built by getWebpageObj.
						sendMessage(false, false, true, false, false, false);
					}
				} catch (WeiboShareException e) {
					e.printStackTrace();
					Toast.makeText(ShareVedioActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
				}
			} else {
				String code = values.getString("code");
				String message = "auth_failed";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
			}
		}
		@Override
		public void onCancel() {
			Toast.makeText(ShareVedioActivity.this, "授权取消", Toast.LENGTH_LONG).show();
		}
		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(ShareVedioActivity.this, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * 微博分享的html
	 * @return
	 */
	private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID on each call marks every built object as separate content.
        mediaObject.identify = Utility.generateGUID();//用于唯一标示一个微博内容。
        mediaObject.title = tv_vedio_share.getText().toString().trim();//标题
        mediaObject.description = et_vedio_share.getText().toString().trim();//内容
        
        // 设置缩略图
        mediaObject.setThumbImage(BitmapFactory.decodeFile(imagePath));
        // The link cached in shareNet becomes the page target; it is null when getShareNet failed.
        mediaObject.actionUrl = shareNet;
        mediaObject.defaultText = "一个视频分享";
        return mediaObject;
    }
	/**第三方应用发送请求消息到微博，唤起微博分享界面。
	 * @see {@link #sendMultiMessage} 或者 {@link #sendSingleMessage}
	 */
	private void sendMessage(boolean hasText, boolean hasImage, boolean hasWebpage,
            boolean hasMusic, boolean hasVideo, boolean hasVoice) {
		
		// isWeiboAppSupportAPI is checked first, so getWeiboAppSupportAPI is only read from a
		// client that supports the API.
		if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
			int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
			if (supportApi >= 10351) {
				sendMultiMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo, hasVoice);
			} else {
				sendSingleMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo);
			}
		} else {
			Toast.makeText(this, "API不支持", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。
	 * 当 {@link IWeiboShareAPI#getWeiboAppSupportAPI()} >= 10351 时使用，支持同时分享多条消息。
	 */
	private void sendMultiMessage(boolean hasText, boolean hasImage, boolean hasWebpage,
            boolean hasMusic, boolean hasVideo, boolean hasVoice) {

        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (hasWebpage) {
            weiboMessage.mediaObject = getWebpageObj();//获取分享的 微博主体部分信息。
        }

        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(request);
    }
	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。
	 * 当{@link IWeiboShareAPI#getWeiboAppSupportAPI()} < 10351 时使用，只分享单条消息。
	 */
	public void sendSingleMessage(boolean hasText, boolean hasImage, boolean hasWebpage,
            boolean hasMusic, boolean hasVideo) {

        // 1. 初始化微博的分享消息
        WeiboMessage weiboMessage = new WeiboMessage();
        if (hasWebpage) {
            weiboMessage.mediaObject = getWebpageObj();
        }

        // 2. 初始化从第三方到微博的消息请求
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(request);
    }
	/** 接收微博客户端返回的数据。 */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Dereferences mWeiboShareAPI, so it relies on authorization having already created it.
        mWeiboShareAPI.handleWeiboResponse(intent, this);//当前应用唤起微博分享后，返回当前应用
    }
	/** 朋友圈 */
	private void shareFriends() {
		// Fetches the link only if none is cached, then hands title, text, link and image path to
		// share; a failed fetch passes a null link.
		UtilsTheadPool.runThead(new Runnable() {
			@Override
			public void run() {
				if(shareNet==null){
					shareNet=getShareNet();
				}
				share.shareToFriends(tv_vedio_share.getText().toString().trim(), 
						et_vedio_share.getText().toString().trim(), shareNet,imagePath);
			}
		});
		
	}
	/** 微信 */
	private void shareWeixin() {
		// Same sequence as shareFriends, sent through shareToWeiXin.
		UtilsTheadPool.runThead(new Runnable() {
			@Override
			public void run() {
				if(shareNet==null){
					shareNet=getShareNet();
				}
				share.shareToWeiXin(tv_vedio_share.getText().toString().trim(), 
						et_vedio_share.getText().toString().trim(), shareNet,imagePath);
			}
		});
	}
	/** 空间 */
	private void shareQzone() {
		// Same sequence as shareFriends, sent through shareToQzone.
		UtilsTheadPool.runThead(new Runnable() {
			@Override
			public void run() {
				if(shareNet==null){
					shareNet=getShareNet();
				}
				share.shareToQzone(tv_vedio_share.getText().toString().trim(),
						et_vedio_share.getText().toString().trim(),
						shareNet,
						imagePath);
			}
		});
	}
	/** QQ 分享 */
	private void shareQQ() {
		// Same sequence as shareFriends, sent through shareToQQ.
		UtilsTheadPool.runThead(new Runnable() {
			@Override
			public void run() {
				if(shareNet==null){
					shareNet=getShareNet();
				}
				share.shareToQQ(
						tv_vedio_share.getText().toString().trim(),
						et_vedio_share.getText().toString().trim(),
						shareNet,
						imagePath);
			}
			});
	}
	/** 获取分享的连接地址 */
	@SuppressLint("SimpleDateFormat")
	private String getShareNet() {
		// The validity window starts now; addDay is 1, 3 or 7 from the checked button, and stays 0
		// when none of the three is checked.
		Date beginDate=new Date();
		int addDay=0;
		switch (rg_time_share.getCheckedRadioButtonId()) {
		case R.id.rb_1_share://1天
			addDay=1;
			break;
		case R.id.rb_2_share://3天
			addDay=3;
			break;
		case R.id.rb_3_share://7天
			addDay=7;
			break;

		default:
			break;
		}
		// The end of the window comes from UtilsTime.getDateAfter applied to beginDate and addDay.
		Date endDate=UtilsTime.getDateAfter(beginDate, addDay);
		SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Builds a GET URL for ItemApi/GetVideoShareUrl on the host constant, pairing each key
		// with the value at the same index, so the two arrays must keep the same order and length.
		String uriAPI = cn.com.zalrifen.decoration.server.Const.HOSTIP_WS;
		String[] pathInformation= 
			{"ItemApi","GetVideoShareUrl",};
		String[] keysInformation= 
			{"VerifyUsername","VerifyPassword","DeviceID"
			,"ChannelPort","BeginTime","EndTime","ExpireTime","Title"};
		// Credentials come from MyApplication.user, then the device id, the selected channel's
		// port, the begin, end and device expiration times formatted as yyyy-MM-dd HH:mm:ss, and
		// the title.
		String[] valuesInformation= 
			{MyApplication.user.getVerifyUsername(),
				MyApplication.user.getVerifyPassword(),
				info.id,
				info.channels.get(DataForSqcto.getInstance().getChannalNum()).channelport,
				format.format(beginDate),
				format.format(endDate),
				format.format(info.expirationTime),
				tv_vedio_share.getText().toString().trim()
				};
		String url = UtilsCompleteNetUrl.completeUrl(uriAPI, pathInformation, 
				keysInformation, valuesInformation);
		// The request blocks the calling pool thread; the progress bar is shown before it and
		// hidden after it.
		EMessage.obtain(parentHandler, SHOW_PROGRESSBAR);//开始网络请求
		GetNetHttpByGet byGet=new GetNetHttpByGet();
		String net=byGet.getNet(url);
		EMessage.obtain(parentHandler, HIDE_PROGRESS);//网络请求完成
		Gson gson=new Gson();
		// Gson yields null for a null or empty body, which takes the bad-format branch below.
		cn.com.zalrifen.decoration.domain.Share share=gson.fromJson(net, cn.com.zalrifen.decoration.domain.Share.class);
		String shareUri=null;
		// shareUri stays null unless the reply parsed and ResultCode is 200, and callers store
		// that null in shareNet so the next share retries.
		if(share==null){
			EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE);//返回的数据格式不正确
		}else if(share.getResultCode()!=200){
			EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE,share.getMessage());//服务器返回错误信息
		}else{
			shareUri=share.getShareUrl();
		}
		return shareUri;
	}
	/** 水印图片 */
	@SuppressWarnings("deprecation")
	private void waterMake(Bitmap floor){
		// The watermark resource is copied into an immutable ARGB_8888 bitmap, which keeps an
		// alpha channel.
		Bitmap shuiYing=BitmapFactory.decodeResource(getResources(),
				R.drawable.shuiyin).copy(Bitmap.Config.ARGB_8888, false);
		Drawable[] drawables=new Drawable[2];
		drawables[0]=new BitmapDrawable(floor);
		drawables[1]=new BitmapDrawable(shuiYing);
		
		// Layer 0 fills the whole area; layer 1 is inset 180 left and 125 top, so on the 320x180
		// canvas from drawableToBitmap it is stretched into the box from (180,125) to (320,180),
		// 140x55 pixels.
		LayerDrawable la=new LayerDrawable(drawables);
		la.setLayerInset(0, 0, 0, 0, 0);//第一个参数是 索引，
		la.setLayerInset(1, 180, 125, 0, 0);
		
		Bitmap drawableToBitmap = drawableToBitmap(la);
		
		//将生成好的水印图片 写进文件里
		File newFile=new File(imagePath);	
		// The file is deleted and recreated under the same path, so imagePath now names the
		// watermarked JPEG.
		if(newFile.exists())newFile.delete();
		try {
			newFile.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		FileOutputStream outputStream;
		try {
			outputStream = new FileOutputStream(newFile);
			// Written as JPEG at quality 100.
			drawableToBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
			outputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		ELog.i("qq11", "处理水印完成");
	}
	/** (分享前)将通道缩略图复制到 cashe 下的 shareImage 文件夹里。 */
	private String bitmap2out(String path) throws IOException{
		// The destination is zalrifenCashe/shareImage under external storage, with missing
		// directories created; the file is named after the selected channel's thumbsName.
		String newPath=Environment.getExternalStorageDirectory().getAbsolutePath()+
				"/zalrifenCashe/shareImage/";
		File newFilePath=new File(newPath);
		if(!newFilePath.exists()) newFilePath.mkdirs();
		File newFile=new File(newFilePath, info.channels.get(DataForSqcto.getInstance()
				.getChannalNum()).thumbsName);
		// Any earlier copy is deleted; the FileOutputStream below creates the file again.
		if(newFile.exists()){
			newFile.delete();
		}else{
			newFile.createNewFile();
		}
		File file=new File(path);
		if(file.exists()){
			// Copies in 1024-byte chunks until read returns -1, then closes both streams.
			FileInputStream inputStream=new FileInputStream(file);
			FileOutputStream outputStream=new FileOutputStream(newFile);
			byte[] b=new byte[1024];
			for (;;) {
				int len=inputStream.read(b);
				if(len==-1){
					inputStream.close();
					outputStream.close();
					break;
				}
				outputStream.write(b, 0, len);
			}
		}else{//如果没有，产生默认的图标
			// When the channel has no thumbnail, the bundled sharedefault image is written as JPEG
			// at quality 100, so a share image always exists.
			Bitmap defaultBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.sharedefault);
			FileOutputStream outputStream=new FileOutputStream(newFile);
			defaultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
			outputStream.close();
		}
		// The returned absolute path becomes imagePath in setOnclick.
		return newFile.getAbsolutePath();
	}
	/** 将Drawable 转化为 Bitmap */
	public Bitmap drawableToBitmap(Drawable drawable) { 
		// The output is always 320x180 whatever the drawable's size, so waterMake writes that size
		// for any source thumbnail.
		int width=320;
		int height=180;
	  // Uses ARGB_8888 unless the drawable reports itself opaque, in which case RGB_565 without
	  // alpha is enough.
	  Bitmap bitmap = Bitmap.createBitmap(// 创建一个指定画面大小的（空）位图
	    width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? 
	      Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565); 
	  Canvas canvas = new Canvas(bitmap); // 获取这个空位图的布局
	  // Bounds cover the full canvas, so LayerDrawable insets are measured against 320x180.
	  drawable.setBounds(0, 0, width, height); // 设置这个图层的范围（可以理解为这个图层的布局）
	  drawable.draw(canvas); // 将这个有布局图层内容绘制到空位图上
	  return bitmap;
	}
	@Override
	public void onResponse(BaseResponse baseResp) {
		// Only codes 0, 1 and 2 show a toast; any other code is ignored.
		switch (baseResp.errCode) {
		case 0:// 成功
			Toast.makeText(this, "成功", Toast.LENGTH_LONG).show();
			break;
		case 1:// 取消
			Toast.makeText(this, "cancel", Toast.LENGTH_LONG).show();
			break;
		case 2:// 失败
			Toast.makeText(this, 
					"Error Message: " + baseResp.errMsg, 
					Toast.LENGTH_LONG).show();
			break;
		}
	}
}
