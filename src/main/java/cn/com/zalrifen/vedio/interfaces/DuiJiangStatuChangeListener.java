/*
 * Single callback reporting the status as an int code.
 */
package cn.com.zalrifen.vedio.interfaces;

/** 对讲状态: -1 不可用, 1 对讲中, 3 已停止, 5 连接失败 */
public interface DuiJiangStatuChangeListener {
	void getCurDuiJiangStatu(int statu);
}
