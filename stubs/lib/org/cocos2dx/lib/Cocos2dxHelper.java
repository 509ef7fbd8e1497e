// Stand-in for the Cocos2d-x engine helper (not rebuilt): the app's version name.
package org.cocos2dx.lib;

import android.content.Context;

public class Cocos2dxHelper {

    public static String getVersion() {
        try {
            Context context = Cocos2dxActivity.getContext();
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (Exception e) {
            return "";
        }
    }
}
