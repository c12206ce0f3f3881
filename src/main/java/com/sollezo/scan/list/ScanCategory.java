/*
 * Wraps one scan category enum value with a context so it can give a localized title, which is
 * also its string form, and a menu icon; two instances are equal when they hold the same category.
 */
package com.sollezo.scan.list;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.sollezo.LocalizationManager;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;

import org.jetbrains.annotations.NotNull;

public class ScanCategory {

    public CategoryType categoryType;
    public Context context;

    public ScanCategory(Context context, CategoryType categoryType) {
        this.context = context;
        this.categoryType = categoryType;
    }

    @Override
    @NotNull
    public String toString() {
        return getTitle();
    }

    public String getTitle() {
       // The enum constant's name, e.g. follow_up, is used directly as the localization key.
       return LocalizationManager.getString(categoryType.name());
    }

    public Drawable getDrawable() {
        // For client this builds scan_client.png, which is looked up as an icon of the current
        // event configuration.
        String fileName = "scan_" + getCategoryType().name() + ".png";
        return CurrentEventConfigurationProvider.getMenuItemIcon(context, fileName);
    }

    public CategoryType getCategoryType() {
        return categoryType;
    }

    public enum CategoryType { new_contact, follow_up, client, competitor, other }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Exact class match, so a subclass instance never equals a ScanCategory.
        if (obj == null || ScanCategory.class != obj.getClass()) {
            return false;
        }

        final ScanCategory other = (ScanCategory) obj;
        return this.categoryType.equals(other.categoryType);
    }

    @Override
    public int hashCode() {
        return categoryType != null ? categoryType.hashCode() : 0;
    }
}
