/*
 * Feeds an ExpandableListView with member groups as parents and their contacts as children, and
 * shows or hides controls according to the TYPE_ACTIVITY mode fixed at construction. In EDIT mode,
 * groups with ID 0 are left out of a private copy. In the other modes the caller's list is shared,
 * so changes on either side appear here. Check states live in the MemberGroup and Contact objects:
 * click listeners flip them and call notifyDataSetChanged to rebind every row. Contact heads go
 * through the shared Universal Image Loader, which reads a local file when one is known and
 * otherwise downloads the head and stores the cached file path back into the contact.
 */
package cn.com.zalrifen.decoration.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zalrifen.decoration.MyApplication;
import cn.com.zalrifen.decoration.R;
import cn.com.zalrifen.decoration.domain.Contact;
import cn.com.zalrifen.decoration.domain.MemberGroup;
import cn.com.zalrifen.decoration.fragment.ProjectEditParticipantFragment;
import cn.com.zalrifen.decoration.interfaces.OnClickWithObject;
import cn.com.zalrifen.decoration.interfaces.OnHeadImageLoadingListener;
import cn.com.zalrifen.decoration.view.CircleImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 工程的联系人
 * 
 * @encoding UTF-8
 */
public class ProjectEditContactsAdapter extends BaseExpandableListAdapter {
	/**
	 * Group and child positions handed in by the list index into this list, which may be the
	 * filtered copy.
	 */
	private ArrayList<MemberGroup> groups;
	private ProjectEditParticipantFragment.TYPE_ACTIVITY activity;

	private Context context;
	private ImageLoader imageLoader;

	public ProjectEditContactsAdapter(Context context,
			ArrayList<MemberGroup> groups,
			ProjectEditParticipantFragment.TYPE_ACTIVITY activity) {
		super();
		this.context = context;
		// 编辑工程时不显示ID为0的组
		if (activity == ProjectEditParticipantFragment.TYPE_ACTIVITY.EDIT) {
			// The copy leaves the caller's list untouched. Example: group IDs [0, 3, 5] become [3,
			// 5], so group position 0 here is ID 3.
			this.groups = new ArrayList<MemberGroup>();
			for (int i = 0; i < groups.size(); i++) {
				if (groups.get(i).getMemberGroupID() != 0) {
					this.groups.add(groups.get(i));
				}
			}
		} else {
			// No copy in this mode; this is the caller's own list object.
			this.groups = groups;
		}
		this.activity = activity;
		// MyApplication has initialised it with the head configuration; a second init is ignored.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(MyApplication.createDefault_head);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getContacts().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The contact's user ID serves as the child ID. hasStableIds returns false, so the list
		// does not rely on these IDs staying the same.
		return groups.get(groupPosition).getContacts().get(childPosition)
				.getUserID();
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Child rows fill only the head, name, checkbox and layout fields of the shared ViewHolder
		// type.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View
					.inflate(
							context,
							R.layout.item_adapter_projecteditparticipantorvedio,
							null);
			convertView.setTag(holder);

			holder.cb_contact = (CheckBox) convertView
					.findViewById(R.id.cb_item_projecteditparticipantorvedio);
			holder.name_contact = (TextView) convertView
					.findViewById(R.id.tv_item_projecteditparticipantorvedio);
			holder.head = (CircleImageView) convertView
					.findViewById(R.id.iv_head_projecteditparticipantorvedio);
			holder.rl_main_projecteditparticipantorvedio = (RelativeLayout) convertView
					.findViewById(R.id.rl_main_projecteditparticipantorvedio);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 主界面、工程管理、选择时不显示成员的复选框
		if (activity == ProjectEditParticipantFragment.TYPE_ACTIVITY.MAIN
				|| activity == ProjectEditParticipantFragment.TYPE_ACTIVITY.MANAGE
				|| activity == ProjectEditParticipantFragment.TYPE_ACTIVITY.SELECT) {
			// Because activity never changes for this adapter, a recycled child row never needs
			// its checkbox shown again.
			holder.cb_contact.setVisibility(View.GONE);
		}
		final Contact contact = groups.get(groupPosition).getContacts()
				.get(childPosition);

		if (contact.getHeadLocation() != null) {
			imageLoader.displayImage("file://" + contact.getHeadLocation(),
					holder.head, MyApplication.options_head);
		} else {
			imageLoader
					.displayImage(contact.getHead(), holder.head,
							MyApplication.options_head,
							new OnHeadImageLoadingListener<Contact>(contact) {
								@Override
								public void onLoadingComplete(
										String imageUri,
										View view,
										Bitmap loadedImage,
										Contact t) {
									// getDiscCache().get(imageUri) returns the cached File for
									// that URI, and its path is stored on the contact passed to
									// the listener.
									if (imageUri != null) {
										t.setHeadLocation(imageLoader
												.getDiscCache().get(imageUri)
												.getPath());
									}
									super.onLoadingComplete(imageUri, view,
											loadedImage, t);
								}
							});
		}

		holder.head.setVisibility(View.VISIBLE);

		// The checkbox mirrors the contact's choice flag, which the row click below toggles in
		// EDIT mode.
		holder.cb_contact.setChecked(groups.get(groupPosition).getContacts()
				.get(childPosition).isChoice());

		// 编辑工程时点击成员切换选中状态
		if (activity == ProjectEditParticipantFragment.TYPE_ACTIVITY.EDIT) {
			// The listener is attached on every bind and carries the contact now shown, replacing
			// the listener of whatever contact the recycled row showed before.
			holder.rl_main_projecteditparticipantorvedio
					.setOnClickListener(new OnClickWithObject<Contact>(contact) {

						@Override
						public void OnClick(View view, Contact t) {
							// Flips the flag on the Contact object itself, then rebinds all rows
							// so the checkbox reflects it.
							t.setChoice(!t.isChoice());
							notifyDataSetChanged();
						}
					});
		}

		holder.name_contact.setText(groups.get(groupPosition).getContacts()
				.get(childPosition).getName());
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getContacts().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The group ID is the MemberGroup ID. In EDIT mode it is never 0, because those groups
		// were filtered out.
		return groups.get(groupPosition).getMemberGroupID();
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View
					.inflate(
							context,
							R.layout.item_groups_adapter_projecteditparticipantorvedio,
							null);
			convertView.setTag(holder);

			holder.cb_group = (CheckBox) convertView
					.findViewById(R.id.cb_item_adapter_projecteditparticipantorvedio);
			holder.name_group = (TextView) convertView
					.findViewById(R.id.tv_name_item_adapter_projecteditparticipantorvedio);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.iv_arrow_item_adapter_projecteditparticipantorvedio);
			holder.contact_num = (TextView) convertView
					.findViewById(R.id.tv_num_contact_item_adapter_projecteditparticipantorvedio);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The group checkbox mirrors MemberGroup.isChecked(). Toggling a group does not change its
		// contacts' choice flags here.
		holder.cb_group.setChecked(groups.get(groupPosition).isChecked());

		holder.name_group.setText(groups.get(groupPosition).getName());
		// A new listener on each bind captures the current groupPosition, so a recycled group row
		// flips the group it now shows.
		holder.cb_group.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				groups.get(groupPosition).setChecked(
						!groups.get(groupPosition).isChecked());
				notifyDataSetChanged();
			}
		});
		// 主界面、工程管理、选择时显示组的人数，否则显示复选框
		if (activity == ProjectEditParticipantFragment.TYPE_ACTIVITY.MAIN
				|| activity == ProjectEditParticipantFragment.TYPE_ACTIVITY.MANAGE
				|| activity == ProjectEditParticipantFragment.TYPE_ACTIVITY.SELECT) {
			holder.cb_group.setVisibility(View.GONE);
			holder.contact_num.setVisibility(View.VISIBLE);
			// The contact count is turned into a string, because setText with an int would be
			// treated as a resource ID.
			holder.contact_num.setText(groups.get(groupPosition).getContacts()
					.size()
					+ "");
		} else {
			holder.contact_num.setVisibility(View.GONE);
			holder.cb_group.setVisibility(View.VISIBLE);
		}

		// The arrow icon follows the expanded state passed in by the list on every bind.
		if (isExpanded) {
			holder.imageView.setImageResource(R.drawable.contact_group_select);
		} else {
			holder.imageView.setImageResource(R.drawable.contact_group);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// IDs are not declared stable, so the list does not use getGroupId and getChildId to keep
		// item identity across data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * A single holder type serves both row kinds: group rows fill the first four fields, and child
	 * rows fill the rest.
	 */
	static class ViewHolder {

		CheckBox cb_group;
		TextView name_group;
		ImageView imageView;
		TextView contact_num;

		CircleImageView head;
		TextView name_contact;
		CheckBox cb_contact;

		RelativeLayout rl_main_projecteditparticipantorvedio;

	}

}
