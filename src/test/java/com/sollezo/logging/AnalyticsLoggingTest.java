/*
 * Refuses analytics consent and enters the bundled event, expecting screen traces but no Firebase
 * events. It then switches usage statistics on from settings and opens a session link, expecting
 * the opt-in and a screen switch among the recorded events.
 */
package com.sollezo.logging;

import static org.junit.Assert.assertTrue;

import com.sollezo.host.ProvidersRunner;
import com.sollezo.host.RunningApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubfirebase.RecordingFirebase;

@RunWith(ProvidersRunner.class)
public class AnalyticsLoggingTest {
    @Rule public final RunningApp app = new RunningApp();

    @Test
    public void navigationGoesToFirebaseAnalyticsOnlyAfterConsentAndScreensAreTraced() throws Exception {
        // The recorded events and traces are static and outlive a test, so they are emptied first.
        RecordingFirebase.events.clear();
        RecordingFirebase.traces.clear();
        app.launch().tap("Disagree").tap("Berlin").tap("I accept");
        assertTrue(RecordingFirebase.events.toString(), RecordingFirebase.events.isEmpty());
        assertTrue(RecordingFirebase.traces.contains("onCreateTrace"));

        app.launch("meg-events://general/settings").tap("Usage statistics").back();
        app.launch("meg-events://sessions/ses-101");
        String events = RecordingFirebase.events.toString();
        assertTrue(events, events.contains("opt_in_analytics Bundle[{"));
        // (?s) lets the dot cross line breaks in the events' text; the expected target names the
        // event, unlike the short link opened above.
        assertTrue(events, events.matches("(?s).*switch_to_screen Bundle\\[\\{.*target=meglink://events/techsummit/sessions/ses-101.*"));
        assertTrue(events, events.contains("event_identifier=techsummit"));
    }
}
