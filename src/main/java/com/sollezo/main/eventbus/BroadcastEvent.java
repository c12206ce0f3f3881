/*
 * Defines a mutable message object that pairs an action code with optional payload fields.
 * CheckStoreUpdateTask, for example, builds one with STORE_UPDATE, sets its success flag and hands
 * it to BroadcastUtils.sendBroadcastEvent. Each constructor fills the action plus at most two
 * payload fields, leaving the rest at null or false, so a receiver reads whichever field fits the
 * action. The fields are public and most also have a getter or setter, so both access paths read
 * and write the same state.
 */
package com.sollezo.main.eventbus;

import android.os.Bundle;

import com.sollezo.meglinks.Meglink;

public class BroadcastEvent {
    /**
     * Identifies the event; nothing here checks that the payload fields match it, so their meaning
     * depends entirely on this value.
     */
    public BroadcastEventAction broadcastEventAction;
    /**
     * Typed as Object although the String constructor is the only constructor that sets it;
     * setMessage accepts any object.
     */
    public Object message;
    public Meglink meglink;
    /**
     * No constructor sets it, so it stays false until setSuccess is called; the store update check
     * stores its result here.
     */
    public boolean success;
    public Object object;
    public Bundle bundle;
    /**
     * Second payload, settable only through setSecondMessage and never by a constructor.
     */
    public Object secondMessage;
    /**
     * Only the three-argument constructor sets it and there is no setter, so events built any
     * other way always report false from isByUser.
     */
    public boolean byUser;

    /**
     * Leaves every field unset; callers fill them afterwards through the setters or the public
     * fields.
     */
    public BroadcastEvent() {
    }

    public BroadcastEvent(BroadcastEventAction broadcastEventAction) {
        this.broadcastEventAction = broadcastEventAction;
    }

    /**
     * Stores the text in the Object-typed message field, so getMessage returns it as Object and a
     * receiver has to cast it back.
     */
    public BroadcastEvent(BroadcastEventAction broadcastEventAction, String message) {
        this.broadcastEventAction = broadcastEventAction;
        this.message = message;
    }

    public BroadcastEvent(BroadcastEventAction broadcastEventAction, Meglink meglink) {
        this.broadcastEventAction = broadcastEventAction;
        this.meglink = meglink;
    }

    /**
     * Only constructor that records whether the event came from a user action; the payload goes
     * into object and is read back with getObject.
     */
    public BroadcastEvent(BroadcastEventAction broadcastEventAction, Object object, boolean byUser) {
        this.broadcastEventAction = broadcastEventAction;
        this.object = object;
        this.byUser = byUser;
    }

    public boolean isByUser() {
        return byUser;
    }

    public Object getSecondMessage() {
        return secondMessage;
    }

    public void setSecondMessage(Object secondMessage) {
        this.secondMessage = secondMessage;
    }

    public BroadcastEventAction getBroadcastEventAction() {
        return broadcastEventAction;
    }

    public Object getObject() {
        return object;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setMeglink(Meglink meglink) {
        this.meglink = meglink;
    }

    public Meglink getMeglink() {
        return meglink;
    }

    public void setBroadcastEventAction(BroadcastEventAction broadcastEventAction) {
        this.broadcastEventAction = broadcastEventAction;
    }

    public Object getMessage() {
        return message;
    }

    public void setMessage(Object message) {
        this.message = message;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Plain action codes grouped under section comments; the enum carries no data, so anything an
     * action needs travels in the event's payload fields.
     */
    public enum BroadcastEventAction {
        START_UPDATE_TIMER,
        LAST_FRAGMENT_REMOVED,
        MULTI_EVENT_LAUNCH_EVENTS_LIST,
        WELCOME_SCREEN_DISPLAYED,
        UPDATE_APP_CONTENT,
        STORE_UPDATE,
        UPDATE_MENU,
        UPDATE_CONTENT,
        UPDATE_ALL,
        UPDATE_SHORTCUTS_ADAPTER,
        UPDATE_PERMISSIONS_FINISHED,
        UPDATE_CONTENT_PERMISSIONS_FINISHED,
        ITEM_FAVORITED_STATE_CHANGED,

        // NEWS
        NEWS_UPDATED,
        NEWS_UPDATE_FAILED,

        NEW_SCANS_FINISHED,
        LIST_SCANS_FINISHED,

        NETWORK_STATE_CHANGED,

        // INSTALLATION AND CONTENT DEPLOYER
        EXTRACT_APP_CONTENT_FINISHED,
        EXTRACT_APP_CONTENT_FAILED,
        COPY_BUNDLED_EVENTS_BUNDLE_FAILED,
        EXTRACT_BUNDLED_EVENTS_FINISHED,
        EXTRACT_BUNDLED_EVENTS_FAILED,
        DOWNLOAD_EVENT_CONTENT_FAILED,
        DOWNLOAD_AND_EXTRACT_EVENT_CONTENT_FINISHED,
        DOWNLOAD_EVENT_CONTENT_STARTED,
        DOWNLOAD_EVENT_CONTENT_FINISHED,
        EXTRACT_EVENT_CONTENT_FINISHED,
        EXTRACT_EVENT_CONTENT_STARTED,
        CHECK_AND_DOWNLOAD_APP_CONFIGURATION_STARTED,
        CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FINISHED,
        CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FAILED,
        EVENT_PACKAGE_UPDATE_READY_TO_INSTALL,
        EVENT_STATUS_UPDATED,
        EVENT_PACKAGE_UPDATE_INSTALLED,
        EXTRACT_PACKAGE_STARTED,
        EXTRACT_PACKAGE_FINISHED,
        CHECK_AND_DOWNLOAD_APP_CONFIGURATION_NO_UPDATE_FINISHED,
        LOGOUT_SUCCESSFUL,
        LOGOUT_FAILED,
        DELETE_SUCCESSFUL,
        DELETE_FAILED,

        // NETWORKING_SOCIAL
        ATTENDEE_DOWNLOAD_DATA,
        NETWORKING_LOGOUT_SUCCESSFUL,
        NETWORKING_STATUS_CHANGED,

        // REGISTRATION / SIGN IN / SIGN UP
        SOCIAL_LOGIN_URL,
        SOCIAL_REGISTRATION_URL,
        LOGIN_WITH_EMAIL_AND_PASSWORD,
        GLOBIT_LOGIN,
        SIGN_UP_LOGIN_FAILED,
        LOGIN_WITH_LINKEDIN,
        LOGIN_WITH_FACEBOOK,
        LOGIN_WITH_SOLLEZO,
        CLOSED_SIGN_UP_WITH_EMAIL_AND_PASSWORD,
        OPEN_SIGN_UP_WITH_EMAIL_AND_PASSWORD,
        SIGN_UP_WITH_LINKEDIN,
        SIGN_UP_WITH_FACEBOOK,
        SIGN_UP_WITH_SOLLEZO,
        DYNAMIC_WITH_SOLLEZO,
        INVALID_SESSION_TOKEN,
        ATTENDEE_NOT_ACTIVATED,

        LOGGED_ATTENDEE_AVAILABLE_TIMES_NOT_FETCHED_FROM_SERVER_FAILURE,
        NETWORKING_ATTENDEES_SYNC_FINISHED,
        SYNC_FINISHED,
        SYNC_MESSAGES_FINISHED,
        TAGS_FETCHED_FROM_SERVER_FAILURE,
        SESSION_TOKEN_INVALID,
        ACCESS_CODE_AUTHENTICATION_FINISHED,
        ACCESS_CODE_CLOSED_NETWORKING_AUTHENTICATION_FINISHED,
        SYNC_FAILED,

        TAGS_FETCHED_FROM_SERVER,
        ACCESS_CODE_RESEND_FINISHED,
        CHANGE_PASSWORD_FINISHED,
        PASSWORD_RESEND_FINISHED,
        NETWORKING_MESSAGE_RECEIVED,
        NETWORKING_MEETING_RECEIVED,
        ATTENDEE_DETAILS_UPDATE_FINISHED,

        LOGGED_ATTENDEE_AVAILABLE_TIMES_FETCHED_FROM_SERVER,
        ATTENDEE_AVAILABLE_TIMES_UPDATE_FINISHED
    }
}
