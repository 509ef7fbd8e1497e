// Stand-in for the game's ByteDance app-log bridge (not rebuilt): logs each call.
package com.dalsavex.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;

public class ByteDanceAppLog {

    /**
     * Logs the name plus the bracketed arguments, e.g. onEventUpdateLevel(5) gives
     * onEventUpdateLevel[5].
     */
    private static void log(String name, Object... args) {
        Log.i("ByteDanceAppLog", name + Arrays.toString(args));
    }

    public static void init(Context context) {
        log("init");
    }

    public static void setChannel(String channel) {
        log("setChannel", channel);
    }

    public static void setUserUniqueID(String id) {
        log("setUserUniqueID", id);
    }

    public static void onEventRegister(String method, boolean success) {
        log("onEventRegister", method, success);
    }

    public static void onEventLogin(String method, boolean success) {
        log("onEventLogin", method, success);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel, String currency, boolean success, float amount) {
        log("onEventPurchase", type, name, id, num, channel, currency, success, amount);
    }

    public static void onEventCreateGameRole(String roleId) {
        log("onEventCreateGameRole", roleId);
    }

    public static void onEventUpdateLevel(int level) {
        log("onEventUpdateLevel", level);
    }

    public static void gameInitInfo(int level, String coinType, int coinLeft, HashMap<String, String> params) {
        log("gameInitInfo", level, coinType, coinLeft, params);
    }

    public static void sendAppLog(String[] params) {
        log("sendAppLog", (Object[]) params);
    }

    public static void dumpInfo() {
        log("dumpInfo");
    }
}
