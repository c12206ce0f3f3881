package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.preference.Preference;
import android.text.TextUtils;
import android.widget.Toast;

import com.sollezo.LocalizationManager;
import com.sollezo.dialogs.DialogUtils;

/**
 * Builds the rows of the support information screen: a name and its value. A selectable row
 * copies its value to the clipboard when tapped (tokens, ARNs and ids are meant to be passed on);
 * a caller may set its own click action instead.
 */
public class InfoPreferenceFactory {

    public static Preference create(Activity activity, String title, String value, boolean selectable) {
        InfoPreference preference = new InfoPreference(activity);
        preference.setTitle(title);
        preference.setSummary(value);
        preference.setSelectable(selectable);

        if (selectable) {
            preference.setOnPreferenceClickListener(clicked -> {
                if (TextUtils.isEmpty(value)) {
                    return false;
                }
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(title, value));
                DialogUtils.showToast(activity, LocalizationManager.getString("Copied to clipboard"), Toast.LENGTH_SHORT);
                return true;
            });
        }
        return preference;
    }
}
