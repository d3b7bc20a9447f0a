/*
 * Wraps typed reads and writes of single `SharedPreferences` entries in a named file. The enum
 * selects which typed getter or setter is used. `UtilsAboutSystem` uses these to cache a device
 * identifier, so the same file name, key and type must be used on both sides for a value to
 * round-trip.
 */
package cn.com.zalrifen.decoration.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 操作SharedPreferences的工具类
 */
public class UtilsSPWriteRead {
    /**
     * 操作SP文件的枚举类型
     */
    public enum TYPE_SP_WRITE {BOOLEAN, INT, LONG, STRING}

    /**
     * 将value根据type将value写入到SP键值对中
     *
     * @param context  上下文件
     * @param fileName SP文件的名字
     * @param key      key
     * @param value    value
     * @param type     type
     */
    public static void wirteInfoToSP(Context context, String fileName,
                                     String key, Object value, TYPE_SP_WRITE type) {
        // The value is cast to the type named by `type`, so a mismatch such as an `Integer` with
        // `STRING` throws `ClassCastException` before anything is written.
        SharedPreferences sp = context.getSharedPreferences(fileName,Context.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();
        switch (type) {
            case BOOLEAN:
                editor.putBoolean(key, (Boolean) value);
                break;
            case INT:
                editor.putInt(key, (Integer) value);
                break;
            case LONG:
                editor.putLong(key, (Long) value);
                break;
            case STRING:
                editor.putString(key, (String) value);
                break;
            default:
                break;
        }
        // `commit` writes synchronously, so a following read in the same process sees the value.
        editor.commit();
    }

    /**
     * 根据key从sp文件中读取相应value值
     *
     * @param context  上下文件
     * @param fileName SP文件的名字
     * @param key      key
     * @param type     type
     * @return boolean 等
     */
    public static Object readInfoFromSP(Context context, String fileName,
                                        String key, TYPE_SP_WRITE type) {
        // Missing keys give type defaults: false, 0, 0L, or null for strings. Callers cannot tell
        // an absent entry from a stored default, except for strings.
        Object value = null;
        SharedPreferences sp = context.getSharedPreferences(fileName,Context.MODE_APPEND);
        switch (type) {
            case BOOLEAN:
                value = sp.getBoolean(key, false);
                break;
            case INT:
                value = sp.getInt(key, 0);
                break;
            case LONG:
                value = sp.getLong(key, 0);
                break;
            case STRING:
                // A null default lets callers such as `getImei` detect a missing string entry and
                // compute a fresh one.
                value = sp.getString(key, null);
                break;
            default:
                break;
        }
        return value;
    }
}
