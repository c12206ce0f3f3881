/*
 * Static helpers for news feeds: building the list of feed links to download, persisting the main
 * feed link, and turning stored or raw feed dates into display text. getNewsUrlItems calls
 * getNewsFeedLink, which records the link through saveNewsFeedLink and can clear all stored news
 * when the link has changed. The display helpers accept either epoch milliseconds as text or a raw
 * feed date, which parseRssDate resolves by trying a fixed list of patterns.
 */
package com.sollezo.news;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.sollezo.LocalizationManager;
import com.sollezo.database.DBQueriesProvider;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.DatabaseUtils;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.utils.DateTimeUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class NewsRSSUtils {

    /**
     * The main feed comes first with a null more-tab uuid, followed by one entry per more-tab row
     * of type newsfeed. A null cursor returns null rather than the partial list, which makes
     * doInBackground stop. With no rows, only the main feed is returned, and its link may be null.
     */
    public static ArrayList<NewsUrlItem> getNewsUrlItems(Context context) {
        ArrayList<NewsUrlItem> links = new ArrayList<>();
        String newsFeedLink = getNewsFeedLink(context);
        NewsUrlItem defaultUrlItem = new NewsUrlItem(null, newsFeedLink);
        links.add(defaultUrlItem);
        Cursor cursor =
                DBQueriesProvider.getMoreTabQuery(context,
                        EntityColumns.MORE_TAB.TYPE,
                        "newsfeed",
                        null,
                        false,
                        true).toCursor(context);
        if (cursor == null) {
            return null;
        }
        if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
            cursor.close();
            return links;
        }
        // Rewinds to before the first row so the moveToNext loop starts at row zero after the
        // moveToFirst check above.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            ContentValues values = new ContentValues();
            DatabaseUtils.copyCursorToContentValues(cursor, values);
            String moreTabUuid = values.getAsString(EntityColumns.MORE_TAB.UUID);
            String moreTabLink = values.getAsString(EntityColumns.MORE_TAB.LINK);
            NewsUrlItem newsUrlItem = new NewsUrlItem(moreTabUuid, moreTabLink);
            links.add(newsUrlItem);
        }
        cursor.close();
        return links;
    }

    /**
     * Reads the link of the first more-tab row matched on TITLE against news_feed. A non-empty
     * link is passed to saveNewsFeedLink, so calling this may also delete stored news.
     */
    public static String getNewsFeedLink(Context context) {
        Cursor cursor =
                DBQueriesProvider.getMoreTabQuery(context,
                        EntityColumns.TITLE,
                        "news_feed",
                        null,
                        true,
                        true).toCursor(context);
        if (cursor == null) {
            return null;
        }
        if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        ContentValues values = new ContentValues();
        cursor.moveToFirst();
        DatabaseUtils.copyCursorToContentValues(cursor, values);
        String newsFeedLink = values.getAsString(EntityColumns.MORE_TAB.LINK);
        cursor.close();
        if (!TextUtils.isEmpty(newsFeedLink)) {
            saveNewsFeedLink(context, newsFeedLink);
        }
        return newsFeedLink;
    }

    /**
     * Returns empty for null, "0", text that parses to 0, or any failure while formatting.
     */
    public static String formatPubDateTime(Context context, String articleDate) {
        if (articleDate == null) {
            return "";
        }
        if (articleDate.equals("0")) {
            return "";
        }
        try {
            long parsedTime;
            try {
                // A numeric string is taken as epoch milliseconds; anything else falls back to
                // parseRssDate.
                parsedTime = Long.valueOf(articleDate);
            } catch (NumberFormatException nfe) {
                parsedTime = parseRssDate(articleDate, context);
            }
            if (parsedTime == 0) {
                return "";
            }
            return DateTimeUtils.getFormattedTime(context, parsedTime);
        } catch (final Exception ignored) {
        }
        return "";
    }

    /**
     * Tries seven patterns in a fixed order and keeps the first that parses. They are the RFC 822
     * style with a numeric zone, the ISO 8601 style with a literal Z read as UTC, the ISO style
     * without a zone in the default time zone, and the RFC 822 style with a zone name. Each of the
     * first three is tried with US names first and the app locale second. When all fail the result
     * is 0, which callers treat as no date.
     */
    public static long parseRssDate(@NonNull String rssDate, @NonNull Context context) {
        Date date = null;

        try {
            DateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
            date = dateFormat.parse(rssDate.trim());
        } catch (Exception ignored) {
            try {
                DateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", LocalizationManager.getLocale(context));
                date = dateFormat.parse(rssDate.trim());
            } catch (Exception ignored2) {
                try {
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    date = dateFormat.parse(rssDate.trim());
                } catch (Exception ignored3) {
                    try {
                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", LocalizationManager.getLocale(context));
                        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        date = dateFormat.parse(rssDate.trim());
                    } catch (Exception ignored4) {
                        try {
                            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                            date = dateFormat.parse(rssDate.trim());
                        } catch (Exception ignored5) {
                            try {
                                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", LocalizationManager.getLocale(context));
                                date = dateFormat.parse(rssDate.trim());
                            } catch (Exception ignored6) {
                                try {
                                    DateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm zzz", Locale.US);
                                    date = dateFormat.parse(rssDate.trim());
                                } catch (Exception ignored7) {
                                }
                            }
                        }
                    }
                }
            }
        }

        long time = 0;
        if (date != null) {
            time = date.getTime();
        }
        return time;
    }

    /**
     * Deletes every EVENT_NEWS row when the given link differs from the stored one, including the
     * first call, when nothing is stored yet. The link is saved in either case.
     */
    public static void saveNewsFeedLink(Context context, String newsFeedLinkPojo) {
        String sharedPrefsLink = EventsManager.getEventSharedPreferences(context).getString("news_feed", null);
        if (newsFeedLinkPojo != null && !newsFeedLinkPojo.equals(sharedPrefsLink)) {
            context.getContentResolver().delete(
                    DatabaseUtils.getContentUri(DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS),
                    null,
                    null
            );
        }
        EventsManager.getEventSharedPreferences(context).edit().putString("news_feed", newsFeedLinkPojo).apply();
    }

    /**
     * Follows the same input rules as formatPubDateTime, but a failure while formatting returns
     * the trimmed raw text instead of an empty string.
     */
    public static String getRssNewsDisplayDate(Context context, String articleDate) {
        if (articleDate == null) {
            return "";
        }

        if (articleDate.equals("0")) {
            return "";
        }

        String formattedDate;
        try {
            long parsedDate;
            try {
                parsedDate = Long.valueOf(articleDate);
            } catch (NumberFormatException nfe) {
                parsedDate = parseRssDate(articleDate, context);
            }
            if (parsedDate == 0) {
                return "";
            }
            formattedDate = DateTimeUtils.getFormattedDate(context, parsedDate);
        } catch (final Exception ignored) {
            formattedDate = articleDate.trim();
        }
        return formattedDate;
    }

    /**
     * Returns null, not empty, for null or "0". Otherwise joins date and time as "date, time".
     * With no date only the time is returned; with no time the date is returned, which may be
     * empty.
     */
    public static String getRssNewsDisplayDateAndTime(Context context, String articleDate) {
        if (articleDate == null) {
            return null;
        }
        if (articleDate.equalsIgnoreCase("0")) {
            return null;
        }

        String date = getRssNewsDisplayDate(context, articleDate);
        String time = formatPubDateTime(context, articleDate);
        if (!TextUtils.isEmpty(date) && !TextUtils.isEmpty(time)) {
            return date.concat(", ").concat(time);
        } else if (TextUtils.isEmpty(date) && !TextUtils.isEmpty(time)) {
            return time;
        } else {
            return date;
        }
    }
}
