/*
 * Keeps one process-wide instance bound to the last Context given to getInstance. The static
 * getters and setters all read that instance, so getInstance must run first or they throw
 * NullPointerException.
 */
package com.dalritor.metaldetector.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store: sound and vibration switches kept in the preferences file given at
 * set-up (App passes "settings"). Both switches are on until changed.
 */
public class UserUtils {
    private static final String SWITCH_SOUND = "switch_sound";
    private static final String SWITCH_SHAKE = "switch_shake";
    private static UserUtils instance;
    private final Context context;
    private final SharedPreferences sp;

    private UserUtils(Context context, String name) {
        this.context = context;
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static UserUtils getInstance(Context context, String name) {
        // A different Context object replaces the instance and reopens the preferences under the
        // new name. The same Context keeps the old instance even if the name differs.
        if (instance == null || instance.context != context) {
            instance = new UserUtils(context, name);
        }
        return instance;
    }

    public static boolean getSwitchSound() {
        // Defaults to true when the key was never written.
        return instance.sp.getBoolean(SWITCH_SOUND, true);
    }

    public static void setSwitchSound(boolean on) {
        // apply writes to disk asynchronously, but the in-memory value is visible to the getter at
        // once.
        instance.sp.edit().putBoolean(SWITCH_SOUND, on).apply();
    }

    public static boolean getSwitchShake() {
        return instance.sp.getBoolean(SWITCH_SHAKE, true);
    }

    public static void setSwitchShake(boolean on) {
        instance.sp.edit().putBoolean(SWITCH_SHAKE, on).apply();
    }
}
