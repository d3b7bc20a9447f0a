package cn.com.zalrifen.utils;

import java.util.Vector;

/**
 * @description: 这里避免了多线程叠加导致异常．
 * 
 */ 
public interface IllegalStateException_Adapter {
	/**
	 * @param vector
	 */
	public  <T> void setVector(Vector<T> vector);
			
}
