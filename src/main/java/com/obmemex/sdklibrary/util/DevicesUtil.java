/*
 * Gathers device and environment facts as strings: the storage root and subfolders, a per-install
 * UUID, the Android ID copied into SDKParams.SDK_OAID, IMEI, model, OS release, screen size,
 * carrier name and connection type. Several lookups that can fail or yield null return an empty
 * string or "NONE" instead, so callers can concatenate the results directly. getFilePath and
 * getFinalUUID also have side effects: the first creates a directory and the second saves a
 * preference.
 */
package com.obmemex.sdklibrary.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.obmemex.sdklibrary.param.SDKParams;

import java.io.File;
import java.util.UUID;

public class DevicesUtil {

    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 存储根目录下的文件夹（已创建，无结尾斜杠）
     */
    public static String getFilePath(Context context, String subDir) {
        // subDir is appended verbatim, so it must begin with a slash; e.g. root
        // "/storage/emulated/0" plus "/game/logs//" becomes "/storage/emulated/0/game/logs" once
        // the trailing slashes are stripped.
        String path = getSDCardPath() + subDir;
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        File dir = new File(path);
        // The result of mkdirs is not checked; the path is returned either way.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    /**
     * 无OAID服务，以ANDROID_ID代替
     */
    public static void refreshOAID(Context context) {
        // ANDROID_ID may come back null; it is turned into an empty string, so SDK_OAID is
        // non-null after this call.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        SDKParams.SDK_OAID = id == null ? "" : id;
    }

    public static String getFinalUUID(Context context) {
        // The cast holds because a String default selects getPreference's getString branch. The
        // first call creates a random UUID and saves it under "uuid"; later calls return that
        // stored value while the app data lasts.
        String uuid = (String) SharedPreferenceUtil.getPreference(context, "uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SharedPreferenceUtil.savePreference(context, "uuid", uuid);
        }
        return uuid;
    }

    public static String getIMEI(Context context) {
        // A null manager or a SecurityException from getDeviceId when READ_PHONE_STATE is missing
        // is caught here and yields an empty string.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getSysVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDisplay(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width and height come in that order from the current metrics, e.g. "1080x2340".
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static String phoneCarrierName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // If there is no active network, or it is not connected, the result is "NONE". Any
        // connected type other than Wi-Fi, Ethernet included, is reported as "MOBILE".
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    public static boolean isWifi(Context context) {
        return "WIFI".equals(getNetworkType(context));
    }
}
