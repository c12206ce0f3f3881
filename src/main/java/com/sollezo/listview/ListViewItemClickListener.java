/*
 * Callback for a list row click, given the row position, the list's query strings and the
 * expanded-mode flag.
 */
package com.sollezo.listview;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

public interface ListViewItemClickListener {
    public void onItemClick(Activity activity, AdapterView<?> adapterView, View view, final int position, String[] dbQueries, boolean expandedMode);
}
