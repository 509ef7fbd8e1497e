/*
 * Process-wide mutable settings for the game and channel, all empty or false until assigned
 * elsewhere; other SDK code reads them directly, as with GAME_SDK_VERSION in update and activation
 * requests.
 */
package com.obmemex.sdklibrary.param;

public class GameParams {

    //渠道id
    public static String GAME_CHANNEL_ID = "";

    //游戏包名
    public static String GAME_PACKAGE_NAME = "";

    //游戏id
    public static String GAME_ID = "";

    //游戏包版本
    public static String GAME_PACKAGE_VERSION = "";

    //SDK版本
    public static String GAME_SDK_VERSION = "";

    //H5游戏地址
    public static String H5_GAME_URL = "";

    //是否H5游戏
    public static boolean IS_H5 = false;

    //渠道包
    public static String CHANNEL_PACKAGE = "";

    //渠道版本
    public static String CHANNEL_VERSION = "";

    //游戏key
    public static String GAME_KEY = "";

    //闪屏方向 landscape/portrait
    public static String SDK_SPLASH = "";
}
