/*
 * Turns the system's package added, replaced and removed broadcasts into calls on one
 * InstallListener. registerBroadcast creates the receiver, sets its listener and registers it on
 * the given context, returning it so the caller can unregister it later. The listener is set only
 * there, so receivers must come from registerBroadcast.
 */
package com.seldeno.sdk.comm.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * reports added, replaced and removed packages to its listener
 */
public class InstallReceiver extends BroadcastReceiver {
    private InstallListener listener;

    public static InstallReceiver registerBroadcast(Context context, InstallListener listener) {
        InstallReceiver receiver = new InstallReceiver();
        receiver.listener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI as data; a filter without this scheme would
        // match none of them.
        filter.addDataScheme("package");
        context.registerReceiver(receiver, filter);
        return receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // For data package:com.example.app the scheme-specific part is com.example.app, the name
        // passed to the listener.
        String packageName = intent.getData().getSchemeSpecificPart();
        // An update also arrives as REMOVED then ADDED, carrying EXTRA_REPLACING, besides
        // REPLACED; the extra is not checked, so all three reach the listener.
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            listener.onAddedPackage(packageName);
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
            listener.onChangedPackage(packageName);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            listener.onRemovedPackage(packageName);
        }
    }

    public interface InstallListener {
        void onAddedPackage(String packageName);

        void onChangedPackage(String packageName);

        void onRemovedPackage(String packageName);
    }
}
