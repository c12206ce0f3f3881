/*
 * Stand-in for the Play store's in-app update service, for this app's runs and tests: the Play store app is not on
 * these machines, so Play Core answers every update request with its error -9 (store app missing). This Robolectric
 * shadow (robolectric.properties) has AppUpdateManagerFactory.create hand the app the update library's own stand-in,
 * FakeAppUpdateManager, one per application as a device has one store. The store holds the version code given by
 * -Dstore.version (none: no newer version); it offers an update only when that is above the app's version code.
 * What the store answers and the update flows the app starts are printed ([play store] …).
 */
package stubplaystore;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = AppUpdateManagerFactory.class, isInAndroidSdk = false)
public class StubPlayStore {

    /** The store of the running application, made on the app's first request, or null. */
    public static Store store;

    @Implementation
    protected static AppUpdateManager create(Context context) {
        Context app = context.getApplicationContext();
        if (store == null || store.app != app) store = new Store(app);
        return store;
    }

    public static class Store extends FakeAppUpdateManager {
        final Context app;

        Store(Context app) {
            super(app);
            this.app = app;
            long installed;
            try {
                installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).getLongVersionCode();
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
            Integer storeVersion = Integer.getInteger("store.version");
            if (storeVersion != null && storeVersion > installed) setUpdateAvailable(storeVersion);
            System.out.println("[play store] " + app.getPackageName() + ": installed version " + installed + ", store version "
                    + (storeVersion == null ? "none set" : storeVersion) + ": " + (storeVersion != null && storeVersion > installed ? "update available" : "no update"));
        }

        @Override
        public boolean startUpdateFlowForResult(AppUpdateInfo info, int type, Activity activity, int requestCode) {
            boolean started = super.startUpdateFlowForResult(info, type, activity, requestCode);
            System.out.println("[play store] " + (type == AppUpdateType.IMMEDIATE ? "immediate" : "flexible") + " update flow to version "
                    + info.availableVersionCode() + (started ? " started" : " refused") + " for " + activity.getClass().getName()
                    + ", request " + requestCode + (isImmediateFlowVisible() ? "; the immediate update screen is shown" : ""));
            return started;
        }
    }
}
