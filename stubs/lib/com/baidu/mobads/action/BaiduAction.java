// Stand-in for the Baidu action SDK (not rebuilt): logs each call.
package com.baidu.mobads.action;

import android.util.Log;

import java.util.Arrays;

public class BaiduAction {

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("BaiduAction", "onRequestPermissionsResult[" + requestCode + ", " + Arrays.toString(permissions) + ", " + Arrays.toString(grantResults) + "]");
    }
}
