/*
 * Abstract MEGAdapter base that keeps the content values given to initFrom and reads its title
 * from their TITLE entry. The title is null until initFrom has supplied non-null values.
 */
package com.sollezo.adapters;

import android.content.ContentValues;
import android.widget.BaseAdapter;

import com.sollezo.database.generated.EntityColumns;

import java.util.Hashtable;

public abstract class MEGBaseAdapter extends BaseAdapter implements MEGAdapter {
    public ContentValues values;

    @Override
    public String getTitle() {
        if (values != null) {
            return values.getAsString(EntityColumns.TITLE);
        }
        return null;
    }

    @Override
    public void initFrom(ContentValues values, Hashtable<String, Object> params) {
        this.values = values;
    }
}
