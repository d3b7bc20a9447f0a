/*
 * Shows an AMap map inside a fragment whose host is a main page, a project edit page or a map
 * display page, and draws what that host hands over. On each resume the fragment reads a list of
 * Location points, one ProjectDetails or one LatLng from the host into object, then posts
 * UPDATA_MAPPOINT so getPoint redraws the markers and showAllPoint moves the camera. For a single
 * point the marker can be dragged, and both framing and drag end start an asynchronous reverse
 * geocode. Its result fills the province, city and district labels, which the host reads back
 * through the getters along with latitude and longitude.
 */
package cn.com.zalrifen.decoration.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zalrifen.decoration.BaseActivity;
import cn.com.zalrifen.decoration.MainActivity;
import cn.com.zalrifen.decoration.MapShowActivity;
import cn.com.zalrifen.decoration.ProjectEditActivity;
import cn.com.zalrifen.decoration.R;
import cn.com.zalrifen.decoration.domain.ProjectDetails;
import cn.com.zalrifen.decoration.domain.SearchCondition;
import cn.com.zalrifen.decoration.interfaces.Location;
import cn.com.zalrifen.decoration.tools.UtilsPic;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.EMessage;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.util.Vector;

/**
 * 查看地图
 */
public class MapViewByGaoDeFragment extends BaseFragment implements
		AMap.InfoWindowAdapter, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.OnMapLoadedListener, AMap.OnMarkerDragListener, GeocodeSearch.OnGeocodeSearchListener
{
	private ImageView location;
	/**
	 * Filled only by onRegeocodeSearched, so they hold the address of the last successful reverse
	 * geocode.
	 */
	TextView privence, city, dricte;
	private MapView mapView;
	private AMap aMap;
	private GeocodeSearch geocoderSearch;

	/**
	 * Set only when the host is ProjectEditActivity, giving code outside the fragment a way to
	 * reach it.
	 */
	public static MapViewByGaoDeFragment instance;
	private String Tag = "MapViewByGaoDeFragment";

	View view;

	/**
	 * Holds a Vector of Location, a ProjectDetails or a LatLng; its runtime type picks the branch
	 * in getPoint and showAllPoint.
	 */
	private Object object;// 设备点位集合或经纬度

	MainActivity mainActivity;// 主页的地图传递

	ProjectEditActivity editActivity;// 编辑页面的地图传递

	MapShowActivity mapShowActivity;// 地图展示页面传递

	Vector<Location> images_show;// 设备集合

	public static final int UPDATA_MAPPOINT = 1;
	
	private LinearLayout ll_location;
	
	/**
	 * Set only by the ProjectDetails and LatLng branches of getPoint; the location button
	 * recenters on it.
	 */
	Marker addMarker;
	
	//定位的经纬度
	double latitude,longitude;

	/**
	 * Drawing goes through this handler, so getPoint runs on the handler's looper after the
	 * current lifecycle callback returns; both initView and onResume post UPDATA_MAPPOINT.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler()
	{ // handle
		// message
		// from
		// thread
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case UPDATA_MAPPOINT:
				getPoint();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Contract for the host; a MainActivity is recognised in onAttach only if it also implements
	 * this interface.
	 */
	public interface setDate
	{
		void setMapDate(Object object);

		Object getMapDate();
		
		void setManageDate(String where, SearchCondition condition);// 管理页面给主页面传递查询条件
		
		SearchCondition getManageDate_Condition();

		String getManageDate();// 获得管理页面的查询项

		ProjectDetails getModProject();// 获得当前查询的项目信息

		void setModProject(ProjectDetails details);

		void setNewProject(String strObj);

		String getNewProject();
	}

	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		if (activity instanceof setDate && activity instanceof MainActivity)
		{
			mainActivity = (MainActivity) activity;
		} else if (activity instanceof ProjectEditActivity){
			editActivity = (ProjectEditActivity) activity;
			// Shows the host's progress bar, which showAllPoint hides again once the edit host's
			// point is framed.
			editActivity.parentHandler.sendEmptyMessage(BaseActivity.SHOW_PROGRESSBAR);
			instance = this;
		} else if (activity instanceof MapShowActivity){
			mapShowActivity = (MapShowActivity) activity;
		}else {
			new ClassNotFoundException("Map");
		}
		// One geocoder per attach, reporting back to this fragment's onRegeocodeSearched.
		geocoderSearch = new GeocodeSearch(getActivity());
		geocoderSearch.setOnGeocodeSearchListener(this);
	}

	private void getPoint()
	{
		// Removes every earlier marker so each refresh redraws from scratch.
		aMap.clear();
		if (object instanceof Vector)
		{
			images_show = (Vector<Location>) object;
			if (images_show == null)
			{
				return;
			}
			// Each Location becomes a fixed, centre-anchored marker titled with its project name,
			// which render shows in the info window.
			for (int i = 0; i < images_show.size(); i++)
			{
				Location info = images_show.get(i);
				MarkerOptions options = new MarkerOptions();
				options.anchor(0.5f, 0.5f);
				LatLng latLng = new LatLng(info.getLatitude(), info.getLongitude());
				options.position(latLng);
				options.title(info.getProjectName());
				options.draggable(false);
				options.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_statu_doing));
				
				aMap.addMarker(options);
			}
		} else if(object instanceof ProjectDetails) { 
			// Kept in the details field so that showAllPoint can zoom to it and reverse geocode
			// it.
			details = (ProjectDetails) object;
			MarkerOptions options = new MarkerOptions();
			options.anchor(0.5f, 0.5f);
			LatLng latLng = new LatLng(details.getLatitude(), details.getLongitude());
			options.position(latLng);
				
			options.draggable(true);
			options.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_blue_big));
			
			// A single draggable marker; it has no title, so its info window shows empty text.
			addMarker = aMap.addMarker(options);
			
			latitude  = details.getLatitude();
			longitude = details.getLongitude();
		} else if(object instanceof LatLng){
			MarkerOptions options = new MarkerOptions();
			options.anchor(0.5f, 0.5f);
			options.position((LatLng)object);
			
			latitude  = ((LatLng)object).latitude;
			longitude = ((LatLng)object).longitude;
			
			options.draggable(true);
			options.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_blue_big));
			
			addMarker = aMap.addMarker(options);
		}

		showAllPoint();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		mapView.onResume();

		// Whichever host field onAttach set decides the data source; the main page hides the
		// location bar and the other two hosts show it.
		if (mainActivity != null)
		{
			object = mainActivity.getMapDate();
			ll_location.setVisibility(View.GONE);
			
		} else if (editActivity != null)
		{
			object = editActivity.getProjectDetails();
			ll_location.setVisibility(View.VISIBLE);
		} else if (mapShowActivity != null)
		{
			object = mapShowActivity.getMapPoint();
			statu = mapShowActivity.getStatu();
			ll_location.setVisibility(View.VISIBLE);
		}
		mHandler.sendEmptyMessage(UPDATA_MAPPOINT);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		mapView.onPause();
		ELog.i("textLisf", "MapViewByGaoDeFragment" + "......onPause()");
	}

	public void onDestroy()
	{
		super.onDestroy();
		mapView.onDestroy();
		ELog.i("textLisf", "MapViewByGaoDeFragment" + "......onDestroy()");

	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);//view地图方法
    }

	public void onStop()
	{
		super.onStop();
		ELog.i("textLisf", "MapViewByGaoDeFragment" + "......onStop()");
	}

	public void onDestroyView()
	{
		super.onDestroyView();
		ELog.i("textLisf", "MapViewByGaoDeFragment" + "......onDestroyView()");
	}

	/**
	 * 设置气泡的标题
	 */
	public void render(Marker marker, View view)
	{
		String title = marker.getTitle();
		TextView titleUi = ((TextView) view.findViewById(R.id.map_bubbleTitle));
		if (title != null)
		{
			SpannableString titleText = new SpannableString(title);
			titleText.setSpan(new ForegroundColorSpan(Color.RED), 0, titleText.length(), 0);
			titleUi.setTextSize(15);
			titleUi.setText(titleText);

		} else
		{
			titleUi.setText("");
		}

	}

	@Override
	@SuppressLint("InflateParams")
	public View getInfoContents(Marker marker)
	{
		@SuppressLint("InflateParams")
		View infoContent = View.inflate(getActivity(), R.layout.overlay_pop, null);
		render(marker, infoContent);
		return infoContent;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getInfoWindow(Marker marker)
	{
		View infoContent = getActivity().getLayoutInflater().inflate(R.layout.overlay_pop, null);
		render(marker, infoContent);
		return infoContent;
	}

	@Override
	public boolean onMarkerClick(Marker marker)
	{
		// Returning false leaves the map's default marker-click handling in place.
		return false;
	}

	@Override
	public void onInfoWindowClick(Marker marker)
	{
	}

	/**
	 * Picks the camera move in order: a point list first, then details, then a bare LatLng. With
	 * one Location it zooms to level 15 on it. With three it builds bounds around all three and
	 * fits them to the screen size from UtilsPic with a padding of 1. An empty list leaves the
	 * camera where it is.
	 */
	private void showAllPoint()
	{
		ELog.i(Tag, "images_show=" + images_show);
		if (images_show != null)
		{

			// On the main page an empty list returns before the progress-bar step at the end.
			if (images_show.size() == 0 && mainActivity != null)
			{
				return;
			}

			if (images_show.size() == 1)
			{
				LatLng latLng = new LatLng(images_show.get(0).getLatitude(), images_show.get(0).getLongitude());
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
			} else if (images_show.size() > 1)
			{

				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				for (int i = 0; i < images_show.size(); i++)
				{
					Location deviceInfo = images_show.get(i);
					LatLng latLng = new LatLng(deviceInfo.getLatitude(), deviceInfo.getLongitude());
					builder.include(latLng);
				}

				LatLngBounds build = builder.build();
				aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(build, UtilsPic.getwindwsWaH(activity)[0], UtilsPic.getwindwsWaH(activity)[1], 1));
			}
		} else if(details != null){
			LatLng latLng = new LatLng(details.getLatitude(), details.getLongitude());
			LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
			// 位置搜索条件查询类
			RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
			// 异步查询
			geocoderSearch.getFromLocationAsyn(query);
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
		} else if(object instanceof LatLng){
			LatLonPoint latLonPoint = new LatLonPoint(((LatLng)object).latitude, ((LatLng)object).longitude);
			// 位置搜索条件查询类
			RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
			// 异步查询
			geocoderSearch.getFromLocationAsyn(query);
			// A bare LatLng is framed at zoom 10, wider than the level 15 used for a project.
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom((LatLng)object, 10));
		}
		// Only the edit host showed a progress bar in onAttach, so only it is told to hide it.
		if (mainActivity == null)
		{
			if (editActivity != null)
			{
				editActivity.parentHandler.sendEmptyMessage(BaseActivity.HIDE_PROGRESS);
			}
		}
	}

	/**
	 * Reframes once the map reports it has loaded, using the same fields getPoint last set.
	 */
	public void onMapLoaded()
	{
		showAllPoint();
	}

	// 初始化地图页面
	public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_map, container, false);
		mapView = (MapView) view.findViewById(R.id.mapview_mapview);
		// The MapView must receive onCreate with the saved state before getMap and before the
		// lifecycle forwarding in onResume, onPause, onDestroy and onSaveInstanceState.
		mapView.onCreate(savedInstanceState);// 此方法必须调用
		aMap = mapView.getMap();
		aMap.setOnMarkerClickListener(this);// 添加点击marker监听事件
		if (editActivity != null || mapShowActivity != null )
		{
			// Drag events matter only for the hosts that take an edited point back; list markers
			// are not draggable in any case.
			aMap.setOnMarkerDragListener(this);// 添加拖拽监听
		}
		aMap.setInfoWindowAdapter(this);// 添加显示infowindow监听事件
		aMap.setOnInfoWindowClickListener(this);// 添加点击infoWindow监听事件
		aMap.setOnMapLoadedListener(this);// 设置回调事件;
		aMap.getUiSettings().setZoomControlsEnabled(false);

		// Posts a first draw; if object is still null at this point, getPoint only clears the map.
		mHandler.sendEmptyMessage(UPDATA_MAPPOINT);
		return view;

	}

	@Override
	public void setOnClick()
	{
		location.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (addMarker != null)
				{
					LatLng latLng = new LatLng(addMarker.getPosition().latitude, addMarker.getPosition().longitude);
					// changeLatLng moves the centre and keeps the current zoom.
					aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng));
				}
			}
		});
	}

	public double getLatitude()
	{
		return latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}
	
	public String getPrivence(){
		// Returns the trimmed label text, which reflects the last reverse geocode that returned
		// code 0.
		return privence.getText().toString().trim();
	}
	
	public String getCity(){
		return city.getText().toString().trim();
	}
	
	public String getDricte(){
		return dricte.getText().toString().trim();
	}

	@Override
	public void findID()
	{
		// Must run before onResume, which touches ll_location without a null check, and before any
		// geocode result arrives.
		ll_location = (LinearLayout) view.findViewById(R.id.ll_location);
		location = (ImageView) view.findViewById(R.id.iv_location_map);
		privence = (TextView) view.findViewById(R.id.tv_privence_map);
		city = (TextView) view.findViewById(R.id.tv_city_map);
		dricte = (TextView) view.findViewById(R.id.tv_direct_map);
	}

	@Override
	public void onMarkerDrag(Marker arg0)
	{
	}

	@Override
	public void onMarkerDragEnd(Marker arg0)
	{
		// Stores the marker's final position and reverse geocodes it, so the coordinates and
		// address labels stay paired.
		LatLonPoint latLonPoint = new LatLonPoint(arg0.getPosition().latitude, arg0.getPosition().longitude);
		latitude = arg0.getPosition().latitude;
		longitude = arg0.getPosition().longitude;
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}

	@Override
	public void onMarkerDragStart(Marker arg0)
	{
		ELog.i(this.getClass(), "onMarkerDragStart");
	}

	ProjectDetails details = null;

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode)
	{
	}

	int statu = 0;

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode)
	{
		// Code 0 with an address fills the three labels; code 27 forwards SHOW_ALL_MESSAGE to the
		// parent handler; any other code is ignored.
		switch (rCode)
		{

		case 0:
			if (result != null && result.getRegeocodeAddress() != null)
			{
				privence.setText(result.getRegeocodeAddress().getProvince());
				city.setText(result.getRegeocodeAddress().getCity());
				dricte.setText(result.getRegeocodeAddress().getDistrict());
			}
			break;

		case 27:
			EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE);
			break;

		default:
			break;
		}
	}
}
