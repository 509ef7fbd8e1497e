/*
 * Application subclass that, in onCreate, stores itself in a static field and copies the QL_*
 * meta-data entries from the manifest into GameParams static fields, plus the package name and
 * version name. Other code then reads settings from GameParams and this instance from
 * getApplication.
 */
package com.obmemex.sdklibrary;

import android.app.Application;
import android.content.pm.PackageManager;

import com.obmemex.sdklibrary.http.utils.AppUtil;
import com.obmemex.sdklibrary.param.GameParams;

/**
 * 游戏的 Application：保存 Application 实例，并从 AndroidManifest 的 meta-data 读取游戏参数
 */
public class QLApplicationManager extends Application {

    private static Application mApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
        GameParams.GAME_ID = getMeta("QL_GAME_ID");
        GameParams.GAME_CHANNEL_ID = getMeta("QL_CHANNEL_ID");
        GameParams.GAME_KEY = getMeta("QL_GAME_KEY");
        GameParams.GAME_SDK_VERSION = getMeta("QL_SDK_VERSION");
        GameParams.SDK_SPLASH = getMeta("QL_SDK_SPLASH");
        // parseBoolean gives true only for "true" in any letter case; a missing key becomes "" and
        // so gives false.
        GameParams.IS_H5 = Boolean.parseBoolean(getMeta("QL_IS_H5"));
        GameParams.H5_GAME_URL = getMeta("QL_H5_GAME_URL");
        GameParams.CHANNEL_PACKAGE = getMeta("QL_CHANNEL_PACKAGE");
        GameParams.CHANNEL_VERSION = getMeta("QL_CHANNEL_VERSION");
        GameParams.GAME_PACKAGE_NAME = getPackageName();
        try {
            GameParams.GAME_PACKAGE_VERSION = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            GameParams.GAME_PACKAGE_VERSION = "";
        }
    }

    /**
     * Maps a null meta-data value to "", so the GameParams fields filled from it are never null.
     */
    private String getMeta(String key) {
        String value = AppUtil.getMetaValue(this, key);
        return value == null ? "" : value;
    }

    /**
     * Null until onCreate has run.
     */
    public static Application getApplication() {
        return mApplication;
    }
}
