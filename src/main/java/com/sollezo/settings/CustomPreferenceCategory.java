package com.sollezo.settings;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.view.View;
import android.widget.TextView;

import com.sollezo.utils.ColorUtils;

/**
 * A settings category whose title is drawn in the app's primary colour.
 */
public class CustomPreferenceCategory extends PreferenceCategory {

    public CustomPreferenceCategory(Context context) {
        super(context);
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        // In some platform layouts the row itself is the title view; findViewById finds it too.
        TextView title = view.findViewById(android.R.id.title);
        if (title != null) {
            title.setTextColor(ColorUtils.getPrimaryColor());
        }
    }
}
