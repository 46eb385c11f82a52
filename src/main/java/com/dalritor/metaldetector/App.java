/*
 * Initializes app-wide helpers once per process, before any activity is created. These are
 * UserUtils with a settings name, the TCAgent analytics agent, TTAdSdk with a fixed ad
 * configuration, and ADManager, so screens that show ads or read user data find them ready.
 */
package com.dalritor.metaldetector;

import android.app.Application;
import android.content.Context;

import com.seldeno.sdk.comm.managers.ADManager;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.tendcloud.tenddata.TCAgent;
import com.dalritor.metaldetector.utils.UserUtils;

public class  App extends Application {

    private static final String SETTINGS = "settings";

    @Override
    public void onCreate() {
        super.onCreate();
        // UserUtils and TTAdSdk get the application context, so neither holds on to an activity;
        // TCAgent and ADManager receive the Application itself.
        Context context = getApplicationContext();
        //UserUtils初始化
        UserUtils.getInstance(context, SETTINGS);
        //TCAgent初始化
        TCAgent.LOG_ON = true;
        TCAgent.init(this, "YOUR_TALKINGDATA_APP_ID", "xiaomi");
        TCAgent.setReportUncaughtExceptions(true);
        //穿山甲初始化
        TTAdSdk.init(context, new TTAdConfig.Builder()
                .appId("YOUR_PANGLE_APP_ID")
                .useTextureView(false)
                .appName("黄金扫描猎人")
                .titleBarTheme(1)
                .allowShowNotify(true)
                .directDownloadNetworkType(4, 3)
                .supportMultiProcess(false)
                .build());
        //ADManager初始化
        ADManager.getInstance(this).InitInApplication(this);
    }
}
