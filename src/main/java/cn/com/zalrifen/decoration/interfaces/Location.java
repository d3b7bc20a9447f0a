/*
 * Serializable location record whose getters return fixed default values when a field is missing.
 * Each getter stores its default in the field, so later reads and serialization see the default
 * rather than null or zero. The three-argument constructor sets only the coordinates and project
 * name, so region names fall back to their defaults.
 */
package cn.com.zalrifen.decoration.interfaces;

import java.io.Serializable;

public class Location implements Serializable {
	/**
	 * <p>
	 * 位置信息保存
	 * </p>
	 */
	private static final long serialVersionUID = -5304374628391533079L;
	private double longitude; // 经度
	private double latitude;// 纬度
	private String privence;// 省份
	private String city;// 城市
	private String direct;// 地区
	private String projectName;// 项目名字

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public Location() {

	}

	public Location(double longitude, double latitude, String projectName) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.projectName = projectName;
	}

	public String getPrivence() {
		if (privence == null) {
			privence = "四川省";
		}
		return privence;
	}

	public void setPrivence(String privence) {
		this.privence = privence;
	}

	public String getCity() {
		if (city == null) {
			city = "成都市";
		}
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDirect() {
		if (direct == null) {
			direct = "武侯区";
		}
		return direct;
	}

	public void setDirect(String direct) {
		this.direct = direct;
	}

	public double getLongitude() {
		// Any value of zero or less, including a negative one, is replaced.
		if (longitude <= 0) {
			longitude = 106.739076;// 默认经度
		}
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		// As with longitude, a latitude of zero or below is overwritten by the default.
		if (this.latitude <= 0) {
			latitude = 34.189018;// 默认纬度

		}
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

}
