package com.sollezo.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's ShadowActivity answers onBackPressed() with finish(), so the back key would close the
 * activity even with fragments on its back stack. A device runs Activity.onBackPressed(): pop the top
 * fragment transaction, else finish. This shadow (robolectric.properties, "shadows") runs the real one.
 */
@Implements(Activity.class)
public class BackStackShadowActivity extends ShadowActivity {
    @Implementation
    protected void onBackPressed() {
        reflector(RealActivity.class, realActivity).onBackPressed();
    }

    @ForType(Activity.class)
    interface RealActivity {
        @Direct
        void onBackPressed();
    }
}
