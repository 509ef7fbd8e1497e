/*
 * Requests runtime permissions from an Activity and routes the outcome to a listener.
 * requestPermissions stores the listener in a static field and starts the system request with
 * REQUEST_CODE. The host Activity must pass its onRequestPermissionsResult arguments to an
 * instance of this class, which takes the stored listener, clears it and reports one of three
 * outcomes: granted, denied, or denied with the rationale flag unset. Because the listener is
 * static, a new request replaces one still pending, and any instance can deliver the result.
 */
package com.obmemex.sdklibrary.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.obmemex.sdklibrary.adapter.listener.PermissionListener;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    public static final int REQUEST_CODE = 1001;
    /**
     * Static because instance() creates a new object on every call, so the result usually reaches
     * a different instance than the one that asked.
     */
    private static PermissionListener mListener;
    private Activity mActivity;

    private PermissionUtil(Activity activity) {
        mActivity = activity;
    }

    public static PermissionUtil instance(Activity activity) {
        return new PermissionUtil(activity);
    }

    public List<String> getNeedPermissions() {
        List<String> list = new ArrayList<>();
        list.add(Manifest.permission.READ_PHONE_STATE);
        list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return list;
    }

    public List<String> getNotGrantPermissions(List<String> permissions) {
        List<String> list = new ArrayList<>();
        for (String p : permissions) {
            if (mActivity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                list.add(p);
            }
        }
        return list;
    }

    public void requestPermissions(List<String> permissions, PermissionListener listener) {
        // A null or empty list reports granted at once, without asking the system or touching
        // mListener.
        if (permissions == null || permissions.isEmpty()) {
            listener.onGranted();
            return;
        }
        mListener = listener;
        mActivity.requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || mListener == null) {
            return;
        }
        // The listener is cleared before any callback runs, so a repeated result is ignored and
        // the callback itself may start a new request.
        PermissionListener listener = mListener;
        mListener = null;
        List<String> denied = new ArrayList<>();
        boolean forever = false;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
                // After a denial, a false rationale flag marks a permission the system will no
                // longer prompt for, and one such permission is enough to set forever.
                if (!mActivity.shouldShowRequestPermissionRationale(permissions[i])) {
                    forever = true;
                }
            }
        }
        // An empty results array is not counted as granted. With nothing denied, it falls through
        // to onDenied with an empty list.
        if (denied.isEmpty() && grantResults.length > 0) {
            listener.onGranted();
        } else if (forever) {
            listener.onShouldShowRationale(denied);
        } else {
            listener.onDenied(denied);
        }
    }

    /**
     * 没有悬浮窗权限时打开授权页
     */
    public void applyOrShowFloatWindow() {
        // The settings page for this package opens only when overlay permission is missing; the
        // method returns without waiting for the user's choice.
        if (!Settings.canDrawOverlays(mActivity)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + mActivity.getPackageName()));
            mActivity.startActivity(intent);
        }
    }
}
