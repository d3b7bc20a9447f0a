/*
 * Shows a map whose starting point comes from the "lalo" intent extra and is handed to the map
 * fragment through GetMapDate. On finish it reads the fragment's chosen province, city, district
 * and coordinates and returns them as a Location with result code 1000.
 */
package cn.com.zalrifen.decoration;

import android.content.Intent;

import cn.com.zalrifen.decoration.domain.Location;
import cn.com.zalrifen.decoration.fragment.MapViewByGaoDeFragment;

import com.amap.api.maps.model.LatLng;

public class MapShowActivity extends BaseActivity implements GetMapDate {
	LatLng latLng;
	/**
	 * Never assigned here, so getStatu always returns 0.
	 */
	int statu;

	@Override
	public void childResume() {

	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_mapshow);
		latLng=(LatLng) this.getIntent().getParcelableExtra("lalo");
	}

	@Override
	public void findID() {

	}

	@Override
	public void setOnclick() {

	}

	@Override
	public LatLng getMapPoint() {
		return latLng;
	}

	@Override
	public int getStatu() {
		return statu;
	}

	@Override
	public void finish() {
		// Needs the map fragment to be attached under map_mapshow; the result is read from it
		// whenever the screen closes.
		MapViewByGaoDeFragment fragment = ((MapViewByGaoDeFragment) getSupportFragmentManager().findFragmentById(R.id.map_mapshow));
		Intent intent = new Intent();
		Location location = new Location(fragment.getPrivence(), fragment.getCity(), fragment.getDricte(),
				fragment.getLatitude(), fragment.getLongitude());
		// The caller reads the result under Location's simple class name as the key.
		intent.putExtra(Location.class.getSimpleName(), location);
		this.setResult(1000, intent);
		super.finish();
	}
}
