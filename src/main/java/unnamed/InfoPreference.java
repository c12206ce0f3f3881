package unnamed;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.widget.TextView;

import com.sollezo.R;

/**
 * A plain settings row (title and summary, no widget) drawn with the app's font and hint colors,
 * like CustomCheckBoxPreference. The summary may run over several lines, so long values such as
 * tokens are shown whole.
 */
public class InfoPreference extends Preference {

    public InfoPreference(Context context) {
        super(context);
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        TextView title = view.findViewById(android.R.id.title);
        if (title != null) {
            title.setTextColor(getContext().getResources().getColor(R.color.secondary_font_color));
        }

        TextView summary = view.findViewById(android.R.id.summary);
        if (summary != null) {
            summary.setTextColor(getContext().getResources().getColor(R.color.hint_color));
            summary.setSingleLine(false);
            summary.setMaxLines(Integer.MAX_VALUE);
        }
    }
}
