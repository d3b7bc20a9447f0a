/*
 * Binds Notice items from list_Data to rows that show the title, the author's name, a time label
 * and the author's head picture. The time label compares each notice's creation date with one
 * timestamp taken when the adapter is built. Rows are recycled through a ViewHolder kept as the
 * view's tag.
 */
package cn.com.zalrifen.decoration.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.zalrifen.decoration.R;
import cn.com.zalrifen.decoration.domain.Notice;
import cn.com.zalrifen.utils.MyBaseAdapter;
import cn.com.zalrifen.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 公告adapter
 * 
 * @encoding UTF-8
 * 
 */
public class NotifactionAdapter extends MyBaseAdapter<Notice> implements
		IllegalStateException_Adapter {
	private Context context;
	/**
	 * Formatted as yyyy-MM-dd HH:mm:ss in the constructor and never refreshed, so a long-lived
	 * adapter keeps comparing against the moment it was created.
	 */
	private String totaldateNow;

	@SuppressLint("SimpleDateFormat")
	public NotifactionAdapter(Context context) {
		this.context = context;

		// 取得系统当前时间
		Date dateNow = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		totaldateNow = format.format(dateNow);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Notice notice = list_Data.get(position);

		ViewHolder holder = null;
		// A recycled row already carries its holder, so findViewById runs only once per inflated
		// row.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(context,
					R.layout.item_adapter_notifaction, null);
			holder = new ViewHolder();
			holder.iv_head_notifaction = (ImageView) convertView
					.findViewById(R.id.iv_head_notifaction);
			holder.tv_title_notifaction = (TextView) convertView
					.findViewById(R.id.tv_title_notifaction);
			holder.tv_time_notifaction = (TextView) convertView
					.findViewById(R.id.tv_time_notifaction);
			holder.tv_user_notifaction = (TextView) convertView
					.findViewById(R.id.tv_user_notifaction);

			convertView.setTag(holder);

		}
		// Passes the notice's creation date and the construction-time stamp to Utils.complete,
		// both as strings.
		holder.tv_time_notifaction.setText(Utils.complete(notice
				.getCreationDate(), totaldateNow));
		holder.tv_title_notifaction.setText(notice.getTitle());
		// Every notice must carry a member, because getMember() is dereferenced here and again for
		// the head path.
		holder.tv_user_notifaction.setText(notice.getMember().getName());

		// Decodes the head file synchronously on each bind. decodeFile returns null when the file
		// can't be decoded, and the default head is shown instead.
		Bitmap b = BitmapFactory.decodeFile(notice.getMember()
				.getHeadLocation());
		// Both branches set an image, so a recycled row never keeps the previous notice's picture.
		if (b == null) {
			holder.iv_head_notifaction
					.setImageResource(R.drawable.default_head_big);
		} else {
			holder.iv_head_notifaction.setImageBitmap(b);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_title_notifaction;
		TextView tv_user_notifaction;
		TextView tv_time_notifaction;
		ImageView iv_head_notifaction;
	}

}
