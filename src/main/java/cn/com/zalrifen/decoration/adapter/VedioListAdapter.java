/*
 * Builds one list row for each terminal entry. getView takes the TerminalInfo at the given
 * position and reuses the row view and its ViewHolder when one is passed in. It then loads the
 * thumbnail from disk, sizes it to the width and height given to the constructor, and colours the
 * name by the entry's result code.
 */
package cn.com.zalrifen.decoration.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zalrifen.decoration.R;
import cn.com.zalrifen.utils.IllegalStateException_Adapter;
import cn.com.zalrifen.vedio.DeviceInfo;
import cn.com.zalrifen.vedio.TerminalInfo;

/** 视频通道的适配器 **/
public class VedioListAdapter extends MyBaseAdapter<TerminalInfo> implements IllegalStateException_Adapter{
	private int width;
	private int height;
	private Context context;
	
	public VedioListAdapter(Context context,int picWidth,int picHeight) {
		super(context);
		this.width = picWidth;
		this.height = picHeight;
		this.context = context;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		TerminalInfo info = list_Data.get(position);
		// Reused rows carry their ViewHolder as the tag, so findViewById runs only when a new row
		// is inflated.
		if (view != null) {
			holder = (ViewHolder) view.getTag();
		} else {
			view = View.inflate(context, R.layout.item_adapter_vediolist, null);
			holder = new ViewHolder();
			view.setTag(holder);
			holder.image = (ImageView) view.findViewById(R.id.iv_image_item_adapter_vediolist);
			holder.name = (TextView) view.findViewById(R.id.tv_name_item_adapter_vediolist);
		}
		String path = DeviceInfo.imagePath.getAbsolutePath() + "/images/" + info.thumbName;
		// decodeFile runs on every call and blocks until it finishes; it returns null when the
		// file is missing or can't be decoded, and that leaves the image view empty.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		holder.image.setImageBitmap(bitmap);
		// width and height are used as pixel sizes, and FIT_XY stretches the bitmap to fill them
		// whatever its own aspect ratio.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,height);
		holder.image.setLayoutParams(lp);
		holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
		// Only a result of exactly "200" gives black text; any other value, including null, gives
		// gray.
		if (!"200".equals(info.result)) {
			holder.name.setTextColor(Color.GRAY);
		} else {
			holder.name.setTextColor(Color.BLACK);
		}
		holder.name.setText(info.name);
		return view;
	}
	
	static class ViewHolder {
		ImageView image;
		TextView name;
	}

}
