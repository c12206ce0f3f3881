package com.sollezo.host;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A receiver an activity registers gets that activity as its context, as on Android (registered in
 * robolectric.properties): Robolectric hands every receiver the sender's context, and its activities
 * share one base context. The app registers such receivers from inside its activities (anonymous
 * classes), so the enclosing activity is the context they were registered with.
 */
@Implements(BroadcastReceiver.class)
public class RegisteringContextReceiverShadow extends ShadowBroadcastReceiver {
    @RealObject private BroadcastReceiver realReceiver;

    @Override
    public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
        for (Field field : realReceiver.getClass().getDeclaredFields()) {
            if (!field.isSynthetic() || !Context.class.isAssignableFrom(field.getType())) continue;
            try {
                field.setAccessible(true);
                context = (Context) field.get(realReceiver);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        super.onReceive(context, intent, abort);
    }
}
