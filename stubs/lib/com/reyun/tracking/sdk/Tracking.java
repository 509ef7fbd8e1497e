// Stand-in for the Reyun tracking SDK (not rebuilt): logs each call.
package com.reyun.tracking.sdk;

import android.util.Log;

import java.util.Arrays;

public class Tracking {

    /**
     * Logs the name plus the bracketed arguments, e.g. setEvent("pay") gives setEvent[pay], and no
     * event goes to the Reyun service.
     */
    private static void log(String name, Object... args) {
        Log.i("Tracking", name + Arrays.toString(args));
    }

    public static void setOrder(String orderId, String currencyType, float amount) {
        log("setOrder", orderId, currencyType, amount);
    }

    public static void setPayment(String orderId, String paymentType, String currencyType, float amount) {
        log("setPayment", orderId, paymentType, currencyType, amount);
    }

    public static void setEvent(String eventName) {
        log("setEvent", eventName);
    }

    public static void setLoginSuccessBusiness(String accountId) {
        log("setLoginSuccessBusiness", accountId);
    }

    public static void exitSdk() {
        log("exitSdk");
    }
}
