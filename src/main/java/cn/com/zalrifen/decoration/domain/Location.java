/*
 * Location record holding province, city and district names plus latitude and longitude.
 */
package cn.com.zalrifen.decoration.domain;

import java.io.Serializable;

/**位置信息**/
public class Location implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private String privence,city,dricte;
	private double latitude,longitude;	
	
	/**
	 * Every field is set only here and there are no setters, so a Location doesn't change after it
	 * is built; the coordinates are not range-checked.
	 */
	public Location(String privence,String city,String dricte,double latitude,double longitude) {
		this.privence = privence;
		this.city = city;
		this.dricte = dricte;
		this.latitude = latitude;
		this.longitude = longitude;
	}
	public String getPrivence() {
		return privence;
	}
	public String getCity() {
		return city;
	}
	public String getDricte() {
		return dricte;
	}
	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}

}
