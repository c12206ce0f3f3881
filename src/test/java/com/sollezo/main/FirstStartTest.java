package com.sollezo.main;

import static org.junit.Assert.assertEquals;

import com.sollezo.host.ProvidersRunner;
import com.sollezo.host.RunningApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The first start, as a new user sees it: bundled content extracted, consent asked, the events list, into an event. */
@RunWith(ProvidersRunner.class)
public class FirstStartTest {
    @Rule public final RunningApp app = new RunningApp();

    @Test
    public void consentThenEventsListThenTheBundledEventsHome() throws Exception {
        app.launch();
        app.assertShows("may we collect anonymous usage statistics?", "Agree", "Disagree");

        app.tap("Agree");
        assertEquals(EventsListActivity.class, app.top.getClass());
        app.assertShows("Upcoming", "Past", "Berlin", "Health Forum 2030", "Download");

        app.tap("Berlin");
        assertEquals(MainActivity.class, app.top.getClass());
        app.assertShows("Tech Summit 2030", "Our top sponsors");
    }
}
