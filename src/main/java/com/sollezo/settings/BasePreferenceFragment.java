/*
 * Base for the preference screens. Subclasses set a title via setTitle2 before super.onResume.
 * onResume copies that title to the activity and hides the ads title bar when the host is
 * MainActivity. The base also paints the view with the primary background, removes the sub
 * container when the orientation becomes portrait, and can rebuild itself by detaching and
 * attaching.
 */
package com.sollezo.settings;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.View;

import com.sollezo.R;
import com.sollezo.main.MainActivity;
import com.sollezo.utils.FragmentUtils;

public class BasePreferenceFragment extends PreferenceFragment {

    public String title = null;

    public void setTitle2(String title) {
        this.title = title;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            FragmentUtils.removeSubContainerAndUpdateViews(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before the MainActivity check, so every host gets the title; a null title is passed
        // on here, while updateTitle skips null.
        getActivity().setTitle(title);
        if (!(getActivity() instanceof MainActivity)) {
            return;
        }

        ((MainActivity) getActivity()).hideAdsTitleBar();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setBackgroundColor(getResources().getColor(R.color.primary_background_color));
    }

    public void updateFragment() {
        try {
            // Detaching then attaching recreates the fragment's view. commitAllowingStateLoss lets
            // this run after state was saved, and any exception, such as one from a null activity,
            // is printed rather than thrown.
            getActivity().getFragmentManager().beginTransaction().detach(this).attach(this)
                    .commitAllowingStateLoss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void updateTitle() {

        try {

            if (getActivity() == null) {
                return;
            }

            if (title != null) {
                getActivity().setTitle(title);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
