/*
 * Application class that installs MultiDex and records itself and its context in static fields on
 * creation. It also sets up StrictMode in the debug environment, a crash handler outside debug and
 * staging, the content provider URI and the storage helper's context. It keeps per-process UI
 * state as well: activity visibility, a pending notification message and the last visited meglink.
 */
package com.sollezo;

import android.content.Context;
import android.net.Uri;
import android.os.StrictMode;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.sollezo.crashmanager.CrashHandler;
import com.sollezo.notifications.NotificationMessage;
import com.sollezo.provider.MultiEventContentProvider;
import com.sollezo.utils.StorageUtils;

import java.lang.ref.WeakReference;

public class MultiEventsApplication extends MultiDexApplication {

    public static MultiEventsApplication instance;
    public static WeakReference<Context> mActivityRef;
    public boolean activityVisible;
    public NotificationMessage notificationMessage;
    public String lastVisitedMeglink;

    /**
     * Until onCreate stores the real instance, this creates an object with no base context, so
     * callers should reach it only after onCreate.
     */
    public static MultiEventsApplication getInstance() {
        if (instance == null) {
            instance = new MultiEventsApplication();
        }
        return instance;
    }

    public final void configureStrictMode() {
        if (getApplicationContext() == null) {
            return;
        }
        // In onCreate this runs before the other ApplicationManager use there, so it may be what
        // parses app_config.json; the VM policy's penaltyDeath ends the process on a leaked SQLite
        // or closeable object.
        if (ApplicationManager.getInstance(getApplicationContext()).isInDebugMode()) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectNetwork()
                    .detectAll()
                    .penaltyLog()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .detectLeakedClosableObjects()
                    .penaltyLog()
                    .penaltyDeath()
                    .build());
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so that secondary dex files are available before onCreate
        // runs.
        MultiDex.install(this);
    }

    public String getApplicationPackage() {
        if (getPackageName() == null) {
            return "";
        }
        return getPackageName();
    }

    public String getContentProvider() {
        return getInstance().getApplicationPackage() + ".provider.ContentProvider";
    }

    public Uri getContentURI() {
        return Uri.parse("content://" + getContentProvider());
    }

    public String getLastVisitedMeglink() {
        return lastVisitedMeglink;
    }

    public NotificationMessage getNotificationMessage() {
        return notificationMessage;
    }

    public boolean isActivityVisible() {
        return this.activityVisible;
    }

    @Override
    public void onCreate() {
        configureStrictMode();
        super.onCreate();
        instance = this;
        // Starts as the application context; setContext may replace it later, and
        // LocalizationManager.getResourceString reads it.
        mActivityRef = new WeakReference<>(getApplicationContext());

        // Testing mode covers both debug and staging, so the crash handler is set up only in other
        // environments such as production.
        if (!ApplicationManager.getInstance(getApplicationContext()).isInTestingMode()) {
            CrashHandler.INSTANCE.setupCrashHandler(this);
        }
        MultiEventContentProvider.addContentProviderURI();
        StorageUtils.getInstance().setContext(getApplicationContext());
    }

    public void setActivityVisible(boolean visible) {
        this.activityVisible = visible;
    }

    public void setContext(Context context) {
        mActivityRef = new WeakReference<>(context);
    }

    public void setLastVisitedMeglink(String meglink) {
        lastVisitedMeglink = meglink;
    }

    public void setNotificationMessage(NotificationMessage message) {
        this.notificationMessage = message;
    }
}
