/*
 * Builds a developer settings screen in code with two entries. One is a check box that toggles
 * whether localization keys are shown. The other opens a confirmation dialog to delete all data.
 * Confirming logs the user out and then clears app data, using the activity captured when the
 * dialog was built. On each resume the screen sets its title and reconfigures the app orientation.
 */
package com.sollezo.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.sollezo.LocalizationManager;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.nativenetworking.NetworkingLogoutUtils;
import com.sollezo.utils.MainUtils;
import com.sollezo.utils.OrientationUtils;
import com.sollezo.utils.StylesAndThemesUtils;

import unnamed.PreferenceFactory;

public class DeveloperOptionsFragment extends BasePreferenceFragment {

    public final void showDeleteDataDialog() {

        if (getActivity() == null) {
            return;
        }

        final Activity activity = getActivity();
        AlertDialog dialog = new AlertDialog.Builder(StylesAndThemesUtils.getAlertDialogTheme(getActivity()))
                .setTitle("Delete all data")
                .setCancelable(true)
                .setMessage("This action will delete all saved data. The app will be forced closed. Reopening the app will behave as opened for the first time.")
                .setPositiveButton(LocalizationManager.getString("continue"), (dialogInterface, i) -> {
                    NetworkingLogoutUtils.logoutUser(activity);
                    MainUtils.clearAppData(activity);
                })

                .setNegativeButton(LocalizationManager.getString("cancel"), (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                }).create();

        // Shows the dialog only while the activity is not finishing, so no window is opened on an
        // activity that is going away.
        if (dialog != null && (!dialog.isShowing() && !getActivity().isFinishing())) {
            dialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Root
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(getActivity());

        //Localization keys
        Preference pref = new CustomCheckBoxPreference(getActivity());
        pref.setTitle(LocalizationManager.getString("Show localization keys"));
        pref.setKey("PREFERENCE_KEY_LOCALIZATIONS_KEYS");
        // The initial check state is read from the events manager, not from the value saved under
        // the preference key.
        boolean localizationKeysEnabled = EventsManager.getInstance().isLocalizationKeysEnabled();
        ((CheckBoxPreference) pref).setChecked(localizationKeysEnabled);

        // The box toggles itself on click. This listener flips the manager's flag from the flag's
        // own current value, so the two move together. Returning true marks the click as handled.
        pref.setOnPreferenceClickListener(preference -> {
            boolean localizationKeysEnabled1 = EventsManager.getInstance().isLocalizationKeysEnabled();
            EventsManager.getInstance().setLocalizationKeysEnabled(!localizationKeysEnabled1);
            return true;
        });
        root.addPreference(pref);

        //Delete all data
        Preference deleteAll = PreferenceFactory.createPreference(getActivity(), LocalizationManager.getString("Delete all data"), null, true);
        deleteAll.setOnPreferenceClickListener(preference -> {
            showDeleteDataDialog();
            return true;
        });
        root.addPreference(deleteAll);

        setPreferenceScreen(root);
    }

    @Override
    public void onResume() {
        // Set before super.onResume, because the base onResume copies the title to the activity.
        setTitle2(LocalizationManager.getString("Developer options"));
        super.onResume();

        // Runs after the base resume on every return to this screen.
        OrientationUtils.INSTANCE.configureApplicationOrientation(getActivity());
    }
}
