/*
 * Stores and reads single values of five boxed types (String, Integer, Boolean, Float, Long) in
 * the private preference file share_times. The typed SharedPreferences call is chosen from the
 * runtime class name of the value being stored, or of the default when reading.
 */
package com.seldeno.sdk.comm.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharedPrefsUtil {

    /**
     *  存储 存放的类型只有  Integer String Boolean Float Long
     *
     */
    public static void putSharedValue(Context context, String key, Object value) {
        // Dispatch is by simple class name, so value must be non-null. Any other type puts
        // nothing, but the editor is still committed.
        String type = value.getClass().getSimpleName();
        SharedPreferences sharedPreferences = context.getSharedPreferences("share_times", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if ("String".equals(type)) {
            editor.putString(key, (String) value);
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) value);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) value);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) value);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) value);
        }

        // commit() writes synchronously and blocks until the file is saved, unlike the apply()
        // used in DeviceInfo.
        editor.commit();
    }

    /**
     *  读取 按默认值的类型取值, 其他类型返回 null
     *
     */
    public static Object getSharedValue(Context context, String key, Object defaultValue) {
        // The default's type chooses the getter. Reading a key stored under a different type
        // throws ClassCastException; for example, a key stored as Integer read with a Long
        // default.
        String type = defaultValue.getClass().getSimpleName();
        SharedPreferences sharedPreferences = context.getSharedPreferences("share_times", Context.MODE_PRIVATE);
        if ("String".equals(type)) {
            return sharedPreferences.getString(key, (String) defaultValue);
        } else if ("Integer".equals(type)) {
            return sharedPreferences.getInt(key, (Integer) defaultValue);
        } else if ("Boolean".equals(type)) {
            return sharedPreferences.getBoolean(key, (Boolean) defaultValue);
        } else if ("Float".equals(type)) {
            return sharedPreferences.getFloat(key, (Float) defaultValue);
        } else if ("Long".equals(type)) {
            return sharedPreferences.getLong(key, (Long) defaultValue);
        }

        // A default of any other type returns null without reading the file.
        return null;
    }
}
