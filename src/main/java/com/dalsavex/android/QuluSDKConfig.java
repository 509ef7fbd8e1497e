package com.dalsavex.android;

/**
 * 接入配置
 */
public class QuluSDKConfig {
    //调试模式：失败回调时弹出提示
    public static boolean isDebug = false;

    //游戏id，与 AndroidManifest 中 QL_GAME_ID 一致
    public static String game_id = "1001";
}
