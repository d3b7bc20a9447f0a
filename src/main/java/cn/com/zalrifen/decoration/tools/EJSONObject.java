package cn.com.zalrifen.decoration.tools;

import cn.com.zalrifen.decoration.BaseActivity;
import cn.com.zalrifen.utils.EMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义的JSON解析，返回时要注意: 1、当网络不通：返回false时，要自定义为服务器没有响应提示 2、当网络不通：返回null时，不要进行操作
 */
public class EJSONObject {

	/**
	 * @param str
	 *            要解析的数据
	 * @param name
	 *            返回数据中要取出的字段名
	 * 
	 * @return 成功时返回对应的JSONObject或JSONArray；失败时返回Message；数据为空或字段不是这两种类型时返回null
	 * */
	public Object json(String str, String name) throws JSONException {
		// The named field is returned only when ResultCode is 200. Any other code returns the
		// server's Message string, so callers must check the returned type. Null input, or a field
		// that is neither an object nor an array, gives null.
		if (str != null) {
			JSONObject jsonObject = new JSONObject(str);
			if (jsonObject.getInt("ResultCode") == 200) {
				Object tag_object = jsonObject.get(name);
				if (tag_object instanceof JSONObject) {// 是JSONObject对象
					return jsonObject.getJSONObject(name);
				} else if (tag_object instanceof JSONArray) {// 是JSONArray对象
					return jsonObject.getJSONArray(name);
				} else {
					return null;
				}
			} else
				return jsonObject.getString("Message");
		} else
			return null;
	}

	/**
	 * json解析为boolean，不使用此方法，不能进行数据操作（所以提供空类型，没有数据操作）
	 * 
	 * @param str
	 *            解析的string
	 * @param baseActivity
	 * */
	public boolean json(String str, BaseActivity baseActivity)
			throws JSONException {
		boolean iSuccess = false;
		// Only ResultCode 200 returns true. A null response passes SHOW_ALL_MESSAGE to EMessage.obtain with
		// no text; any other code passes the server's Message as well.
		if (str == null)
			EMessage.obtain(baseActivity.parentHandler, BaseActivity.SHOW_ALL_MESSAGE);
		else {
			JSONObject jsonObject = new JSONObject(str);
			if (jsonObject.getInt("ResultCode") == 200) {
				iSuccess = true;
			} else {
				EMessage.obtain(baseActivity.parentHandler,
						BaseActivity.SHOW_ALL_MESSAGE, jsonObject.getString("Message"));
			}
		}
		return iSuccess;

	}
}
