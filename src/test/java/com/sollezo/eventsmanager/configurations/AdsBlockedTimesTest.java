/*
 * Checks that an ad counts as blocked only while the current second lies inside one of its blocked
 * time spans, for title bar items and for the table and bottom banners. Each configuration gets
 * its JSON assigned straight to its configuration field, and populateConfigurationValues must run
 * before the item list or isBlocked is read.
 */
package com.sollezo.eventsmanager.configurations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The ads' blocked time spans (epoch seconds, end excluded), which the banners and the title bar rotation respect. */
@RunWith(RobolectricTestRunner.class)
public class AdsBlockedTimesTest {
    /**
     * Epoch seconds, taken once when the class loads; every span is an offset from it, and the
     * one-minute margins keep the checks stable while the test runs.
     */
    private static final long NOW = System.currentTimeMillis() / 1000;

    private static String span(long start, long end) {
        return "{\"start_time\": " + start + ", \"end_time\": " + end + "}";
    }

    @Test
    public void anAdIsBlockedOnlyWhileNowLiesInOneOfItsSpans() throws Exception {
        TitlebarAdsConfiguration titlebar = new TitlebarAdsConfiguration("techsummit");
        // Only NOW covers the present: its first span starts an hour ahead, but its second runs
        // from NOW-60 to NOW+60. ENDED stops at NOW-1, LATER starts at NOW+60, and ZERO would
        // cover now but starts at 0.
        titlebar.configuration = new JSONObject("{\"config\": {\"enabled\": true, \"display_order\": \"NOW,ENDED,LATER,ZERO\", \"ads\": {"
                + "\"NOW\": {\"blocked_time_spans\": [" + span(NOW + 3600, NOW + 7200) + ", " + span(NOW - 60, NOW + 60) + "]},"
                + "\"ENDED\": {\"blocked_time_spans\": [" + span(NOW - 3600, NOW - 1) + "]},"
                + "\"LATER\": {\"blocked_time_spans\": [" + span(NOW + 60, NOW + 120) + "]},"
                + "\"ZERO\": {\"blocked_time_spans\": [" + span(0, NOW + 60) + "]}}}}");
        titlebar.populateConfigurationValues();
        List<String> blocked = new ArrayList<>();
        for (TitlebarAdsConfiguration.TitlebarAdItem ad : titlebar.getTitlebarAdsList().titleBarAdItems) {
            if (ad.isBlocked()) blocked.add(ad.getId());
        }
        assertEquals("a span with a zero boundary is ignored", List.of("NOW"), blocked);

        TableBannerAdsConfiguration table = new TableBannerAdsConfiguration("techsummit");
        table.configuration = new JSONObject("{\"config\": {\"enabled\": true, \"blocked_time_spans\": [" + span(NOW - 60, NOW + 60) + "]}}");
        table.populateConfigurationValues();
        assertTrue(table.isEnabled() && table.isBlocked());

        BottomBannerAdsConfiguration bottom = new BottomBannerAdsConfiguration("techsummit");
        // The span ends exactly at NOW, so by the time isBlocked reads the clock the current
        // second is at or past the excluded end.
        bottom.configuration = new JSONObject("{\"config\": {\"enabled\": true, \"blocked_time_spans\": [" + span(NOW - 120, NOW) + "]}}");
        bottom.populateConfigurationValues();
        assertFalse("the span's end second is no longer blocked", bottom.isBlocked());
    }
}
