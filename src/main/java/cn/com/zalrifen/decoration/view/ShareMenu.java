/*
 * Builds and immediately shows a bottom share popup over the given anchor view, then prepares the
 * image to send before wiring the buttons. The constructor copies the terminal's thumbnail, or a
 * bundled default drawable, to external storage with bitmap2out. waterMake then layers a watermark
 * over it, renders both to 320x180 through drawableToBitmap, and overwrites that copy. Each of the
 * four share buttons hands the app name, the caller's text and url, and imagePath to the Share
 * instance. imagePath is the state they share: it is set during construction and read at each
 * click.
 */
package cn.com.zalrifen.decoration.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.com.zalrifen.decoration.BaseActivity;
import cn.com.zalrifen.decoration.R;
import cn.com.zalrifen.decoration.server.Share;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.vedio.TerminalInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 下方分享条目
 */
public class ShareMenu {

	/**
	 * Set to null by the cancel button after dismissing, so the null check there makes a repeat
	 * tap do nothing.
	 */
	private PopupWindow popupWindow;
	BaseActivity baseActivity;// 上下文
	/**
	 * Path of the external-storage copy that the share listeners send. It stays null if bitmap2out
	 * throws.
	 */
	String imagePath;
	/**
	 * Its thumbName names both the source file under the app's files/images directory and the
	 * copy's file name.
	 */
	TerminalInfo info;

	@SuppressLint("NewApi")
	public ShareMenu(View v, BaseActivity instance, final String url,
			final String text, TerminalInfo terminalInfo) {
		info = terminalInfo;
		baseActivity = instance;
		View view = View.inflate(instance, R.layout.item_popwindown_share, null);
		popupWindow = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// The translucent black background (alpha 200 of 255) is set only from API 11 on; older
		// versions get no background drawable.
		if (Build.VERSION.SDK_INT >= 11) {
			ColorDrawable draw = new ColorDrawable();
			draw.setColor(Color.BLACK);
			draw.setAlpha(200);
			popupWindow.setBackgroundDrawable(draw);
		}
		
		// A focusable popup takes input focus while it is shown.
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.menushow);
		popupWindow.update();
		// Anchored to v's window at the bottom edge with zero offsets; the content is MATCH_PARENT
		// wide, so it spans the window.
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		final Share share = Share.getInstance(instance);
		
		// An IOException from the copy skips watermarking; the exception is only printed, and the
		// popup stays up.
		try {
			if(imagePath == null){
				imagePath = bitmap2out(baseActivity.getFilesDir().getAbsolutePath() + "/images/" + info.thumbName);
			}
			Bitmap f = BitmapFactory.decodeFile(imagePath);
			// waterMake rewrites the file at imagePath in place, so every share button below sends
			// the watermarked 320x180 JPEG. A thumbnail that does not decode is sent as copied.
			if (f != null) waterMake(f.copy(Bitmap.Config.ARGB_8888, false));
		} catch (IOException e) {
			e.printStackTrace();
		}
		

		ImageView ivQQ = (ImageView) view.findViewById(R.id.iv_qq_share);
		ivQQ.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// imagePath is read at click time, after the watermark has been written.
				share.shareToQQ(baseActivity.getResources().getString(R.string.app_name), text, url, imagePath);
			}
		});

		ImageView ivQzone = (ImageView) view.findViewById(R.id.iv_qzone_share);
		ivQzone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				share.shareToQzone(baseActivity.getResources().getString(R.string.app_name), text, url, imagePath);
			}
		});
		
		ImageView ivWeixin = (ImageView) view.findViewById(R.id.iv_weixin_share);
		ivWeixin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				share.shareToWeiXin(baseActivity.getResources().getString(R.string.app_name), text, url, imagePath);
			}
		});
		
		ImageView ivFriends = (ImageView) view.findViewById(R.id.iv_friends_share);
		ivFriends.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				share.shareToFriends(baseActivity.getResources().getString(R.string.app_name), text, url, imagePath);
			}
		});
		

		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel_share);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;

				}
			}
		});

	}
	
	/**
	 * bitmap转imagePath
	 * @param path
	 * @return
	 * @throws IOException 
	 */
	private String bitmap2out(String path) throws IOException {
		// The directory is created with its parents on first use. A later share for the same
		// thumbName reuses the same file name.
		String newPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zalrifenCashe/shareImage/";
		File newFilePath = new File(newPath);
		if(!newFilePath.exists()){
			newFilePath.mkdirs();
		}
		File newFile = new File(newFilePath, info.thumbName);
		// An older copy is removed first. The FileOutputStream below creates the file whichever
		// branch ran.
		if(newFile.exists()){
			newFile.delete();
		}else {
			newFile.createNewFile();
		}
		File file = new File(path);
		// Raw byte copy in 1024-byte chunks until read returns -1.
		if(file.exists()){
		    FileInputStream is =new FileInputStream(file);
		    FileOutputStream os = new FileOutputStream(newFile);
		    byte[] bs = new byte[1024];
		    int len = 0;
		    while((len = is.read(bs)) != -1){
		       os.write(bs, 0, len);
		    }
		    is.close();
		    os.close();
		}else{
			// With no thumbnail on disk, the bundled default drawable is written as a quality-100
			// JPEG.
			Bitmap bitmap = BitmapFactory.decodeResource(baseActivity.getResources(), R.drawable.sharedefault);
			FileOutputStream os = new FileOutputStream(newFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			os.close();
		}
		
		return newFile.getAbsolutePath();
	}
	

	/**
	 * Draws the watermark over b and rewrites imagePath with the result as a quality-100 JPEG.
	 * Exceptions are printed and leave whatever was written.
	 */
	private void waterMake(Bitmap b) {

		Bitmap newBitmap = null;
		Bitmap watermark = null;

		//得到背景图   
		newBitmap = b;
		//水印图  
		watermark = BitmapFactory.decodeResource(baseActivity.getResources(), R.drawable.shuiyin).copy(Bitmap.Config.ARGB_8888, false);

		//将它们合在一个layerdrawable里面得了  
		Drawable[] array = new Drawable[2];
		array[0] = new BitmapDrawable(newBitmap);
		array[1] = new BitmapDrawable(watermark);

		// Layer 0 fills the bounds. Layer 1 is inset 180 from the left and 125 from the top, so on
		// the 320x180 canvas the watermark fills the box from (180,125) to (320,180), 140x55, and
		// is stretched to it.
		LayerDrawable la = new LayerDrawable(array);

		//控制图层显示在什么地方  
		la.setLayerInset(0, 0, 0, 0, 0);
		la.setLayerInset(1, 180, 125, 0, 0);
		b = drawableToBitmap(la);
		File f = new File(imagePath);
		if (f.exists()) {
			f.delete();
		}
		try {
			f.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			FileOutputStream os = new FileOutputStream(f);
			b.compress(Bitmap.CompressFormat.JPEG, 100, os);
			os.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		ELog.i("qq11", "处理水印完成");
	}

	/**
	 * Draws any drawable into a new fixed 320x180 bitmap, scaling it to those bounds whatever its
	 * own size.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {

		// ARGB_8888 is chosen unless the drawable reports itself OPAQUE, in which case the cheaper
		// RGB_565 is used.
		Bitmap bitmap = Bitmap.createBitmap(320, 180, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, 320, 180);
		drawable.draw(canvas);
		return bitmap;
	}


}
