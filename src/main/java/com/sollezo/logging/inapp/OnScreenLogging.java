/*
 * Writes any non-empty message to standard output, prefixed with the app title, and to the Android
 * error log.
 */
package com.sollezo.logging.inapp;

import android.text.TextUtils;
import android.util.Log;

import com.sollezo.utils.MainUtils;

public class OnScreenLogging {

    public static void logOnScreen(String log) {

        if (TextUtils.isEmpty(log)) return;

        System.out.println(MainUtils.getAppTitle() + log);

        Log.e("logOnScreen", log);
    }
}
