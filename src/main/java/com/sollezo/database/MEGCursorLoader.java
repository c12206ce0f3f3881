package com.sollezo.database;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

/**
 * A cursor loader for the app's own databases. Subclasses supply the query and say where their
 * data announces changes; this class loads off the main thread, delivers the cursor, reloads when
 * the observer fires and closes cursors that are no longer used.
 */
public abstract class MEGCursorLoader extends AsyncTaskLoader<Cursor> {

    public final ForceLoadContentObserver observer;
    public Cursor cursor;
    public boolean observing;

    public MEGCursorLoader(Context context) {
        super(context);
        observer = new ForceLoadContentObserver();
    }

    /**
     * Runs on a background thread.
     */
    public abstract Cursor loadCursor();

    public abstract void registerObserver(ContentObserver observer);

    public abstract void unregisterObserver(ContentObserver observer);

    @Override
    public Cursor loadInBackground() {
        Cursor result = loadCursor();
        if (result != null) {
            // Fills the cursor window here rather than on the main thread.
            result.getCount();
        }
        return result;
    }

    @Override
    public void deliverResult(Cursor data) {
        if (isReset()) {
            closeCursor(data);
            return;
        }

        Cursor oldCursor = cursor;
        cursor = data;

        if (isStarted()) {
            super.deliverResult(data);
        }

        if (oldCursor != data) {
            closeCursor(oldCursor);
        }
    }

    @Override
    protected void onStartLoading() {
        if (!observing) {
            registerObserver(observer);
            observing = true;
        }

        if (cursor != null) {
            deliverResult(cursor);
        }

        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor data) {
        closeCursor(data);
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();

        if (observing) {
            unregisterObserver(observer);
            observing = false;
        }

        closeCursor(cursor);
        cursor = null;
    }

    private static void closeCursor(Cursor data) {
        if (data != null && !data.isClosed()) {
            data.close();
        }
    }
}
