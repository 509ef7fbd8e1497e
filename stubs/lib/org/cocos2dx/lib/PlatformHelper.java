// Stand-in for the engine's callbacks into the game's script (not rebuilt): each logs its name and arguments.
package org.cocos2dx.lib;

import android.util.Log;

public class PlatformHelper {

    /**
     * Each line goes both to logcat under the tag PlatformHelper and to standard output.
     */
    private static void log(String line) {
        Log.i("PlatformHelper", line);
        System.out.println(line);
    }

    public static void initSDKCallback(int state) {
        log("initSDKCallback(" + state + ")");
    }

    public static void commonCallback(String what, int state, String json) {
        log("commonCallback(" + what + ", " + state + ", " + json + ")");
    }

    public static void loginCallback(int state, String userName, String userId, String token, String platInfo) {
        log("loginCallback(" + state + ", " + userName + ", " + userId + ", " + token + ", " + platInfo + ")");
    }

    public static void logoutCallback(int state) {
        log("logoutCallback(" + state + ")");
    }

    public static void payCallback(int state, String json) {
        log("payCallback(" + state + ", " + json + ")");
    }
}
