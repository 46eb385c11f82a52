/*
 * Static helpers that read identity, channel, network, display and app facts through Android
 * system services, package meta-data and preferences, and that fill placeholder tokens in
 * click-tracking URLs. The methods share no fields. State that persists between calls lives only
 * in SharedPreferences: the named file used by putSharedInt and getSharedInt, and the default
 * preferences that hold the fallback id from getDeviceId. getImei and getNetworkTypeCode hand off
 * to private helpers, and isAppAvailable builds on getNonSystemPackageNames. Most lookup failures
 * are caught and turned into null, empty or default results instead of being rethrown.
 */
package com.seldeno.sdk.comm.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.seldeno.sdk.comm.constants.ChannelConstants;
import com.seldeno.sdk.comm.models.ClickEvent;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Device info extractor
 */
public final class DeviceInfo {

    /**
     * Looks up the AGG_CHANNEL meta-data first on the activity, then on the application. The
     * application lookup passes the activity value as its default, so an application value that is
     * present and non-null replaces it. The result is kept only if it matches an entry of
     * ChannelConstants.CHANNELS; a null, empty or unmatched value becomes OTHER.
     */
    public static String getChannelName(Context context) {

        String channelValue = "";
        String packname = context.getPackageName();//包名
        String channelWord = "AGG_CHANNEL";
        // The context's runtime class name is used as the activity name, so the activity lookup
        // succeeds only when that class is an activity declared in this package. Otherwise
        // NameNotFoundException is logged and the application meta-data alone decides.
        String name = context.getClass().getName();//类的名字
        //这里从activity获得渠道标识
        PackageManager packageManager = context.getPackageManager();
        try {
            ActivityInfo activityInfo = packageManager.getActivityInfo(new ComponentName(packname,
                    name), PackageManager.GET_META_DATA);
            if (activityInfo.metaData != null) {
                channelValue = activityInfo.metaData.getString(channelWord);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("getChannelName find in activity e = " + e.toString());
        }
        //这里从application获得渠道标识
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packname, PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                channelValue = info.metaData.getString(channelWord, channelValue);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(e.toString());
        }

        if (channelValue == null || channelValue.length() == 0) {
            channelValue = "OTHER";
        } else {
            boolean match = false;
            // The comparison is exact and case-sensitive, because compareTo returns 0 only for
            // equal strings; "abc" would not match a listed "ABC".
            for (int i = 0; i < ChannelConstants.CHANNELS.length; i++) {
                if (0 == channelValue.compareTo(ChannelConstants.CHANNELS[i])) {
                    match = true;
                    break;
                }
            }
            if (!match) {
                channelValue = "OTHER";
            }
        }

        return channelValue;
    }

    /**
     * Collects the value of every application meta-data key that contains matchString as a
     * substring, in the Bundle's key-set order. A key whose value is not a string adds null. There
     * is no meta-data or the package lookup fails, the list comes back empty, not null.
     */
    public static List<String> getMetaDataValues(Context context, String matchString) {
        String packname = context.getPackageName();//包名
        PackageManager packageManager = context.getPackageManager();

        List<String> values = new ArrayList<String>();
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packname, PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Bundle metaData = info.metaData;
                for (String key : metaData.keySet()) {
                    if (key.contains(matchString)) {
                        values.add(metaData.getString(key));
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(e.toString());
        }

        return values;
    }

    public static void putSharedInt(Context context, String sharedFile, String key, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(sharedFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        // apply() writes to disk asynchronously, but the in-memory preferences are updated at
        // once, so a getSharedInt right after this call already sees the new value.
        editor.apply();
    }

    public static int getSharedInt(Context context, String sharedFile, String key, int defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(sharedFile, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, defValue);
    }

    /**
     * Returns the list of package names installed except the System Packages.
     * @param context Context
     * @return installed package names
     */
    public static List<String> getNonSystemPackageNames(Context context) {
        List<String> nonSystemInstalledPkgs = new ArrayList<String>();
        PackageManager manager = context.getPackageManager();
        List<PackageInfo> installedPackages = manager.getInstalledPackages(0);
        for (PackageInfo aPackage : installedPackages) {
            // A package counts as non-system only when its FLAG_SYSTEM bit is clear, so updated
            // system apps, which keep that flag, are excluded as well.
            if ((aPackage.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                nonSystemInstalledPkgs.add(aPackage.packageName);
            }
        }
        return nonSystemInstalledPkgs;
    }

    /**
     * Get the URL-encoded user-friendly label of the app associated with the provided package name
     * @param pkgName package name of the app
     * @param context App context
     * @return The URL-encoded user-friendly label of the app associated with the provided package name,
     * or null if an error occurs or the label doesn't exist.
     */
    public static String getUrlEncodedAppLabel(String pkgName, Context context) {
        PackageManager pm = null;
        ApplicationInfo appInfo = null;
        String urlEncodedAppLabel = null;

        // Try to retrieve the package info for the given package name
        try {
            pm = context.getPackageManager();
            // A missing package is swallowed here with no log, which leaves appInfo null so the
            // method returns null.
            appInfo = pm.getApplicationInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) { }

        // If the package info was retrieved, attempt to read the label and URL-encode it
        if (appInfo != null) {
            try {
                // The label is encoded as UTF-8 form data, so spaces become plus signs; for
                // example, a label "My App" gives "My+App".
                urlEncodedAppLabel = URLEncoder.encode((String) pm.getApplicationLabel(appInfo),
                        "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LogUtil.e(e.toString());
            }
        }

        return urlEncodedAppLabel;
    }

    /**
     * Resolves the label through its resource id. If the manifest sets the label as a literal
     * string, labelRes is 0 and getString throws. Every exception is printed and null is returned.
     * The method is synchronized on the class.
     */
    public static synchronized String getAppLabel(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Get device identifier
     * @param context Context
     * @return the Android ID, or a stored pseudo-unique id if the Android ID is missing or invalid
     */
    public static String getDeviceId(Context context) {
        // Android ID
        String aid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The Android ID is discarded when it is null or equal to either of the two listed
        // constants, and the stored fallback id is used in its place.
        if (aid == null || aid.equals("9774d56d682e549c") || aid.equals("0000000000000000")) {
            // Fall back to a pseudo-unique id kept in the default SharedPreferences.
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Once a fallback id is stored it is reused, so later calls return the same value
            // until the app's default preferences are cleared.
            String fpUid = sharedPrefs.getString("Agg_device_id", null);
            if (fpUid == null) {
                // Derive a new id from the MD5 of a random UUID and store it.
                try {
                    String fpInfo = UUID.randomUUID().toString();
                    MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                    // The byte count passed is the string length. The two agree here because a
                    // UUID string is all ASCII, 36 characters and 36 bytes.
                    messageDigest.update(fpInfo.getBytes(), 0, fpInfo.length());

                    BigInteger bi = new BigInteger(1, messageDigest.digest());
                    // %032X prints the 128-bit digest as 32 uppercase hex digits, zero-padded on
                    // the left. Only the first 16 digits are kept as the id.
                    fpUid = (String.format("%032X", bi)).substring(0, 16);
                } catch (Exception e) {
                    // If hashing fails, the id falls back to the first rejected constant. That
                    // value is still stored, so later calls return it without trying again.
                    fpUid = "9774d56d682e549c";
                    LogUtil.e("Could not generate pseudo unique id " + e);
                }
                sharedPrefs.edit().putString("Agg_device_id", fpUid).apply();
            }
            aid = fpUid;
            // The message is logged only when the agg_sdk tag is enabled at DEBUG level.
            if (Log.isLoggable("agg_sdk", Log.DEBUG)) {
                LogUtil.d("Unknown Android ID using pseudo unique id:" + aid);
            }
        }
        return aid;
    }

    /**
     * Maps the SIM's operator code string to a group. The listed codes give "1", "2" or "3", any
     * other non-null code (including an empty string) gives "4", and null gives null. Some codes
     * are matched with equals and others with startsWith. For example, "460071" falls in group 1,
     * but "460001" matches nothing and gives "4".
     */
    public static String getSimOperatorCode(TelephonyManager manager) {
        String operatorCode = manager.getSimOperator();
        String net = null;
        if (operatorCode != null) {
            if (operatorCode.equals("46000") || operatorCode.equals("46002") || operatorCode.startsWith("46007")
                    || operatorCode.startsWith("46004")) {
                net = "1"; //移动网络运营商
            } else if (operatorCode.equals("46001") || operatorCode.startsWith("46006") || operatorCode.startsWith("46009")) {
                net = "2"; //联通网络运营商
            } else if (operatorCode.equals("46003") || operatorCode.startsWith("46005") || operatorCode.startsWith("46011")) {
                net = "3"; //电信网络运营商
            } else {
                net = "4";
            }
        }

        return net;
    }

    public static String getWifiMacAddress(Context context) {
        // The WifiManager is obtained from the application context rather than from the context
        // that was passed in.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    /**
     * Reads the adapter's private mService field by reflection and calls getAddress on it,
     * returning the result only if it is a String. Any failure prints the stack trace and yields
     * null, including a missing field or method, or a null default adapter, which throws on
     * getClass.
     */
    public static String getBluetoothMacAddress() {
        try {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            Field mServiceField = mBluetoothAdapter.getClass().getDeclaredField("mService");
            mServiceField.setAccessible(true);

            Object btManagerService =  mServiceField.get(mBluetoothAdapter);

            if (btManagerService != null) {
                Object bluetoothMacAddress = btManagerService.getClass().getMethod("getAddress").invoke(btManagerService);
                if (bluetoothMacAddress != null && (bluetoothMacAddress instanceof String)) {
                    return (String) bluetoothMacAddress;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getNetworkTypeCode(Context context, TelephonyManager manager) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        String networkInfoType = null;
        // Returns null when no network is active or the active one is not connected. Wi-Fi gives
        // "4". Mobile with no default proxy host is passed to mapNetworkType. Every other case,
        // including mobile with a proxy host set, gives "6".
        if (networkInfo != null && networkInfo.isConnected()) {
            // There is an active network connection on the device, so determine its type.
            String networkType = networkInfo.getTypeName();
            if (networkType.equalsIgnoreCase("wifi")) {
                networkInfoType = "4";
            } else if (networkType.equalsIgnoreCase("MOBILE")
                    && TextUtils.isEmpty(Proxy.getDefaultHost())) {
                networkInfoType = mapNetworkType(manager);
            } else {
                networkInfoType = "6";
            }
        }
        return networkInfoType;
    }

    /**
     * Get a network type code based on the mobile network reported by the telephony system.
     *
     * @param telephonyManager the telephony service
     * @return The network type
     */
    @SuppressLint("MissingPermission")
    private static String mapNetworkType(@NonNull TelephonyManager telephonyManager) {

        // LTE and IWLAN give "3", the listed UMTS, HSPA, EVDO, EHRPD and TD-SCDMA types give "2",
        // NR gives "0", and UNKNOWN gives "6".
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "3";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "2";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "0";
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return "6";
            // Any type not listed above falls here, for example GPRS or EDGE, and gives "1".
            default:
                return "1";
        }
    }

    public static boolean isAppAvailable(Context context, String packageName, String packageUrl) {
        if (context == null) return false;
        List<String> packageNames;

        // A non-empty packageName decides the answer alone, and packageUrl is ignored even when
        // the package is absent. Because the list excludes system packages, a system app is never
        // found by name.
        if (!TextUtils.isEmpty(packageName)) {
            packageNames = getNonSystemPackageNames(context);
            return packageNames.contains(packageName);
        }

        if (!TextUtils.isEmpty(packageUrl)) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(packageUrl));

            // Used only when packageName is empty: the app counts as available when some activity
            // can handle an ACTION_VIEW intent for the URL.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                return true;
            }
        }

        return false;
    }

    public static List<String> replaceClickEventTokensList(String[] urls, ClickEvent event) {
        // The result keeps the order of urls, with one processed entry for each input.
        List<String> processedUrlList = new ArrayList<String>();
        for (String originUrl : urls) {
            processedUrlList.add(replaceClickEventTokens(originUrl, event));
        }
        return processedUrlList;
    }

    public static String replaceClickEventTokens(String url, ClickEvent event) {
        // Each placeholder is replaced literally at every place it occurs, with the event value
        // turned into a string. MX and MY take the end point, CX and CY the start point, and the
        // OFFSET tokens the action point, followed by the start time, end time and video duration.
        // For example, with an end x of 120, "x=__ABZMX__" becomes "x=120". Tokens not listed here
        // are left unchanged.
        return url.replace("__ABZMX__", event.getEndPoint().getX() + "")
                        .replace("__ABZMY__", event.getEndPoint().getY() + "")
                        .replace("__ABZCX__", event.getStartPoint().getX() + "")
                        .replace("__ABZCY__", event.getStartPoint().getY() + "")
                        .replace("__OFFSET_X__", event.getActionPoint().getX() + "")
                        .replace("__OFFSET_Y__", event.getActionPoint().getY() + "")
                        .replace("__EVENT_TIME_START__", event.getStartTime() + "")
                        .replace("__EVENT_TIME_END__", event.getEndTime() + "")
                        .replace("__VIDEO_DURATION__", event.getVideo_duration() + "");
    }

    /**
     * @param context
     * @return the width of phone screen.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // Fills a fresh DisplayMetrics from the default display; getScreenHeight below does the
        // same and returns the height instead.
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * @param context
     * @return the height of phone screen.
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static String getVersionName(Context mContext) {
        // Starting from an empty string means a lookup failure returns "" instead of null.
        // versionName itself can still be null when the manifest sets none.
        String versionName = "";
        try {
            PackageManager packageManager = mContext.getApplicationContext()
                    .getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    mContext.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
        }
        return versionName;
    }

    /**
     * Returns the telephony id only when READ_PHONE_STATE is granted and the SDK is P or lower;
     * otherwise getFallbackDeviceId is used. From O through P it calls getImei, and below O the
     * older getDeviceId. Each id is fetched twice, once for the null check and once for the value
     * returned, and a null result also leads to the fallback.
     */
    @SuppressLint("MissingPermission")
    public static String getImei(Context context) {

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return getFallbackDeviceId(context);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return getFallbackDeviceId(context);
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (telephonyManager.getImei() == null) {
                    return getFallbackDeviceId(context);
                }
                return telephonyManager.getImei();
            } else {
                if (telephonyManager.getDeviceId() == null) {
                    return getFallbackDeviceId(context);
                }
                return telephonyManager.getDeviceId();
            }
        }
    }

    private static String getFallbackDeviceId(Context context) {

        // We make a fall-back: Android ID and hardware details.
        String androidId =
                Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
        // Concatenating with a null Android ID inserts the text "null", so a result is still
        // produced.
        String longId = androidId + android.os.Build.SERIAL + android.os.Build.MODEL;
        String shortId = StringUtil.pathToIntMD5(longId);
        // The first character of the helper's output is replaced by '8', which keeps the length of
        // that output.
        return "8" + shortId.substring(1);

    }

    /**
     * Gets MAC address of device
     * @param interfaceName name of the network interface, e.g. eth0 or wlan0
     * @return mac address or empty string
     */
    public static String getMacAddressByInterface(String interfaceName) {
        // Scans every interface for a case-insensitive name match, and the first match decides. A
        // match with no hardware address returns "". No match, or any Throwable (for example, no
        // interfaces to list), also returns "".
        try {
            Log.e("xsbkfs", interfaceName);
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (intf.getName().equalsIgnoreCase(interfaceName)) {
                    byte[] mac = intf.getHardwareAddress();
                    if (mac == null) {
                        return "";
                    }

                    StringBuilder buf = new StringBuilder();
                    for (byte aMac : mac) {
                        // Each byte is formatted as unsigned two-digit uppercase hex followed by a
                        // colon. For example, the bytes 0x0A and 0xFF give "0A:FF:" before the
                        // trailing colon is removed.
                        buf.append(String.format("%02X:", aMac));
                    }
                    Log.e("xsbkfs", buf.toString());
                    // This guard keeps a zero-length address from throwing on the trim; it yields
                    // "" instead.
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    return buf.toString();
                }
            }
        } catch (Throwable ex) {
        }

        return "";
    }
}
