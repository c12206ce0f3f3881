/*
 * Holds a place identified by uuid, with a label that getLabel shortens for display. Equality and
 * hashing use only the uuid and ignore its case, so locations with uuids "AB" and "ab" are equal
 * and hash alike whatever their labels.
 */
package com.sollezo.scheduleview;

import android.text.TextUtils;

import org.jetbrains.annotations.NotNull;

import java.util.Locale;

public class Location {

    public String uuid;
    public String label;

    public Location(String uuid, String label) {
        this.uuid = uuid;
        this.label = label;
    }

    public final String truncate(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }

        int length = 15;
        if (text.length() > length) {
            // A 20-character label becomes its first 15 characters followed by "...", 18
            // characters in all; a null or empty label is returned as is.
            return text.substring(0, length) + "...";
        } else {
            return text;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Location) {
            return ((Location) o).uuid.equalsIgnoreCase(this.uuid);
        } else {return false;}
    }

    public String getLabel() {
        String shortenedLabel = truncate(label);
        return shortenedLabel;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public int hashCode() {
        // Lowercasing with Locale.ROOT keeps the hash consistent with equalsIgnoreCase on any
        // device locale.
        return uuid.toLowerCase(Locale.ROOT).hashCode();
    }

    @NotNull
    @Override
    public String toString() {
        return uuid;
    }
}
