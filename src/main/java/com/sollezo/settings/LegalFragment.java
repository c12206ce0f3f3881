/*
 * Builds the legal settings screen in code. A category holds one entry each for data policy, email
 * notice and terms of service, each added only when LegalManager returns non-empty text for its
 * key. A licenses entry sits directly under the root. Clicking a legal entry passes
 * FragmentLauncher a bundle with a link, not shown full screen, and the localized title. Clicking
 * licenses opens the licenses fragment.
 */
package com.sollezo.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import com.sollezo.LegalManager;
import com.sollezo.LocalizationManager;
import com.sollezo.main.FragmentLauncher;
import com.sollezo.meglinks.Meglink;
import com.sollezo.meglinks.MeglinkUtils;
import com.sollezo.utils.FragmentUtils;
import com.sollezo.utils.StylesAndThemesUtils;

import unnamed.PreferenceFactory;

public class LegalFragment extends BasePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Root
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(getActivity());

        //Legals category
        PreferenceCategory category = new CustomPreferenceCategory(getActivity());
        // Adding the category to the root first attaches it to the preference manager, which the
        // framework needs before preferences can be added to it. With no legal text present the
        // category stays empty.
        root.addPreference(category);

        //Data policy
        if (!TextUtils.isEmpty(LegalManager.getLegal(getActivity(), "data_policy"))) {
            Preference pref = PreferenceFactory.createPreference(getActivity(), LocalizationManager.getString("data_policy"), null, true);
            pref.setOnPreferenceClickListener(preference -> {
                Meglink meglink = new Meglink(MeglinkUtils.MEGLINK_LEGAL_DATA_POLICY);
                meglink.setShowAsFullScreen(false);
                Bundle bundle = new Bundle();
                bundle.putParcelable("MEGLINK_BUNDLE", meglink);
                bundle.putString("TITLE_BUNDLE", LocalizationManager.getString("data_policy"));
                // The activity is fetched at click time rather than captured in onCreate, so the
                // listener uses whichever activity hosts the fragment then.
                FragmentLauncher.handleMeglink(getActivity(), bundle);

                return true;
            });
            category.addPreference(pref);
        }

        //Email notice
        if (!TextUtils.isEmpty(LegalManager.getLegal(getActivity(), "email_notice"))) {
            Preference pref = PreferenceFactory.createPreference(getActivity(), LocalizationManager.getString("email_notice"), null, true);
            pref.setOnPreferenceClickListener(preference -> {
                Meglink meglink = new Meglink(MeglinkUtils.MEGLINK_LEGAL_EMAIL_NOTICE);
                meglink.setShowAsFullScreen(false);
                Bundle bundle = new Bundle();
                bundle.putParcelable("MEGLINK_BUNDLE", meglink);
                bundle.putString("TITLE_BUNDLE", LocalizationManager.getString("email_notice"));
                FragmentLauncher.handleMeglink(getActivity(), bundle);

                return true;
            });
            category.addPreference(pref);
        }

        //TOS
        if (!TextUtils.isEmpty(LegalManager.getLegal(getActivity(), "terms_of_service"))) {
            Preference pref = PreferenceFactory.createPreference(getActivity(), LocalizationManager.getString("terms_of_service"), null, true);
            pref.setOnPreferenceClickListener(preference -> {
                Meglink meglink = new Meglink(MeglinkUtils.MEGLINK_LEGAL_TERMS_OF_SERVICE);
                meglink.setShowAsFullScreen(false);
                Bundle bundle = new Bundle();
                bundle.putParcelable("MEGLINK_BUNDLE", meglink);
                bundle.putString("TITLE_BUNDLE", LocalizationManager.getString("terms_of_service"));
                FragmentLauncher.handleMeglink(getActivity(), bundle);

                return true;
            });
            category.addPreference(pref);
        }

        // Added to the root rather than the category, so it shows even when no legal text exists.
        Preference licensesPref = PreferenceFactory.createPreference(getActivity(), LocalizationManager.getString("licenses"), null, true);
        root.addPreference(licensesPref);
        licensesPref.setOnPreferenceClickListener(preference -> {
            FragmentUtils.openLicensesFragment(getActivity(), true);

            return true;
        });

        setPreferenceScreen(root);
    }

    @Override
    public void onResume() {
        // Set before super.onResume, because the base onResume copies the title to the activity.
        setTitle2(LocalizationManager.getString("legal"));
        super.onResume();

        StylesAndThemesUtils.configureDrawerIndicatorVisibility(getActivity(), false);
    }
}
