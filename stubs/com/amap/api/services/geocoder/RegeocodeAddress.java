// Stand-in for AMap's geocoder (com.amap.api.services), whose web service can't be reached from here: an answered address.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
	private final String province, city, district;

	RegeocodeAddress(String province, String city, String district) {
		this.province = province;
		this.city = city;
		this.district = district;
	}

	public String getProvince() { return province; }
	public String getCity() { return city; }
	public String getDistrict() { return district; }
}
