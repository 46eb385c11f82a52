/*
 * Fires deferred GET tracking requests when a package is installed or changed. URL lists are put
 * into pendingUrls, keyed by package name, by whoever reaches the service through DownloadBinder.
 * The InstallReceiver registered in onCreate calls back into this service and is unregistered in
 * onDestroy.
 */
package com.seldeno.sdk.comm;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.seldeno.sdk.comm.constants.MethodName;
import com.seldeno.sdk.comm.managers.ReqManager;
import com.seldeno.sdk.comm.receivers.InstallReceiver;

import java.util.concurrent.ConcurrentHashMap;

public class DownloadService extends Service implements InstallReceiver.InstallListener {
    /**
     * Public and concurrent because bound clients write to it while receiver callbacks read and
     * remove entries.
     */
    public ConcurrentHashMap<String, String[]> pendingUrls = new ConcurrentHashMap<>();
    private DownloadBinder binder;
    private InstallReceiver installReceiver;

    @Override public void onCreate() {
        super.onCreate();
        this.installReceiver = InstallReceiver.registerBroadcast(this, this);
    }

    @Override public void onDestroy() {
        unregisterReceiver(installReceiver);
        super.onDestroy();
    }

    @Override public IBinder onBind(Intent intent) {
        binder = new DownloadBinder();
        return binder;
    }

    @Override public void onAddedPackage(String packageName) {
        String[] installedUrls = pendingUrls.get(packageName);
        if (installedUrls != null) {
            // Each URL is sent as a GET with an empty body through the shared request executor.
            for (String url : installedUrls) {
                ReqManager.getExecutor().send(url, MethodName.GET, "");
            }
            // Removing the entry after sending means each stored list fires once. A later event
            // for the same package finds nothing.
            pendingUrls.remove(packageName);
        }
    }

    @Override public void onChangedPackage(String packageName) {
        // An update or reinstall fires the same pending URLs as a fresh install.
        onAddedPackage(packageName);
    }

    @Override public void onRemovedPackage(String packageName) {

    }

    public final class DownloadBinder extends Binder {
        public DownloadBinder() {
        }

        public DownloadService getService() {
            return DownloadService.this;
        }
    }
}
