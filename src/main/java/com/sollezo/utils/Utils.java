package com.sollezo.utils;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.sollezo.R;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Small helpers shared across the app: list splitting, number checks, resource lookups by name,
 * screen sizes and JSON reads that tolerate missing keys.
 */
public class Utils {

    /**
     * "sollezo, globit" gives the entries sollezo and globit. Entries are trimmed and empty ones
     * dropped, so a null or blank string gives an empty list.
     */
    public static ArrayList<String> getListFromCommaSeparatedString(String value) {
        return splitToList(value, ",");
    }

    /**
     * Splits on any run of whitespace, e.g. "a1  b2" gives a1 and b2.
     */
    public static ArrayList<String> getListFromSpaceSeparatedString(String value) {
        return splitToList(value, "\\s+");
    }

    private static ArrayList<String> splitToList(String value, String separatorRegex) {
        ArrayList<String> list = new ArrayList<>();
        if (value == null) {
            return list;
        }

        for (String part : value.split(separatorRegex)) {
            if (!part.trim().isEmpty()) {
                list.add(part.trim());
            }
        }
        return list;
    }

    /**
     * A whole or decimal number with an optional minus sign, such as "12", "-3" or "4.5". Null,
     * empty text, "1e3" and "12a" are not numeric.
     */
    public static boolean isNumeric(String value) {
        return value != null && value.matches("-?\\d+(\\.\\d+)?");
    }

    /**
     * Looks up an integer resource by its name, e.g. "xlargeDefault". Returns 0 when no integer
     * resource has that name, so callers can keep their own value.
     */
    public static int getResourcesInteger(String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }

        try {
            Field field = R.integer.class.getField(name);
            return field.getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return 0;
        }
    }

    /**
     * Density-independent pixels to pixels, rounded to the nearest pixel.
     */
    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The store page of this app, the link shared in e-mail footers.
     */
    public static String getAppDownloadUrl(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    /**
     * A missing key, a JSON null or a null object gives false.
     */
    public static boolean getBooleanFromJSON(JSONObject json, String key) {
        if (json == null || json.isNull(key)) {
            return false;
        }
        return json.optBoolean(key);
    }

    /**
     * A missing key, a JSON null or a null object gives null, never the text "null".
     */
    public static String getStringFromJSON(JSONObject json, String key) {
        if (json == null || json.isNull(key)) {
            return null;
        }
        return json.optString(key);
    }

    /**
     * Removes every web view cookie and writes the change to storage, so a login page opens
     * without an earlier session.
     */
    public static void clearCookies(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    /**
     * The part after the last "/", e.g. "https://host/files/a.pdf" gives "a.pdf" and
     * "application/pdf" gives "pdf". Text without a "/" and null are returned unchanged.
     */
    public static String splitAndGetLast(String value) {
        if (value == null) {
            return null;
        }
        return value.substring(value.lastIndexOf('/') + 1);
    }
}
