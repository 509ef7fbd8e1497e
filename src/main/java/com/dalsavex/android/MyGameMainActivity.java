/*
 * Main game screen that creates one QuluPlatformSDK in onCreate and passes lifecycle, new-intent
 * and activity-result events to QLGameSDK.defaultSDK(), to mPlatformSDK, or to both, each time
 * after the super call. It also runs a permission round-trip: reqPermissions either finishes at
 * once or asks the system, and both paths end in mPlatformSDK._QdonReqPermFinish.
 */
package com.dalsavex.android;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.obmemex.sdklibrary.QLGameSDK;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 游戏主界面：创建 QuluPlatformSDK，并把生命周期转给 SDK 与桥接层
 */
public class MyGameMainActivity extends Cocos2dxActivity {

    /**
     * Request code 0x100 (256) tags this activity's permission requests, so
     * onRequestPermissionsResult reacts only to them.
     */
    private static final int REQ_PERMISSIONS = 0x100;

    /**
     * Set in onCreate; the other callbacks rely on it being non-null, which Android's
     * onCreate-first order ensures.
     */
    QuluPlatformSDK mPlatformSDK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPlatformSDK = new QuluPlatformSDK(this);
        QLGameSDK.defaultSDK().onCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        QLGameSDK.defaultSDK().onResumed(this);
        mPlatformSDK._QdonResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        QLGameSDK.defaultSDK().onPaused(this);
        mPlatformSDK._QdonPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPlatformSDK._Qdexit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        QLGameSDK.defaultSDK().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        QLGameSDK.defaultSDK().onActivityResult(this, requestCode, resultCode, data);
        mPlatformSDK._QdonActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true at the first permission not yet granted; an empty array returns false.
     */
    public boolean isNeedReqPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    public void reqPermissions(String[] permissions) {
        if (isNeedReqPermissions(permissions)) {
            requestPermissions(permissions, REQ_PERMISSIONS);
        } else {
            mPlatformSDK._QdonReqPermFinish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Finishes whether or not the user granted anything, since grantResults is not inspected.
        if (requestCode == REQ_PERMISSIONS) {
            mPlatformSDK._QdonReqPermFinish();
        }
    }
}
