// Stand-in for TalkingData's analytics SDK (com.tendcloud.tenddata.TCAgent): only the calls App makes;
// nothing is collected or sent, set-up is only logged.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TCAgent {
    private static final String TAG = "TCAgent";
    public static boolean LOG_ON = false;

    public static void init(Context context, String appId, String channel) {
        if (LOG_ON) {
            Log.i(TAG, "init appId=" + appId + " channel=" + channel);
        }
    }

    public static void setReportUncaughtExceptions(boolean report) {
        if (LOG_ON) {
            Log.i(TAG, "reportUncaughtExceptions=" + report);
        }
    }
}
