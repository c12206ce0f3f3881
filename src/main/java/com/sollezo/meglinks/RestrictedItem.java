/*
 * Holds a uuid, a restricted flag, a location and a message as public mutable fields. The
 * constructor sets all four values, getters expose each of them, and only uuid and restricted can
 * be changed afterwards through setters.
 */
package com.sollezo.meglinks;

public class RestrictedItem {
    public String uuid;
    public boolean restricted;
    public String location;
    public String message;

    public RestrictedItem(String uuid, boolean restricted, String location, String message) {
        this.uuid = uuid;
        this.restricted = restricted;
        this.location = location;
        this.message = message;
    }
    //region Getters & Setters
    public String getLocation() {
        return location;
    }

    public String getMessage() {
        return message;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
    //endregion
}
