/*
 * Helpers for screen sizing and picture handling: dp-to-pixel conversion, display sizes, saving a
 * bitmap as PNG in the app's external files directory, and loading a photo reduced and turned
 * upright. createReflectedImages chains the picture steps. It reads bounds only, decodes with a
 * sample size, takes the EXIF angle from readPictureDegree, rotates with rotateBitmap and redraws
 * into a new bitmap. The last two methods build and encode image addresses.
 */
package cn.com.zalrifen.decoration.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.DisplayMetrics;

import cn.com.zalrifen.decoration.server.Const;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 图片与屏幕尺寸工具
 */
public class UtilsPic {

	/** dp 转像素（四舍五入） */
	public static int Dp2Px(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to nearest: 10dp at density 1.5 is 15, and 3dp at
		// 1.5 is 4.5 + 0.5, cast to 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 屏幕宽高 {w, h} */
	public static int[] getScreenWAH(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/** 应用窗口宽高 {w, h} */
	public static int[] getwindwsWaH(Context context) {
		// Reads the resource display metrics, so any Context works and no Activity is needed.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/** 把图片存为 PNG 文件，返回其绝对路径；失败返回 null */
	public static String loadPic2SD(Context context, Bitmap bitmap) {
		// The file is named by the current time in milliseconds plus ".png".
		File file = new File(context.getExternalFilesDir(null), System.currentTimeMillis() + ".png");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// PNG is lossless, so the quality argument does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 照片 EXIF 中的旋转角度（0、90、180、270） */
	public static int readPictureDegree(String path) {
		try {
			// Any orientation other than the three rotations falls through to 0, including
			// mirrored values and the NORMAL default for a missing tag.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/** 按角度旋转图片，0 度时原样返回 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		// For 0 degrees or null the same instance comes back; a new bitmap is made only when a
		// rotation is applied.
		if (bitmap == null || degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 读入图片（缩到约 640*320 以内，按 EXIF 转正，无法解码时为灰图），画到同样大小的 ARGB_4444 图上；文件不是图片时返回 null
	 */
	public static Bitmap createReflectedImages(Context context, String path) {
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		// With inJustDecodeBounds only the size is read into option. outWidth and outHeight stay
		// -1 when the file cannot be decoded, which is the not-a-picture case.
		BitmapFactory.decodeFile(path, option);
		int width = option.outWidth, height = option.outHeight;
		if (width == -1 || height == -1) {
			return null;
		}
		BitmapFactory.Options dstOption = new BitmapFactory.Options();
		if (height > 320 || width > 640) {
			// The sample size is the larger of the two rounded ratios. A 3264x2448 photo gives
			// max(round(5.1), round(7.65)) = max(5, 8), so 8 is requested.
			dstOption.inSampleSize = Math.max(Math.round(width / 640f), Math.round(height / 320f));
		}
		Bitmap src = BitmapFactory.decodeFile(path, dstOption);
		if (src == null) {
			// A gray 640x320 placeholder is used when the bounds were readable but the full decode
			// failed.
			src = Bitmap.createBitmap(640, 320, Bitmap.Config.RGB_565);
			new Canvas(src).drawColor(Color.GRAY);
		} else {
			// Copied into a mutable RGB_565 bitmap, which has no alpha channel.
			src = src.copy(Bitmap.Config.RGB_565, true);
		}
		src = rotateBitmap(src, readPictureDegree(path));
		// The output takes the rotated size, so width and height are swapped for 90 or 270
		// degrees.
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_4444);
		new Canvas(out).drawBitmap(src, 0, 0, null);
		return out;
	}

	/** 服务器返回的相对路径补全为完整地址 */
	public static String JugdeImagePath(String path) {
		// Null and addresses that already start with http or https pass through unchanged.
		if (path == null || path.startsWith("http")) {
			return path;
		}
		// Exactly one slash is inserted: "img/a.png" and "/img/a.png" both become the prefix plus
		// "/img/a.png".
		return Const.HOSTIP_WS + (path.startsWith("/") ? "" : "/") + path;
	}

	/** 只对地址中的中文（非 ASCII 字符）做 UTF-8 编码 */
	public static String urlEncodeJustChina(String url) {
		StringBuilder sb = new StringBuilder();
		for (char c : url.toCharArray()) {
			// Only chars above 0x7F are encoded, so ASCII separators such as / ? & stay valid in
			// an already built address. For example 中 becomes %E4%B8%AD.
			if (c > 0x7f) {
				try {
					sb.append(URLEncoder.encode(String.valueOf(c), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					sb.append(c);
				}
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
