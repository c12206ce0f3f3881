/*
 * Opens the event's news sections, which come from the server's RSS and Atom feeds, and checks
 * unread badges, detail screens and refreshes. badge reads the menu's badge text for a meglink, so
 * reading an item or adding one to a feed shows up as a changed count. To publish new items, the
 * feeds are rewritten into a temporary folder and app.server.feeds is pointed there. Then
 * MainActivity's adsTimerTask is run directly instead of waiting for its timer.
 */
package com.sollezo.news;

import static org.junit.Assert.assertEquals;

import com.sollezo.host.AppHost;
import com.sollezo.host.ProvidersRunner;
import com.sollezo.host.RunningApp;
import com.sollezo.main.MainActivity;
import com.sollezo.meglinks.Meglink;
import com.sollezo.menu.MenuManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import java.nio.file.Files;
import java.nio.file.Path;

/** The event's news: its RSS and Atom feeds from the stand-in, listed with unread badges, read, refreshed. */
@RunWith(ProvidersRunner.class)
public class NewsFeedTest {
    @Rule public final RunningApp app = new RunningApp();
    /**
     * The rewritten feeds go into this folder, which JUnit deletes after the test, so the feed
     * files the server started with stay unchanged.
     */
    @Rule public final TemporaryFolder folder = new TemporaryFolder();

    /** A drawer row: the menu handles the tap but reports it as not consumed, so RunningApp.tap's check can't be used. */
    public void tapMenu(String title) throws Exception {
        AppHost.tap(title);
        app.settle();
    }

    public String badge(String link) {
        // The count comes from MenuManager's badge text for the menu entry that the meglink names.
        return MenuManager.getInstance(app.app()).getBadgeTextForMeglink(new Meglink(link), "badge");
    }

    @Test
    public void feedsListedWithBadgesReadInDetailAndRefreshedWhileTheEventIsOpen() throws Exception {
        app.launchAndConsent().tap("Berlin").tap("I accept");
        app.tap("Open").tap("PROGRAMME").tap("EXHIBITION");
        // Before any item is read, the RSS news entry shows 3 unread and the partner news entry 2.
        assertEquals("3", badge("meglink://news/collection"));
        assertEquals("2", badge("meglink://more_tab_items/mt-02"));

        tapMenu("News");
        app.assertShows("Programme published", "Nimbus Cloud is our main sponsor");
        // Exactly one visible text may contain the item's description, so a description repeated
        // within a row fails.
        assertEquals("a row's description shown more than once", 1, app.texts().stream().filter(t -> t.contains("The full programme of Tech Summit 2030 is online")).count());
        app.tap("Programme published");
        app.assertShows("The full programme of Tech Summit 2030 is online", "Read more");
        // Opening one item lowers the news badge from 3 to 2.
        assertEquals("2", badge("meglink://news/collection"));

        // the Atom feed's entries, with their enclosures
        app.back().tap("Open");
        tapMenu("Partner news");
        app.tap("Quantum Labs shows Q-Sim");
        app.assertShows("at booth H1-B20", "opening-slides.pdf");

        // the feed publishes a new item; the timer's refresh picks it up
        Path feeds = folder.newFolder("feeds").toPath();
        String rss = Files.readString(app.server.feeds.resolve("news.rss")).replace("<item>", "<item><guid>ts-rss-04</guid>"
                + "<title>Keynote speaker announced</title><description>Dr. Lena Vogt opens the summit.</description>"
                + "<pubDate>Fri, 11 Dec 2026 09:00:00 +0100</pubDate></item><item>");
        // news.atom is copied unchanged so that both feeds are served from the new folder once it
        // is switched.
        Files.writeString(feeds.resolve("news.rss"), rss);
        Files.copy(app.server.feeds.resolve("news.atom"), feeds.resolve("news.atom"));
        app.server.feeds = feeds;
        app.back().tap("Open");
        tapMenu("News");
        ((MainActivity) app.top).adsTimerTask.run();
        app.settle().assertShows("Keynote speaker announced", "Programme published");
        // The new item is unread, so the badge goes from 2 back to 3.
        assertEquals("3", badge("meglink://news/collection"));

        // an Atom entry whose enclosure is larger than 2 GB
        Files.writeString(feeds.resolve("news.atom"), Files.readString(feeds.resolve("news.atom")).replaceFirst("<entry>", "<entry>"
                + "<id>urn:techsummit:partner-news:03</id><title>Keynote recording online</title>"
                + "<link rel=\"enclosure\" type=\"video/mp4\" length=\"3221225472\" href=\"http://127.0.0.1:8088/assets/keynote.mp4\"/>"
                + "<published>2026-12-10T10:00:00Z</published><updated>2026-12-10T10:00:00Z</updated>"
                + "<summary>The whole keynote as a video.</summary></entry><entry>"));
        ((MainActivity) app.top).adsTimerTask.run();
        app.settle();
        // The Partner news list is opened again after the refresh so that the new entry can be
        // checked.
        app.back().tap("Open");
        tapMenu("Partner news");
        app.assertShows("Keynote recording online", "Quantum Labs shows Q-Sim");
    }
}
