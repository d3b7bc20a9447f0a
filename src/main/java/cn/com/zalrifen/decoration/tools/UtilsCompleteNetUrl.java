package cn.com.zalrifen.decoration.tools;

import cn.com.zalrifen.decoration.MyApplication;

import java.net.URLEncoder;

public class UtilsCompleteNetUrl {

	public static String completeUrl(boolean needEncode, String[] filed,String[] keysValue1, String[] values) {
		if (keysValue1.length!=values.length) {
			throw new RuntimeException();
		}
		StringBuffer temp=new StringBuffer(cn.com.zalrifen.decoration.server.Const.HOSTIP_WS);
		for (int i = 0; i < filed.length; i++) {
			temp.append("/").append(filed[i]);
		}
		temp.append("?");
		for (int i = 0; i < values.length; i++) {
			temp.append(keysValue1[i]).append("=").append(URLEncoder.encode(values[i]));
			if (i!=values.length-1) {
				temp.append("&");
			}
		}
		return needEncode?URLEncoder.encode(temp.toString()):temp.toString();
	}

	public static String completeUrl(String[] filed) {
		return completeUrl(false, filed,new String[]{"VerifyUsername","VerifyPassword"}, new String[]{MyApplication.user.getVerifyUsername(),MyApplication.user.getVerifyPassword()});
	}


}
