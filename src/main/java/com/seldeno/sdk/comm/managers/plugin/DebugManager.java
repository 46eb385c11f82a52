package com.seldeno.sdk.comm.managers.plugin;

import android.util.Log;

import com.seldeno.sdk.comm.models.Mode;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Process-wide SDK settings (e.g. "User_Agent") and the debug mode. */
public final class DebugManager {
    private static final DebugManager instance = new DebugManager();
    /**
     * Static and synchronized, so every reference shares the same values across threads.
     */
    private static final Map<String, String> values = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * LIVE until init runs.
     */
    private static volatile Mode mode = Mode.LIVE;

    public static DebugManager getInstance() {
        return instance;
    }

    /** Test mode follows the SDK's debug-log switch (log tag "agg_sdk" at DEBUG). */
    public static void init() {
        // Changing the log level later has no effect until init runs again.
        mode = Log.isLoggable("agg_sdk", Log.DEBUG) ? Mode.TEST : Mode.LIVE;
    }

    public static String getString(String key, String def) {
        String value = values.get(key);
        return value != null ? value : def;
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public static Mode getMode() {
        return mode;
    }
}
