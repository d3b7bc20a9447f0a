package cn.com.zalrifen.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * <p>Description:SP读写 <p>
 */
public class UtilsSPWriteRead {

    /**
     * 写入文件
     *
     * @param context 上下文
     * @param name SP文件名称
     * @param key KEY
     * @param value VALUE
     * @param type TYPE_SP_WRITE
     */
    public static void wirteInfoToSP(Context context, String name, String key, Object value, TYPE_SP_WRITE type) {

        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();
        // value must be the boxed class matching type, or the cast throws ClassCastException; a
        // null value for BOOLEAN, INT or LONG throws NullPointerException on unboxing, and a null
        // type throws on the switch.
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
        // commit writes synchronously and blocks the calling thread until the file is written; its
        // boolean result is not checked.
        editor.commit();

    }

    /**
     * 读取
     * @param context 上下文
     * @param name 名称
     * @param key KEY  必须唯一
     * @param type TYPE_SP_WRITE
     * @return 返回对象
     */
    public static Object readInfoFromSP(Context context, String name, String key, TYPE_SP_WRITE type) {
        Object object = null;
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_APPEND);
        // A missing key gives false, 0, 0L or null. A key stored under a different type makes the
        // getter throw ClassCastException.
        switch (type) {
        case BOOLEAN:
            object = sp.getBoolean(key, false);
            break;
        case INT:
            object = sp.getInt(key, 0);
            break;
        case LONG:
            object = sp.getLong(key, 0);
            break;
        case STRING:
            object = sp.getString(key, null);
            break;
        default:
            break;
        }
        return object;
    }

    /**
     * 数据格式
     *@ClassName: TYPE_SP_WRITE 
     */
    public enum TYPE_SP_WRITE {
        
        /**
         * 数据格式
         */
        BOOLEAN, 
        
        /**
         * 数据格式
         */
        INT, 
        
        /**
         * 数据格式
         */
        LONG, 
        
        /**
         * 数据格式
         */
        STRING,
    }
}
