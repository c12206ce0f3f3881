/*
 * Loads images into ImageViews with Glide, decodes Bitmaps from URLs, files and resources, maps
 * entity aliases to menu icons and tints vector drawables. Both Glide loaders build the URL
 * through UrlUtils.getUrlWithHeaders, set an optional placeholder and optional circle crop, and
 * request the same URL as its own thumbnail; the listener variant also hides or shows the view
 * depending on the outcome. getBitmapFromUrl fetches synchronously through CustomHttpUrlFetcher
 * and adds headers only for URLs on the private assets domain. The two local decoders retry with a
 * larger sample size each time decoding runs out of memory. Exceptions during loading are printed
 * rather than thrown.
 */
package com.sollezo.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.sollezo.R;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.eventsmanager.AppConfigurationProvider;

/**
 * Convenience class to load image from the web to image views
 */
@SuppressWarnings("JavadocBlankLines")
public class ImageUtils {

    public static void loadImageWithListener(Context context, String logoUrl, Drawable defaultLogo, final ImageView view, boolean circled) {

        try {
            GlideUrl glideUrl = UrlUtils.getUrlWithHeaders(context, logoUrl);

            RequestOptions options;

            if (defaultLogo != null) {
                options = new RequestOptions().placeholder(defaultLogo);
            } else {
                options = new RequestOptions();
            }

            if (circled) {
                options.circleCrop();
            }


            // The listener is attached to the main request; returning false from both callbacks
            // lets Glide go on with its normal handling of the target, so the listener only
            // changes visibility.
            Glide.with(context).load(glideUrl).thumbnail(Glide.with(context).load(glideUrl)).listener(new RequestListener<Drawable>() {

                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // A view hidden here becomes visible again only when a later load through this
                    // method succeeds.
                    view.setVisibility(ImageView.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    view.setVisibility(ImageView.VISIBLE);
                    return false;
                }
            }).load(glideUrl).apply(options).into(view);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads an image from the web via Glide
     */
    public static void loadImage(Context context, String logoUrl, Drawable defaultLogo, ImageView view) {
        // Same as the five-argument overload with no circle crop.
        loadImage(context, logoUrl, defaultLogo, view, false);
    }

    public static void loadImageWithCallback(Context context, String logoUrl, final ImageView view, boolean isCircled) {

        // No placeholder is passed, so the view shows nothing until the image arrives or is hidden
        // on failure.
        loadImageWithListener(context, logoUrl, null, view, isCircled);
    }

    public static void loadImage(Context context, String logoUrl, Drawable defaultLogo, ImageView view, boolean isCircled) {

        try {
            GlideUrl glideUrl = UrlUtils.getUrlWithHeaders(context, logoUrl);
            RequestOptions options;

            if (defaultLogo != null) {
                options = new RequestOptions().placeholder(defaultLogo);
            } else {
                options = new RequestOptions();
            }

            if (isCircled) {
                // For circled Images only
                options.circleCrop();
            }

            // Same request chain as loadImageWithListener but without a listener, so the view's
            // visibility is never changed.
            Glide.with(context).load(glideUrl).thumbnail(Glide.with(context).load(glideUrl)).load(glideUrl).apply(options).into(view);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method that will return a {@link Bitmap} instance for the given {@link String}.
     *
     * @param imageUrl The text with the full image path
     * @return The corresponding {@link Bitmap} instance
     */
    public static Bitmap getBitmapFromUrl(Context context, String imageUrl) {
        if (imageUrl == null)
            return null;
        Bitmap bitmap = null;

        GlideUrl glideUrl = null;

        // Only URLs starting with the private assets domain go through getUrlWithHeaders; any
        // other URL is requested as a plain GlideUrl.
        if (!imageUrl.startsWith(AppConfigurationProvider.getPrivateAssetsDomain())) {
            glideUrl = new GlideUrl(imageUrl);
        } else {
            glideUrl = UrlUtils.getUrlWithHeaders(context, imageUrl);
        }

        CustomHttpUrlFetcher fetcher = null;
        try {
            fetcher = new CustomHttpUrlFetcher(glideUrl);

            // This blocks until the data is read; on any exception the bitmap stays null, and
            // cleanup in finally runs whether or not decoding worked.
            bitmap = BitmapFactory.decodeStream(fetcher.loadData().getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fetcher != null) {
                fetcher.cleanup();
            }
        }

        return bitmap;
    }

    /**
     * Small wrapper class to load a resized bitmap for an image file.
     *
     * @param locImage The file to load
     * @return The resized bitmap
     */

    public static Bitmap getDecodedBitmapFromFile(String locImage) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap decodedMap = null;
        int factor = 1;
        boolean success = false;

        // The sample size goes 1, 2, 3, ... after each OutOfMemoryError; BitmapFactory rounds it
        // down to a power of two, so factor 3 decodes like 2. The loop ends on the first attempt
        // without that error, even if decodeFile returns null for a missing or unreadable file.
        while (success == false) {

            try {
                options.inSampleSize = factor++;
                decodedMap = BitmapFactory.decodeFile(locImage, options);
                success = true;
            } catch (OutOfMemoryError err) {
            }

        }

        return decodedMap;
    }

    /**
     * Decodes a given string into a bitmap variable.
     *
     * @param context   The application context so we can access the assets
     * @param resFileId The resource id (like R.drawable.logo)
     * @return The decoded bitmap or null if the resource could not be decoded
     */
    public static Bitmap getDecodedBitmapFromResources(Context context, int resFileId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap image = null;
        int factor = 1;
        boolean success = false;

        while (!success) {
            try {
                // Same retry scheme as getDecodedBitmapFromFile: each OutOfMemoryError raises the
                // sample size by one and tries again, and the first attempt that does not throw
                // ends the loop.
                options.inSampleSize = factor++;
                image = BitmapFactory.decodeResource(context.getResources(), resFileId, options);

                success = true;
            } catch (OutOfMemoryError e) {
                // Do nothing. Error means that we keep cycling through this.
            }

        }

        return image;
    }

    /**
     * Returns 0, which is not a drawable id, for a null alias and for any alias not listed below,
     * so callers must check before using the result.
     */
    public static int getIconIdForAlias(DatabaseEntityHelper.DatabaseEntityAliases alias) {

        if (alias == null)
            return 0;

        switch (alias) {
            case SESSION:
                return R.drawable.menu_icons_sessions_normal;
            case PRODUCT:
            case PRODUCT_SPECIAL:
                return R.drawable.menu_icons_products_normal;
            case PERSON:
            case SPEAKER:
            case PEOPLE:
            case MODERATOR:
            case RELATED_MODERATORS:
                return R.drawable.menu_icons_person_normal;
            case DOCUMENT:
                return R.drawable.menu_icons_documents_normal;
            case BOOTH:
                return R.drawable.menu_icons_exhibitors_normal;
            case ATTENDEES:
                return R.drawable.menu_icons_matchmaking_normal;
            case BRAND:
                return R.drawable.menu_icons_brands_normal;
            case SCAN:
                return R.drawable.menu_icons_scans_normal;
            case MORE_TAB:
                return R.drawable.menu_icons_information_normal;
            case PRODUCT_CATEGORY:
                return R.drawable.menu_icons_categories_normal;
            case EVENT_NEWS:
                return R.drawable.menu_icons_eventnews_normal;
            case MAP:
            case BOOTH_LOCATION:
            case SESSION_LOCATION:
            case LOCATION:
                return R.drawable.menu_icons_maps_normal;
            case Message:
            case Conversation:
            case Meeting:
                return R.drawable.menu_icons_meetings_normal;
            case Inbox:
                return R.drawable.menu_icons_inbox_normal;
            default:
                return 0;
        }
    }


    public static Drawable getVectorDrawableWithColor(Resources resources, int resId, int color) {
        // resId must name a vector drawable; create returns null otherwise and the next line would
        // throw. SRC_IN keeps the drawable's shape and alpha but paints it entirely in the given
        // color.
        Drawable drawable = VectorDrawableCompat.create(resources, resId, null);

        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        return drawable;
    }

    public static void loadGif(Context context, String url, ImageView view) {
        // The help icon shows until the GIF loads; the URL goes to Glide as given, without the
        // headers the other loaders add.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.menu_icons_help_normal);
        Glide.with(context).asGif().load(url).apply(options).into(view);
    }
}
