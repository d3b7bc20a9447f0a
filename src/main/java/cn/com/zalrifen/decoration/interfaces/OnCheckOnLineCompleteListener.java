/*
 * Callback receiving the updated login info when an online check finishes.
 */
package cn.com.zalrifen.decoration.interfaces;

import cn.com.zalrifen.vedio.LoginInfo;

/**
 * <p>
 * 登陆服务器端种地址验证
 * </p>
 */
public interface OnCheckOnLineCompleteListener {
	void checklineComplete(LoginInfo mLoginInfo);
}
