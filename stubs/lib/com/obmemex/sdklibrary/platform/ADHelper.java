// Stand-in for the SDK's ad helper (not rebuilt): logs each call.
package com.obmemex.sdklibrary.platform;

import android.content.Context;
import android.util.Log;

/**
 * instance() lazily makes one shared helper, and the lifecycle methods keep no state and only log.
 */
public class ADHelper {
    private static final String TAG = "ADHelper";
    private static ADHelper sInstance;

    public static synchronized ADHelper instance() {
        if (sInstance == null) {
            sInstance = new ADHelper();
        }
        return sInstance;
    }

    public void init(Context context) {
        Log.i(TAG, "init");
    }

    public void exit() {
        Log.i(TAG, "exit");
    }

    public void onResume(Context context) {
        Log.i(TAG, "onResume");
    }

    public void onPaused(Context context) {
        Log.i(TAG, "onPaused");
    }

    public void onDestroy(Context context) {
        Log.i(TAG, "onDestroy");
    }
}
