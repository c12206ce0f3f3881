/*
 * Echoes a non-empty message to standard output, prefixed by the app title, and to the Android
 * error log; null or empty messages are ignored.
 */
package com.sollezo.logging;

import android.text.TextUtils;
import android.util.Log;

import com.sollezo.utils.MainUtils;

public class OnScreenLogging {

    public static void logOnScreen(String strLog) {
        if (TextUtils.isEmpty(strLog)) {
            return;
        }

        String appTitle = MainUtils.getAppTitle();
        System.out.println(appTitle + strLog);
        Log.e("logOnScreen", strLog);
    }
}
