/*
 * Process-wide holder of application settings, read once from the bundled app_config.json asset,
 * plus helpers that look up drawables by name in the context's package. getInstance builds the
 * single instance under double-checked locking. The constructor parses the JSON, fills each field
 * from its key or from a default, and finally starts the asynchronous native PDF library load,
 * whose callback sets pdfLibraryLoaded. The context is held weakly, so methods that call
 * getContext need it to still be reachable.
 */
package com.sollezo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.sollezo.utils.FontUtils;
import com.sollezo.utils.ImageUtils;
import com.getkeepsafe.relinker.ReLinker;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ApplicationManager {

    /**
     * Volatile so that the unsynchronized first check in getInstance never sees a reference to a
     * partly built object.
     */
    public static volatile ApplicationManager instance = null;
    /**
     * A one-element array lets the anonymous load listener write the flag from its callback; it
     * stays false until success runs.
     */
    public final boolean[] pdfLibraryLoaded = new boolean[]{false};
    public String apiKey;
    public String environment;
    public String applicationBranch;
    public String versionName;
    public String appIdentifier;
    public String fontStyle;
    public String amazonSnsAppArn;
    public String amazonSnsTopicArn;
    public String assetsAuthorizationToken;
    public int startScreenBackgroundColor;
    public boolean externalStorageEnabled;

    public WeakReference<Context> contextRef;

    /**
     * Any exception, such as a missing asset, a missing api_key or an unparsable color, is caught
     * and printed. Fields assigned before it keep their values, later ones keep Java defaults
     * (null, 0, false), and the PDF library is not loaded.
     */
    public ApplicationManager(Context context) {
        contextRef = new WeakReference<>(context);
        String json;
        try {
            json = getApplicationConfigJsonFromAssets("app_config.json");
            // Reached only when the context has no AssetManager; the instance then stays empty and
            // loadPdfLibrary is not called.
            if (json == null) {
                return;
            }
            JSONObject data = new JSONObject(json);
            apiKey = data.getString("api_key");
            if (data.has("app_identifier")) {
                this.appIdentifier = data.getString("app_identifier");
            }

            fontStyle = "Default";
            if (data.has("font_style")) {
                fontStyle = data.getString("font_style");
            }

            // the configured font style is always overridden
            fontStyle = "OpenSans";

            environment = ApplicationEnvironment.PRODUCTION;
            if (data.has("environment")) {
                environment = data.getString("environment");
            }

            applicationBranch = "v0.0.0";
            if (data.has("branch")) {
                applicationBranch = data.getString("branch");
            }

            versionName = "";
            if (data.has("version_name")) {
                // Trimmed so that whitespace-only values become empty and fail
                // isVersionNameCustom.
                versionName = data.getString("version_name").trim();
            }

            // isNull is true both for an absent key and for a JSON null, so either case leaves the
            // field null.
            amazonSnsAppArn = !data.isNull("amazon_sns_app_arn") ? data.getString("amazon_sns_app_arn") : null;
            amazonSnsTopicArn = !data.isNull("amazon_sns_topic_arn") ? data.getString("amazon_sns_topic_arn") : null;
            assetsAuthorizationToken = !data.isNull("secret_asset_service_auth_token") ? data.getString("secret_asset_service_auth_token") : null;

            startScreenBackgroundColor = Color.WHITE;
            // A value read as the text null is skipped and white is kept. Otherwise
            // Color.parseColor needs a form it accepts, e.g. "#FF0000", and throws for others,
            // which ends the constructor early through the catch.
            if (data.has("loading_screen_background")
                    && data.getString("loading_screen_background") != null
                    && !data.getString("loading_screen_background").equalsIgnoreCase("null")) {
                startScreenBackgroundColor = Color.parseColor(data.getString("loading_screen_background"));
            }

            externalStorageEnabled = false;
            // getBoolean throws for a value that is neither a boolean nor the text true or false,
            // which ends the constructor; only a true value enables external storage.
            if (data.has("external_storage_enabled")
                    && data.getBoolean("external_storage_enabled")
                    && !data.getString("external_storage_enabled").equalsIgnoreCase("null")) {
                externalStorageEnabled = data.getBoolean("external_storage_enabled");
            }

            loadPdfLibrary();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The context matters only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static ApplicationManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ApplicationManager.class) {
                if (instance == null) {
                    instance = new ApplicationManager(context);
                }
            }
        }
        return instance;
    }

    public final String getAppIdentifier() {
        return appIdentifier;
    }

    public final boolean hasAppBackground() {
        int resId = getContext().getResources()
                .getIdentifier("app_background", "drawable", getContext().getPackageName());
        // getIdentifier returns 0 when no drawable named app_background is packaged.
        return resId != 0;
    }

    /**
     * Reports the outcome of the asynchronous load, so it returns false until the success callback
     * has run.
     */
    public boolean canLoadPdfLibrary() {
        if (pdfLibraryLoaded == null) {
            return false;
        }
        return pdfLibraryLoaded[0];
    }

    /**
     * Start loading external lib asynchronously.
     */
    public final void loadPdfLibrary() {
        ReLinker.loadLibrary(contextRef.get(), "mupdf", new ReLinker.LoadListener() {
            @Override
            public void success() {
                // library successfully loaded
                System.out.print("success");
                pdfLibraryLoaded[0] = true;
            }

            @Override
            public void failure(Throwable t) {
                // it wasn't possible to re-link the library
                System.out.print("failure");
                pdfLibraryLoaded[0] = false;
            }
        });
    }

    public String getAmazonSnsArn() {
        return amazonSnsAppArn;
    }

    public String getAmazonSnsTopicArn() {
        return amazonSnsTopicArn;
    }

    public String getApiKey() {
        return apiKey;
    }

    /**
     * Returns null when the context has been collected, yet callers in ApplicationUtils chain edit
     * or get calls on the result directly.
     */
    public SharedPreferences getAppSharedPreferences() {
        if (getContext() == null) {
            return null;
        }
        return getContext().getSharedPreferences("appPreferences", Context.MODE_PRIVATE);
    }

    public String getApplicationBranch() {
        return applicationBranch;
    }

    public String getApplicationConfigJsonFromAssets(String path) throws IOException {
        AssetManager assetManager = (contextRef.get()).getAssets();
        if (assetManager == null) {
            return null;
        }

        // The whole asset is read in one call into a buffer sized by available() and decoded with
        // the platform default charset; open throws IOException when the asset is absent.
        InputStream is = assetManager.open(path);
        int size = is.available();
        byte[] buffer = new byte[size];
        is.read(buffer);
        is.close();

        return new String(buffer);
    }

    public Drawable getApplicationIcon() {
        return getContext().getResources().getDrawable(R.mipmap.icon);
    }

    /**
     * Falls back to the last segment of the package name when app_identifier was absent or empty,
     * e.g. "com.foo.bar" gives "bar".
     */
    public String getApplicationIdentifier() {
        String identifier = getAppIdentifier();
        if (TextUtils.isEmpty(identifier)) {
            identifier = MultiEventsApplication.getInstance().getApplicationPackage();
            identifier = identifier.substring(identifier.lastIndexOf('.') + 1);
        }
        return identifier;
    }

    public Drawable getApplicationRoundIcon() {
        return getContext().getResources().getDrawable(R.mipmap.round_icon);
    }

    /**
     * Example: identifier "bar" gives the scheme "meg-bar".
     */
    public String getApplicationScheme() {
        return String.format("%s-%s", "meg", getApplicationIdentifier());
    }

    public String getAssetsAuthorizationToken() {
        return assetsAuthorizationToken;
    }

    public Context getContext() {
        return contextRef.get();
    }

    public String getEnvironment() {
        return this.environment;
    }

    /**
     * The stored style is returned only when FontUtils reports it usable in this context;
     * otherwise the result is "Default".
     */
    public String getFontStyle() {
        return FontUtils.isFontSupported(contextRef.get(), fontStyle) ? fontStyle : "Default";
    }

    public int getStartScreenBackgroundColor() {
        return startScreenBackgroundColor;
    }

    /**
     * Picks one of three drawable names, each with a landscape variant: app_background when it is
     * packaged, the debug_loading ones in debug or staging, and loading_background otherwise.
     * Returns null when the chosen name has no resource, for instance when app_background exists
     * but app_background_landscape does not.
     */
    public Drawable getStartScreenImage(boolean isLandscape) {
        int resId;
        if (hasAppBackground()) {
            if (isLandscape) {
                resId = getContext().getResources()
                        .getIdentifier("app_background_landscape",
                                "drawable",
                                contextRef.get().getPackageName());
            } else {
                resId = getContext().getResources()
                        .getIdentifier("app_background",
                                "drawable",
                                contextRef.get().getPackageName());
            }
        } else if (getInstance(getContext()).isInDebugMode()
                || getInstance(getContext()).isInTestingMode()) {
            if (isLandscape) {
                resId = getContext().getResources()
                        .getIdentifier("debug_loading_background_landscape",
                                "drawable",
                                getContext().getPackageName());
            } else {
                resId = getContext().getResources()
                        .getIdentifier("debug_loading_background",
                                "drawable",
                                getContext().getPackageName());
            }
        } else {
            if (isLandscape) {
                resId = getContext().getResources()
                        .getIdentifier("loading_background_landscape",
                                "drawable",
                                getContext().getPackageName());
            } else {
                resId = getContext().getResources()
                        .getIdentifier("loading_background",
                                "drawable",
                                getContext().getPackageName());
            }
        }

        if (resId == 0) {
            return null;
        }

        // The bitmap is decoded by ImageUtils and wrapped with this context's resources.
        Bitmap decodedBitmap = ImageUtils.getDecodedBitmapFromResources(getContext(), resId);
        return new BitmapDrawable(getContext().getResources(), decodedBitmap);
    }

    public boolean isExternalStorageEnabled() {
        return externalStorageEnabled;
    }

    public boolean isInDebugMode() {
        // Case-insensitive, so "DEBUG" in the config also counts.
        return environment != null && environment.equalsIgnoreCase(ApplicationEnvironment.DEBUG);
    }

    /**
     * @return true if the environment is the debug or the staging one, else false.
     */
    public boolean isInTestingMode() {
        return environment != null && (environment.equalsIgnoreCase(ApplicationEnvironment.DEBUG)
                || environment.equalsIgnoreCase(ApplicationEnvironment.STAGING));
    }

    /**
     * Example: null, "", "null" and "0" count as not custom, while "2.1" does; "NULL" also counts
     * as custom because that check is case-sensitive.
     */
    public boolean isVersionNameCustom() {
        return versionName != null
                && versionName.length() != 0
                && !versionName.equals("null")
                && !versionName.equalsIgnoreCase("0");
    }

    public void setContext(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * Changing the environment at runtime changes what isInDebugMode, isInTestingMode and
     * getStartScreenImage report.
     */
    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public interface ApplicationEnvironment {
        String DEBUG = "debug";
        String PRODUCTION = "production";
        String STAGING = "staging";
    }
}
