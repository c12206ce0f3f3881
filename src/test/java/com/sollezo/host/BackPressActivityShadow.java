package com.sollezo.host;

import android.app.Activity;
import android.app.FragmentManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * The back key as Android handles it (registered in robolectric.properties): Robolectric's
 * ShadowActivity.onBackPressed only finishes the activity, while Android's Activity.onBackPressed
 * first pops the activity's (platform) fragment back stack, on which the app's screens rely.
 */
@Implements(Activity.class)
public class BackPressActivityShadow extends ShadowActivity {
    @RealObject private Activity activity;

    @Implementation
    @Override
    protected void onBackPressed() {
        FragmentManager fragments = activity.getFragmentManager();
        if (!fragments.isStateSaved() && fragments.popBackStackImmediate()) return;
        super.onBackPressed();
    }
}
