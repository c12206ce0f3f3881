/*
 * Adapter contract that adds position decoding across adapters, an integer cursor tag,
 * initialization from content values with parameters, and a title.
 */
package com.sollezo.adapters;

import android.content.ContentValues;
import android.widget.Adapter;

import java.util.Hashtable;

public interface MEGAdapter extends Adapter {


    MEGAdapter getAdapterWithItemIndex(int position);

    int getDecodedAdapterIndex(int adapterId, int position);

    int decodeAdapterIndex(int position);

    void setCursorTag(int tag);

    int getCursorTag();

    boolean isEnabled(int position);

    void initFrom(ContentValues values, Hashtable<String, Object> params);

    String getTitle();
}
