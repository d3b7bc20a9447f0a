/*
 * Lists recent conversations from list_Data. Each row shows the matching contact's name and head,
 * the last message with smileys rendered by SmileyParser, a time label, and a badge when the
 * conversation's domains list is non-empty. The contact is found by the conversation's target user
 * ID on MyApplication.user, and when none matches the text fields are cleared. Heads load
 * asynchronously through the Universal Image Loader, and a result is applied only when the
 * ImageView's tag still refers to the same RecentContact.
 */
package cn.com.zalrifen.decoration.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zalrifen.decoration.MyApplication;
import cn.com.zalrifen.decoration.R;
import cn.com.zalrifen.decoration.domain.Contact;
import cn.com.zalrifen.decoration.domain.RecentContact;
import cn.com.zalrifen.decoration.interfaces.OnHeadImageLoadingListener;
import cn.com.zalrifen.decoration.server.SmileyParser;
import cn.com.zalrifen.decoration.view.BadgeView;
import cn.com.zalrifen.utils.MyBaseAdapter;
import cn.com.zalrifen.utils.Utils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 最近联系人＝消息
 * 
 */
public class RencentAdapter extends MyBaseAdapter<RecentContact> {
	private Context context;
	/**
	 * Taken once in the constructor and formatted into totaldateNow, so every time label compares
	 * against adapter creation time.
	 */
	private Date dateNow;
	private String totaldateNow;
	private ImageLoader imageLoader;

	@SuppressLint("SimpleDateFormat")
	public RencentAdapter(Context context) {
		this.context = context;
		// 取得系统当前时间
		dateNow = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		totaldateNow = format.format(dateNow);

		// MyApplication has initialised it with the head configuration; a second init is ignored.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(MyApplication.createDefault_head);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final RecentContact recentContact = list_Data.get(position);
		ViewHolder holder = null;
		// A recycled row reuses its holder, including the BadgeView created when the row was first
		// inflated.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = View
					.inflate(context, R.layout.item_recent, null);
			convertView.setTag(holder);
			holder.head = (ImageView) convertView
					.findViewById(R.id.iv_head_recent);
			holder.name = (TextView) convertView
					.findViewById(R.id.tv_name_recent);
			holder.lastMsg = (TextView) convertView
					.findViewById(R.id.tv_lastmsg_recent);
			holder.lastTime = (TextView) convertView
					.findViewById(R.id.tv_time_recent);
			holder.ll_main_item_recet=(LinearLayout) convertView.findViewById(R.id.ll_main_item_recet);
			// One BadgeView per inflated row, attached to the row's main layout. Later binds only
			// toggle its visibility.
			holder.badgeView_isnew=new BadgeView(context);
			holder.badgeView_isnew.setTargetView(holder.ll_main_item_recet);
		}
		// 通过用户id获取相应的 Contacts对象
		Contact contact = MyApplication.user.getContactByUserID(recentContact
				.getToUserID());
		//show new message
		if (recentContact.getDomains().size()>0) {
			// Visibility is set in both branches, because the badge stays with the recycled row.
			holder.badgeView_isnew.setVisibility(View.VISIBLE);
		}else {
			holder.badgeView_isnew.setVisibility(View.GONE);
		}
		// A row bound to another recent contact starts from the default head, and a late load for
		// the one it showed before is dropped by the tag check below.
		if (holder.head.getTag() != recentContact) {
			// Reached only when the row switches to a different RecentContact object, compared by
			// identity. Rebinding the same object keeps the current picture rather than flashing
			// the default.
			holder.head.setImageResource(R.drawable.default_head_big);
			holder.head.setTag(recentContact);
		}
		// Rows whose user ID has no matching contact get only the badge update, and are left blank.
		if (contact != null) {

			holder.name.setText(contact.getName());
			if (recentContact.getHeadPathLocation() != null) {
				// loadImage does not bind to a view, so the listener below sets the bitmap itself,
				// and only after the tag check.
				imageLoader.loadImage(
						"file://" + recentContact.getHeadPathLocation(),
						MyApplication.options_head,
						new OnHeadImageLoadingListener<RecentContact>(
								recentContact, holder.head) {

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage,
									RecentContact t, ImageView imageView) {
								// The row may have been rebound to another conversation while
								// loading. In that case the bitmap is dropped.
								if (imageView.getTag() == t) {
									imageView.setImageBitmap(loadedImage);
								}
								super.onLoadingComplete(imageUri, view,
										loadedImage, t, imageView);
							}
						});

			} else {
				// No local copy yet, so the head is fetched from the server address.
				imageLoader
						.loadImage(recentContact.getHeadPathServer(),
								MyApplication.options_head,
								new OnHeadImageLoadingListener<RecentContact>(
										recentContact, holder.head) {
									@Override
									public void onLoadingComplete(
											String imageUri,
											View view,
											Bitmap loadedImage,
											RecentContact t,
											ImageView imageView) {
										// After a download, the disk-cache file path is saved on
										// the RecentContact, so the next bind takes the local-file
										// branch above.
										if (imageUri != null) {
											t.setHeadPathLocation(imageLoader
													.getDiscCache()
													.get(imageUri).getPath());
											if (imageView.getTag() == t) {
												imageView.setImageBitmap(loadedImage);
											}
										}
										super.onLoadingComplete(imageUri, view,
												loadedImage, t, imageView);
									}
								});
			}

			// strToSmiley turns the raw last message into a CharSequence that is set directly as
			// the text.
			CharSequence replace = SmileyParser.getInstance(context)
					.strToSmiley(recentContact.getLastMsg());
			holder.lastMsg.setText(replace);
			// Compares the last message time with the construction-time stamp via Utils.complete.
			final String timeStr = Utils.complete(
					recentContact.getLastTime(), totaldateNow);
			holder.lastTime.setText(timeStr);
		} else {
			// Clears the text a recycled row may carry from the previous conversation. The head
			// was already reset above when the object changed.
			holder.name.setText("");
			holder.lastMsg.setText("");
			holder.lastTime.setText("");
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView head;
		TextView name;
		TextView lastMsg;
		TextView lastTime;
		LinearLayout ll_main_item_recet;
		BadgeView badgeView_isnew;
	}

}
