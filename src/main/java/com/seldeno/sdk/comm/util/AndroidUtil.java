/*
 * Android helpers for the SDK: main-thread check, a storage directory, a deep-link test, intent
 * resolution and APK install. Installing takes one of two paths. Without permission to install
 * unknown apps it hands the path and URLs to InstallActivity and stops. With it, it binds to
 * DownloadService to queue the installed-tracking URLs under the APK's package name, then opens
 * the system installer on a content URI from AggFileProvider on Android N and later, or a file URI
 * before.
 */
package com.seldeno.sdk.comm.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;

import com.seldeno.sdk.comm.DownloadService;
import com.seldeno.sdk.comm.activity.InstallActivity;
import com.seldeno.sdk.comm.provider.AggFileProvider;

import java.io.File;

public final class AndroidUtil {

    public static boolean isOnMainThread() {
        // Compares loopers, so a background thread that has its own Looper still counts as not
        // main.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Creates dir under the app's external files dir (its files dir when there is none) and returns its path. */
    public static String isExistDir(Context context, String dir) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File file = new File(base, dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /** A link with a scheme other than http(s), which opens an app. */
    public static boolean isDeepLink(String url) {
        String scheme = Uri.parse(url).getScheme();
        return scheme != null && !scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https");
    }

    public static boolean deviceCanHandleIntent(Context context, Intent intent) {
        // An empty result means no installed activity can take the intent, and starting it would
        // throw ActivityNotFoundException.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /** Installs the APK, asking first (InstallActivity) when installing unknown apps is not allowed. */
    public static void installAPK(Context context, String path, String[] installedUrls) {
        // Before Android O, or when the app targets below O, no per-app check applies; otherwise
        // canRequestPackageInstalls decides.
        boolean havePermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.O
                || context.getPackageManager().canRequestPackageInstalls();
        installAPK(context, path, installedUrls, havePermission);
    }

    /** Opens the installer; DownloadService pings installedUrls once the APK's package is added. */
    public static void installAPK(Context context, String path, final String[] installedUrls, boolean havePermission) {
        if (!havePermission) {
            Intent intent = new Intent(context, InstallActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application, start
            // the activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("apk_path", path);
            intent.putExtra("installed_url", installedUrls);
            context.startActivity(intent);
            return;
        }
        // Reads the package name from the APK file; when that fails, info is null and no install
        // URLs are queued, though the installer still opens.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        if (info != null && installedUrls != null) {
            final String packageName = info.packageName;
            // Binding is asynchronous: the URLs are stored only when onServiceConnected runs,
            // which may be after the installer has opened.
            context.bindService(new Intent(context, DownloadService.class), new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    ((DownloadService.DownloadBinder) service).getService().pendingUrls.put(packageName, installedUrls);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            }, Context.BIND_AUTO_CREATE);
        }
        File file = new File(path);
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? AggFileProvider.getUriForFile(context, context.getPackageName() + ".AggFileProvider", file) : Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // READ_URI_PERMISSION lets the installer open the provider's content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
