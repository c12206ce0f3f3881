package com.sollezo.map;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.sollezo.ApplicationManager;
import com.sollezo.database.DBQueriesProvider;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.DatabaseUtils;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.main.FragmentLauncher;
import com.sollezo.meglinks.Meglink;
import com.sollezo.utils.DocumentUtils;
import com.sollezo.utils.StorageUtils;

import java.io.ByteArrayInputStream;
import java.io.File;

/**
 * Map helpers: the keys of the map screens' parameters, opening the map on an annotation, where a floor's map file
 * lives, and writing the map files that the event database carries as blobs.
 */
public class MapUtils {

    public static final String KEY_MAP_MODE = "map_mode";
    public static final String KEY_SELECTED_FLOOR = "selected_floor";
    public static final String KEY_MAP_DETAIL_VIEW = "map_detail_view";
    public static final String KEY_FOCUSING_ANNOTATION = "focusing_annotation";
    public static final String KEY_FOCUSING_LOCATION = "focusing_location";

    public static boolean isMapFragment(Fragment fragment) {
        return fragment instanceof MapParentViewFragment || fragment instanceof MapViewFragment;
    }

    /**
     * Opens the map from meglink focused on the annotation, on the floor that holds it. Without such an annotation it
     * opens on the location uuid names, when that is a location shown as a map, and otherwise on the first floor.
     */
    public static void showInMap(Activity activity, Meglink meglink, DatabaseEntityHelper.DatabaseEntityAliases entity, String uuid, String annotation) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("MEGLINK_BUNDLE", meglink);
        bundle.putString(KEY_MAP_MODE, MapParentViewFragment.MapMode.MAP_VIEW.name());

        AnnotationWrapper annotationWrapper = getAnnotationWrapperFromUuid(activity, annotation);
        if (annotationWrapper != null) {
            bundle.putParcelable(KEY_FOCUSING_ANNOTATION, annotationWrapper);
        } else if (!TextUtils.isEmpty(uuid)) {
            bundle.putString(KEY_FOCUSING_LOCATION, uuid);
        }

        FragmentLauncher.handleMeglink(activity, bundle);
    }

    /**
     * A layer drawable of one plain colour, the background of the map layers and the document viewer.
     */
    public static LayerDrawable getLayoutBackgroundColor(int color) {
        return new LayerDrawable(new Drawable[]{new ColorDrawable(color)});
    }

    /**
     * Maps are shown as images (MEG_BB10_IMAGE_FULL_URL) when the PDF library could not be loaded, and as PDF files
     * (MAP_ORIGINAL_FULL_URL) when it could.
     */
    public static boolean showMapsImages(Context context) {
        return !ApplicationManager.getInstance(context).canLoadPdfLibrary();
    }

    /**
     * The stored map file of a floor (a LOCATION row) when it is there with content, else its URL, from which
     * MapViewFragment downloads it to that same place. Null when the row has no map of the kind shown.
     */
    public static String getMapDocumentPath(Activity activity, ContentValues mapFileContentValues) {
        if (mapFileContentValues == null) {
            return null;
        }
        String url = mapFileContentValues.getAsString(showMapsImages(activity) ? EntityColumns.MEG_BB10_IMAGE_FULL_URL : EntityColumns.MAP_ORIGINAL_FULL_URL);
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        File mapFile = getMapFile(url);
        return mapFile.exists() && mapFile.length() > 0 ? mapFile.getAbsolutePath() : url;
    }

    public static File getMapFile(String url) {
        return new File(StorageUtils.getInstance().getEventAssetsStoragePath() + "/" + DocumentUtils.getFinalFilePath(url));
    }

    public static AnnotationWrapper getAnnotationWrapperFromUuid(Activity activity, String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return null;
        }
        ContentValues annotationValues = DBQueriesProvider.getAnnotationQuery(uuid, EntityColumns.UUID, true).toContentValues(activity);
        return annotationValues == null ? null : new AnnotationWrapper(annotationValues);
    }

    public static boolean writeMapImageBinariesToFile(Context context, String locationUuid) {
        return writeMapBinariesToFile(context, EntityColumns.MEG_BB10_IMAGE_FULL_URL, EntityColumns.MEG_BB10_IMAGE_FULL_URL_BINARY, locationUuid);
    }

    public static boolean writeMapPdfBinariesToFile(Context context, String locationUuid) {
        return writeMapBinariesToFile(context, EntityColumns.MAP_ORIGINAL_FULL_URL, EntityColumns.MAP_ORIGINAL_FULL_URL_BINARY, locationUuid);
    }

    /**
     * Writes the map blob of each location (of one location when locationUuid is given) to the file that its URL
     * stands for, where the maps are looked for before they are downloaded. A file already holding as many bytes is
     * left. Returns false when the database cannot be read or a file cannot be written.
     */
    public static boolean writeMapBinariesToFile(Context context, String urlColumn, String binaryColumn, String locationUuid) {
        String selection = "length(" + binaryColumn + ")>0 and length(" + urlColumn + ")>0";
        String[] selectionArgs = null;
        if (locationUuid != null) {
            selection += " and " + EntityColumns.UUID + " = ?";
            selectionArgs = new String[]{locationUuid};
        }
        Cursor cursor = context.getContentResolver().query(DatabaseUtils.getContentUri(DatabaseEntityHelper.DatabaseEntityAliases.LOCATION),
                new String[]{urlColumn, binaryColumn}, selection, selectionArgs, null);
        if (cursor == null) {
            return false;
        }

        boolean written = true;
        try {
            while (cursor.moveToNext()) {
                byte[] binary = cursor.getBlob(1);
                File mapFile = getMapFile(cursor.getString(0));
                if (mapFile.length() == binary.length) {
                    continue;
                }
                File folder = mapFile.getParentFile();
                if (folder != null) {
                    folder.mkdirs();
                }
                DocumentUtils.writeStreamToFile(new ByteArrayInputStream(binary), mapFile);
                written &= mapFile.length() == binary.length;
            }
        } catch (Exception e) {
            e.printStackTrace();
            written = false;
        } finally {
            cursor.close();
        }
        return written;
    }
}
