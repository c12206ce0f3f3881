/*
 * Downloads every configured news feed in the background and stores its items through the content
 * resolver. doInBackground takes the feed list from NewsRSSUtils and probes each link with
 * isRssFeed. It then fills a fresh list with either the SAX-based NewsRSSParser (RSS) or the Earl
 * parser (any other root), and only a successful parse is handed to saveItems. saveItems derives a
 * key per item, inserts or updates the EVENT_NEWS row and rewrites that item's enclosure rows.
 * Every step shares the weakly held Context, and onPostExecute broadcasts the outcome once all
 * feeds are done.
 */
package com.sollezo.news;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evbetra.earl.AtomEntry;
import com.evbetra.earl.EarlParser;
import com.evbetra.earl.Enclosure;
import com.evbetra.earl.Feed;
import com.evbetra.earl.Item;
import com.sollezo.database.DBQueriesProvider;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.DatabaseUtils;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.utils.BroadcastUtils;
import com.sollezo.utils.NetworkUtils;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import unnamed.NewsEnclosure;

public class NewsRSSDownloadManagerTask extends AsyncTask<Void, Void, Void> {

    /**
     * Held weakly so the running task does not keep the Context from being garbage collected;
     * every database and file step reads it through get().
     */
    public final WeakReference<Context> contextRef;
    /**
     * Overwritten by each feed attempt in doInBackground, so after the loop it reflects only the
     * last feed with a non-empty link, not all of them; onPostExecute picks its broadcast from
     * this value.
     */
    public boolean succeeded = false;

    public NewsRSSDownloadManagerTask(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    /**
     * Maps a parsed item onto EVENT_NEWS columns under the given key. READ is left out here so
     * insertNewsItem can add it for new rows while updates keep an existing row's read flag. The
     * title passes through getTitle, so stored titles are already HTML-decoded.
     */
    public final ContentValues toContentValues(NewsRSSItem newsRSSItem, String uuid) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(EntityColumns.EVENT_NEWS.UUID, uuid);
        contentValues.put(EntityColumns.EVENT_NEWS.MORE_TAB_UUID, newsRSSItem.getMoreTabUuid());
        contentValues.put(EntityColumns.EVENT_NEWS.MORE_TAB_LINK, newsRSSItem.getMoreTabLink());
        contentValues.put(EntityColumns.EVENT_NEWS.TITLE, newsRSSItem.getTitle());
        contentValues.put(EntityColumns.EVENT_NEWS.DESCRIPTION, newsRSSItem.getDescription());
        contentValues.put(EntityColumns.EVENT_NEWS.LINK, newsRSSItem.getLink());
        contentValues.put(EntityColumns.EVENT_NEWS.PUB_DATE, newsRSSItem.getPubDate());
        contentValues.put(EntityColumns.EVENT_NEWS.ENCLOSURE_URL, newsRSSItem.getEnclosureUrl());
        contentValues.put(EntityColumns.EVENT_NEWS.IMAGE_URL, newsRSSItem.getImageUrl());
        contentValues.put(EntityColumns.EVENT_NEWS.SUMMARY, newsRSSItem.getSummary());
        return contentValues;
    }

    /**
     * Sniffs the declared encoding from the first line containing the word encoding, taking the
     * text between the first quote after it and the next quote. Example: for <?xml version="1.0"
     * encoding="UTF-8"?> the first quote after encoding opens the value, the closing-quote search
     * starts one past it, and the substring is UTF-8. Returns null when no line mentions encoding
     * or when any read or index step throws.
     */
    public final String readXmlEncoding(File xmlFile) {
        String xmlEncoding = null;
        try (BufferedReader br = new BufferedReader(new FileReader(xmlFile))) {
            String line;
            while ((line = br.readLine()) != null) {
                if (line.contains("encoding")) {
                    int encodingIndex = line.indexOf("encoding");
                    int encodingGapIndex = line.indexOf("\"", encodingIndex);
                    int firstEncodingQuoteIndex = encodingGapIndex + 1;
                    int lastEncodingQuoteIndex = line.indexOf("\"", firstEncodingQuoteIndex + 1);
                    xmlEncoding = line.substring(firstEncodingQuoteIndex, lastEncodingQuoteIndex);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return xmlEncoding;
    }

    public final void insertEnclosure(String newsItemUuid, NewsEnclosure newsEnclosure) {
        ContentValues contentValues = new ContentValues();
        // Random 130-bit number written in base 32, so the enclosure row key has at most 26
        // characters (130 bits at 5 bits per digit).
        String uuid = new BigInteger(130, new Random()).toString(32);
        contentValues.put(EntityColumns.EVENT_NEWS_ENCLOSURES.UUID, uuid);
        contentValues.put(EntityColumns.EVENT_NEWS_ENCLOSURES.EVENT_NEWS_UUID, newsItemUuid);
        contentValues.put(EntityColumns.EVENT_NEWS_ENCLOSURES.FILE_URL, newsEnclosure.getFileUrl());
        contentValues.put(EntityColumns.EVENT_NEWS_ENCLOSURES.FILE_TYPE, newsEnclosure.getFileType());
        contentValues.put(EntityColumns.EVENT_NEWS_ENCLOSURES.FILE_SIZE, newsEnclosure.getFileSize());
        Context context = this.contextRef.get();
        Uri uri = DatabaseUtils.getContentUri(DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS_ENCLOSURES);
        context.getContentResolver().insert(uri, contentValues);
    }

    public final void insertNewsItem(ContentValues contentValues) {
        // Only new rows get READ = false; updateNewsItem never sets it, so a re-fetched item keeps
        // its read state.
        contentValues.put(EntityColumns.EVENT_NEWS.READ, Boolean.FALSE);
        this.contextRef.get().getContentResolver().insert(
                DatabaseUtils.getContentUri(DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS),
                contentValues
        );
    }

    /**
     * Fetches and DOM-parses the whole document at the link just to look at the root element; a
     * root named rss, in any letter case, counts as RSS. Any fetch or parse error yields false,
     * which sends the link down the Atom path in doInBackground.
     */
    public final boolean isRssFeed(String newsFeedLink) {
        boolean isRssFeed = false;
        try {
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // The feed comes from the network, so external entities are not resolved
            db.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            Document doc = db.parse(newsFeedLink);
            Element root = doc.getDocumentElement();
            String rootNodeName = root.getNodeName();
            if (rootNodeName.equalsIgnoreCase("rss")) {
                isRssFeed = true;
            }
        } catch (Exception ignored) {
        }
        return isRssFeed;
    }

    /**
     * Fetches the link through an instrumented connection and lets EarlParser build the feed, then
     * maps each entry onto a NewsRSSItem tagged with the more tab's uuid and link.
     */
    public final boolean parseAtomFeed(String newsFeedLink, ArrayList<NewsRSSItem> outputList, NewsUrlItem urlItem) {
        try {
            URL url = new URL(newsFeedLink);
            URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            Feed feed;
            try (InputStream inputStream = connection.getInputStream()) {
                feed = EarlParser.parseOrThrow(inputStream, 0);
            }
            for (final Item abstractFeedItem : feed.getItems()) {
                // Each item is cast to AtomEntry. An item of another kind throws here and the
                // method returns false. Items already appended stay in outputList but are not
                // saved, because doInBackground saves only on success.
                AtomEntry atomItem = (AtomEntry) abstractFeedItem;
                NewsRSSItem newsRSSItem = new NewsRSSItem();
                newsRSSItem.setTitle(atomItem.getTitle());
                newsRSSItem.setLink(atomItem.getLink());
                // Stored as epoch milliseconds, the same unit parseRssDate produces for RSS items.
                newsRSSItem.setPubDate(atomItem.getPublicationDate().getTime());
                if (atomItem.content != null) {
                    newsRSSItem.setDescription(atomItem.content.value);
                }
                newsRSSItem.setGuid(atomItem.getId());
                newsRSSItem.setMoreTabUuid(urlItem.getMoreTabUuid());
                newsRSSItem.setMoreTabLink(urlItem.getLink());
                newsRSSItem.setImageUrl(atomItem.getImageLink());
                for (Enclosure enclosure : atomItem.getEnclosures()) {
                    if (enclosure != null) {
                        // A missing enclosure length is stored as size 0.
                        int length = enclosure.getLength() != null ? enclosure.getLength().intValue() : 0;
                        NewsEnclosure newsEnclosure = new NewsEnclosure(enclosure.getLink(), enclosure.getType(), length);
                        newsRSSItem.addEnclosure(newsEnclosure);
                    }
                }
                if (atomItem.summary != null) {
                    newsRSSItem.setSummary(atomItem.summary.value);
                }
                outputList.add(newsRSSItem);
            }
            return true;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * RSS path: downloads the feed into a private temp file so it can be read twice, once by
     * readXmlEncoding and once by the SAX parser. The NewsRSSParser handler appends items straight
     * into outputList as it goes. Returns true only when download and parse both finish without
     * throwing.
     */
    public final boolean parseRssFeed(String newsFeedLink, ArrayList<NewsRSSItem> outputList, NewsUrlItem urlItem) {
        if (newsFeedLink == null) {
            return false;
        }
        boolean successfullyParsed;
        try {
            // The cookie is looked up before connecting and is sent only when NetworkUtils returns
            // one for this link.
            String sollezoCookie = NetworkUtils.getSollezoCookie(this.contextRef.get(), newsFeedLink);
            NewsRSSParser newsRSSParser = new NewsRSSParser(this.contextRef.get(), outputList, urlItem);
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // NewsRSSParser matches local names (item, encoded of content:encoded, thumbnail of media:thumbnail)
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // The feed comes from the network, so external entities are not resolved
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xr.setContentHandler(newsRSSParser);
            URL url = new URL(newsFeedLink);
            URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            HttpURLConnection httpConnection = (HttpURLConnection) connection;
            httpConnection.setUseCaches(true);
            if (sollezoCookie != null) {
                httpConnection.setRequestProperty("Cookie", sollezoCookie);
            }
            httpConnection.connect();
            InputStream in = httpConnection.getInputStream();
            // The temp file is created in the app-private temp directory and removed in the
            // finally below, whether parsing succeeds or not.
            File tempXmlFile = File.createTempFile("rss", "xml", this.contextRef.get().getDir("temp", Context.MODE_PRIVATE));
            FileUtils.copyInputStreamToFile(in, tempXmlFile);
            String xmlEncoding = readXmlEncoding(tempXmlFile);
            try (FileInputStream tempXmlStream = new FileInputStream(tempXmlFile)) {
                InputSource inputSource = new InputSource(tempXmlStream);
                // A declared encoding starting with iso-8859-1, in any letter case, is normalized
                // to ISO-8859-1. Anything else is passed on as is, including null when no
                // declaration was found, and a null encoding leaves detection to the parser.
                if (xmlEncoding != null && xmlEncoding.toLowerCase(Locale.getDefault()).startsWith("iso-8859-1")) {
                    inputSource.setEncoding("ISO-8859-1");
                } else {
                    inputSource.setEncoding(xmlEncoding);
                }
                xr.parse(inputSource);
            } finally {
                com.sollezo.utils.FileUtils.deleteFile(tempXmlFile);
            }
            // Reached only after parse returns. A failure midway leaves the items parsed so far in
            // outputList, but the false result makes doInBackground skip saving them.
            successfullyParsed = true;
        } catch (Exception e) {
            e.printStackTrace();
            successfullyParsed = false;
        }
        return successfullyParsed;
    }

    /**
     * Upserts each item in order; an exception stops the whole batch, so items after the failing
     * one are not written.
     */
    public final void saveItems(ArrayList<NewsRSSItem> failedNewsItems) {
        try {
            for (int i = 0; i < failedNewsItems.size(); i++) {
                NewsRSSItem newsRSSItem = failedNewsItems.get(i);
                // An item is keyed by its guid (or its link when it has no guid) and the uuid of its more tab, whichever are present
                String newsRSSItemUuid = null;
                // Example: guid abc with more tab uuid t1 gives the key abct1. An item from the
                // main feed, whose NewsUrlItem has no more tab uuid, is keyed by abc alone. With
                // neither value present the key stays null.
                String itemGuid = TextUtils.isEmpty(newsRSSItem.getGuid()) ? newsRSSItem.getLink() : newsRSSItem.getGuid();
                String moreTabUuid = newsRSSItem.getMoreTabUuid();
                if (!TextUtils.isEmpty(itemGuid) && !TextUtils.isEmpty(moreTabUuid)) {
                    newsRSSItemUuid = itemGuid + moreTabUuid;
                } else if (TextUtils.isEmpty(itemGuid) && !TextUtils.isEmpty(moreTabUuid)) {
                    newsRSSItemUuid = moreTabUuid;
                } else if (!TextUtils.isEmpty(itemGuid) && TextUtils.isEmpty(moreTabUuid)) {
                    newsRSSItemUuid = itemGuid;
                }
                ContentValues newsContentValues = toContentValues(newsRSSItem, newsRSSItemUuid);
                Cursor cursor = DBQueriesProvider.getEventNewsFirstRowQuery(newsRSSItemUuid)
                        .toCursor(this.contextRef.get());
                // A null cursor skips the item entirely, enclosures included.
                if (cursor != null) {
                    if (cursor.getCount() == 0) {
                        insertNewsItem(newsContentValues);
                    } else {
                        updateNewsItem(newsContentValues, newsRSSItemUuid);
                    }
                    List<NewsEnclosure> enclosures = newsRSSItem.getEnclosures();
                    // Enclosure rows are deleted and reinserted on every save so they mirror the
                    // latest parse. NewsRSSParser never adds enclosures, so an RSS item ends up
                    // with no enclosure rows.
                    DBQueriesProvider.deleteEventNewsEnclosures(this.contextRef.get(), newsRSSItemUuid);
                    for (NewsEnclosure enclosure : enclosures) {
                        insertEnclosure(newsRSSItemUuid, enclosure);
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches on the uuid column using the key built in saveItems; only the columns from
     * toContentValues are rewritten.
     */
    public final void updateNewsItem(ContentValues contentValues, String newsItemUuid) {
        this.contextRef.get().getContentResolver().update(
                DatabaseUtils.getContentUri(DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS),
                contentValues,
                EntityColumns.UUID + "=?",
                new String[]{String.valueOf(newsItemUuid)}
        );
    }

    /**
     * Runs off the main thread. Each non-empty feed link gets its own list, so one feed's items
     * never reach another feed's save.
     */
    @Override
    public Void doInBackground(Void... voids) {
        try {
            this.succeeded = false;
            ArrayList<NewsRSSItem> newsItems;
            ArrayList<NewsUrlItem> urlItems = NewsRSSUtils.getNewsUrlItems(this.contextRef.get());
            // A null list comes from a failed more-tab query; succeeded stays false, so
            // onPostExecute broadcasts NEWS_UPDATE_FAILED.
            if (urlItems == null) {
                return null;
            }
            for (NewsUrlItem urlItem : urlItems) {
                String newsFeedLink = urlItem.getLink();
                if (TextUtils.isEmpty(newsFeedLink)) {
                    continue;
                }
                newsItems = new ArrayList<>();
                if (isRssFeed(newsFeedLink)) {
                    this.succeeded = parseRssFeed(newsFeedLink, newsItems, urlItem);
                } else {
                    this.succeeded = parseAtomFeed(newsFeedLink, newsItems, urlItem);
                }
                if (this.succeeded) {
                    saveItems(newsItems);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.succeeded = false;
        }
        return null;
    }

    /**
     * Runs on the main thread after doInBackground; the menu refresh broadcast is sent whatever
     * the outcome.
     */
    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        BroadcastUtils.sendBroadcastEvent(succeeded ? BroadcastEvent.BroadcastEventAction.NEWS_UPDATED
                : BroadcastEvent.BroadcastEventAction.NEWS_UPDATE_FAILED);
        BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_MENU);
    }

    @Override
    public void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }
}
