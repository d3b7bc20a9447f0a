/*
 * Parses a JSON reply and, when its ResultCode is 200, returns the object or array under the given
 * key; otherwise it returns the reply's Message string.
 */
package cn.com.zalrifen.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description:获得json解析对象
 */
public class EJSONObject {
	public Object json(String stringJson, String json_key) throws JSONException {
		Object result=null;
		if (stringJson != null) {
			JSONObject obj = new JSONObject(stringJson);
			if (obj.getInt("ResultCode") == 200) {
				// A key that holds a number or string leaves result null, as does a null input
				// string.
				Object ob_key = obj.get(json_key);
				if (ob_key instanceof JSONObject) {
					result = obj.getJSONObject(json_key);
				}else if (ob_key instanceof JSONArray) {
					result = obj.getJSONArray(json_key);
				}
			}else {
				result=obj.getString("Message");
			}
		}
		return result;
	}

}
