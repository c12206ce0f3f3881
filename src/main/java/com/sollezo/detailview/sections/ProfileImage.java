/*
 * Describes a profile image by name, drawable resource id and URL, and can be passed through a
 * Parcel. Equality and hashing both use the name without regard to case, so two images whose names
 * differ only in letter case count as the same.
 */
package com.sollezo.detailview.sections;

import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;

public class ProfileImage implements Parcelable {

    public String name;
    public int drawableResource;
    public String url;

    @Override
    public boolean equals(Object otherObject) {
        if (otherObject == null) {
            return false;
        }
        if (otherObject == this) {
            return true;
        }
        if (!(otherObject instanceof ProfileImage)) {
            return false;
        }
        ProfileImage otherProfileImage = (ProfileImage) otherObject;
        // An image without a name is never equal to this one; if this image's name is null,
        // equalsIgnoreCase(null) also returns false.
        if(otherProfileImage.getName() == null){
            return false;
        }
        return otherProfileImage.getName().equalsIgnoreCase(name);
    }

    @Override
    public int hashCode() {
        if (name == null) {
            return 0;
        }
        int hash = 0;
        for (int i = 0; i < name.length(); i++) {
            // Folding each character through upper case and then lower case matches how
            // equalsIgnoreCase compares characters, so names that are equal ignoring case hash
            // alike. For example, "Ab" and "aB" both give 31*97+98 = 3105.
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(name.charAt(i)));
        }
        return hash;
    }

    /**
     * This constructor leaves url null; url is set only when read from a Parcel.
     */
    public ProfileImage(String name, int drawableResource) {
        this.name = name;
        this.drawableResource = drawableResource;
    }

    /**
     * Fields are read in the order writeToParcel writes them (name, drawable id, url); changing
     * one order without the other mixes the values up.
     */
    public ProfileImage(Parcel in) {
        name = in.readString();
        drawableResource = in.readInt();
        url = in.readString();
    }

    public static final Creator<ProfileImage> CREATOR = new Creator<ProfileImage>() {
        @Override
        public ProfileImage createFromParcel(Parcel in) {
            return new ProfileImage(in);
        }

        @Override
        public ProfileImage[] newArray(int size) {
            return new ProfileImage[size];
        }
    };

    public int getDrawableResource() {
        return drawableResource;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    @NotNull
    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(drawableResource);
        dest.writeString(url);
    }
}
