/*
 * Sends a message to Sentry as a captured event, with at most one optional parameter; the
 * one-argument overload passes a null parameter.
 */
package com.sollezo.crashmanager;

import android.text.TextUtils;

import io.sentry.core.Sentry;
import io.sentry.core.SentryEvent;
import io.sentry.core.protocol.Message;

import java.util.ArrayList;
import java.util.List;

public class CrashUtils {

    public static void sendCrashReport(String message){
        sendCrashReport(message, null);
    }

    public static void sendCrashReport(String message, String param){

        // A null message is dropped and nothing is sent.
        if(message == null){
            return;
        }

        SentryEvent event = new SentryEvent();
        Message sentryMessage = new Message();
        sentryMessage.setMessage(message);

        // A params list is attached only for a non-empty parameter, so null and "" both leave the
        // message without params.
        if(!TextUtils.isEmpty(param)) {
            List<String> params = new ArrayList<>();
            params.add(param);
            sentryMessage.setParams(params);
        }


        event.setMessage(sentryMessage);
        Sentry.captureEvent(event);
    }
}
