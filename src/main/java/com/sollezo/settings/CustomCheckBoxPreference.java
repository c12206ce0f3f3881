/*
 * Check box preference that restyles its row when bound: the checkbox highlight takes the primary
 * color, the title the secondary font color and the summary the hint color.
 */
package com.sollezo.settings;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sollezo.R;
import com.sollezo.utils.ColorUtils;

public class CustomCheckBoxPreference extends CheckBoxPreference {

    public Context context;

    public CustomCheckBoxPreference(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        // Each view is found by its framework id and styled only when present, so a row layout
        // without one of these views still binds.
        CheckBox checkBox = view.findViewById(android.R.id.checkbox);
        if (checkBox != null) {
            checkBox.setHighlightColor(ColorUtils.getPrimaryColor());
        }

        TextView title = view.findViewById(android.R.id.title);
        if (title != null) {
            title.setTextColor(context.getResources().getColor(R.color.secondary_font_color));
        }

        TextView summary = view.findViewById(android.R.id.summary);
        if (summary != null) {
            summary.setTextColor(context.getResources().getColor(R.color.hint_color));
        }
    }
}
