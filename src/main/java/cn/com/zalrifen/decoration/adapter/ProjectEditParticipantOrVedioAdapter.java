/*
 * Shows a list of names with checkboxes for the objects in list_Data, whose type depends on the
 * TYPE_EDIT mode chosen at construction. In MEMBER and DEVICE modes each row reads its name and
 * check state from a Member or a Device. In MENBERGROUP mode a row may be a MemberGroup, Process,
 * ChatType or RaskType, and the checkbox is hidden.
 */
package cn.com.zalrifen.decoration.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.com.zalrifen.decoration.R;
import cn.com.zalrifen.decoration.domain.ChatType;
import cn.com.zalrifen.decoration.domain.Device;
import cn.com.zalrifen.decoration.domain.Member;
import cn.com.zalrifen.decoration.domain.MemberGroup;
import cn.com.zalrifen.decoration.domain.Process;
import cn.com.zalrifen.decoration.domain.RaskType;
import cn.com.zalrifen.utils.IllegalStateException_Adapter;

/**
 * 新建工程--添加视频，智能电表，且参与者--列表显示人员或者设备
 * 
 * @encoding UTF-8
 */
public class ProjectEditParticipantOrVedioAdapter extends
		MyBaseAdapter<Object> implements ListAdapter, IllegalStateException_Adapter {

	private Context context;

	private TYPE_EDIT edit;


	/**
	 * The mode picks which casts getView applies to each list item, so list_Data must hold the
	 * matching type.
	 */
	public enum TYPE_EDIT {
		/**
		 * 成员
		 */
		MEMBER,
		/**
		 * 设备
		 */
		DEVICE,
		/**
		 * 成员组
		 */
		MENBERGROUP
	}

	public ProjectEditParticipantOrVedioAdapter(Context context, TYPE_EDIT edit) {
		super(context);
		this.context = context;
		this.edit = edit;
	}

	/**
	 * These are fields, not locals, so their values persist between getView calls. A branch that
	 * sets only name, such as a Process row, leaves isCheck as the previous row set it.
	 */
	boolean isCheck;
	String name;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object object = list_Data.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.item_adapter_projecteditparticipantorvedio, null);
			convertView.setTag(holder);

			holder.name = (TextView) convertView
					.findViewById(R.id.tv_item_projecteditparticipantorvedio);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.cb_item_projecteditparticipantorvedio);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The casts assume list_Data matches the mode. An item of another type throws
		// ClassCastException in MEMBER or DEVICE mode.
		switch (edit) {
		case MEMBER:
			name = ((Member) object).getName();
			isCheck = ((Member) object).isChecked();
			break;
		case DEVICE:
			name = ((Device) object).getName();
			isCheck = ((Device) object).isChecked();
			break;
		case MENBERGROUP:
			if (object instanceof MemberGroup) {
				name = ((MemberGroup) object).getName();
				isCheck = ((MemberGroup) object).isChecked();
			} else if (object instanceof Process) {
				name = ((Process) object).getName();
			} else if (object instanceof ChatType) {
				name = ((ChatType) object).getName();
			} else if (object instanceof RaskType) {
				name = ((RaskType) object).getName();
			}
			// Hidden for every row in this mode. Since edit never changes, the checkbox is never
			// shown again on a recycled row.
			holder.checkBox.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		// If no branch matched, these two fields keep the values from the previous row.
		holder.name.setText(name);
		holder.checkBox.setChecked(isCheck);
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		CheckBox checkBox;
	}

}
