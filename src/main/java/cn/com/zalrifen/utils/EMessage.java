package cn.com.zalrifen.utils;

import android.os.Handler;
import android.os.Message;

public class EMessage {
	/**
	 * @param mHandler
	 * @param what
	 * @param obj
	 * @return description 当arg1与arg2都不需要的时候，就使用这个
	 */
	public static boolean obtain(Handler mHandler, int what, Object obj) {
		// -1 marks arg1 and arg2 as unused.
		return obtain(mHandler, what, -1, -1, obj);
	}

	/**
	 * @param mHandler
	 * @param what
	 * @return description 当arg1与arg2和obj都不需要时使用这个
	 */
	public static boolean obtain(Handler mHandler, int what) {
		return obtain(mHandler, what, -1, -1, null);
	}

	/**
	 * @param mHandler
	 * @param what
	 * @param arg1
	 * @param arg2
	 * @param obj
	 * @return description 可根据需求修改arg1,arg2, 和obj
	 * 
	 */
	public static boolean obtain(Handler mHandler, int what, int arg1,
			int arg2, Object obj) {
		// Returns false and sends nothing when the handler is null. Otherwise the message is
		// queued to that handler's thread.
		boolean flag = false;
		if (mHandler != null) {
			Message.obtain(mHandler, what, arg1, arg2, obj).sendToTarget();
			flag = true;
		}
		return flag;
	}

	/**
	 * @param mHandler
	 * @param what
	 * @param arg1
	 * @param arg2
	 * @return description 可变arg1,arg2的使用这个
	 */
	public static boolean obtain(Handler mHandler, int what, int arg1, int arg2) {
		return obtain(mHandler, what, arg1, arg2, null);
	}

	/**
	 * @param mHandler
	 * @param what
	 * @param arg1
	 * @return description arg1和arg2 使用同一值
	 */
	public static boolean obtain(Handler mHandler, int what, int arg1) {
		// arg1 is sent as both arg1 and arg2.
		return obtain(mHandler, what, arg1, arg1);
	}

	/**
	 * @param mHandler
	 * @param what
	 * @param arg1
	 * @param obj
	 * @return description 只有arg1有值，obj为类对象
	 */
	public static boolean obtain(Handler mHandler, int what, int arg1,
			Object obj) {
		// arg2 is 0 here, not the -1 the other overloads use for an unused argument.
		return obtain(mHandler, what, arg1, 0, obj);
	}
}
