// Stand-in for AMap's geocoder (com.amap.api.services), whose web service can't be reached from here: a point.
package com.amap.api.services.core;

public class LatLonPoint {
	/**
	 * Final fields only; AMap's point also has setters.
	 */
	private final double latitude, longitude;

	public LatLonPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() { return latitude; }
	public double getLongitude() { return longitude; }
}
