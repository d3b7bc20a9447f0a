/*
 * Shows a full-screen popup that pages through a list of images, first showing each page's
 * thumbnail and then replacing it with the big picture. showBigPicPop builds a MyRelative holding
 * the pager and a position label, creates one MyBigPicRelative per image, and loads the starting
 * page; onPageSelected loads each newly selected page the same way. Each page shows its thumbnail
 * (downloading it first when the path starts with "http"), then fetches the big picture either by
 * URL or, for ChatRoomImages, through ChatWithSer_BigPic with a local file cache. A tap dismisses
 * the popup, and a long press offers to copy the shown file into a save folder. The index and
 * getPicByScoket fields are shared by all pages and must be set before showPicSmall runs.
 */
package cn.com.zalrifen.decoration.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zalrifen.decoration.MyApplication;
import cn.com.zalrifen.decoration.R;
import cn.com.zalrifen.decoration.domain.ChatRoomImages;
import cn.com.zalrifen.decoration.domain.Images;
import cn.com.zalrifen.decoration.domain.NoticeImages;
import cn.com.zalrifen.decoration.interfaces.OnPopMenuClickListener;
import cn.com.zalrifen.decoration.server.ChatWithSer_BigPic;
import cn.com.zalrifen.decoration.server.Const;
import cn.com.zalrifen.decoration.view.MutipleTouchViewPager;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.GetImageCompleteListener;
import cn.com.zalrifen.utils.Utils;
import cn.com.zalrifen.utils.Utils.TYPE_PIC;
import cn.com.zalrifen.decoration.tools.UtilsPic;
import cn.com.zalrifen.utils.UtilsTheadPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * 显示大图的类
 */
public class ShowBigPicPop implements OnPopMenuClickListener<String>,ViewPager.OnPageChangeListener,PhotoView.onMyClickListener{
	/**
	 * Created and shown in showBigPicPop, cleared again by hiddenPop.
	 */
	private PopupWindow popupWindow;
	MutipleTouchViewPager pager;
	/**
	 * One page view per entry in images, in the same order; initViewPager builds it, and
	 * showBigPicPop calls that before any page is loaded.
	 */
	private ArrayList<MyBigPicRelative> mImageViews;
	private ArrayList<? extends Images> images ;
	/**
	 * Position of the page whose thumbnail is loading; showPicSmall reads it to choose the item
	 * whose big picture follows.
	 */
	private int index = 0 ; 
	MyRelative myRelative;
	TextView textView;
	private Activity activity;
	private View onTouchView;
	
	/**
	 * Set in showBigPicPop from the type of the starting item (true for ChatRoomImages, false for
	 * NoticeImages), and the same value then applies to every page.
	 */
	private boolean getPicByScoket ;//false 为从网络请求获取图片
	
	/**
	 * One pager page: a centered PhotoView with a centered ProgressBar over it. The bar stays
	 * visible from showPicSmall until ShowPicBig sets the big image. It is also the listener that
	 * ChatWithSer_BigPic reports to.
	 */
	public class MyBigPicRelative extends RelativeLayout implements ChatWithSer_BigPic.OnGetBigPicStatuChangeListener {
		private ArrayList<String> allImagePath_small;
		ProgressBar bar;
		PhotoView photoView;
		private Activity context;

		public MyBigPicRelative(Context context) {
			super(context);
			// The Context must be an Activity, since runOnUiThread is called on it; any other
			// Context throws ClassCastException here.
			this.context = (Activity) context;
			init(context);
		}

		public PhotoView getPhotoView() {
			return photoView;
		}

		private void init(Context context) {
			photoView = new PhotoView(context);
			LayoutParams params_bv = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params_bv.addRule(CENTER_IN_PARENT);
			addView(photoView, params_bv);
			// 进度条布局
			bar = new ProgressBar(context);
			LayoutParams params_bar = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params_bar.addRule(CENTER_IN_PARENT);
			addView(bar, params_bar);
		}

		public ArrayList<String> getAllImagePath_small() {
			return allImagePath_small;
		}

		/**
		 * Shows the thumbnail, then starts the big-picture load for the item at index. An "http"
		 * path is first downloaded through Utils and shown from the local file path it reports
		 * back; any other path is decoded directly. In both branches the big load starts only
		 * after the thumbnail is set on the UI thread.
		 */
		@Override
		public void showPicSmall(final String imagePath) {
			ELog.i("OnGetBigPicStatuChangeListener", "showPicSmall..."+imagePath);
			// This page's item: both callers set index to the page being shown just before.
			final Images image = images.get(index);
			// Shown again on every call, because a page can be reselected after ShowPicBig has
			// hidden its bar.
			bar.setVisibility(View.VISIBLE);
				if(isNetPic(imagePath)){
					Utils utils = new Utils();
					utils.setGetImageComplete(new GetImageCompleteListener() {
						@Override
						public void getImgaeComplete(final TYPE_PIC type,
								final String path, final int thisPos) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Bitmap bitmap = BitmapFactory.decodeFile(path);
									photoView.setImageBitmap(bitmap, path);
									
									// Once the thumbnail is shown, the big picture is requested
									// for this page's item, even if another page is selected by
									// the time this runs.
									if(!getPicByScoket){
										ShowPicBig(image.getUrl());
									}else{
										getPicFromScoket((ChatRoomImages) image);
									}
								}
							});

						}
					});
					
					try {
						// The finished download comes back through getImgaeComplete above, which
						// moves to the UI thread before touching the views.
						utils.getPicFromNet2Location(context,
								imagePath, TYPE_PIC.IMAGE_SMALL);
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					}
				}else{
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
							photoView.setImageBitmap(bitmap, imagePath);
							
							if(!getPicByScoket){
								ShowPicBig(image.getUrl());
							}else{
								getPicFromScoket((ChatRoomImages) image);
							}
						}
					});
				}

		}

		/**
		 * True when the big image for this message is already on disk, so no server request is
		 * needed.
		 */
		private boolean isHasLoad(ChatRoomImages image){
			// The cached big-image path is filesDir/bigImage/ plus the viewer's userID, msgID and
			// ".jpg", as ChatWithSer_BigPic writes it. getPicFromScoket builds the same path.
			String path = context.getFilesDir()+"/bigImage/"+MyApplication.user.getUserID()+image.getMsgID()+".jpg";
			File file = new File(path);
			return file.exists();
		}
		/**
		 * Uses the cached file when it exists. Otherwise it asks ChatWithSer_BigPic on a pool
		 * thread, with this page as the listener, so the results come back through this page's
		 * listener methods.
		 */
		private void getPicFromScoket(final ChatRoomImages image){
			if(isHasLoad(image)){
				ShowPicBig( context.getFilesDir()+"/bigImage/"+MyApplication.user.getUserID()+image.getMsgID()+".jpg");
			}else{
				UtilsTheadPool.runThead(new Runnable() {
					
					@Override
					public void run() {
						ChatWithSer_BigPic bigPic = new ChatWithSer_BigPic(context);
						bigPic.setOnGetBigPicStatuChangeListener(MyBigPicRelative.this);
						bigPic.getBigBitmap(image.getChatRoomType(),image.getCSID(),image.getMsgID());
					}
				});
			}
		}
		@Override
		public void getPicBigError(String msg) {
			
		}
		
		/**
		 * Shows the big image and hides the progress bar. An "http" path is downloaded as
		 * IMAGE_BIG first. A local path is decoded on the calling thread, which can be the pool
		 * thread from getPicFromScoket, and only the view update is posted to the UI thread.
		 */
		@Override
		public void ShowPicBig(final String imagePath) {
			ELog.i("OnGetBigPicStatuChangeListener", "ShowPicBig..."+imagePath);
			if (isNetPic(imagePath)) {
				Utils utils = new Utils();
				utils.setGetImageComplete(new GetImageCompleteListener() {
					@Override
					public void getImgaeComplete(final TYPE_PIC type,
							final String path, final int thisPos) {
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								bar.setVisibility(View.GONE);
								Bitmap bitmap = BitmapFactory.decodeFile(path);
								photoView.setImageBitmap(bitmap, path);
								// After the big image is set, the PhotoView switches from
								// wrap_content to match_parent so the image fills the page.
								LayoutParams params = (LayoutParams) photoView
										.getLayoutParams();
								params.height = LayoutParams.MATCH_PARENT;
								params.width = LayoutParams.MATCH_PARENT;
							}
						});
					}
				});
				try {
					utils.getPicFromNet2Location(activity, imagePath, TYPE_PIC.IMAGE_BIG);
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
			} else {
				final Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						bar.setVisibility(View.GONE);
						photoView.setImageBitmap(bitmap, imagePath);
						LayoutParams params = (LayoutParams) photoView
								.getLayoutParams();
						params.height = LayoutParams.MATCH_PARENT;
						params.width = LayoutParams.MATCH_PARENT;
					}
				});
			}

		}
	}
	/**
	 * Returns the page view for the pager's current item, or null before initViewPager has run;
	 * the modulo keeps the index within the list.
	 */
	public MyBigPicRelative getBigPicRelative(){
		if(mImageViews != null){
			if(mImageViews.get(0) != null){
				return mImageViews.get(pager.getCurrentItem()%mImageViews.size());
			}
		}
		return null;
	}

	/**
	 * Entry point. The type of the starting item picks where big pictures come from. The pages are
	 * created in initViewPager, so it must run before showPicSmall is called on the starting page.
	 */
	@SuppressLint("NewApi")
	public  void showBigPicPop(Activity context , View onTouchView, ArrayList<? extends Images> images,int position){
		if(images.get(position) instanceof NoticeImages){
			getPicByScoket = false;
		}else if(images.get(position) instanceof ChatRoomImages){
			getPicByScoket = true;
		}else{
			new IllegalAccessException("未知图片来源");
		}
		this.activity = context;
		this.images = images ;
		index = position ; 
		this.onTouchView = onTouchView;
		myRelative = new MyRelative(context);
		pager = myRelative.getPager();
		initViewPager();
		pager.setCurrentItem(position);
		
		if(images != null){
			mImageViews.get(position).showPicSmall(images.get(position).getThumbUrlLocation());
		}
		
		popupWindow = new PopupWindow(myRelative,RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		textView = myRelative.getTextView();
		// The label is 1-based: position 2 of five images shows "3/5".
		textView.setText(position+1 +"/"+mImageViews.size());
		ColorDrawable drawable = new ColorDrawable();
		// ColorDrawable.setColor needs API 11; from there on the background is black at alpha 200
		// of 255, so the activity shows faintly through.
		if(Build.VERSION.SDK_INT >= 11){
			drawable.setColor(Color.BLACK);
			drawable.setAlpha(200);
		}
		
		pager.setOnPageChangeListener(this);
		
		popupWindow.setBackgroundDrawable(drawable);
		// Focusable so the popup takes input focus from the activity while it is shown.
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.menushow);
		popupWindow.update();
		// onTouchView only anchors the popup to its window; with MATCH_PARENT width and height the
		// popup covers the screen.
		popupWindow.showAtLocation(onTouchView, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Closes the viewer and drops the pager and popup; showBigPicPop builds new ones next time.
	 * Nothing happens if the popup isn't showing.
	 */
	private void hiddenPop(){
		if(popupWindow != null){
			if(popupWindow.isShowing()){
				popupWindow.dismiss();
				pager.removeAllViews();
				pager = null ;
				popupWindow = null;
			}
		}
	}

	/**
	 * 判断图片路径是网络还是本地
	 * 
	 * @param imagePath
	 *            图片路径
	 * @return true 为网络图片，false 为本地图片
	 */
	private boolean isNetPic(String imagePath) {
		return imagePath == null ? false : imagePath.startsWith("http");
	}

	/**
	 * Creates one page per image, each with this class as its tap listener, and only then sets the
	 * adapter, because the adapter reads mImageViews.
	 */
	public void initViewPager() {
		mImageViews = new ArrayList<MyBigPicRelative>();
		if(images != null){
			for (int i = 0; i < images.size(); i++) {
				MyBigPicRelative myBigPicRelative = new MyBigPicRelative(activity);
				myBigPicRelative.getPhotoView().setonMyClickListener(this);
				mImageViews.add(myBigPicRelative);
			}
			pager.setAdapter(new ShowAllPicViewPagerAdapter());
		}

	}	
	/**
	 * Serves the prebuilt page views. Pages are added to the pager once and stay attached, since
	 * destroyItem does nothing.
	 */
	class ShowAllPicViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mImageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {

		}

		@Override
		public Object instantiateItem(View container, final int position) {
			// A page is added only when it has no parent, so a page that is still attached is not
			// added twice.
			if ( mImageViews.get(position % mImageViews.size()).getParent() == null) {
				ELog.i("destroyItem","object="+mImageViews.get(position % mImageViews.size()));
				( (ViewPager) container).addView(mImageViews.get(position % mImageViews.size()), 0);
			}
			return mImageViews.get(position % mImageViews.size());
		}
	}

	/**
	 * Runs when the "保存" item of the long-press menu is chosen. It copies the current page's image
	 * file and reports the result in a toast. On success, the media-scanner broadcast makes the
	 * copy visible to gallery apps.
	 */
	@Override
	public void onclickPosition(String item, int position,int childPosition) {
		final String savedPath = savePic(getBigPicRelative().getPhotoView().getImagePath());
		if(savedPath != null){
			activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://"+savedPath)));
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, savedPath == null?"保存失败":"保存成功",Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Copies imagePath to Const.SAVE_POST_PIC/pic/ under a millisecond timestamp name, keeping the
	 * text after the last dot as the extension. For example, "/data/a.b/c.jpg" ends in "jpg",
	 * giving "<millis>.jpg". Returns the copy's absolute path, or null if opening, reading or
	 * writing fails.
	 */
	private String savePic(String imagePath){
		String[] split = imagePath.split("\\.");
		String fileName = System.currentTimeMillis()+"";
		String dirPath = Const.SAVE_POST_PIC+"/pic/";
		File destDir = new File(dirPath);
		if(!destDir.exists()){//没有，就创建
			destDir.mkdirs();
		}
		File dest = new File(destDir,fileName+"."+split[split.length-1]); // 新文件
		File source = new File(imagePath);
		FileOutputStream fileOutputStream = null ;
		FileInputStream fileInputStream = null ;
		try {
			fileOutputStream = new FileOutputStream(dest);
			fileInputStream = new FileInputStream(source);
			byte[] buffer = new byte[1024];
			int len;
			while( (len = fileInputStream.read(buffer)) != -1){
				fileOutputStream.write(buffer, 0, len);
			}
			// The finally block still closes both streams after this return.
			return dest.getAbsolutePath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if(fileOutputStream != null){
					fileOutputStream.close();
				}
				if(fileInputStream != null){
					fileInputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	/**
	 * Stores the new position in index before calling showPicSmall, which reads it, and then
	 * updates the label. The thumbnail and big-picture load repeat each time a page is selected.
	 */
	@Override
	public void onPageSelected(int position) {
		if(images != null){
			index = position ;
			mImageViews.get(position%mImageViews.size()).showPicSmall(images.get(position).getThumbUrlLocation());
			textView.setText((position%mImageViews.size()+1)+"/"+mImageViews.size());
		}
	}

	/**
	 * A single tap on any page's PhotoView closes the viewer.
	 */
	@Override
	public void OnMyClick() {
		hiddenPop();
	}

	/**
	 * A long press shows a one-item confirmation menu, and the user's choice comes back through
	 * onclickPosition.
	 */
	@Override
	public void OnMyLongClick() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("保存");
		ShowPopMenu<String> menu = new ShowPopMenu<String>();
		menu.setOnPopMenuClickListener(this);
		menu.showPop(activity, onTouchView, list, "是否保存图片？", false);
	}
	
	/**
	 * Root view of the popup: a pager with a white position label pinned 10 dp from the
	 * bottom-right corner.
	 */
	class MyRelative extends RelativeLayout{
		private MutipleTouchViewPager pager;
		private TextView textView;
		
		public MyRelative(Context context) {
			super(context);
			init(context);
		}
		
		public MutipleTouchViewPager getPager() {
			return pager;
		}
		
		public TextView getTextView() {
			return textView;
		}

		private void init(Context context){
			pager = new MutipleTouchViewPager(context);
			// Added before the label, so the label is drawn above the pages.
			addView(pager);
			textView = new TextView(context);
			textView.setTextColor(context.getResources().getColor(android.R.color.white));
			textView.setTextSize(15);
			
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			params.addRule(ALIGN_PARENT_BOTTOM);
			params.bottomMargin = UtilsPic.Dp2Px(context, 10);
			params.rightMargin = UtilsPic.Dp2Px(context, 10);
			params.addRule(ALIGN_PARENT_RIGHT);
			textView.setVisibility(View.VISIBLE);
			addView(textView,params);
		}
	}
	
}
