/*
 * Collects edits to one project from its tab fragments and saves them to the server as an add or
 * an edit. The save button asks each open tab to report its fields and records how many update
 * messages to expect. mHandler applies each message to projectDetails by field code and, once the
 * count is reached, runs getnet. getnet builds a GET query on a pool thread and sends it; on a 200
 * result it posts EDIT_SUCCESS, which broadcasts the saved project and closes the screen.
 * expectedUpdates and receivedUpdates are shared between the main thread and the worker, and both
 * are reset whenever a save is abandoned.
 */
package cn.com.zalrifen.decoration;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.zalrifen.decoration.adapter.FragmentTabAdapter;
import cn.com.zalrifen.decoration.domain.Company;
import cn.com.zalrifen.decoration.domain.Contact;
import cn.com.zalrifen.decoration.domain.Contractor;
import cn.com.zalrifen.decoration.domain.Device;
import cn.com.zalrifen.decoration.domain.DoMainNameAndID;
import cn.com.zalrifen.decoration.domain.ItemCategory;
import cn.com.zalrifen.decoration.domain.ItemStep;
import cn.com.zalrifen.decoration.domain.ProjectDetails;
import cn.com.zalrifen.decoration.domain.RaskType;
import cn.com.zalrifen.decoration.fragment.BaseFragment;
import cn.com.zalrifen.decoration.fragment.MapViewByGaoDeFragment;
import cn.com.zalrifen.decoration.fragment.ProjectEditDetailsFragment;
import cn.com.zalrifen.decoration.fragment.ProjectEditParticipantFragment;
import cn.com.zalrifen.decoration.fragment.ProjectEditVedioFragment;
import cn.com.zalrifen.decoration.receiver.ProjectMsgChangedReceiver;
import cn.com.zalrifen.decoration.tools.GetNetHttpByGet;
import cn.com.zalrifen.decoration.tools.UtilsCompleteNetUrl;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.utils.Utils;
import cn.com.zalrifen.utils.UtilsTheadPool;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目编辑界面
 */
public class ProjectEditActivity extends BaseActivity {

	/**
	 * The what code for field update messages: arg1 names the field (1 to 24) and obj carries its
	 * value.
	 */
	public static final int PROJECTDETAILS_CONTANTCHANGE = 0;
	/**
	 * Posted by mHandler to itself once the last expected update has been applied.
	 */
	private final int START_GETNET_SAVE = 1;
	/**
	 * Posted from the worker thread after a 200 response, so the broadcast and finish run on the
	 * main thread.
	 */
	private final int EDIT_SUCCESS = 2;

	private TextView tv_save_projectedit;
	ProjectDetails projectDetails;
	private boolean isEdit;
	ArrayList<BaseFragment> fragments;
	/**
	 * Static, set in initView, so it always points at the most recently created edit screen.
	 */
	public static ProjectEditActivity instance;
	RadioGroup group;
	ProjectEditDetailsFragment fragment;
	/**
	 * Number of update messages the current save waits for. It also gates the save button: any
	 * value above 14, such as 18 or more after the details tab is asked, makes further clicks do
	 * nothing until it is reset to 0.
	 */
	private int expectedUpdates = 0;
	// 已收到的字段更新消息数，与 expectedUpdates 相等时开始保存
	int receivedUpdates = 0;

	/**
	 * Runs on the main thread. Every update message counts toward receivedUpdates even when obj is
	 * null, so a tab with nothing to report still lets the save proceed.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROJECTDETAILS_CONTANTCHANGE:
				receivedUpdates++;
				ELog.i("wwqqww", "msg.arg1=" + msg.arg1 + ",msg.obj"
						+ msg.obj);
				// A null value leaves the field untouched, and projectDetails is created on demand
				// so a message never hits a null project.
				if (msg.obj != null) {
					if (projectDetails == null)
						projectDetails = new ProjectDetails();
					switch (msg.arg1) {
					case 1:
						projectDetails.setCompany((Company) msg.obj);
						break;
					case 2:
						projectDetails.setCycle((String) msg.obj);
						break;
					case 3:
						projectDetails.setDescription((String) msg.obj);
						break;
					case 4:
						projectDetails.setBeginTime((String) msg.obj);
						break;
					case 5:
						projectDetails.setEndTime((String) msg.obj);
						break;
					case 6:
						// Devices, and participants in case 7, are replaced wholesale, so the last
						// list received wins.
						projectDetails.getDevices().clear();
						projectDetails.getDevices().addAll(
								(ArrayList<Device>) msg.obj);
						break;
					case 7:
						projectDetails.getParticipants().clear();
						projectDetails.getParticipants().addAll(
								(Vector<Contact>) msg.obj);
						break;
					case 8:
						projectDetails.setItemID((Integer) msg.obj);
						break;
					case 9:
						projectDetails.setName((String) msg.obj);
						break;
					case 10:
						projectDetails.setAddress((String) msg.obj);
						break;
					case 11:
						projectDetails
								.setHandler((cn.com.zalrifen.decoration.domain.Handler) msg.obj);
						break;
					case 12:
						projectDetails.setContractor((Contractor) msg.obj);
						break;
					case 13:
						// Status arrives as a string and must be numeric, since Integer.parseInt
						// throws NumberFormatException otherwise.
						projectDetails.setStatus(Integer
								.parseInt((String) msg.obj));
						break;
					case 14:
						projectDetails.setCreationDate((String) msg.obj);
						break;
					case 15:
						projectDetails
								.setCreator((DoMainNameAndID) msg.obj);
						break;
					case 16:
						projectDetails.setItemCategory((ItemCategory) msg.obj);
						break;
					case 17:
						projectDetails.setLongitude((Double) msg.obj);
						break;
					case 18:
						projectDetails.setLatitude((Double) msg.obj);
						break;
					case 19:
						projectDetails.setPrivence((String) msg.obj);
						break;
					case 20:
						projectDetails.setCity((String) msg.obj);
						break;
					case 21:
						projectDetails.setDirect((String) msg.obj);
						break;
					case 22:
						// Steps are merged, not replaced. Only the first arg2 entries are read,
						// and a step whose ItemStepID is already present is skipped. Example: with
						// existing IDs 3 and 5, a list of 5 and 7 with arg2 = 2 adds only 7.
						ArrayList<ItemStep> array = (ArrayList<ItemStep>) msg.obj;
						for (int i = 0; i < msg.arg2; i++) {
							if (!isContainSteps(array.get(i))) {
								projectDetails.getItemStepIDs().add(
										array.get(i));
							}
						}
						break;

					case 23:
						projectDetails.setItemRiskLevel((Integer) msg.obj);
						break;
					case 24:
						RaskType raskType = (RaskType) msg.obj;
						projectDetails.setRaskType(raskType);
						break;
					}

				}
				// Example: with the details and participant tabs open, expectedUpdates is 18 + 1 =
				// 19, so the request starts on the 19th message.
				if (receivedUpdates == expectedUpdates) {
					mHandler.sendEmptyMessage(START_GETNET_SAVE);
					receivedUpdates = expectedUpdates;
				}
				break;
			case START_GETNET_SAVE:
				getnet();
				break;
			case EDIT_SUCCESS:
				// Receivers get changeType ADD or EDIT and the project under ProjectDetails'
				// simple name; for an add, the project carries the ItemID stored by getnet.
				Intent intent = new Intent(
						"cn.com.zalrifen.tj.receiver.ProjectMsgChangedReceiver");
				if (isEdit) {
					intent.putExtra("changeType", ProjectMsgChangedReceiver.ProjectMsgChangedListener.EDIT);
				} else {
					intent.putExtra("changeType", ProjectMsgChangedReceiver.ProjectMsgChangedListener.ADD);
				}
				intent.putExtra(ProjectDetails.class.getSimpleName(),
						projectDetails);
				sendBroadcast(intent);
				finish();
				break;
			}
		}
	};

	/**
	 * 检查步骤是否已在项目的步骤列表中
	 */
	private boolean isContainSteps(ItemStep itemStep) {
		// Matches by ItemStepID only; a null project or step list counts as not contained.
		boolean flag = false;
		if(projectDetails==null || projectDetails.getItemStepIDs()==null){
			return false;
		}
		for (int i = 0; i < projectDetails.getItemStepIDs().size(); i++) {
			ItemStep step = projectDetails.getItemStepIDs().get(i);
			if (step.getItemStepID() == itemStep.getItemStepID()) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	@Override
	public void childResume() {
		// 只在第一次显示时填入：从选人、地图页回来时，栏里改了未存的内容不被项目的旧值盖掉
		if (fragment == null) {
			// Takes the first fragment held by the manager as the details tab, and
			// onActivityResult later sends picked contacts to it.
			fragment = (ProjectEditDetailsFragment) getSupportFragmentManager()
					.getFragments().get(0);
			fragment.setData(projectDetails);
		}
	}

	/**
	 * Runs entirely on a pool thread, with UI feedback going through parentHandler and the success
	 * signal through mHandler. Every early exit resets both counters so the save button works
	 * again.
	 */
	protected void getnet() {
		UtilsTheadPool.runThead(new Runnable() {
			@Override
			public void run() {
				parentHandler.sendEmptyMessage(SHOW_PROGRESSBAR);
				ArrayList<String> keys = new ArrayList<String>();
				ArrayList<String> values = new ArrayList<String>();
				String methodUrl = "";
				// A null name abandons the save in the else branch, with a message and a counter
				// reset.
				if (projectDetails.getName() != null) {
					// 添加步骤
					for (int i = 0; i < projectDetails.getItemStepIDs().size(); i++) {
						ELog.i("projectDetails",
								"projectDetails.getItemStepIDs().get(i).getId()="
										+ projectDetails.getItemStepIDs().get(i)
												.getItemStepID());
						// Step IDs are compared as strings, and each kept ID adds its own
						// ItemStepIDs pair, so that key repeats once per step.
						if (!values.contains(projectDetails.getItemStepIDs()
								.get(i).getItemStepID()
								+ "")) {
							values.add(projectDetails.getItemStepIDs().get(i)
									.getItemStepID()
									+ "");
							keys.add("ItemStepIDs");
						}
					}

					// 项目分类
					if (projectDetails.getItemCategory() != null
							&& projectDetails.getItemCategory().getItemCategoryID() > 0) {
						values.add(projectDetails.getItemCategory().getItemCategoryID() + "");
						keys.add("ItemCategoryID");
					}

					// 风险等级和风险类型
					if ((projectDetails.getItemRiskLevel() == 0
							&& projectDetails.getRaskType() != null && !projectDetails
									.getRaskType().isNull())
							|| (projectDetails.getItemRiskLevel() != 0 && (projectDetails
									.getRaskType() == null || projectDetails
									.getRaskType().isNull()))) {
						EMessage.obtain(parentHandler,
								SHOW_ALL_MESSAGE, "\u98ce\u9669\u7c7b\u578b\u548c\u98ce\u9669\u7b49\u7ea7\u4e2d\u6709\u4e00\u4e2a\u4e0d\u4e3a\u7a7a\u65f6\uff0c\u53e6\u4e00\u4e2a\u4e5f\u4e0d\u80fd\u4e3a\u7a7a.");
						expectedUpdates = 0;
						receivedUpdates = 0;
						return;
					}
					if (projectDetails.getItemRiskLevel() != 0) {
						values.add(projectDetails.getItemRiskLevel() + "");
						keys.add("ItemRiskLevel");
					}
					// The type ID is sent only when the type has a non-empty name.
					if (projectDetails.getRaskType() != null
							&& !Utils.isEmpty(projectDetails.getRaskType()
									.getName())) {
						values.add(projectDetails.getRaskType()
								.getItemRiskTypeID() + "");
						keys.add("ItemRiskTypeID");
					}

					// 目标状态
					if (!Utils.isEmpty(projectDetails.getStatus() + ""))
					{
						values.add(projectDetails.getStatus() + "");
						keys.add("Status");
					}

					// 项目地址
					if (!Utils.isEmpty(projectDetails.getAddress()))
					{
						values.add(projectDetails.getAddress());
						keys.add("Address");
					}
					// 项目名称
					if (!Utils.isEmpty(projectDetails.getName()))
					{
						values.add(projectDetails.getName());
						keys.add("Name");
					}
					// 施工周期
					if (!Utils.isEmpty(projectDetails.getCycle()))
					{
						values.add(projectDetails.getCycle());
						keys.add("Cycle");
					}
					// 开始时间 BeginTime
					if (!Utils.isEmpty(projectDetails.getBeginTime()))
					{
						values.add(projectDetails.getBeginTime());
						keys.add("BeginTime");
					}
					// 结束时间 EndTime
					if (!Utils.isEmpty(projectDetails.getEndTime()))
					{
						values.add(projectDetails.getEndTime());
						keys.add("EndTime");
					}
					// 配置经办人 HandlerID
					if (projectDetails.getHandler() != null
							&& projectDetails.getHandler().getUserID() != 0)
					{
						values.add(projectDetails.getHandler().getUserID() + "");
						keys.add("HandlerID");
					}
					// 承包商列表 ContractorID
					if (projectDetails.getContractor() != null
							&& projectDetails.getContractor().getUserID() != 0)
					{
						values.add(projectDetails.getContractor().getUserID()
								+ "");
						keys.add("ContractorID");
					}
					// 详细地址 Description
					if (!Utils.isEmpty(projectDetails.getDescription()))
					{
						values.add(projectDetails.getDescription());
						keys.add("Description");
					}

					// An edit targets ItemEdit and must send the existing ItemID; an add uses
					// ItemAdd and takes its ID from the response.
					if (isEdit) {
						methodUrl = "ItemEdit";
						values.add(projectDetails.getItemID() + "");
						keys.add("ItemID");
					} else {
						methodUrl = "ItemAdd";
					}

					// Credentials, longitude and latitude go through completeUrl, and every other
					// parameter is appended to the query it returns.
					String[] updataitem = {
							MyApplication.user.getVerifyUsername(),
							MyApplication.user.getVerifyPassword(),
							projectDetails.getLongitude() + "",
							projectDetails.getLatitude() + "" };
					String httpurl = UtilsCompleteNetUrl.completeUrl(false,
							new String[] { "/ItemApi/",
									methodUrl }, new String[] {
									"VerifyUsername", "VerifyPassword",
									"Longitude", "Latitude" }, updataitem);

					StringBuffer buffer = new StringBuffer(httpurl);
					// 项目参与人员ID
					for (int i = 0; i < projectDetails.getParticipants().size(); i++) {
						buffer.append("&UserIDs=").append(
								projectDetails.getParticipants().get(i)
										.getUserID());
					}
					// 项目使用设备ID
					for (int i = 0; i < projectDetails.getDevices().size(); i++) {
						buffer.append("&DeviceIDs=").append(
								projectDetails.getDevices().get(i)
										.getDeviceID());
					}
					// 封装其他提交键值对
					if (keys.size() != values.size()) {
						expectedUpdates = 0;
						receivedUpdates = 0;
						throw new RuntimeException();
					}
					for (int i = 0; i < keys.size(); i++) {
						buffer.append("&").append(keys.get(i) + "=")
								.append(URLEncoder.encode(values.get(i)));
					}
					
					// Province, City and District are appended only when non-empty, and each is
					// URL-encoded.
					if(!TextUtils.isEmpty(projectDetails.getPrivence())){
						buffer.append("&Province=").append(URLEncoder.encode(projectDetails.getPrivence()));
					}
					if(!TextUtils.isEmpty(projectDetails.getCity())){
						buffer.append("&City=").append(URLEncoder.encode(projectDetails.getCity()));
					}
					if(!TextUtils.isEmpty(projectDetails.getDirect())){
						buffer.append("&District=").append(URLEncoder.encode(projectDetails.getDirect()));
					}
					
					// 开始请求
					GetNetHttpByGet getNetHttpByGet = new GetNetHttpByGet();
					String json = getNetHttpByGet.getNet(buffer.toString());
					// A null response ends the save: the counters are reset and SHOW_ALL_MESSAGE
					// is sent without text.
					if (json == null) {
						expectedUpdates = 0;
						receivedUpdates = 0;
						parentHandler.sendEmptyMessage(SHOW_ALL_MESSAGE);
						return;
					}
					try {
						JSONObject jsonObject = new JSONObject(json);
						// The server's Message is shown whatever the result code.
						EMessage.obtain(parentHandler,SHOW_ALL_MESSAGE, jsonObject.getString("Message"));
						if (jsonObject.getInt("ResultCode") == 200) {
							JSONObject item = jsonObject.getJSONObject("Item");
							// Reading ItemCategory and its Icon throws JSONException when either
							// is absent, which skips the success path.
							JSONObject category = item
									.getJSONObject("ItemCategory");
							category.getString("Icon");
							
							if (!isEdit) {
								// For an add, the ItemID from the response is stored so the
								// broadcast carries it.
								projectDetails.setItemID(item.getInt("ItemID"));
							}
							EMessage.obtain(mHandler, EDIT_SUCCESS);
							
						} else {
							// On a non-200 result, receivedUpdates is cleared here and
							// expectedUpdates just below, so the user can save again.
							receivedUpdates = 0;
						}
						expectedUpdates = 0;
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// The progress bar is hidden whether parsing succeeds or throws.
						parentHandler.sendEmptyMessage(HIDE_PROGRESS);
					}
				}else{
					EMessage.obtain(parentHandler,SHOW_ALL_MESSAGE, "\u9879\u76ee\u540d\u79f0\u4e0d\u5141\u8bb8\u4e3a\u7a7a.");
					parentHandler.sendEmptyMessage(HIDE_PROGRESS);
					expectedUpdates = 0;
					receivedUpdates = 0;
				}
			}
		});
	}

	public boolean isEdit() {
		return isEdit;
	}
	@Override
	public void initView() {

		setContentView(R.layout.activity_projectedit);

		instance = this;
		projectDetails = (ProjectDetails) getIntent().getSerializableExtra(
				"project");
		// isEdit defaults to true when the extra is absent, so only callers passing false create a
		// new project.
		isEdit = getIntent().getBooleanExtra("isEdit", true);
		fragments = new ArrayList<BaseFragment>();
		// Order matters: index 0 is the details tab and 1 and 2 are the tabs the save button
		// counts as one message each.
		fragments.add(new ProjectEditDetailsFragment());
		fragments.add(new ProjectEditParticipantFragment());
		fragments.add(new ProjectEditVedioFragment());
	}

	public ProjectDetails getProjectDetails() {
		// With no project passed in, a blank one is created with default longitude and latitude
		// and kept, so later calls and mHandler share it.
		if (projectDetails == null) {
			projectDetails = new ProjectDetails();
			projectDetails.setLatitude(30.629231);
			projectDetails.setLongitude(104.036465);
			ELog.i("getProjectDetails", "projectDetails=null");
		}
		ELog.i("getProjectDetails", "projectDetails!=null");

		return projectDetails;
	}

	@Override
	public void findID() {
		tv_save_projectedit = (TextView) findViewById(R.id.tv_save_projectedit);
		group = (RadioGroup) findViewById(R.id.rg_projectedit);

		// The adapter swaps the fragments into fl_projectedit as the radio group selection
		// changes.
		FragmentTabAdapter<BaseFragment> fragmentTabAdapter = new FragmentTabAdapter<BaseFragment>(
				getSupportFragmentManager(), fragments, R.id.fl_projectedit,
				group);
		fragmentTabAdapter
				.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener());
	}

	@Override
	public void setOnclick() {
		tv_save_projectedit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 通知各fragment提交控件中的值，expectedUpdates 为预期的更新消息数
				ELog.i("tv_save_projectedit", "num=" + expectedUpdates);
				if (expectedUpdates <= 14) {
					if (ProjectEditDetailsFragment.instance != null) {
						// The details tab is counted as 18 messages. Tabs 1 and 2 count one each,
						// and only once they have been added to this activity.
						expectedUpdates += 18;
						fragments.get(0).updata_all_data();
					}
					// instance是静态的，可能属于别的页面：只问本页已打开的标签
					if (fragments.get(1).isAdded()) {
						expectedUpdates++;
						fragments.get(1).updata_all_data();
					}
					if (fragments.get(2).isAdded()) {
						expectedUpdates++;
						fragments.get(2).updata_all_data();
					}
					// The map fragment is asked to report only when it belongs to this activity.
					if (MapViewByGaoDeFragment.instance != null) {
						if (MapViewByGaoDeFragment.instance.getActivity() instanceof ProjectEditActivity) {
							// 地图不在fragments里，也不发更新消息，expectedUpdates不计它
							MapViewByGaoDeFragment.instance.updata_all_data();
						}
					}
				}
			}
		});

	}
	/** SelectContacts（请求110经手人、111承建商）返回结果码110，extra "name" 为所选的人 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards requestCode so the details tab knows which role was picked; this relies on
		// childResume having set fragment.
		if (resultCode == 110 && data != null && data.getSerializableExtra("name") != null) {
			fragment.setContact(requestCode,
					(cn.com.zalrifen.decoration.domain.Handler) data.getSerializableExtra("name"));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed. The screen closes only when judgeContentChange reports no
		// change.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (judgeContentChange()) {
			} else {
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	private boolean judgeContentChange() {
		// 内容是否改变尚未判断，始终视为未改变
		return false;
	}

}
