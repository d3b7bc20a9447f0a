/*
 * Shows a list of Contact rows, each with a head image, a name, the contact's member group names,
 * a new-message badge and phone and message icons. The constructor first reconciles the given
 * contacts with MyApplication.user's own contacts, and then getView binds each row into a recycled
 * MyLineaLayout through a ViewHolder. Taps on the phone and message icons go to a single
 * OnMyClick_itemChildListener that the caller sets. Each tap carries the row position, the
 * contact, and a PHONE or MSG tag.
 */
package cn.com.zalrifen.decoration.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zalrifen.decoration.MyApplication;
import cn.com.zalrifen.decoration.domain.Contact;
import cn.com.zalrifen.decoration.interfaces.OnHeadImageLoadingListener;
import cn.com.zalrifen.decoration.view.BadgeView;
import cn.com.zalrifen.decoration.view.MyLineaLayout;
import cn.com.zalrifen.utils.ELog;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ManageListItemContactsFragmentAdapter extends BaseAdapter {
	/**
	 * Kept by reference after the constructor has modified its items, so the caller's list and the
	 * adapter share the same Contact objects.
	 */
	private ArrayList<Contact> list;
	private Context context;
	private ImageLoader imageLoader;
	
	
	
	public ManageListItemContactsFragmentAdapter(Context context, ArrayList<Contact> list) {
		//查看个人信息中合约人是否有该人员,
		for (int i = 0; i < list.size(); i++) {
			// Nested scan, so the cost is the list size times the user's contact count; every
			// contact with an equal user ID goes through copyOne2One.
			for(int j=0;j<MyApplication.user.getContacts().size();j++){
				if(list.get(i).getUserID()==(MyApplication.user.getContacts().get(j).getUserID())){
					list.get(i).copyOne2One(list.get(i), MyApplication.user.getContacts().get(j));
				}
			}
		}
	
		// Every adapter instance calls init again on the shared ImageLoader singleton before it
		// loads any head image.
		this.imageLoader = ImageLoader.getInstance();
		this.imageLoader.init(MyApplication.createDefault_head);
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// view映射
		ViewHolder holder;
		if (convertView == null) {
			// Rows are built in code rather than inflated, and the holder takes its child views
			// from the MyLineaLayout getters.
			convertView = new MyLineaLayout(context);
			holder = new ViewHolder();
			holder.head = ((MyLineaLayout) convertView).getHead();
			holder.name = ((MyLineaLayout) convertView).getName();
			holder.identify = ((MyLineaLayout) convertView).getIdentify();
			holder.line = ((MyLineaLayout) convertView).getLine();
			holder.tel = ((MyLineaLayout) convertView).getTel();
			holder.msg = ((MyLineaLayout) convertView).getMsg();
			holder.badgeView_newMsg = new BadgeView(context);
			// The badge is created once per recycled view and attached to the message icon; later
			// binds only toggle whether it shows.
			holder.badgeView_newMsg.setTargetView(holder.msg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Contact participant = list.get(position);
		ELog.i("getViewgetView","participants.getDomains()="+participant.getDomains());
		// The badge shows when the contact has at least one entry in getDomains() and is hidden
		// otherwise.
		if (participant.getDomains().size() > 0) {
			holder.badgeView_newMsg.setVisibility(View.VISIBLE);
		} else {
			holder.badgeView_newMsg.setVisibility(View.GONE);
		}
		// Listeners are replaced on every bind, so a recycled view always reports its current
		// position and contact.
		holder.tel.setOnClickListener(new OnMyClickListener(participant) {
			@Override
			public void OnMyClick(View v, final Contact contact) {
				if (onMyClick_itemChildListener != null) {
					onMyClick_itemChildListener.OnClick_itemChild(position,contact, TYPE_CLICKITEMCHILD.PHONE);
				}
			}
		});
		holder.msg.setOnClickListener(new OnMyClickListener(participant) {
			@Override
			public void OnMyClick(View v, Contact contact) {
				if (onMyClick_itemChildListener != null) {
					onMyClick_itemChildListener.OnClick_itemChild(position,contact,
							TYPE_CLICKITEMCHILD.MSG);
				}
			}
		});
		if (participant.getHeadLocation() != null) {
			imageLoader.loadImage("file://" + participant.getHeadLocation(),
					MyApplication.options_head,
					new OnHeadImageLoadingListener<Contact>(participant,
							holder.head) {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage,
								Contact t,
								ImageView imageView) {
							imageView.setImageBitmap(loadedImage);
							super.onLoadingComplete(imageUri, view,
									loadedImage, t, imageView);
						}
					});
		} else {
			imageLoader.loadImage(participant.getHead(),
					MyApplication.options_head,
					new OnHeadImageLoadingListener<Contact>(
							participant,
							holder.head) {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage,
								Contact t,
								ImageView imageView) {
							if (imageUri != null) {
								t.setHeadLocation(imageLoader
										.getDiscCache()
										.get(imageUri)
										.getPath());
								imageView.setImageBitmap(loadedImage);
							}
							super.onLoadingComplete(imageUri, view,
									loadedImage, t, imageView);
						}
					});
		}
		// The separator line is hidden only under the last row.
		if (position == list.size() - 1) {
			holder.line.setVisibility(View.GONE);
		} else {
			holder.line.setVisibility(View.VISIBLE);
		}
		holder.name.setText(participant.getName());
		StringBuffer sb = new StringBuffer();
		// With no member groups the method returns here, before the identify text is set.
		if(participant.getMemberGroups()==null){
			return convertView;
		}
		// Group names are joined with commas, for example groups "A" and "B" give "A,B".
		for (int i = 0; i < participant.getMemberGroups().size(); i++) {
			if (i != 0) {
				sb.append(",");
			}
			sb.append(participant.getMemberGroups().get(i)
					.getName());
		}
		holder.identify.setText(sb.toString());
		return convertView;
	}

	static class ViewHolder {
		ImageView head;
		ImageView tel;
		ImageView msg;
		TextView name;
		TextView identify;
		LinearLayout line;
		BadgeView badgeView_newMsg;
	}

	/**
	 * Captures the contact when the listener is created, so a click reports that contact and not
	 * whatever the row shows later.
	 */
	abstract class OnMyClickListener implements View.OnClickListener {
		private Contact contact;

		public OnMyClickListener(Contact contact) {
			this.contact = contact;
		}

		@Override
		public void onClick(View v) {
			OnMyClick(v, contact);

		}

		public abstract void OnMyClick(View v, Contact contact);
	}

	/**
	 * Stays null until setOnMyClick_itemChildListener is called; while it is null, icon taps do
	 * nothing.
	 */
	private OnMyClick_itemChildListener onMyClick_itemChildListener;

	public interface OnMyClick_itemChildListener {
		public void OnClick_itemChild(final int position, Contact contact, TYPE_CLICKITEMCHILD type);
	}

	public void setOnMyClick_itemChildListener(
			OnMyClick_itemChildListener onMyClick_itemChildListener) {
		this.onMyClick_itemChildListener = onMyClick_itemChildListener;
	}

	public static enum TYPE_CLICKITEMCHILD {
		 PHONE, MSG;
	}
}
