/*
 * Pages through the image URLs passed in the intent, starting at the given position. initView
 * reinitialises the shared ImageLoader with a post-specific configuration before the adapter is
 * attached. Each page inflates its own layout and loads its image asynchronously, showing a
 * spinner until the load completes or fails.
 */
package cn.com.zalrifen.decoration;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**
 * 帖子大图浏览：左右翻看extra urls中的图片，从position那张开始
 */
public class ProImagePagerActivity extends BaseActivity {
	private ViewPager pager;
	private String[] urls;
	private ImageLoader imageLoader;

	@Override
	public void initView() {
		setContentView(R.layout.ac_pageview);
		urls = getIntent().getStringArrayExtra("urls");
		imageLoader = ImageLoader.getInstance();
		// The loader is a process-wide singleton, and init has no effect once it is initialised,
		// so it is destroyed first to apply this screen's configuration.
		if (imageLoader.isInited()) {
			imageLoader.destroy();
		}
		imageLoader.init(MyApplication.createDefault_post);
	}

	@Override
	public void findID() {
		pager = (ViewPager) findViewById(R.id.pager);
	}

	@Override
	public void setOnclick() {
		pager.setAdapter(new ImagePagerAdapter());
		// The position is applied after the adapter is set, since the pager needs the item count;
		// it defaults to the first image.
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}

	@Override
	public void childResume() {
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// A missing urls extra yields an empty pager instead of a crash.
			return urls == null ? 0 : urls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The inflated layout serves as the page key: instantiateItem returns it and
			// destroyItem removes it.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View layout = View.inflate(ProImagePagerActivity.this, R.layout.pro_imageshow, null);
			ImageView image = (ImageView) layout.findViewById(R.id.image);
			final View loading = layout.findViewById(R.id.loading);
			// The spinner shows at load start and hides on both success and failure; a failure
			// also shows a toast.
			imageLoader.displayImage(urls[position], image, MyApplication.options_post,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							loading.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							loading.setVisibility(View.GONE);
							Toast.makeText(ProImagePagerActivity.this, "图片加载失败", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							loading.setVisibility(View.GONE);
						}
					});
			container.addView(layout);
			return layout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
