/*
 * Shows and edits a project's details form in one of three modes, chosen in onAttach from the host
 * activity: read-only display, editing an existing project, or adding a new one. The form's state
 * lives in the ProjectDetails held in details. It is filled by setData, by map and contact picks,
 * and by dialog choices, and updata_all_data pushes it field by field to the edit activity's
 * handler. Category, step and risk-type lists are fetched on a pool thread, parsed into fields,
 * and shown as dialogs through mHandler. findID must run before setOnClick, onResume and setData,
 * since all three use the EditText fields it looks up.
 */
package cn.com.zalrifen.decoration.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.com.zalrifen.decoration.MapShowActivity;
import cn.com.zalrifen.decoration.MyApplication;
import cn.com.zalrifen.decoration.ProjectDetailsActivity;
import cn.com.zalrifen.decoration.ProjectEditActivity;
import cn.com.zalrifen.decoration.R;
import cn.com.zalrifen.decoration.SelectContacts;
import cn.com.zalrifen.decoration.UserDetails;
import cn.com.zalrifen.decoration.adapter.ProjectEditItemCategoryAletdialogAdapter;
import cn.com.zalrifen.decoration.adapter.ProjectStatuAdapter;
import cn.com.zalrifen.decoration.domain.Contractor;
import cn.com.zalrifen.decoration.domain.ItemCategory;
import cn.com.zalrifen.decoration.domain.ItemRiskType;
import cn.com.zalrifen.decoration.domain.ItemStep;
import cn.com.zalrifen.decoration.domain.Location;
import cn.com.zalrifen.decoration.domain.ProjectDetails;
import cn.com.zalrifen.decoration.domain.RaskType;
import cn.com.zalrifen.decoration.tools.Compatibility;
import cn.com.zalrifen.decoration.tools.GetNetHttpByGet;
import cn.com.zalrifen.decoration.tools.UtilsCompleteNetUrl;
import cn.com.zalrifen.decoration.tools.UtilsPic;
import cn.com.zalrifen.utils.UtilsTime;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.utils.Utils;
import cn.com.zalrifen.utils.UtilsTheadPool;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so one onClick serves every field registered in
 * setOnClick except the location field, which has its own listener.
 */
public class ProjectEditDetailsFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Message code for mHandler; arg1 carries the index picked in the category dialog. It must
	 * stay distinct from SHOW_CHOICE_DIALOG (2) and SHOW_PROCESS_DIALOG (3), since all three share
	 * one switch.
	 */
	public final static int ITEMCATEGORY_CHANGE = 1;
	private EditText et_itemcategoryid_projecteditdatils;
	private EditText et_name_projecteditdatils;


	private EditText et_addr_projecteditdatils;
	private EditText et_cycle_projecteditdatils;
	private EditText et_handlername_projecteditdatils;

	private EditText et_starttime_projecteditdatils;
	private EditText et_endtime_projecteditdatils;

	private EditText et_contractor_projecteditdatils;
	private EditText et_description_projecteditdatils;
	private EditText et_status_projecteditdatils;
	private EditText et_process_projecteditdatils;

	private EditText et_rasklevel_projecteditdatils;
	private EditText et_rasktype_projecteditdatils;
	
	/**
	 * Read-only text of the place picked on the map; tapping it opens MapShowActivity instead of
	 * the keyboard.
	 */
	private EditText et_location_projecteditdatils;
	/**
	 * Row holding the location field; setData only makes it visible when the project has a
	 * province, city or district.
	 */
	private LinearLayout ll_location_projecteditdatils;
	private View view;
	/**
	 * Categories from the server, filled once by parseData; null means not fetched yet, so the
	 * category tap fetches instead of showing the dialog.
	 */
	Vector<ItemCategory> itemCategories;
	/**
	 * Set in onAttach before any lifecycle call that reads it, so the switch in onResume never
	 * sees null.
	 */
	TYPE_ACTIVITY typeActivity;

	/**
	 * Working copy of the project shared by every path in this class; most writers create an empty
	 * ProjectDetails first when it is still null.
	 */
	ProjectDetails details;
	/**
	 * Static handle to the most recently attached fragment; drawTimePic reads resources through
	 * it.
	 */
	public static ProjectEditDetailsFragment instance = null;
	/**
	 * Only set when the host is ProjectEditActivity; stays null in the read-only mode.
	 */
	ProjectEditActivity editActivity;
	/**
	 * Category chosen in the dialog but not yet written into details; updata_all_data prefers it
	 * over details' own category, and saveDate copies it in.
	 */
	ItemCategory itemCategory_change;

	/* 状态 */
	enum TYPE_ACTIVITY {
		/**
		 * SHOW_DETAILS comes from ProjectDetailsActivity; EDIT_DETAILS and ADD_NEW both come from
		 * ProjectEditActivity and differ only by its isEdit flag.
		 */
		SHOW_DETAILS, EDIT_DETAILS, ADD_NEW
	}
	
	@Override
	public void updata_all_data() {
		ELog.i(getClass(), "updata_all_data");
		if (typeActivity!=TYPE_ACTIVITY.SHOW_DETAILS) {
			// Created here because several later sends read details' getters directly.
			if (details==null) {
				details=new ProjectDetails();
			}
			// A category picked in the dialog wins; otherwise the one already in details is sent,
			// which may be null for a new project.
			if (itemCategory_change == null) {
				EMessage.obtain(ProjectEditActivity.instance.mHandler, ProjectEditActivity.PROJECTDETAILS_CONTANTCHANGE,
						16,
						details==null?null:details.getItemCategory());
			}else{
				EMessage.obtain(ProjectEditActivity.instance.mHandler, ProjectEditActivity.PROJECTDETAILS_CONTANTCHANGE,
						16,
						itemCategory_change);
			}
			EMessage.obtain(ProjectEditActivity.instance.mHandler, ProjectEditActivity.PROJECTDETAILS_CONTANTCHANGE,
					9,
					et_name_projecteditdatils.getText().toString().trim());
			EMessage.obtain(ProjectEditActivity.instance.mHandler, ProjectEditActivity.PROJECTDETAILS_CONTANTCHANGE,
					10,
					et_addr_projecteditdatils.getText().toString().trim());
			EMessage.obtain(ProjectEditActivity.instance.mHandler, ProjectEditActivity.PROJECTDETAILS_CONTANTCHANGE,
					2,
					et_cycle_projecteditdatils.getText().toString().trim());
			// Handler and contractor come from details, not from the text fields, because
			// setContact stores the full objects there.
			EMessage.obtain(ProjectEditActivity.instance.mHandler, ProjectEditActivity.PROJECTDETAILS_CONTANTCHANGE,
					11,
					details.getHandler());
			EMessage.obtain(ProjectEditActivity.instance.mHandler, ProjectEditActivity.PROJECTDETAILS_CONTANTCHANGE,
					4,
					et_starttime_projecteditdatils.getText().toString().trim());
			EMessage.obtain(ProjectEditActivity.instance.mHandler, ProjectEditActivity.PROJECTDETAILS_CONTANTCHANGE,
					5,
					et_endtime_projecteditdatils.getText().toString().trim());
			EMessage.obtain(ProjectEditActivity.instance.mHandler, ProjectEditActivity.PROJECTDETAILS_CONTANTCHANGE,
					12,
					details.getContractor());
			EMessage.obtain(ProjectEditActivity.instance.mHandler, ProjectEditActivity.PROJECTDETAILS_CONTANTCHANGE,
					3,
					et_description_projecteditdatils.getText().toString().trim());
			// Maps the status label back to its code; text matching no label, such as an empty
			// field, stays 0. For example "完成" gives 2 and is sent as the string "2".
			int statu = 0;
			if (et_status_projecteditdatils.getText().toString().trim().equals("未开工")) {
				statu = 0;
			}
			else if (et_status_projecteditdatils.getText().toString().trim().equals("进行中")) {
				statu = 1;
			}
			else if (et_status_projecteditdatils.getText().toString().trim().equals("完成")) {
				statu = 2;
			}
			if (et_status_projecteditdatils.getText().toString().trim().equals("暂停")) {
				statu = 3;
			}
			EMessage.obtain(ProjectEditActivity.instance.mHandler, ProjectEditActivity.PROJECTDETAILS_CONTANTCHANGE,
					13,
					statu+"");
			// When the step list has been loaded, details' step list is rebuilt from the checked
			// flags. If it was never loaded, the steps that setData showed are sent unchanged.
			if (itemSteps!=null) {
				details.getItemStepIDs().clear();
				for (int i = 0; i < itemSteps.size(); i++) {
					if (itemSteps.get(i).isIsCheck()) {
						details.getItemStepIDs().add(itemSteps.get(i));
					}
				}
			}

			// The step count travels alongside the list itself.
			EMessage.obtain(ProjectEditActivity.instance.mHandler, ProjectEditActivity.PROJECTDETAILS_CONTANTCHANGE,
					22,
					details.getItemStepIDs().size(),details.getItemStepIDs());

			// Risk level is the dialog index from getLevel or the number parsed in saveDate, where
			// 0 means none.
			EMessage.obtain(ProjectEditActivity.instance.mHandler, ProjectEditActivity.PROJECTDETAILS_CONTANTCHANGE,
					23,
					(Integer) details.getItemRiskLevel());
			EMessage.obtain(ProjectEditActivity.instance.mHandler, ProjectEditActivity.PROJECTDETAILS_CONTANTCHANGE,
					24,
					details.getRaskType());
			// 地图选的位置(添加时只在本页的details里)
			EMessage.obtain(ProjectEditActivity.instance.mHandler, ProjectEditActivity.PROJECTDETAILS_CONTANTCHANGE, 17, details.getLongitude());
			EMessage.obtain(ProjectEditActivity.instance.mHandler, ProjectEditActivity.PROJECTDETAILS_CONTANTCHANGE, 18, details.getLatitude());
			EMessage.obtain(ProjectEditActivity.instance.mHandler, ProjectEditActivity.PROJECTDETAILS_CONTANTCHANGE, 19, details.getPrivence());
			EMessage.obtain(ProjectEditActivity.instance.mHandler, ProjectEditActivity.PROJECTDETAILS_CONTANTCHANGE, 20, details.getCity());
			EMessage.obtain(ProjectEditActivity.instance.mHandler, ProjectEditActivity.PROJECTDETAILS_CONTANTCHANGE, 21, details.getDirect());
		}
	}
	
	/**
	 * Created with the fragment, so it runs on the thread that built it. The pool threads in
	 * getItem and getItemCategory post here so their dialogs are built on that thread.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// arg1 is the index picked in show_dialog, so
			// itemCategories must still hold the list that dialog showed.
			case ITEMCATEGORY_CHANGE:
				itemCategory_change = itemCategories.get(msg.arg1);
				et_itemcategoryid_projecteditdatils
						.setText(itemCategories.get(msg.arg1).getName());
				break;
			case SHOW_CHOICE_DIALOG:
				show_dialog();
				break;
			case SHOW_PROCESS_DIALOG:
				// arg1 of 1 selects the step dialog; any other value, 2 in practice, selects the
				// risk-type dialog.
				showDialogProcess(msg.arg1==1?true:false);
				break;
			default:
				break;
			}
		};
	};
	private final int SHOW_CHOICE_DIALOG = 2, SHOW_PROCESS_DIALOG = 3;
	/**
	 * Steps from the server; each ItemStep's check flag holds the user's current selection between
	 * dialogs.
	 */
	private ArrayList<ItemStep> itemSteps;
	/**
	 * Risk types from the server; getItem reuses the list while it is non-empty.
	 */
	private ArrayList<ItemRiskType> itemRaskTypes;

	/**
	 * Needs the matching list to be loaded already; getItem and parseDate guarantee this by only
	 * posting SHOW_PROCESS_DIALOG after a load. Steps use a multi-choice dialog and risk types a
	 * single-choice one.
	 */
	protected void showDialogProcess(boolean isprocess) {
		// -1 leaves the single-choice dialog with no row selected when details has no risk type.
		int currentChoice = -1;
		String items[];
		boolean[] checks;
		if (isprocess) {
			items = new String[itemSteps.size()];
			checks = new boolean[itemSteps.size()];
		}else{
			items = new String[itemRaskTypes.size()];
			checks = new boolean[itemRaskTypes.size()];
		}

		// Saved selections are only marked when details has a category. The loops only set flags,
		// never clear them, so flags from an earlier confirm stay.
		if (details!=null&&details.getItemCategory()!=null) {
			if (isprocess) {
				for (int j = 0; j < details.getItemStepIDs().size(); j++) {
					for (int i = 0; i < itemSteps.size(); i++) {
						// Steps are matched by ItemStepID, not by object, because saved steps come
						// from details while the list comes from the server.
						if (details.getItemStepIDs().get(j).getItemStepID()==itemSteps.get(i).getItemStepID()) {
							itemSteps.get(i).setIsCheck(true);
						}
					}
				}
			}else{
				if (details.getRaskType()!=null) {
					for (int i = 0; i < itemRaskTypes.size(); i++) {
						if (itemRaskTypes.get(i).getId()==details.getRaskType().getItemRiskTypeID()) {
							currentChoice = i;
							itemRaskTypes.get(i).setCheck(true);
						}
					}
				}
			}
		}
		
		// checks mirrors each step's flag so the dialog opens with the current selection.
		if (isprocess) {
			for (int i = 0; i < itemSteps.size(); i++) {
				items[i] = itemSteps.get(i).getName();
				if (itemSteps.get(i).isIsCheck()) {
					checks[i] = true;
				}else{
					checks[i] = false;
				}
			}
			new AlertDialog.Builder(getActivity()).setMultiChoiceItems(items, checks, 
				new DialogInterface.OnMultiChoiceClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				// Checking a row marks the checks array only; 确定 copies it into itemSteps, so
				// 取消 leaves the steps as they were.
				checks[which] = isChecked;
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Joins checked names with a leading comma, then replaceFirst drops the first one.
				// For example, with A and C checked, ",A,C" becomes "A,C". The text is set on each
				// pass, and the last pass leaves the full list; with an empty step list the field
				// is not touched.
				StringBuffer sBuffer = new StringBuffer();
				for (int i = 0; i < itemSteps.size(); i++) {
					itemSteps.get(i).setIsCheck(checks[i]);
					if (itemSteps.get(i).isIsCheck()) {
						sBuffer.append(","+itemSteps.get(i).getName());
					}
					et_process_projecteditdatils.setText(sBuffer.toString().replaceFirst(",", ""));
				}
			}
		}).setNegativeButton("取消", null).create().show();
		}else{
			for (int i = 0; i < itemRaskTypes.size(); i++) {
				items[i] = itemRaskTypes.get(i).getName();
			}
			new AlertDialog.Builder(getActivity()).setSingleChoiceItems(items, currentChoice,
				new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				    et_rasktype_projecteditdatils.setText(itemRaskTypes.get(which).getName());
				    if (details==null) {
						details = new ProjectDetails();
					}
				    // A fresh RaskType is stored each time; its order is the 1-based row, so the
				    // third row gives order 3.
				    RaskType raskType = new RaskType();
				    raskType.setItemRiskTypeID(itemRaskTypes.get(which).getId());
				    raskType.setName(itemRaskTypes.get(which).getName());
				    raskType.setOrder(which+1);
				    details.setRaskType(raskType);
					dialog.dismiss();
				}
			}).setNegativeButton("取消", null).create().show();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		instance = this;
		if (activity instanceof ProjectEditActivity) {
			editActivity = (ProjectEditActivity) activity;
			if (editActivity.isEdit()) {
				typeActivity = TYPE_ACTIVITY.EDIT_DETAILS;
			} else {
				typeActivity = TYPE_ACTIVITY.ADD_NEW;
			}
		} else if (activity instanceof ProjectDetailsActivity) {
			typeActivity = TYPE_ACTIVITY.SHOW_DETAILS;
		} else {
			throw new RuntimeException();
		}
		ELog.i("onResumeonResume", "onAttach....instance" + instance
				+ ",activity=" + activity);

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public View initView(LayoutInflater layoutInflater,
			ViewGroup viewGroup, Bundle savedInstanceState) {

		view = layoutInflater.inflate(R.layout.fragment_projecteditdetails,
				viewGroup, false);

		return view;
	}

	@Override
	public void setOnClick() {
		et_itemcategoryid_projecteditdatils.setOnClickListener(this);
		et_starttime_projecteditdatils.setOnClickListener(this);
		et_endtime_projecteditdatils.setOnClickListener(this);
		et_status_projecteditdatils.setOnClickListener(this);
		et_cycle_projecteditdatils.setOnClickListener(this);
		et_handlername_projecteditdatils.setOnClickListener(this);
		et_contractor_projecteditdatils.setOnClickListener(this);
		et_process_projecteditdatils.setOnClickListener(this);
		et_rasklevel_projecteditdatils.setOnClickListener(this);
		et_rasktype_projecteditdatils.setOnClickListener(this);
		// The location field opens the map with request code 1000, which onActivityResult matches.
		// The map starts at details' stored latitude and longitude; a brand-new ProjectDetails
		// supplies whatever defaults its class gives.
		et_location_projecteditdatils.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MapShowActivity.class);
				intent.putExtra("title", "项目的位置");
				if (details==null) {
					details=new ProjectDetails();
					ELog.i("setOnClickListener", "setOnClick.........details=null");
				}
				LatLng latLng = new LatLng(details.getLatitude(), details.getLongitude());
				intent.putExtra("lalo", latLng);
				startActivityForResult(intent, 1000);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode==1000&&data!=null&&data.hasExtra(Location.class.getSimpleName())) {
			Location location = (Location) data.getSerializableExtra(Location.class.getSimpleName());
			if (details==null) {
				details=new ProjectDetails();
			}
			details.setLatitude(location.getLatitude());
			details.setLongitude(location.getLongitude());
			details.setPrivence(location.getPrivence());
			details.setCity(location.getCity());
			details.setDirect(location.getDricte());
			// Joins the non-empty parts with spaces. For example province P, city C and district D
			// give "P C D", while a missing province gives " C D" with a leading space.
			StringBuffer sBuffer = new StringBuffer();
			if (!Utils.isEmpty(details.getPrivence())) {
				sBuffer.append(details.getPrivence());
			}
			if (!Utils.isEmpty(details.getCity())) {
				sBuffer.append(" ").append(details.getCity());
			}
			if (!Utils.isEmpty(details.getDirect())) {
				sBuffer.append(" ").append(details.getDirect());				
			}
			et_location_projecteditdatils.setText(sBuffer.toString());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		switch (typeActivity) {
		case SHOW_DETAILS:
			showDetails();
			break;
		case EDIT_DETAILS:
		case ADD_NEW:
			et_itemcategoryid_projecteditdatils.setKeyListener(null);
			et_itemcategoryid_projecteditdatils.setFocusable(false);
			
			et_starttime_projecteditdatils.setKeyListener(null);
			et_starttime_projecteditdatils.setFocusable(false);
			et_endtime_projecteditdatils.setKeyListener(null);
			et_endtime_projecteditdatils.setFocusable(false);
			et_status_projecteditdatils.setKeyListener(null);
			et_status_projecteditdatils.setFocusable(false);
			et_cycle_projecteditdatils.setKeyListener(null);
			
			et_location_projecteditdatils.setFocusable(false);
			et_location_projecteditdatils.setKeyListener(null);
			
			et_cycle_projecteditdatils.setFocusable(false);
			et_handlername_projecteditdatils.setKeyListener(null);
			et_handlername_projecteditdatils.setFocusable(false);
			et_contractor_projecteditdatils.setKeyListener(null);
			et_contractor_projecteditdatils.setFocusable(false);
			et_process_projecteditdatils.setKeyListener(null);
			et_process_projecteditdatils.setFocusable(false);
			et_rasklevel_projecteditdatils.setKeyListener(null);
			et_rasklevel_projecteditdatils.setFocusable(false);
			et_rasktype_projecteditdatils.setKeyListener(null);
			et_rasktype_projecteditdatils.setFocusable(false);
			
			drawTimePic();
			break;
		default:
			break;
		}
	}

	/**
	 * One Drawable, 30dp square, is shared by the cycle, start and end fields to show they open
	 * pickers.
	 */
	private void drawTimePic() {
		Drawable time = instance.getResources().getDrawable(
				R.drawable.select_date);
		time.setBounds(0, 0, UtilsPic.Dp2Px(getActivity(), 30),
				UtilsPic.Dp2Px(getActivity(), 30));
		et_cycle_projecteditdatils.setCompoundDrawables(null, null, time, null);
		et_starttime_projecteditdatils.setCompoundDrawables(null, null, time,
				null);
		et_endtime_projecteditdatils
				.setCompoundDrawables(null, null, time, null);
	}

	/**
	 * Null input is ignored and leaves the current form alone. The fragment must be attached,
	 * since the status icons are loaded through getActivity().
	 */
	public void setData(ProjectDetails details) {
		if (details == null)
			return;
		this.details = details;
		/* 项目的经纬度，省市县 */
		if (!Utils.isEmpty(details.getPrivence())||!Utils.isEmpty(details.getCity())||!Utils.isEmpty(details.getDirect())) {
			ll_location_projecteditdatils.setVisibility(View.VISIBLE);
			StringBuffer bBuffer = new StringBuffer();			
			if (!Utils.isEmpty(details.getPrivence())) {
				bBuffer.append(details.getPrivence()+" ");
			}
			if (!Utils.isEmpty(details.getCity())&&!details.getCity().equals(details.getPrivence())) {
				bBuffer.append(details.getCity()+" ");
			}
			if (!Utils.isEmpty(details.getDirect())) {
				bBuffer.append(details.getDirect()+" ");
			}
			et_location_projecteditdatils.setText(bBuffer.toString());
		}
		/* process */
		StringBuffer sBuffer = new StringBuffer();
		// Step names joined the same way as the step dialog's confirm, with the leading comma
		// removed.
		for (int i = 0; i < details.getItemStepIDs().size(); i++) {
			sBuffer.append(","+details.getItemStepIDs().get(i).getName());
		}
		et_process_projecteditdatils.setText(sBuffer.toString().replaceFirst(",", ""));
		et_itemcategoryid_projecteditdatils.setText(details.getItemCategory()==null?"":details.getItemCategory().getName());
		et_name_projecteditdatils.setText(Utils.isEmpty(details.getName()) ? ""
				: details.getName());
		et_addr_projecteditdatils.setText(Utils.isEmpty(details.getAddress()) ? ""
				: details.getAddress());
		et_cycle_projecteditdatils.setText(Utils.isEmpty(details.getCycle()) ? ""
				: details.getCycle());
	
		et_handlername_projecteditdatils.setText(details.getHandler()==null?"":Utils.isEmpty(details.getHandler()
				.getName()) ? "" : details.getHandler().getName());
		// Only the text before the first space is shown, so a value carrying a time of day after a
		// space shows just its date.
		et_starttime_projecteditdatils.setText(Utils
				.isEmpty(details.getBeginTime()) ? "" : details.getBeginTime()
				.split(" ")[0]);
		et_endtime_projecteditdatils
				.setText(Utils.isEmpty(details.getEndTime()) ? "" : details
						.getEndTime().split(" ")[0]);
		et_contractor_projecteditdatils.setText(details.getContractor()==null?"":Utils.isEmpty(details
				.getContractor().getName()) ? "" : details.getContractor()
				.getName());
		et_description_projecteditdatils
				.setText(Utils.isEmpty(details.getDescription()) ? ""
						: details.getDescription());
		
		/* riskl level */
		et_rasklevel_projecteditdatils.setText(details.getItemRiskLevel()==0?"":details.getItemRiskLevel()+"");
		// With no risk type the field keeps its earlier text instead of being cleared.
		if (details.getRaskType()!=null) {
			et_rasktype_projecteditdatils.setText(Utils.isEmpty(details.getRaskType().getName())?"":details.getRaskType().getName());
		}

		String statu = "";
		Drawable draw = null;
		Drawable draw_statu = null;
		// Status codes 0 to 3 pick both the label and two icons: one for the location field and
		// one for the status field. Any other code leaves the label empty and no icons set.
		switch (details.getStatus()) {
		case 0:
			statu = "未开工";
			draw = getActivity().getResources().getDrawable(R.drawable.map_statu_weikaigong);
			draw_statu = getActivity().getResources().getDrawable(R.drawable.statu_weikaigong);
			break;
		case 1:
			statu = "进行中";
			draw = getActivity().getResources().getDrawable(R.drawable.map_statu_doing);
			draw_statu = getActivity().getResources().getDrawable(R.drawable.statu_doing);
			break;
		case 2:
			statu = "完成";
			draw = getActivity().getResources().getDrawable(R.drawable.map_statu_complete);
			draw_statu = getActivity().getResources().getDrawable(R.drawable.statu_complete);
			break;
		case 3:
			statu = "暂停";
			draw = getActivity().getResources().getDrawable(R.drawable.map_statu_pause);
			draw_statu = getActivity().getResources().getDrawable(R.drawable.statu_pause);
			break;
		default:
			break;
		}
		if (draw!=null) {//地图上得位置
			draw.setBounds(0, 0, UtilsPic.Dp2Px(getActivity(), 30),UtilsPic.Dp2Px(getActivity(), 30));
			et_location_projecteditdatils.setCompoundDrawables(null, null, draw, null);
		}
		if (draw_statu!=null) {
			draw_statu.setBounds(0, 0, draw_statu.getIntrinsicWidth(),draw_statu.getIntrinsicHeight());
			et_status_projecteditdatils.setCompoundDrawables(null, null, draw_statu, null);
		}
		et_status_projecteditdatils.setText(statu);
		}

	/**
	 * Makes every field read-only on a white background. Contractor and handler get an arrow
	 * because onClick still lets those two through in this mode to open the person's details.
	 */
	private void showDetails() {
		et_itemcategoryid_projecteditdatils.setKeyListener(null);
		et_itemcategoryid_projecteditdatils.setFocusable(false);
		et_itemcategoryid_projecteditdatils.setBackgroundColor(getResources().getColor(R.color.white));

		et_name_projecteditdatils.setKeyListener(null);
		et_name_projecteditdatils.setFocusable(false);
		et_name_projecteditdatils.setBackgroundColor(getResources().getColor(R.color.white));
		
		et_location_projecteditdatils.setKeyListener(null);
		et_location_projecteditdatils.setFocusable(false);
		et_location_projecteditdatils.setBackgroundColor(getResources().getColor(R.color.white));
		
		et_addr_projecteditdatils.setKeyListener(null);
		et_addr_projecteditdatils.setFocusable(false);
		et_addr_projecteditdatils.setBackgroundColor(getResources().getColor(R.color.white));
		et_cycle_projecteditdatils.setKeyListener(null);
		et_cycle_projecteditdatils.setFocusable(false);
		et_cycle_projecteditdatils.setBackgroundColor(getResources().getColor(R.color.white));
		et_handlername_projecteditdatils.setKeyListener(null);
		et_handlername_projecteditdatils.setFocusable(false);
		et_handlername_projecteditdatils.setBackgroundColor(getResources().getColor(R.color.white));
		et_starttime_projecteditdatils.setKeyListener(null);
		et_starttime_projecteditdatils.setFocusable(false);
		et_starttime_projecteditdatils.setBackgroundColor(getResources().getColor(R.color.white));
		et_endtime_projecteditdatils.setKeyListener(null);
		et_endtime_projecteditdatils.setFocusable(false);
		et_endtime_projecteditdatils.setBackgroundColor(getResources().getColor(R.color.white));
		et_contractor_projecteditdatils.setKeyListener(null);
		et_contractor_projecteditdatils.setFocusable(false);
		et_contractor_projecteditdatils.setBackgroundColor(getResources().getColor(R.color.white));
		et_description_projecteditdatils.setKeyListener(null);
		et_description_projecteditdatils.setFocusable(false);
		et_description_projecteditdatils.setBackgroundColor(getResources().getColor(R.color.white));
		et_status_projecteditdatils.setKeyListener(null);
		et_status_projecteditdatils.setFocusable(false);
		et_status_projecteditdatils.setBackgroundColor(getResources().getColor(R.color.white));
		et_process_projecteditdatils.setKeyListener(null);
		et_process_projecteditdatils.setFocusable(false);
		et_process_projecteditdatils.setBackgroundColor(getResources().getColor(R.color.white));
		et_rasklevel_projecteditdatils.setKeyListener(null);
		et_rasklevel_projecteditdatils.setFocusable(false);
		et_rasklevel_projecteditdatils.setBackgroundColor(getResources().getColor(R.color.white));
		et_rasktype_projecteditdatils.setKeyListener(null);
		et_rasktype_projecteditdatils.setFocusable(false);
		et_rasktype_projecteditdatils.setBackgroundColor(getResources().getColor(R.color.white));
		
		Drawable arrow_right = getResources().getDrawable(R.drawable.arrow_right);
	
		arrow_right.setBounds(0, 0, UtilsPic.Dp2Px(getActivity(), 30),
				UtilsPic.Dp2Px(getActivity(), 30));
		et_contractor_projecteditdatils.setCompoundDrawables(null, null, arrow_right, null);
		et_handlername_projecteditdatils.setCompoundDrawables(null, null, arrow_right, null);
	}

	@Override
	public void findID() {
		et_rasklevel_projecteditdatils = (EditText) view.findViewById(R.id.et_rasklevel_projecteditdatils);
		et_rasktype_projecteditdatils = (EditText) view.findViewById(R.id.et_rasktype_projecteditdatils);
		et_process_projecteditdatils = (EditText) view.findViewById(R.id.et_process_projecteditdatils);
		
		ll_location_projecteditdatils = (LinearLayout) view.findViewById(R.id.ll_location_projecteditdatils);
		et_location_projecteditdatils = (EditText) view.findViewById(R.id.et_location_projecteditdatils);
		
		et_itemcategoryid_projecteditdatils = (EditText) view
				.findViewById(R.id.et_itemcategoryid_projecteditdatils);
		et_name_projecteditdatils = (EditText) view
				.findViewById(R.id.et_name_projecteditdatils);
		et_addr_projecteditdatils = (EditText) view
				.findViewById(R.id.et_addr_projecteditdatils);

		et_cycle_projecteditdatils = (EditText) view
				.findViewById(R.id.et_cycle_projecteditdatils);
		et_handlername_projecteditdatils = (EditText) view
				.findViewById(R.id.et_handlername_projecteditdatils);
		et_starttime_projecteditdatils = (EditText) view
				.findViewById(R.id.et_starttime_projecteditdatils);
		et_endtime_projecteditdatils = (EditText) view
				.findViewById(R.id.et_endtime_projecteditdatils);
		et_contractor_projecteditdatils = (EditText) view
				.findViewById(R.id.et_contractor_projecteditdatils);
		et_description_projecteditdatils = (EditText) view
				.findViewById(R.id.et_description_projecteditdatils);
		et_status_projecteditdatils = (EditText) view
				.findViewById(R.id.et_status_projecteditdatils);
	}

	@Override
	public void onClick(View v) {
		// In the read-only mode only contractor and handler taps go on; all other taps stop here.
		if (typeActivity == TYPE_ACTIVITY.SHOW_DETAILS
				&& v.getId() != R.id.et_contractor_projecteditdatils
				&& v.getId() != R.id.et_handlername_projecteditdatils)
			return;
		switch (v.getId()) {
		case R.id.et_itemcategoryid_projecteditdatils: {
			// The first tap fetches the categories and shows the dialog when they arrive; later
			// taps reuse the cached list.
			if (itemCategories == null) {
				getItemCategory();
			} else {
				mHandler.sendEmptyMessage(SHOW_CHOICE_DIALOG);
			}
			break;
		}
		case R.id.et_status_projecteditdatils:
			show_statu();
			break;
		case R.id.et_starttime_projecteditdatils:
			UtilsTime.getSelectTime(activity, et_starttime_projecteditdatils,
					false);
			break;
		case R.id.et_cycle_projecteditdatils:
			setCycle();
			break;
		case R.id.et_endtime_projecteditdatils:
			UtilsTime
					.getSelectTime(activity, et_endtime_projecteditdatils, false);
			break;
		case R.id.et_handlername_projecteditdatils:
			// Read-only mode opens the handler's profile only when a user id other than 0 is
			// known. Edit mode starts SelectContacts on the host activity with code 110, so the
			// result goes to the host, not to this fragment's onActivityResult.
			if (activity instanceof ProjectDetailsActivity) {
				if (details.getHandler() != null
						&& details.getHandler().getUserID() != 0) {
					Intent intent = new Intent(activity, UserDetails.class);
					intent.putExtra("userID", details.getHandler().getUserID());
					intent.putExtra("title", "个人信息");
					activity.startActivity(intent);
				}
			} else if (activity instanceof ProjectEditActivity) {
				Intent intent = new Intent(activity, SelectContacts.class);
				intent.putExtra("title", "选择“经手人”");
				activity.startActivityForResult(intent, 110);
			}
			// Copies the typed values into details before leaving for another screen.
			saveDate();
			break;
		case R.id.et_contractor_projecteditdatils:
			// Same flow as the handler, with code 111, and the contractor's name in the profile
			// title.
			if (activity instanceof ProjectDetailsActivity) {
				if (details.getContractor() != null
						&& details.getContractor().getUserID() != 0) {
					Intent intent = new Intent(activity, UserDetails.class);
					intent.putExtra("userID", details.getContractor()
							.getUserID());
					intent.putExtra(
							"title",
							details.getContractor().getName()
									+ "的详细信息");
					activity.startActivity(intent);
				}

			} else if (activity instanceof ProjectEditActivity) {
				Intent intent = new Intent(activity, SelectContacts.class);
				intent.putExtra("title", "选择“承建商”");
				activity.startActivityForResult(intent, 111);
			}
			saveDate();
			break;
		case R.id.et_process_projecteditdatils:
			// true loads or reuses steps; false, for the risk-type field, loads or reuses risk
			// types.
			getItem(true);
			break;
		case R.id.et_rasklevel_projecteditdatils:
			getLevel();
			break;
		case R.id.et_rasktype_projecteditdatils:
			getItem(false);
			break;
		default:
			break;
		}
	}

	/**
	 * The row index doubles as the risk level: "无" is 0 and "7" is 7. The current level preselects
	 * its row, so a stored level must lie in 0 to 10 to match one.
	 */
	private void getLevel() {
		final String[] items = new String[] { "无", "1", "2", "3", "4", "5", "6",
				"7", "8", "9", "10" };
		new AlertDialog.Builder(getActivity()).setSingleChoiceItems(items,
				details == null ? -1 : details.getItemRiskLevel(), 
				new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			      et_rasklevel_projecteditdatils.setText(items[which]);
			      if (details==null) {
					details = new ProjectDetails();
			      }
			      // Picking "3" stores 3. saveDate later parses the same text back, skipping "无".
			      details.setItemRiskLevel(which);
				dialog.dismiss();
			}
		}).setNegativeButton("取消", null).create().show();
	}

	/** 经手人(110)或承建商(111)选好后 */
	public void setContact(int requestCode, cn.com.zalrifen.decoration.domain.Handler handler) {
		// Any code other than 110 is treated as the contractor (111), which is stored as a new
		// Contractor built from the handler's name and user id.
		if (details == null)
			details = new ProjectDetails();
		if (requestCode == 110) {
			details.setHandler(handler);
			et_handlername_projecteditdatils.setText(handler.getName());
		} else {
			details.setContractor(new Contractor(handler.getName(), handler.getUserID()));
			et_contractor_projecteditdatils.setText(handler.getName());
		}
	}

	/**
	 * Returns the shared object itself, so callers see later edits, and may get null before any
	 * data or edit exists.
	 */
	public ProjectDetails getDetails() {
		return details;
	}

	/**
	 * Copies each non-empty field into details; an empty field leaves the earlier value in details
	 * alone.
	 */
	private void saveDate() {
		if (details == null)
			details = new ProjectDetails();
		// A dialog pick only counts while the category field still shows text.
		if (itemCategory_change != null
				&& !Utils.isEmpty(et_itemcategoryid_projecteditdatils.getText()
						.toString().trim()))
			details.setItemCategory(this.itemCategory_change);
		if (!Utils.isEmpty(et_name_projecteditdatils.getText().toString()
				.trim()))
			details.setName(et_name_projecteditdatils.getText().toString()
					.trim());
		if (!Utils.isEmpty(et_addr_projecteditdatils.getText().toString()
				.trim()))
			details.setAddress(et_addr_projecteditdatils.getText().toString()
					.trim());
		if (!Utils.isEmpty(et_cycle_projecteditdatils.getText().toString()
				.trim()))
			details.setCycle(et_cycle_projecteditdatils.getText().toString()
					.trim());
		
		if (!Utils.isEmpty(et_handlername_projecteditdatils.getText().toString()
				.trim()))
			details.setHandler(details.getHandler());
		if (!Utils.isEmpty(et_starttime_projecteditdatils.getText().toString()
				.trim()))
			details.setBeginTime(et_starttime_projecteditdatils.getText()
					.toString().trim());
		if (!Utils.isEmpty(et_endtime_projecteditdatils.getText().toString()
				.trim()))
			details.setEndTime(et_endtime_projecteditdatils.getText().toString()
					.trim());
		if (!Utils.isEmpty(et_contractor_projecteditdatils.getText().toString().trim()))
			details.setContractor(details.getContractor());
		// The text is either a digit string from getLevel or setData, or "无", which is skipped so
		// the level is not parsed from it.
		if (!Utils.isEmpty(et_rasklevel_projecteditdatils.getText().toString().trim())&&!et_rasklevel_projecteditdatils.getText().toString().trim().endsWith("无")) {
			details.setItemRiskLevel(Integer.parseInt(et_rasklevel_projecteditdatils.getText().toString().trim()));
		}
		if (!Utils.isEmpty(et_status_projecteditdatils.getText().toString()
				.trim())) {
			// Maps the status label back to its code, the inverse of setData's switch; unknown
			// text leaves the status unchanged.
			switch (et_status_projecteditdatils.getText().toString().trim()) {
			case "未开工":
				details.setStatus(0);
				break;
			case "进行中":
				details.setStatus(1);
				break;
			case "完成":
				details.setStatus(2);
				break;
			case "暂停":
				details.setStatus(3);
				break;
			default:
				break;
			}
		}
		// Adds each checked step to details' step list; this only happens when the steps are
		// loaded and the process field shows text.
		if (itemSteps!=null&&!Utils.isEmpty(et_process_projecteditdatils.getText().toString().trim())) {
			for (int i = 0; i < itemSteps.size(); i++) {
				if (itemSteps.get(i).isIsCheck()) {
					details.getItemStepIDs().add(itemSteps.get(i));
				}
			}
		}
		if (!Utils.isEmpty(et_description_projecteditdatils.getText()
				.toString().trim()))
			details.setDescription(et_description_projecteditdatils.getText()
					.toString().trim());
	}

	private void getItem(final boolean isDialogProcess) {
		// Runs on the thread pool because the fetch below is a blocking network call. Results
		// reach the UI only through mHandler and parentHandler.
		UtilsTheadPool.runThead(new Runnable() {
			@Override
			public void run() {
				if (isDialogProcess) {
					// A non-empty cached list skips the network. An empty one, which is what
					// parseDate leaves after a failed response, is fetched again.
					if (itemSteps!=null&&itemSteps.size()>0) {
						EMessage.obtain(mHandler, SHOW_PROCESS_DIALOG, 1);
						return;
					}	
				}else{
					if (itemRaskTypes!=null&&itemRaskTypes.size()>0) {
						EMessage.obtain(mHandler, SHOW_PROCESS_DIALOG, 2);
						return;
					}	
				}
			
				// The endpoint is chosen by the flag: ItemStepList for steps, ItemRiskTypeList for
				// risk types.
				String url = UtilsCompleteNetUrl.completeUrl(new String[] {
						"/ItemApi/", isDialogProcess?"ItemStepList":"ItemRiskTypeList" });
				EMessage.obtain(parentHandler, SHOW_PROGRESSBAR);
				String result = new GetNetHttpByGet().getNet(url);
				try {
					parseDate(result,isDialogProcess);
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// The progress bar is hidden whether parsing succeeds, throws JSONException,
					// or returns early on a null result.
					EMessage.obtain(parentHandler, HIDE_PROGRESS);
				}
			}
		});
	}

	/**
	 * A null result, meaning no response, only raises the parent's message. Otherwise the target
	 * list is emptied before parsing, so a JSON error midway leaves a partial or empty list.
	 */
	private void parseDate(String result,boolean isProcess) throws JSONException {
		if (result == null) {
			EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE);
			return;
		}
		if (isProcess) {
			if (itemSteps==null) {
				itemSteps=new ArrayList<ItemStep>();
			}else{
				itemSteps.clear();
			}
		}else{
			if (itemRaskTypes==null) {
				itemRaskTypes=new ArrayList<ItemRiskType>();
			}else{
				itemRaskTypes.clear();
			}
		}
		// Expects ResultCode 200 plus an array, ItemSteps or ItemRiskTypes, whose entries carry
		// the id key, Name and Icon. Any other code shows the server's Message text.
		JSONObject jsonObject = new JSONObject(result);
		int resultCode = jsonObject.getInt("ResultCode");
		if (resultCode == 200) {
			String  keys[];
			if (isProcess) {
				keys=new String[]{"ItemSteps","ItemStepID"};
			}else{
				keys=new String[]{"ItemRiskTypes","ItemRiskTypeID"};
			}
			
			JSONArray jsonArray = jsonObject.getJSONArray(keys[0]);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				if (isProcess) {
					ItemStep step=new ItemStep();
					step.setItemStepID(obj.getInt(keys[1]));
					step.setName(obj.getString("Name"));
					step.setIcon(obj.getString("Icon"));
					itemSteps.add(step);
				}else{
					ItemRiskType riskType=new ItemRiskType();
					riskType.setId(obj.getInt(keys[1]));
					riskType.setName(obj.getString("Name"));
					riskType.setServerPath(obj.getString("Icon"));					
					itemRaskTypes.add(riskType);
				}
			}	
			// Posts 1 or 2 so mHandler opens the matching dialog on its own thread.
			EMessage.obtain(mHandler, SHOW_PROCESS_DIALOG,isProcess?1:2);
		}else{
			EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE,jsonObject.getString("Message"));
		}
	}

	/**
	 * Builds the cycle text from the year, month and day boxes, skipping empty ones. For example,
	 * year 1, empty month and day 15 give "1年15日"; all three empty clears the field.
	 */
	private void setCycle() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		View layout = View.inflate(activity, R.layout.item_chioce_cycle, null);
		builder.setView(layout);
		final EditText year = (EditText) layout.findViewById(R.id.et_year_cycle);
		final EditText month = (EditText) layout.findViewById(R.id.et_month_cycle);
		final EditText dayEditText = (EditText) layout.findViewById(R.id.et_day_cycle);
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				StringBuffer sBuffer = new StringBuffer();
				String y=year.getText().toString().trim();
				String m=month.getText().toString().trim();
				String d=dayEditText.getText().toString().trim();
				sBuffer.append(Utils.isEmpty(y)?"":y+"年");
				sBuffer.append(Utils.isEmpty(m)?"":m+"月");
				sBuffer.append(Utils.isEmpty(d)?"":d+"日");
				et_cycle_projecteditdatils.setText(sBuffer.toString());
				dialog.dismiss();
			}
		});
		
		builder.setNegativeButton("取消", null);
		builder.setTitle("计划周期");
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Sends the logged-in user's verify name and password as query parameters, so
	 * MyApplication.user must be set before the category tap.
	 */
	private void getItemCategory() {
		UtilsTheadPool.runThead(new Runnable() {
			@Override
			public void run() {
				String url = UtilsCompleteNetUrl.completeUrl(false, new String[] {
						"/ItemApi/", "ItemCategoryList" }, new String[] {
						"VerifyUsername", "VerifyPassword" }, new String[] {
						MyApplication.user.getVerifyUsername(),
						MyApplication.user.getVerifyPassword() });
				EMessage.obtain(parentHandler, SHOW_PROGRESSBAR, "获取分组列表");
				String result = new GetNetHttpByGet().getNet(url);
				try {
					parseData(result);
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					parentHandler.sendEmptyMessage(HIDE_PROGRESS);
				}
			}

		});
	}

	/**
	 * On success, appends each entry to itemCategories and opens the dialog. The list is only
	 * created on a 200 response, so after a failure it stays null and the next tap fetches again.
	 */
	protected void parseData(String result) throws JSONException {
		if (result == null) {
			parentHandler.sendEmptyMessage(HIDE_PROGRESS);
			return;
		}
		JSONObject jsonObject = new JSONObject(result);
		int resultCode = jsonObject.getInt("ResultCode");
		if (resultCode == 200) {
			JSONArray array = jsonObject.getJSONArray("ItemCategories");
			if (itemCategories == null)
				itemCategories = new Vector<ItemCategory>();
			for (int i = 0; i < array.length(); i++) {
				ItemCategory itemCategory = new ItemCategory();
				JSONObject obj = array.getJSONObject(i);
				// The raw ItemCategoryID value goes through Compatibility.compatibility_INT
				// instead of getInt.
				itemCategory.setItemCategoryID(Compatibility
						.compatibility_INT(obj.get("ItemCategoryID")));
				itemCategory.setName(obj.getString("Name"));
				itemCategories.add(itemCategory);
			}
			ELog.i(getClass(), "itemCategories=" + itemCategories.size());
			mHandler.sendEmptyMessage(SHOW_CHOICE_DIALOG);
		} else {
			EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, jsonObject.getString("Message"));
		}
	}

	/**
	 * Preselects the row whose id equals details' category, falling back to row 0. The picked
	 * index is posted back to mHandler, which reads the same itemCategories list.
	 */
	private void show_dialog() {
		if (itemCategories == null)
			return;
		int currentChoice = 0;
		if (details!=null&&details.getItemCategory()!=null) {
			for (int i = 0; i < itemCategories.size(); i++) {
				if (details.getItemCategory().getItemCategoryID()==itemCategories.get(i).getItemCategoryID()) {
					currentChoice = i;
					break;
				}
			}
		}
		new AlertDialog.Builder(activity).setSingleChoiceItems(
				new ProjectEditItemCategoryAletdialogAdapter(activity,
						itemCategories), currentChoice,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						EMessage.obtain(mHandler, ITEMCATEGORY_CHANGE, which);
						dialog.dismiss();
					}
				}).setPositiveButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	/**
	 * status,未开工：暂停：完成：
	 */
	private void show_statu() {
		// Rows 0 to 3 get the same icons as status codes 0 to 3 in setData. The label text set
		// here is what saveDate and updata_all_data map back to a number.
		final ProjectStatuAdapter adapter = new ProjectStatuAdapter(getActivity(), false);
		new AlertDialog.Builder(getActivity()).setAdapter(adapter,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						et_status_projecteditdatils.setText((String) adapter
								.getItem(which));
						Drawable draw = null;
						switch (which) {
						case 0:
							draw = getResources().getDrawable(
									R.drawable.statu_weikaigong);
							break;
						case 1:
							draw = getResources().getDrawable(
									R.drawable.statu_doing);
							break;
						case 2:
							draw = getResources().getDrawable(
									R.drawable.statu_complete);
							break;
						case 3:
							draw = getResources().getDrawable(
									R.drawable.statu_pause);
							break;
						default:
							break;
						}
						// Icons keep their natural size here, unlike the 30dp time and location
						// icons.
						if (draw != null) {
							draw.setBounds(0, 0, draw.getIntrinsicWidth(),
									draw.getIntrinsicHeight());
							et_status_projecteditdatils
									.setCompoundDrawables(null, null, draw,
											null);
						}

					}
				}).create().show();
	}

}
