package com.google.firebase.inappmessaging.internal;

import android.util.Log;

/**
 * Stand-in for Firebase In-App Messaging's Logging (its calls are shrunk to r8.w's Q, V and W),
 * which is not on this class path: debug, info and warning lines under one tag.
 */
public final class Logging {

    public static void logd(String message) {
        Log.d("FIAM.Headless", message);
    }

    public static void logi(String message) {
        Log.i("FIAM.Headless", message);
    }

    public static void logw(String message) {
        Log.w("FIAM.Headless", message);
    }
}
