package com.sollezo.nativenetworking.tags;

import com.sollezo.MultiEventsApplication;
import com.sollezo.R;
import com.sollezo.utils.ColorUtils;

import java.text.Collator;

/**
 * Tag Model. Used to determine the visual representation of a tag.
 *
 * A Tag consists of
 * 1. title: String
 * 2. textColor: int
 * 3. backgroundColor: int
 * 4. textSize: int
 */

public class Tag implements Comparable<Tag>{
    /**
     * Title drives both equality and ordering: equals ignores case through equalsIgnoreCase, and
     * compareTo ignores case through the collator.
     */
    public String title;
    public int backgroundColor;
    public int textColor;

    /**
     * Colors go straight to setBackgroundColor and setTextColor, so they must be resolved color
     * values, not resource ids.
     */
    public Tag(String title, int backgroundColor, int textColor){
        this.title = title;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    public Tag(String title) {
        this.title = title;
        this.backgroundColor = MultiEventsApplication.mActivityRef.get().getResources().getColor(R.color.tag_background_color);
        this.textColor = ColorUtils.getPrimaryTitleColor();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (!(obj instanceof Tag)) return false;
        return ((Tag) obj).title.equalsIgnoreCase(this.title);
    }

    @Override
    public int hashCode() {
        if (title == null) return 0;
        int h = 0;
        for (int i = 0; i < title.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(title.charAt(i)));
        }
        return h;
    }

    public int getBackgroundColor(){
        return backgroundColor;
    }

    public int getTextColor(){
        return textColor;
    }

    /**
     * TagsManager reads this as scaled pixels, so every tag renders at 11 sp.
     */
    public int getTextSize(){
        return 11;
    }

    public String getTitle() {
        return title;
    }

    /**
     * An ArrayAdapter shows an item by its toString(), e.g. the rows of the tag filter's drop-down.
     */
    @Override
    public String toString() {
        return title;
    }

    /*
     *  Compares titles with a locale-aware collator at secondary strength,
     *  so differences in letter case are ignored.
     * */
    @Override
    public int compareTo(Tag compareTag) {
        Collator collator = Collator.getInstance(MultiEventsApplication.mActivityRef.get().getResources().getConfiguration().locale);
        collator.setStrength(Collator.SECONDARY);
        return collator.compare(this.getTitle(), compareTag.getTitle());
    }
}
