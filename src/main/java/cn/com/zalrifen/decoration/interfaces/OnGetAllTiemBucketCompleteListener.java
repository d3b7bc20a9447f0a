/*
 * Callback that receives the list of ReplayFragment.Angle values once all time buckets have been
 * converted.
 */
package cn.com.zalrifen.decoration.interfaces;

import cn.com.zalrifen.decoration.fragment.ReplayFragment;

import java.util.ArrayList;

/**
 * 回放录像的时间段换算成表盘角度后回调
 */
public interface OnGetAllTiemBucketCompleteListener {
	public void getAllTimeBucket(ArrayList<ReplayFragment.Angle> list);
}
