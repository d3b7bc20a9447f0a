package cn.com.zalrifen.decoration.fragment;

/**
 * 接口返回的常量
 */
public interface ChatConst {
	/**
	 * 登录
	 * */
	int CLIENT_LOGIN_CS = 0X10000000 + 0XE000;
	/**
	 * 回复登录
	 * */
	int CS_REPLAYLOGIN_CLIENT = 0X20000000 + 0XE000;
	/**
	 * 获得聊天消息列表
	 * */
	int CLIENT_HISTORYMESSAGE_CS = 0X10000000 + 0XE002;

	/**
	 * 回复获得聊天消息列表
	 * */
	int CS_REPLAYHISTORYMESSAGE_CLIENT = 0X20000000 + 0XE002;
	/**
	 * 获得聊天室列表
	 * */
	int CLIENT_GEIINTOCHATROOM_CS = 0X10000000 + 0XE001;
	/**
	 * 回复获得聊天室列表
	 * */
	int CS_REPLAYGEIINTOCHATROOM_CLIENT = 0X20000000 + 0XE001;
	/**
	 * 发送聊天消息
	 * */
	int CLIENT_SENDMESSAGE_CS = 0X10000000 + 0XE005;
	/**
	 * 收到聊天消息
	 * */
	int CS_REPLAYSENDMESSAGE_CLIENT = 0X20000000 + 0XE005;
	/**
	 * 收到消息通知客户端-更新消息最后的时间戳,(只接未读消息)
	 * */
	int CLIENT_COSTMESSAGE = 0X20000000 + 0XE006;
	/**
	 * 提取消息历史-获取离线数据库的消息
	 * */
	int CLIENT_GETLASTMSG_CS = 0X10000000 + 0XE017;
	/**
	 * 服务器回复提取消息历史
	 * */
	int CS_REPLAYGETLASTMSG_CLIENT = 0X20000000 + 0XE017;

}
