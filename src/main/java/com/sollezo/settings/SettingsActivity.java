/*
 * Hosts the settings screens. onCreate builds the toolbar, then places a SettingsFragment in the
 * main container, or in the window content when the layout lacks one. The fragment is flagged
 * app-level when the launch intent carries the app-level action. Back presses pop the fragment
 * back stack and remove the sub container once it is empty. With an empty stack the activity
 * finishes with result 1234. Titles go through setTitle, which also puts a styled copy on the
 * toolbar.
 */
package com.sollezo.settings;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.main.BaseActivity;
import com.sollezo.main.BaseFragment;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.FragmentUtils;
import com.sollezo.utils.ImageUtils;
import com.sollezo.utils.MainUtils;
import com.sollezo.utils.OrientationUtils;
import com.sollezo.utils.StylesAndThemesUtils;

public class SettingsActivity extends BaseActivity {

    public Toolbar toolbar;

    public final void configureToolbar() {

        // A layout without base_toolbar leaves the field null, and setTitle then skips the
        // toolbar.
        toolbar = findViewById(R.id.base_toolbar);
        if (toolbar == null) {
            return;
        }

        StylesAndThemesUtils.configureStatusBar(this, toolbar);
        toolbar.setBackgroundColor(ColorUtils.getPrimaryColor());
        Drawable backDrawable = ImageUtils.getVectorDrawableWithColor(this.getResources(), R.drawable.abc_ic_ab_back_mtrl_am_alpha, ColorUtils.getPrimaryForegroundColor());
        backDrawable.setColorFilter(ColorUtils.getPrimaryForegroundColor(), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(backDrawable);
        // The navigation arrow goes through onBackPressed, so it pops fragments the same way the
        // system back key does.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    public final boolean hasAppLevelAction() {
        if (getIntent() == null) {
            return false;
        }

        String action = getIntent().getAction();
        // Only an exact, case-sensitive match counts; a null intent or action gives false.
        return (action != null && action.equals("OPEN_EVENTS_SETTINGS_FROM_APP_LEVEL_INTENT_ACTION"));
    }

    @Override
    public void configureActionBar() {

        if (getSupportActionBar() == null) {
            return;
        }

        // A sub fragment with a non-empty title wins. When any sub fragment exists the method
        // stops after this, so the main container's title is used only when there is no sub
        // fragment. A missing or empty title falls back to the app title.
        Fragment subFragment = getFragmentManager().findFragmentById(R.id.sub_fragment_container);
        if ((subFragment instanceof BaseFragment) && !TextUtils.isEmpty(((BaseFragment) subFragment).getTitle())) {
            setTitle(((BaseFragment) subFragment).getTitle());

        } else {
            setTitle(MainUtils.getAppTitle());
        }

        if (subFragment != null) {
            return;
        }

        Fragment mainFragment = getFragmentManager().findFragmentById(R.id.fragment_container);
        if ((mainFragment instanceof BaseFragment) && !TextUtils.isEmpty(((BaseFragment) mainFragment).getTitle())) {
            setTitle(((BaseFragment) mainFragment).getTitle());

        } else {
            setTitle(MainUtils.getAppTitle());
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void onBackPressed() {

        if (getFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            FragmentUtils.updateLastFragment(this);

            //Remove sub container if there are no more fragments inside
            if (findViewById(R.id.sub_fragment_container) != null &&
                    ((ViewGroup) findViewById(R.id.sub_fragment_container)).getChildCount() == 0) {
                FragmentUtils.removeSubContainerAndUpdateViews(this);
            }

        } else {
            setResult(1234, new Intent());
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so it already holds true while BaseActivity's onCreate runs.
        returnFromAnotherActivity = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        //Orientation
        OrientationUtils.INSTANCE.configureApplicationOrientation(this);

        //Toolbar
        configureToolbar();

        SettingsFragment settingsFragment = new SettingsFragment();
        // The app-level flag comes from the launch intent and is set before the fragment is
        // committed.
        settingsFragment.setIsAppLevel(this.hasAppLevelAction());

        if (findViewById(R.id.fragment_container) != null) {
            // commitAllowingStateLoss lets the transaction run even after state was saved, though
            // it may then be lost when the activity is restored.
            getFragmentManager().beginTransaction().replace(R.id.fragment_container, settingsFragment).commitAllowingStateLoss();
        } else {
            getFragmentManager().beginTransaction().replace(android.R.id.content, settingsFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        OrientationUtils.INSTANCE.configureApplicationOrientation(this);
        // Resets the title to the localized settings string on every resume.
        setTitle(LocalizationManager.getString("settings"));
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);

        // An empty styled title leaves the toolbar's text unchanged, while the activity title
        // above is still updated.
        SpannableString styledTitle = StylesAndThemesUtils.getEventToolBarTitle(this, title);
        if (toolbar != null && !TextUtils.isEmpty(styledTitle)) {
            toolbar.setTitle(styledTitle);
        }
    }

    @Override
    public void updateActivity() {
        super.updateActivity();

        FragmentUtils.updateLastFragment(this);
    }
}
