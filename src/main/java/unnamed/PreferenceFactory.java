package unnamed;

import android.app.Activity;
import android.preference.Preference;

/**
 * Builds the navigation rows of the legal and developer screens; the caller sets the click
 * action. A null summary leaves the row with its title alone.
 */
public class PreferenceFactory {

    public static Preference createPreference(Activity activity, String title, String summary, boolean selectable) {
        InfoPreference preference = new InfoPreference(activity);
        preference.setTitle(title);
        preference.setSummary(summary);
        preference.setSelectable(selectable);
        return preference;
    }
}
