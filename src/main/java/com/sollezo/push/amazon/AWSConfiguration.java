/*
 * Holds constants shared by the push code: the default region, the sender id that incoming
 * messages must match, intent action and extra names for push broadcasts, and shared preference
 * keys. Each string constant's value is the same as its field name.
 */
package com.sollezo.push.amazon;

import com.amazonaws.regions.Regions;

/**
 * AWSConfiguration provides static values that are used anywhere
 */

public class AWSConfiguration {

    // General settings
    public final static Regions DEFAULT_REGION = Regions.EU_WEST_1;

    // Amazon SNS
    public static final String GOOGLE_CLOUD_MESSAGING_SENDER_ID = "YOUR_GCM_SENDER_ID";
    public final static String HIDDEN_PUSH_NOTIFICATION = "HIDDEN_PUSH_NOTIFICATION";
    public final static String BROADCAST_PARAM_NOTIFICATION_MESSAGE = "BROADCAST_PARAM_NOTIFICATION_MESSAGE";

    public final static String PUSH_NOTIFICATION_GROUP_MEGLINK = "PUSH_NOTIFICATION_GROUP_MEGLINK";
    public final static String PUSH_NOTIFICATION_ACTION_CLOSE = "PUSH_NOTIFICATION_ACTION_CLOSE";
    public final static String PUSH_NOTIFICATION_ACTION_OPEN = "PUSH_NOTIFICATION_ACTION_OPEN";
    /**
     * CustomFirebaseMessagingService sets this action on every broadcast it sends to
     * PushNotificationReceiver.
     */
    public final static String PUSH_NOTIFICATION_ACTION_RECEIVE = "PUSH_NOTIFICATION_ACTION_RECEIVE";
    public final static String BROADCAST_PARAM_PUSH_NOTIFICATION_ID = "BROADCAST_PARAM_PUSH_NOTIFICATION_ID";
    public final static String BROADCAST_PARAM_PUSH_NOTIFICATION_TITLE_EXTRA = "BROADCAST_PARAM_PUSH_NOTIFICATION_TITLE_EXTRA";
    public final static String BROADCAST_PARAM_PUSH_NOTIFICATION_MESSAGE_EXTRA = "BROADCAST_PARAM_PUSH_NOTIFICATION_MESSAGE_EXTRA";
    public final static String BROADCAST_PARAM_PUSH_NOTIFICATION_MEGLINK_EXTRA = "BROADCAST_PARAM_PUSH_NOTIFICATION_MEGLINK_EXTRA";
    public final static String BROADCAST_PARAM_PUSH_NOTIFICATION_IMAGE_EXTRA = "BROADCAST_PARAM_PUSH_NOTIFICATION_IMAGE_EXTRA";
    public final static String BROADCAST_PARAM_PUSH_NOTIFICATION_EVENT_UUID_EXTRA = "BROADCAST_PARAM_PUSH_NOTIFICATION_EVENT_UUID_EXTRA";
    public final static String BROADCAST_PARAM_PUSH_NOTIFICATION_UUID_EXTRA = "BROADCAST_PARAM_PUSH_NOTIFICATION_UUID_EXTRA";

    // Shared preferences
    public final static String SHARED_PREFS_KEY_ENDPOINT_ARN = "SHARED_PREFS_KEY_ENDPOINT_ARN";
    /**
     * PushManager compares the token stored under this key with the token SNS reports for the
     * endpoint. A missing value counts as a mismatch.
     */
    public final static String SHARED_PREFS_DEVICE_TOKEN = "SHARED_PREFS_DEVICE_TOKEN";
    public final static String SHARED_PREFS_DEVICE_TOKEN_REGISTERED = "SHARED_PREFS_DEVICE_TOKEN_REGISTERED";
    /**
     * This and the next key are suffixes, not whole keys. PushUtils puts the current event's
     * string in front of them, so each event keeps its own topic and registration flag.
     */
    public final static String SHARED_PREFS_EVENT_SNS_TOPIC = "SHARED_PREFS_EVENT_SNS_TOPIC";
    public final static String SHARED_PREFS_REGISTERED_TO_EVENT_SNS_TOPIC = "SHARED_PREFS_REGISTERED_TO_EVENT_SNS_TOPIC";
}
