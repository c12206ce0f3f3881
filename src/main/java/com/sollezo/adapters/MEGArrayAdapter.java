/*
 * Flat array-backed MEGAdapter. Every position belongs to this adapter itself and decodes
 * unchanged, for example position 5 decodes to 5. The title is null and initFrom does nothing.
 */
package com.sollezo.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Hashtable;

public class MEGArrayAdapter<T> extends ArrayAdapter<T> implements MEGAdapter
{
    /**
     * Both start at 0. selectedPosition is only stored and returned here, and nothing in this
     * class reads it.
     */
    public int cursorTag = 0;
    public int selectedPosition = 0;

    public MEGArrayAdapter(Context context, int resource, int textViewResourceId, T[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public MEGArrayAdapter(Context context, int resource, int textViewResourceId, ArrayList<T> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    @Override
    public void setCursorTag(int cursorTag) {
        this.cursorTag = cursorTag;
    }

    @Override
    public int getCursorTag() {
        return cursorTag;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public int decodeAdapterIndex(int position) {
        return position;
    }

    @Override
    public MEGAdapter getAdapterWithItemIndex(int position) {
        return this;
    }

    @Override
    public int getDecodedAdapterIndex(int adapterId, int position) {
        return position;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void initFrom(ContentValues values, Hashtable<String, Object> params) {
    }
}
