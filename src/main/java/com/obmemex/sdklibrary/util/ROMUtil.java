/*
 * Derives a ROM label from the device manufacturer and gives the build display string as its
 * version.
 */
package com.obmemex.sdklibrary.util;

import android.os.Build;

public class ROMUtil {

    /**
     * 按厂商推断ROM名称
     */
    public static String getName() {
        // Matching uses lowercase substrings, so case does not matter. A null manufacturer becomes
        // "" and matches no branch.
        String m = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (m.contains("xiaomi") || m.contains("redmi")) {
            return "MIUI";
        } else if (m.contains("huawei") || m.contains("honor")) {
            return "EMUI";
        } else if (m.contains("oppo") || m.contains("realme")) {
            return "ColorOS";
        } else if (m.contains("vivo")) {
            return "Funtouch";
        } else if (m.contains("meizu")) {
            return "Flyme";
        } else if (m.contains("samsung")) {
            return "OneUI";
        }
        // A manufacturer that matches no branch is returned in its original case, or as null when
        // it is null.
        return Build.MANUFACTURER;
    }

    public static String getVersion() {
        return Build.DISPLAY;
    }
}
