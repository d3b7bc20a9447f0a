/*
 * Lists the devices available to a project, lets the user tick them, and reports the ticked ones
 * to ProjectEditActivity. onAttach casts the host to ProjectEditActivity and stores the static
 * instance; initView creates an empty device list and the adapter, and findID attaches the
 * adapter. onResume fetches the list on a pool thread while it is still empty; parseData fills it,
 * checkProjectDevices ticks the devices the project already has, and mHandler redraws.
 * updata_all_data sends the ticked subset.
 */
package cn.com.zalrifen.decoration.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.zalrifen.decoration.MyApplication;
import cn.com.zalrifen.decoration.ProjectEditActivity;
import cn.com.zalrifen.decoration.R;
import cn.com.zalrifen.decoration.adapter.ProjectEditParticipantOrVedioAdapter;
import cn.com.zalrifen.decoration.domain.Device;
import cn.com.zalrifen.decoration.tools.Compatibility;
import cn.com.zalrifen.decoration.tools.EJSONObject;
import cn.com.zalrifen.decoration.tools.GetNetHttpByGet;
import cn.com.zalrifen.decoration.tools.UtilsCompleteNetUrl;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.utils.UtilsTheadPool;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc  项目详情 视图碎片
 */
public class ProjectEditVedioFragment extends BaseFragment{
	private View view;
	ListView listView;
	public static ProjectEditVedioFragment instance;
	private Vector<Device> devices;
	final private int UPDATA_LISTVIEW=0;
	@SuppressLint("HandlerLeak")
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATA_LISTVIEW:
				updateListView(adapter, devices, activity);
				break;
			}
		};
	};

	@Override
	public void findID() {
		listView=(ListView) view.findViewById(R.id.lv_projecteditvedio);
		listView.setAdapter(adapter);
	}
	ProjectEditParticipantOrVedioAdapter adapter;
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_projecteditvedio, container, false);
		devices=new Vector<Device>();
		adapter=new ProjectEditParticipantOrVedioAdapter(activity, ProjectEditParticipantOrVedioAdapter.TYPE_EDIT.DEVICE);
		return view;
	}
	ProjectEditActivity activity;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Any host other than ProjectEditActivity throws ClassCastException here.
		this.activity=(ProjectEditActivity) activity;
		instance=this;
	}
	@Override
	public void setOnClick() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Device device=(Device) listView.getAdapter().getItem(position);
				// The flag is flipped on the Device held in devices, so updata_all_data sees the
				// change.
				device.setChecked(!device.isChecked());
				mHandler.sendEmptyMessage(UPDATA_LISTVIEW);
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetches only while the list is empty, so returning to the screen neither refetches nor
		// adds duplicates.
		if(devices!=null&&devices.size()==0)UtilsTheadPool.runThead(new Runnable() {
			@Override
			public void run() {
				parentHandler.sendEmptyMessage(SHOW_PROGRESSBAR);
				String url=UtilsCompleteNetUrl.completeUrl(false, new String[]{"/ItemApi/","ItemAvailableDeviceList"}, 
						new String[]{"VerifyUsername","VerifyPassword"}, new String[]{MyApplication.user.getVerifyUsername(),MyApplication.user.getVerifyPassword()});
				// Only an existing project adds its ItemID; without projectDetails the request has
				// no item filter.
				if(activity.getProjectDetails()!=null){
					url+="&ItemID="+activity.getProjectDetails().getItemID();
				}
				GetNetHttpByGet getNetHttpByGet=new GetNetHttpByGet();
				String net=getNetHttpByGet.getNet(url);
				try {
					parseData(net);
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					parentHandler.sendEmptyMessage(HIDE_PROGRESS);
				}
			}
		});
	}
	protected void parseData(String net) throws JSONException {
		EJSONObject eObject=new EJSONObject();
		Object devicesInfo =eObject.json(net,"Devices");
		// A missing Devices value shows the message with no payload, a String value is shown as
		// the message, and anything else is read as a JSONArray.
		if(devicesInfo==null){
			parentHandler.sendEmptyMessage(SHOW_ALL_MESSAGE);
		}else{
			if(!(devicesInfo instanceof String)){
				JSONArray devicesData=(JSONArray) devicesInfo;	
				for (int i = 0; i < devicesData.length(); i++) {
					JSONObject deviceData=devicesData.getJSONObject(i);
					// Each entry needs DeviceID, Name and ItemRank, and getString or get throws
					// JSONException when one is absent, ending the loop.
					Device device=new Device(Compatibility.compatibility_INT(deviceData.get("DeviceID")),deviceData.getString("Name"));
					device.setItemRank(Compatibility.compatibility_INT(deviceData.get("ItemRank")));
					devices.add(device);
				}
				checkProjectDevices();
				mHandler.sendEmptyMessage(UPDATA_LISTVIEW);
			}else{
				EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE,devicesInfo);
			}
		}
	}
	/**
	 * Ticks each fetched device whose DeviceID appears in the project's device list; with no
	 * projectDetails nothing is ticked and no refresh is sent.
	 */
	private void checkProjectDevices() {
		if(activity.getProjectDetails()!=null){
			ArrayList<Device> projectDevices = activity.getProjectDetails().getDevices();
			for (int i = 0; i < devices.size(); i++) {
				for (int j = 0; j < projectDevices.size(); j++) {
					Device d = projectDevices.get(j);
					if (d.getDeviceID() == devices.get(i).getDeviceID()) {
						devices.get(i).setChecked(true);
						break;
					}
				}
			}
			mHandler.sendEmptyMessage(UPDATA_LISTVIEW);
		}
	}
	@Override
	public void updata_all_data() {
		super.updata_all_data();
		ArrayList<Device> select_device=new ArrayList<Device>();
		if(devices!=null&&devices.size()!=0){
			for (int i = 0; i < devices.size(); i++) {
				if(devices.get(i).isChecked()){
					select_device.add(devices.get(i));
				}
			}
		}
		// Sends an empty list when nothing was fetched or ticked; 6 distinguishes this from the
		// participant selection's 7.
		EMessage.obtain(ProjectEditActivity.instance.mHandler, ProjectEditActivity.PROJECTDETAILS_CONTANTCHANGE,6, select_device);
	}

}
