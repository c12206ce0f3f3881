/*
 * Holds the data for one notification: ids, texts, meglink parts, linked event fields and optional
 * bitmaps. It implements Parcelable so it can cross Android component boundaries. The Parcel
 * constructor and writeToParcel must handle the fields in exactly the same order, and CREATOR
 * hands the Parcel constructor to the framework. getNotificationEvent resolves the linked event
 * through NetworkingManager from the event uuid, the uri and the availability flag. markAsRead
 * sets the read flag after NotificationLauncher has handled the notification.
 */
package com.sollezo.notifications;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.sollezo.eventsmanager.Event;
import com.sollezo.nativenetworking.NetworkingManager;

import org.jetbrains.annotations.NotNull;

public class NotificationMessage implements Parcelable{
    public int notificationId;
    public Bitmap notificationImage;
    public String notificationContent;
    public Bitmap notificationIcon;
    public static final int TYPE_STACK = -1000;
    public String notificationTitle;
    public String notificationUuid;
    public String notificationUri;
    public String notificationGroup;
    public String notificationType;
    public String notificationMeglinkTitle;
    public String notificationEventUuid;
    public String notificationEventIdentifier;
    public String notificationEventName;
    /**
     * Starts false and changes only through setEventUuidAvailable or parceling;
     * getNotificationEvent passes it to NetworkingManager together with the event uuid and uri.
     */
    public boolean eventUuidAvailable = false;

    /**
     * NotificationLauncher acts only on the values 3 and 5; any other value yields no meglink
     * there.
     */
    public int actionType;
    @Keep
    public boolean notificationRead;

    /**
     * Sets eight fields; the event fields, meglink title and bitmaps stay null, and
     * eventUuidAvailable stays false, until their setters run. The second argument is the action
     * type and the third is the notification uuid, which is easy to swap with the numeric id.
     */
    public NotificationMessage(int notificationId, int notificationAction, String uuid, String title, String content,
                        String notificationUri, String notificationGroup, String notificationType) {
        this.actionType = notificationAction;
        this.notificationId = notificationId;
        this.notificationUuid = uuid;
        this.notificationTitle = title;
        this.notificationContent = content;
        this.notificationUri = notificationUri;
        this.notificationGroup = notificationGroup;
        this.notificationType = notificationType;
        this.notificationRead = false;
    }

    public int getActionType() {
        return this.actionType;
    }

    public final String getNotificationEventUuid() {
        return this.notificationEventUuid;
    }

    public Bitmap getNoticationIcon() {
        return this.notificationIcon;
    }

    public int getNotificationID() {
        return this.notificationId;
    }

    public Bitmap getNotificationImage() {
        return this.notificationImage;
    }

    public String getNotificationEventIdentifier() {
        return this.notificationEventIdentifier;
    }

    public String getNotificationMeglinkTitle() {
        return this.notificationMeglinkTitle;
    }

    public String getNotificationTitle() {
        return this.notificationTitle;
    }

    public String getNotificationContent() {
        return this.notificationContent;
    }

    public String getNotificationUuid() {
        return this.notificationUuid;
    }

    public String getNotificationUri() {
        return this.notificationUri;
    }

    public String getNotificationGroup() {
        return this.notificationGroup;
    }

    public String getNotificationType() {
        return this.notificationType;
    }

    public boolean isEventUuidAvailable() {
        return this.eventUuidAvailable;
    }

    /**
     * Looks the event up again on every call; the result is not stored on this object.
     */
    public Event getNotificationEvent() {
        return NetworkingManager.getMessageOrMeetingEvent(this.getNotificationEventUuid(), this.getNotificationUri(), this.isEventUuidAvailable());
    }

    public String getNotificationEventName() {
        return this.notificationEventName;
    }

    public void setEventUuidAvailable(boolean eventUuidAvailable) {
        this.eventUuidAvailable = eventUuidAvailable;
    }

    public void setNoticationIcon(Bitmap notificationIcon) {
        this.notificationIcon = notificationIcon;
    }

    public void setNotificationEventIdentifier(String notificationEventIdentifier) {
        this.notificationEventIdentifier = notificationEventIdentifier;
    }

    public void setNotificationEventName(String notificationEventName) {
        this.notificationEventName = notificationEventName;
    }

    public void setNotificationEventUuid(String notificationEventUuid) {
        this.notificationEventUuid = notificationEventUuid;
    }

    public void setNotificationImage(Bitmap notificationImage) {
        this.notificationImage = notificationImage;
    }

    public void setNotificationMeglinkTitle(String notificationMeglinkTitle) {
        this.notificationMeglinkTitle = notificationMeglinkTitle;
    }

    public void setNotificationUri(String notificationUri) {
        this.notificationUri = notificationUri;
    }

    public void setNotificationUuid(String notificationUuid) {
        this.notificationUuid = notificationUuid;
    }

    @Override
    @NotNull
    public String toString() {
        // Prints only the numeric id, e.g. an id of 42 gives "42", so titles and content never
        // appear in logs that use toString.
        return Integer.toString(this.notificationId);
    }

/**Implementacja Parcellable */
    public NotificationMessage(Parcel in) {
        // Overwritten from the parcel further down, so the final value always comes from the
        // written byte.
        this.eventUuidAvailable = false;
        // Read order mirrors writeToParcel: one byte, one int, three strings, one int, seven
        // strings, one byte, then two bitmaps. Any mismatch shifts every later field.
        this.notificationRead = in.readByte() != 0;
        this.actionType = in.readInt();
        this.notificationTitle = in.readString();
        this.notificationContent = in.readString();
        this.notificationUuid = in.readString();
        this.notificationId = in.readInt();
        this.notificationUri = in.readString();
        this.notificationGroup = in.readString();
        this.notificationType = in.readString();
        this.notificationMeglinkTitle = in.readString();
        this.notificationEventUuid = in.readString();
        this.notificationEventIdentifier = in.readString();
        this.notificationEventName = in.readString();
        this.eventUuidAvailable = in.readByte() != 0;
        // Null bitmaps are written as a null marker, so they come back as null here.
        this.notificationImage = in.readParcelable(NotificationMessage.class.getClassLoader());
        this.notificationIcon = in.readParcelable(NotificationMessage.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Booleans travel as a single byte, 1 for true and 0 for false; the reader treats any
        // nonzero byte as true.
        dest.writeByte((byte) (this.notificationRead ? 1 : 0));
        dest.writeInt(this.actionType);
        dest.writeString(this.notificationTitle);
        dest.writeString(this.notificationContent);
        dest.writeString(this.notificationUuid);
        dest.writeInt(this.notificationId);
        dest.writeString(this.notificationUri);
        dest.writeString(this.notificationGroup);
        dest.writeString(this.notificationType);
        dest.writeString(this.notificationMeglinkTitle);
        dest.writeString(this.notificationEventUuid);
        dest.writeString(this.notificationEventIdentifier);
        dest.writeString(this.notificationEventName);
        dest.writeByte((byte) (this.eventUuidAvailable ? 1 : 0));
        dest.writeParcelable(this.notificationImage, 1);
        dest.writeParcelable(this.notificationIcon, 1);
    }

    /**
     * The framework calls createFromParcel to rebuild an instance; newArray returns a typed array
     * whose entries are all null.
     */
    public static final Parcelable.Creator<NotificationMessage> CREATOR = new Parcelable.Creator<NotificationMessage>() {
        public NotificationMessage createFromParcel(Parcel in) {
            return new NotificationMessage(in);
        }

        public NotificationMessage[] newArray(int size) {
            return new NotificationMessage[size];
        }
    };

    /**
     * Changes only this object's flag. The inbox message store is updated separately by
     * NotificationLauncher through MessageManager.
     */
    public void markAsRead() {
        this.notificationRead = true;
    }
}
