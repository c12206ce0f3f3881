/*
 * Holds the parts of a content-provider query (entity alias, projection, selection and sort order)
 * and runs them through a ContentResolver or a CursorLoader. The alias picks the content URI via
 * DatabaseUtils.getContentUri. toContentValues runs toCursor and then copies the first row, the
 * same copy that fromCursorToContentValues performs on a cursor the caller supplies. Both close
 * the cursor before returning.
 */
package com.sollezo.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;

import com.sollezo.MultiEventsApplication;

/**
 * The class that encapsulates a query to database
 */
public class DBQuery {
    /**
     * These public fields can be set directly after the no-argument constructor or all at once
     * through the four-argument constructor.
     */
    public DatabaseEntityHelper.DatabaseEntityAliases alias;
    public String selectPart [];
    public String wherePart;
    public String table;

    public String orderByPart;

    public DBQuery() {}

    /**
     * Takes ownership of any non-null cursor and closes it on every path, whether a row was
     * copied, no row existed or copying threw. Only the first row is copied; a null cursor returns
     * null.
     */
    public ContentValues fromCursorToContentValues(Cursor prCursor) {

        ContentValues cv;

        if(prCursor==null){
            return null;
        }

        try {
            if(prCursor.moveToFirst() && prCursor.getCount() !=0){
                cv = new ContentValues();
                DatabaseUtils.copyCursorToContentValues(prCursor, cv);
            } else {
                prCursor.close();
                return null;
            }

            prCursor.close();
        } catch (Exception ex) {
            if(!prCursor.isClosed()){
                prCursor.close();
            }
            ex.printStackTrace();
            return null;
        }

        return cv;
    }

    /**
     * Runs this query and returns its first row as a ContentValues object, or null if there is none
     */
    public ContentValues toContentValues(Context context){

        Cursor c = null;
        ContentValues cv;
        try {
            c = toCursor(context);
            if(c==null) {
                return null;
            }

            if(c.moveToFirst() && c.getCount() !=0){
                cv = new ContentValues();
                DatabaseUtils.copyCursorToContentValues(c, cv);
            } else {
                c.close();
                return null;
            }

            c.close();
        } catch (Exception ex) {
            // c is still null here if toCursor threw, which is why it is checked before closing.
            if(c != null && !c.isClosed()){
                c.close();
            }
            ex.printStackTrace();
            return null;
        }
        return cv;
    }

    /**
     * Runs this query through the content resolver and returns the resulting Cursor
     */
    public Cursor toCursor(Context context){

        if(context == null){
            return null;
        }

        if(context.getContentResolver() == null){
            return null;
        }

        // The selection arguments are null, so wherePart must carry its values inline.
        return context.getContentResolver().query(
                DatabaseUtils.getContentUri(alias) ,
                selectPart ,
                wherePart ,
                null,
                orderByPart);
    }

    /**
     * Get a CursorLoader  from this query
     */
    public CursorLoader toCursorLoader(Context context){
        CursorLoader cursorLoader = new CursorLoader(context);

        // Without an alias the loader falls back to the application's default content URI. This
        // method only configures the loader and does not start it.
        if(alias==null){
            cursorLoader.setUri(MultiEventsApplication.getInstance().getContentURI());
        }else{
            cursorLoader.setUri(DatabaseUtils.getContentUri(alias));
        }

        cursorLoader.setProjection(selectPart);
        cursorLoader.setSelection(wherePart);
        cursorLoader.setSortOrder(orderByPart);

        return cursorLoader;
    }

    /**
     * Sets every field except table.
     */
    public DBQuery(DatabaseEntityHelper.DatabaseEntityAliases aliasParam , String selectPartParam [],String wherePartParam,String orderByPartParam){

        alias=aliasParam;
        selectPart=selectPartParam;
        wherePart=wherePartParam;
        orderByPart=orderByPartParam;
    }
}
