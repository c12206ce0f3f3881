/*
 * Wraps a list in an Android ArrayAdapter so spinners and lists can show it, and meets the
 * MEGAdapter interface with fixed answers. The one exception is the cursor tag, which it stores
 * and returns.
 */
package com.sollezo.nativenetworking.tags;

import android.content.ContentValues;
import android.content.Context;
import android.widget.ArrayAdapter;

import com.sollezo.adapters.MEGAdapter;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Tag here is a type parameter of this class, not the Tag class of this package, so any element
 * type fits.
 */
public class TagsArrayAdapter<Tag> extends ArrayAdapter<Tag> implements MEGAdapter {


    public int cursorTag = 0;

    public ArrayList<Tag> tags;


    public TagsArrayAdapter(Context context, int layoutResourceId, int textViewResourceId, ArrayList<Tag> objects) {
        super(context, layoutResourceId, textViewResourceId, objects);
        // Keeps the same list reference that was handed to ArrayAdapter, so getArray returns the
        // adapter's backing list itself.
        this.tags = objects;
    }



    public ArrayList<Tag> getArray() {
        return tags;
    }


    @Override
    public int decodeAdapterIndex(int index) {
        return 0;
    }

    @Override
    public MEGAdapter getAdapterWithItemIndex(int index) {
        return null;
    }

    @Override
    public int getDecodedAdapterIndex(int value, int index) {
        return 0;
    }

    @Override
    public int getCursorTag() {
        return cursorTag;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void setCursorTag(int tag) {
        cursorTag = tag;
    }

    @Override
    public void initFrom(ContentValues contentValues, Hashtable<String, Object> associativeCache) {

    }
}
