/*
 * Posts work to the main looper's queue, either now or after a delay, so it runs on the UI thread
 * even when called from a background callback. Each call makes a new Handler.
 */
package com.pt.sdk.lib.utils;

import android.os.Handler;
import android.os.Looper;

/** Runs work on the main thread. */
public class UIHandler {

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void postDelay(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
