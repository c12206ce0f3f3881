package com.sollezo.host;

import android.app.Activity;
import android.app.FragmentManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Back as Android's Activity.onBackPressed does it: the activity's (framework) fragment back stack is
 * popped first, and only an empty one finishes the activity. Robolectric's ShadowActivity finishes at
 * once. Registered in robolectric.properties.
 */
@Implements(Activity.class)
public class BackPressedShadow extends ShadowActivity {
    @RealObject Activity activity;

    @Implementation
    @Override
    protected void onBackPressed() {
        FragmentManager fragments = activity.getFragmentManager();
        if (!fragments.isStateSaved() && fragments.popBackStackImmediate()) return;
        super.onBackPressed();
    }
}
