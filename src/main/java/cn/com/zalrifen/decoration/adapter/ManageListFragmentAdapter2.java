/*
 * Renders project rows in one of two layouts chosen at construction. The edit layout shows name,
 * address and progress. The show layout adds dates, an expand arrow, a menu and badges for unread
 * notifications. Row clicks and the show-mode buttons call optional listeners set through separate
 * setters, each receiving the row position. In show mode at most one project is expanded, and its
 * row view is remembered and handed back on every bind, so the player or contact list the arrow
 * listener put in its container stays with that project.
 */
package cn.com.zalrifen.decoration.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zalrifen.decoration.R;
import cn.com.zalrifen.decoration.domain.NotifacationDomain;
import cn.com.zalrifen.decoration.domain.NotifacationDomain.TYPE_NOTIFACATION;
import cn.com.zalrifen.decoration.domain.Project;
import cn.com.zalrifen.decoration.fragment.ManageListFragment;
import cn.com.zalrifen.decoration.view.BadgeView;
import cn.com.zalrifen.decoration.view.MyProcessView;
import cn.com.zalrifen.utils.MyBaseAdapter;

/**
 * 项目列表。EDIT（项目管理）每行是名称、地址和进度，点一行去编辑；SHOW（主界面）每行可展开，
 * 展开后有视频/联系人切换和一块放播放器或联系人列表的区域，并用角标提示该项目的新公聊、新帖子和新私聊。
 */
public class ManageListFragmentAdapter2 extends MyBaseAdapter<Project> {

	/**
	 * One interface type serves four listeners; each setter stores its own instance, and only the
	 * matching method is called on it.
	 */
	public interface OnMyClickListener {
		/** 展开或收起(isStop为true)一个项目；parent放播放器或联系人列表 */
		void onClick_arrow(int position, MyProcessView myProcessView, RelativeLayout parent, RadioGroup radioGroup,
				boolean isStop);

		void onClick_item(int position);

		void onClick_itemProjectForum(int position);

		void onClick_itemAllVedio(int position);
	}

	private final Activity activity;
	private final boolean isEdit;
	private OnMyClickListener listener_arrow, listener_item, listener_ProjectForum, listener_allVedio;
	/** 展开的项目和它那一行：播放器挂在这一行里，不能给别的项目复用 */
	private Project expandedProject;
	/**
	 * Set and cleared together with expandedProject in the arrow click handler.
	 */
	private View expandedView;

	public ManageListFragmentAdapter2(Activity activity, ManageListFragment.TYPE_ACTIVITY_PROJECT type) {
		super(activity);
		this.activity = activity;
		this.isEdit = type == ManageListFragment.TYPE_ACTIVITY_PROJECT.EDIT;
	}

	public void setOnMyClickListener_arrow(OnMyClickListener l) {
		listener_arrow = l;
	}

	public void setOnMyClickListener_item(OnMyClickListener l) {
		listener_item = l;
	}

	public void setOnMyClickListener_ProjectForum(OnMyClickListener l) {
		listener_ProjectForum = l;
	}

	public void setOnMyClickListener_allVedio(OnMyClickListener l) {
		listener_allVedio = l;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Project project = list_Data.get(position);
		// The expanded project always gets its remembered row back, whatever view the list offers,
		// and that row is never recycled for another project.
		if (!isEdit && project == expandedProject && project.isIsExpand() && expandedView != null) {
			convertView = expandedView;
		} else if (convertView != null && convertView == expandedView) {
			convertView = null;
		}
		final ViewHolder holder;
		if (convertView == null) {
			// In edit mode every recycled view is an edit-layout row, since isEdit never changes.
			holder = isEdit ? createEditHolder() : createShowHolder();
			convertView = holder.root;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A final copy for the arrow listener, which remembers this exact view as the expanded
		// row.
		final View row = convertView;
		float process = project.getProcess();
		holder.mp.setProcess(process);
		holder.name.setText(project.getName());
		// Listeners are rebuilt on each bind, so position and project always refer to the row's
		// current item.
		holder.item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener_item != null) {
					listener_item.onClick_item(position);
				}
			}
		});
		if (isEdit) {
			holder.addr.setText(project.getAddress());
			// Progress is rounded to a whole percent, so 42.6 shows as 43%.
			holder.process.setText(String.format("进度：%.0f%%", process));
			return convertView;
		}
		holder.process.setText(String.format("已完成%.0f%%", process));
		holder.begin.setText("开工：" + project.getBeginTime());
		holder.limit.setText("工期：" + Project.getDelta(project) + "天");
		holder.end.setText("竣工：" + project.getEndTime());
		boolean expand = project.isIsExpand();
		holder.arrow.setImageResource(expand ? R.drawable.arrow_up : R.drawable.arrow_down);
		holder.menu.setVisibility(expand ? View.VISIBLE : View.GONE);
		holder.container.setVisibility(expand ? View.VISIBLE : View.GONE);
		// A badge shows when the project has at least one notification of its type; the count is
		// not shown.
		holder.badge_public.setVisibility(hasDomain(project, TYPE_NOTIFACATION.CHAT_PROJECT_PUBLIC) ? View.VISIBLE : View.GONE);
		holder.badge_post.setVisibility(hasDomain(project, TYPE_NOTIFACATION.POST_PRIVATE) ? View.VISIBLE : View.GONE);
		holder.badge_private.setVisibility(hasDomain(project, TYPE_NOTIFACATION.CHAT_PROJECT_PRIVATE) ? View.VISIBLE : View.GONE);
		holder.arrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Expanding first collapses every project, so only one has isIsExpand set;
				// collapsing clears just this one.
				boolean expand = !project.isIsExpand();
				if (expand) {
					for (int i = 0; i < getCount(); i++) {
						list_Data.get(i).setIsExpand(false);
					}
				}
				project.setIsExpand(expand);
				expandedProject = expand ? project : null;
				expandedView = expand ? row : null;
				// Rebinds all rows before calling the listener, which gets isStop true when
				// collapsing, along with this row's progress view, container and radio group.
				notifyDataSetChanged();
				if (listener_arrow != null) {
					listener_arrow.onClick_arrow(position, holder.mp, holder.container, holder.rg, !expand);
				}
			}
		});
		holder.allVedio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener_allVedio != null) {
					listener_allVedio.onClick_itemAllVedio(position);
				}
			}
		});
		holder.allChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener_ProjectForum != null) {
					listener_ProjectForum.onClick_itemProjectForum(position);
				}
			}
		});
		return convertView;
	}

	private static boolean hasDomain(Project project, TYPE_NOTIFACATION type) {
		// A linear scan of the project's notifications; getDomains must not return null.
		for (NotifacationDomain domain : project.getDomains()) {
			if (domain.getTypeNotifacation() == type) {
				return true;
			}
		}
		return false;
	}

	private ViewHolder createEditHolder() {
		ViewHolder h = new ViewHolder();
		h.root = View.inflate(activity, R.layout.item_adapter_managelist_1, null);
		h.item = h.root.findViewById(R.id.rl_item_adapter_managelist_1);
		h.mp = (MyProcessView) h.root.findViewById(R.id.mp_item_adapter_managelist_1);
		h.name = (TextView) h.root.findViewById(R.id.tv_name_item_adapter_managelist_1);
		h.addr = (TextView) h.root.findViewById(R.id.tv_addr_item_adapter_managelist_1);
		h.process = (TextView) h.root.findViewById(R.id.tv_process_item_adapter_managelist_1);
		return h;
	}

	private ViewHolder createShowHolder() {
		ViewHolder h = new ViewHolder();
		View v = h.root = View.inflate(activity, R.layout.item_adapter_managelist_2, null);
		h.item = v.findViewById(R.id.rl_item_adapter_managelist_2);
		h.mp = (MyProcessView) v.findViewById(R.id.mp_item_adapter_managelist_2);
		h.name = (TextView) v.findViewById(R.id.tv_name_item_adapter_managelist_2);
		h.process = (TextView) v.findViewById(R.id.tv_progress_item_adapter_managelist_2);
		h.begin = (TextView) v.findViewById(R.id.tv_begin_item_adapter_managelist_2);
		h.limit = (TextView) v.findViewById(R.id.tv_limit_item_adapter_managelist_2);
		h.end = (TextView) v.findViewById(R.id.tv_end_item_adapter_managelist_2);
		h.arrow = (ImageView) v.findViewById(R.id.iv_arrow_item_adapter_managelist_2);
		h.menu = v.findViewById(R.id.rl_menu_item_adapter_managlist_2);
		h.allVedio = (ImageView) v.findViewById(R.id.iv_allvedio_item_adapter_managlist_2);
		h.allChat = (ImageView) v.findViewById(R.id.iv_allchat_item_adapter_managlist_2);
		h.rg = (RadioGroup) v.findViewById(R.id.rg_item_adapter_managlist_2);
		h.container = (RelativeLayout) v.findViewById(R.id.rl_vedioandcontact_2);
		// The badges attach to the video, forum and contact buttons; they start hidden and getView
		// toggles them.
		h.badge_public = newBadge(h.allVedio);
		h.badge_post = newBadge(h.allChat);
		h.badge_private = newBadge(v.findViewById(R.id.btn_contact_item_adapter_managlist_2));
		return h;
	}

	private BadgeView newBadge(View target) {
		BadgeView badge = new BadgeView(activity);
		badge.setTargetView(target);
		// Kept non-focusable so the badge does not take focus from the row.
		badge.setFocusable(false);
		badge.setVisibility(View.GONE);
		return badge;
	}

	/**
	 * One holder for both layouts; edit rows fill only root, item, mp, name, addr and process, and
	 * the rest stay null.
	 */
	static class ViewHolder {
		View root, item, menu;
		MyProcessView mp;
		TextView name, addr, process, begin, limit, end;
		ImageView arrow, allVedio, allChat;
		RadioGroup rg;
		RelativeLayout container;
		BadgeView badge_public, badge_post, badge_private;
	}
}
