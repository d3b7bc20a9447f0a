// Stand-in for AMap's geocoder (com.amap.api.services), whose web service can't be reached from here: a reverse-geocoding answer.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
	private final RegeocodeAddress address;

	RegeocodeResult(RegeocodeAddress address) {
		this.address = address;
	}

	public RegeocodeAddress getRegeocodeAddress() { return address; }
}
