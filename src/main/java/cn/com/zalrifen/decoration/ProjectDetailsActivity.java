/*
 * Shows one project, received as a serialized Project extra, in read-only form. The project is
 * converted once to ProjectDetails, and the embedded fragment gets that copy on every resume. The
 * header buttons open video playback, project chat or the editor; the video and chat buttons first
 * store the project's item ID in the user's chat-room data. A broadcast receiver, registered in
 * setOnclick and unregistered in onDestroy, delivers edited details, which replace the held copy
 * when the item ID matches.
 */
package cn.com.zalrifen.decoration;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import cn.com.zalrifen.decoration.domain.Company;
import cn.com.zalrifen.decoration.domain.Contractor;
import cn.com.zalrifen.decoration.domain.Handler;
import cn.com.zalrifen.decoration.domain.Project;
import cn.com.zalrifen.decoration.domain.ProjectDetails;
import cn.com.zalrifen.decoration.domain.RaskType;
import cn.com.zalrifen.decoration.domain.User;
import cn.com.zalrifen.decoration.fragment.ProjectEditDetailsFragment;
import cn.com.zalrifen.decoration.receiver.ProjectMsgChangedReceiver;

/**
 * 项目详情：用ProjectEditDetailsFragment的只读模式显示列表传来的项目，顶部可看视频、进项目聊天、编辑（项目管理人员）
 */
public class ProjectDetailsActivity extends BaseActivity implements ProjectMsgChangedReceiver.ProjectMsgChangedListener {
	private ImageView iv_vedio_details, iv_chat_details, iv_edit_details;
	private ProjectEditDetailsFragment fragment;
	private Project project;
	private ProjectDetails details;
	private ProjectMsgChangedReceiver receiver;

	@Override
	public void initView() {
		setContentView(R.layout.activity_details);
		project = (Project) getIntent().getSerializableExtra("project");
		// Converted once here; afterwards only getChangeProject replaces details, so the editor
		// always receives the latest saved copy.
		details = toDetails(project);
	}

	@Override
	public void findID() {
		fragment = (ProjectEditDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.fg_projectdetails);
		iv_vedio_details = (ImageView) findViewById(R.id.iv_vedio_details);
		iv_chat_details = (ImageView) findViewById(R.id.iv_chat_details);
		iv_edit_details = (ImageView) findViewById(R.id.iv_edit_details);
	}

	@Override
	public void setOnclick() {
		iv_vedio_details.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(instance, SqCtoPlayer.class);
				intent.putExtra(Project.class.getSimpleName(), project);
				// Stores the project's item ID as the current chat-room data before the player
				// opens; the chat button does the same.
				MyApplication.user.setChatRoomData(-1, project.getItemID(), 0);
				startActivity(intent);
			}
		});
		iv_chat_details.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(instance, ChatActivity.class);
				intent.putExtra(Project.class.getSimpleName(), project);
				intent.putExtra("title", project.getName());
				MyApplication.user.setChatRoomData(-1, project.getItemID(), 0);
				startActivity(intent);
			}
		});
		// 只有项目管理人员能编辑；连同按钮下的文字一起隐藏
		((View) iv_edit_details.getParent()).setVisibility(
				MyApplication.user.getUserType_E() == User.TYPE_USER.MANAGE ? View.VISIBLE : View.GONE);
		iv_edit_details.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(instance, ProjectEditActivity.class);
				// Passes the converted details rather than the raw Project.
				intent.putExtra("project", details);
				intent.putExtra("title", "项目编辑");
				startActivity(intent);
			}
		});
		receiver = new ProjectMsgChangedReceiver(this);
		// Registered once here and unregistered in onDestroy.
		registerReceiver(receiver, receiver.getIntentFilter());
	}

	@Override
	public void childResume() {
		// Sent again on each resume, so the fragment shows any details the receiver replaced while
		// the screen was away.
		fragment.setData(details);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/** 编辑保存后显示新内容 */
	@Override
	public void getChangeProject(ProjectDetails projectDomain, int type) {
		// Applies only edit broadcasts for this same item; other types and other projects are
		// ignored.
		if (type == EDIT && projectDomain != null && projectDomain.getItemID() == details.getItemID()) {
			details = projectDomain;
			fragment.setData(details);
		}
	}

	/** 列表里的项目转成详情页用的ProjectDetails */
	private static ProjectDetails toDetails(Project p) {
		// Copies the fields one by one and rebuilds nested references into the detail-side types.
		// Each nested reference is set only when the source has it, otherwise it is left unset.
		// List entries are appended to the collections the new ProjectDetails already holds, and a
		// null source list leaves them as created. Company takes the ID first, while Handler and
		// Contractor take the name first.
		ProjectDetails d = new ProjectDetails();
		d.setItemID(p.getItemID());
		d.setName(p.getName());
		d.setAddress(p.getAddress());
		d.setCycle(p.getCycle());
		d.setDescription(p.getDescription());
		d.setBeginTime(p.getBeginTime());
		d.setEndTime(p.getEndTime());
		d.setCreationDate(p.getCreationDate());
		d.setLongitude(p.getLongitude());
		d.setLatitude(p.getLatitude());
		d.setStatus(p.getStatus());
		d.setItemRiskLevel(p.getItemRiskLevel());
		d.setPrivence(p.getProvince());
		d.setCity(p.getCity());
		d.setDirect(p.getDistrict());
		d.setItemCategory(p.getItemCategory());
		if (p.getItemRiskType() != null) {
			RaskType raskType = new RaskType();
			raskType.setItemRiskTypeID(p.getItemRiskType().getId());
			raskType.setName(p.getItemRiskType().getName());
			d.setRaskType(raskType);
		}
		if (p.getHandler() != null) {
			d.setHandler(new Handler(p.getHandler().getName(), p.getHandler().getUserID()));
		}
		if (p.getContractor() != null) {
			d.setContractor(new Contractor(p.getContractor().getName(), p.getContractor().getUserID()));
		}
		if (p.getCompany() != null) {
			d.setCompany(new Company(p.getCompany().getUserID(), p.getCompany().getName()));
		}
		d.setCreator(p.getCreator());
		if (p.getDevices() != null) {
			d.getDevices().addAll(p.getDevices());
		}
		if (p.getItemSteps() != null) {
			d.getItemStepIDs().addAll(p.getItemSteps());
		}
		if (p.getParticipants() != null) {
			d.getParticipants().addAll(p.getParticipants());
		}
		return d;
	}
}
