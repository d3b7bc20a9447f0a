// Stand-in for AMap's geocoder (com.amap.api.services), whose web service can't be reached from here: a reverse-geocoding query.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
	private final LatLonPoint point;

	/**
	 * Drops radius and type; AMap's query keeps them.
	 */
	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
	}

	public LatLonPoint getPoint() { return point; }
}
