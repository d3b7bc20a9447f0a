// Stand-in for AMap's geocoder (com.amap.api.services), whose web service can't be reached from here: reverse geocoding answers
// with the nearest place of a small table (the API server's seed projects among them), on the main thread, with
// result code 0 (success in this SDK generation).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

public class GeocodeSearch {
	public static final String AMAP = "autonavi";

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	/** province, city, district, latitude, longitude */
	private static final String[] PLACES = { "广东省,广州市,天河区,23.135,113.330", "广东省,广州市,越秀区,23.129,113.267",
			"广东省,广州市,海珠区,23.084,113.317", "广东省,广州市,荔湾区,23.126,113.244", "广东省,广州市,白云区,23.158,113.273",
			"广东省,广州市,番禺区,22.940,113.380", "广东省,深圳市,南山区,22.540,113.950", "广东省,深圳市,福田区,22.541,114.055",
			"北京市,北京市,东城区,39.929,116.416", "上海市,上海市,黄浦区,31.231,121.485", "浙江省,杭州市,西湖区,30.259,120.130",
			"四川省,成都市,锦江区,30.657,104.083" };

	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * Answers locally with the nearest table place and always code 0; AMap's search queries its
	 * web service and can fail.
	 */
	public void getFromLocationAsyn(RegeocodeQuery query) {
		LatLonPoint p = query.getPoint();
		String[] best = null;
		double min = Double.MAX_VALUE, cos = Math.cos(Math.toRadians(p.getLatitude()));
		for (String place : PLACES) {
			String[] f = place.split(",");
			double dy = Double.parseDouble(f[3]) - p.getLatitude(), dx = (Double.parseDouble(f[4]) - p.getLongitude()) * cos;
			if (dx * dx + dy * dy < min) {
				min = dx * dx + dy * dy;
				best = f;
			}
		}
		final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(best[0], best[1], best[2]));
		new Handler(Looper.getMainLooper()).post(() -> listener.onRegeocodeSearched(result, 0));
	}
}
