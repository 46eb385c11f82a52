/*
 * Asks the user to allow installs from this app, then installs a downloaded APK. onCreate opens
 * the per-package unknown-sources settings screen with request code 10010. When that screen
 * returns, the permission is checked and the activity finishes whether or not it installed.
 */
package com.seldeno.sdk.comm.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.seldeno.sdk.R;
import com.seldeno.sdk.comm.util.AndroidUtil;

public class InstallActivity extends Activity {
    private String apkPath;
    private String[] installedUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agg_activity_install);
        // apk_path is the local APK to install, and installed_url is the list handed on to
        // AndroidUtil.installAPK.
        apkPath = getIntent().getStringExtra("apk_path");
        installedUrls = getIntent().getStringArrayExtra("installed_url");
        startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName())), 10010);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10010) {
            Log.e("TAGG", "");
            // resultCode is not used; the permission is read from PackageManager instead. Below
            // API 26, or when the app targets below 26, it is taken as granted.
            boolean havePermission = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O) {
                    havePermission = getPackageManager().canRequestPackageInstalls();
                }
            }
            // Nothing is installed if the apk_path extra was missing or empty, but the activity
            // still finishes.
            if (havePermission && !TextUtils.isEmpty(apkPath)) {
                AndroidUtil.installAPK(getApplicationContext(), apkPath, installedUrls, true);
            }
            finish();
        }
    }
}
