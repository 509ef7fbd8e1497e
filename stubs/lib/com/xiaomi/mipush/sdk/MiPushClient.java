// Replacement for the Mi push client: keeps the device's topics, aliases, user accounts and enabled flag in SharedPreferences.
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MiPushClient {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
    }

    private static List<String> getAll(Context context, String key) {
        return new ArrayList<>(prefs(context).getStringSet(key, new HashSet<String>()));
    }

    /**
     * Edits a copy, because the set from getStringSet must not be modified in place.
     */
    private static void change(Context context, String key, String value, boolean add) {
        Set<String> values = new HashSet<>(prefs(context).getStringSet(key, new HashSet<String>()));
        if (add) {
            values.add(value);
        } else {
            values.remove(value);
        }
        prefs(context).edit().putStringSet(key, values).apply();
    }

    public static List<String> getAllTopic(Context context) {
        return getAll(context, "topic");
    }

    public static List<String> getAllAlias(Context context) {
        return getAll(context, "alias");
    }

    public static List<String> getAllUserAccount(Context context) {
        return getAll(context, "account");
    }

    /**
     * Unlike the Mi client, the category is ignored and nothing reaches the push service; only the
     * local topic set changes.
     */
    public static void subscribe(Context context, String topic, String category) {
        change(context, "topic", topic, true);
    }

    public static void unsubscribe(Context context, String topic, String category) {
        change(context, "topic", topic, false);
    }

    public static void setAlias(Context context, String alias, String category) {
        change(context, "alias", alias, true);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        change(context, "alias", alias, false);
    }

    public static void setUserAccount(Context context, String userAccount, String category) {
        change(context, "account", userAccount, true);
    }

    public static void unsetUserAccount(Context context, String userAccount, String category) {
        change(context, "account", userAccount, false);
    }

    public static void clearNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /**
     * Only stores the flag, while the Mi client also stops push delivery.
     */
    public static void disablePush(Context context) {
        prefs(context).edit().putBoolean("enabled", false).apply();
    }

    public static void enablePush(Context context) {
        prefs(context).edit().putBoolean("enabled", true).apply();
    }
}
