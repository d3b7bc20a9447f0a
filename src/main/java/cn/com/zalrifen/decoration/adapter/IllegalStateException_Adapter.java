package cn.com.zalrifen.decoration.adapter;

import java.util.Vector;

/**
 * 當<code>notifyDataSetChanged()</code>報<code>java.lang.IllegalStateException: The content of the adapter has changed but ListView did not receive a notification.</code>這個異常時，需要特殊處理
 * <code>void setVector()</code>方法
 */
public interface IllegalStateException_Adapter {
	<T> void setVector(Vector<T> vector);
}
