/*
 * Image-load listener that carries a data object and an optional ImageView, and routes the
 * library's completion callback to one of two overridable overloads.
 */
package cn.com.zalrifen.decoration.interfaces;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**
 * 头像加载监听：带着对应的数据对象（和要显示的ImageView），加载完成时回调带它们的onLoadingComplete
 */
public abstract class OnHeadImageLoadingListener<T> extends SimpleImageLoadingListener {
	private final T t;
	private final ImageView imageView;

	public OnHeadImageLoadingListener(T t) {
		this(t, null);
	}

	public OnHeadImageLoadingListener(T t, ImageView imageView) {
		this.t = t;
		this.imageView = imageView;
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// Chooses the overload by whether an ImageView was given. The one-argument constructor
		// leaves it null, so only the four-extra-argument form runs in that case. Both overloads
		// are empty by default, so a subclass that overrides the other form receives nothing.
		if (imageView != null) {
			onLoadingComplete(imageUri, view, loadedImage, t, imageView);
		} else {
			onLoadingComplete(imageUri, view, loadedImage, t);
		}
	}

	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage, T t, ImageView imageView) {
	}

	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage, T t) {
	}
}
