/*
 * Supplies a map marker's LatLng position and its integer status code.
 */
package cn.com.zalrifen.decoration;

import com.amap.api.maps.model.LatLng;

interface GetMapDate {

	/** 获取标记点坐标 */
	LatLng getMapPoint();

	/** 获取标记点状态 */
	int getStatu();

}
