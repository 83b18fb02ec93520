/*
 * Static helpers over a single private SharedPreferences file. put picks the typed writer from the
 * value's runtime class name and saves it synchronously. The getters return the given default when
 * a key is absent, and remove deletes one key. Every call looks up the preferences again from the
 * passed Context, so a value put through one context can be read back through another in the same
 * app.
 */
package com.prilavel.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SpUtils {
    // 保存在手机里面的文件名
    private static final String file_name = "sp_name";
    private static int sp_mode = Context.MODE_PRIVATE;

    public static boolean put(Context context, String key, Object data) {
        // data must not be null, because getClass is called on it. Dispatch uses the simple class
        // name, so boxed Integer, Boolean, Float, String and Long values are the types expected.
        String type = data.getClass().getSimpleName();
        SharedPreferences sp = context.getSharedPreferences(file_name, sp_mode);
        SharedPreferences.Editor editor = sp.edit();
        if ("String".equals(type)) {
            String values = (String) data;
            // A null or empty string is not written, so any earlier value for the key stays in
            // place.
            if(!TextUtils.isEmpty(values)) {
                editor.putString(key, values);
            }
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) data);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) data);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) data);
        } else {
            // Every other type is cast to Long. A Double, for example, throws ClassCastException
            // here.
            editor.putLong(key, (Long) data);
        }
        // commit writes to disk before returning and reports whether the write succeeded.
        return  editor.commit();
    }

    public static String getString(Context context , String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences(file_name, sp_mode);
        // 如果没有找的key的value就返回defValue
        return sp.getString(key, defValue);
    }

    public static int getInt(Context context, String key, Integer defValue) {
        SharedPreferences sp = context.getSharedPreferences(file_name, sp_mode);
        // defValue is unboxed, so passing null throws NullPointerException.
        return sp.getInt(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, Boolean defValue) {
        SharedPreferences sp = context.getSharedPreferences(file_name, sp_mode);
        return sp.getBoolean(key, defValue);
    }

    /**
     * 删除使用
     * @param key
     */
    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(file_name, sp_mode);
        SharedPreferences.Editor edit = sp.edit();
        edit.remove(key);
        // commit runs synchronously, and its success flag is not returned to the caller.
        edit.commit();
    }
}
