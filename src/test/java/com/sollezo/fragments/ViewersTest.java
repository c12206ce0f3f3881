/*
 * Opens the bundled event through the launcher, consent and terms, then checks the drawer items
 * that lead away from the usual screens: a website shown in an in-app web view, an app link inside
 * it that opens an app screen, a link marked external that is handed to the browser, phone and
 * mail items handed to the dialer and mail app, and the about, imprint, legal and licenses pages.
 * Shown fragments are found as the last one on the activity's back stack, and web content is
 * checked through Robolectric's WebView shadow.
 */
package com.sollezo.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sollezo.host.AppHost;
import com.sollezo.host.ProvidersRunner;
import com.sollezo.host.RunningApp;
import com.sollezo.licenses.LicenseFragment;
import com.sollezo.settings.LegalFragment;
import com.sollezo.utils.FragmentUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Web pages, phone and mail links, about and legal, from the bundled event's drawer menu. */
@RunWith(ProvidersRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class ViewersTest {
    @Rule public final RunningApp app = new RunningApp();

    /**
     * Returns the rule, so each test can chain its further taps onto the opened event.
     */
    private RunningApp openEvent() throws Exception {
        return app.launchAndConsent().tap("Berlin").tap("I accept").tap("Open");
    }

    @Test
    public void aWebsiteOpensInTheAppAnAppLinkInItOpensTheAppsScreenAndAnExternalOneTheBrowser() throws Exception {
        openEvent().tap("Event website");
        WebviewFragment web = (WebviewFragment) FragmentUtils.getLastFragmentFromStack(app.top);
        // The website item loads the page into the app's own WebView instead of handing a browser
        // intent out.
        assertEquals("http://127.0.0.1:8088/assets/pages/about.html", shadowOf(web.webView).getLastLoadedUrl());

        // the page's link "See the sessions" is an app link
        shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, "meglink://sessions/collection");
        // Calling the WebViewClient directly stands for the page's link being tapped; the sessions
        // collection shown proves the link was routed into the app.
        app.settle().assertShows("Keynote: The Next Decade of Computing");

        // a website link marked meg_external_link=true goes to the browser, without that mark
        assertTrue(AppHost.step("push=uuid=7f3b9e10-0009-4d2a-8b55-000000000009&title=Tickets&body=Buy your ticket online."
                + "&meglink=http://127.0.0.1:8088/assets/pages/about.html?meg_external_link=true"));
        app.settle().tap("Show").tap("View");
        Intent browser = app.nextStartedIntent();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:8088/assets/pages/about.html", browser.getDataString());
    }

    @Test
    public void phoneAndMailLinksHandTheNumberAndAddressToTheDialerAndMailApp() throws Exception {
        openEvent().tap("Hotline");
        Intent dial = app.nextStartedIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+493012345678", dial.getDataString());

        app.tap("Open").tap("Venue").tap("info@techsummit.example");
        Intent mail = app.nextStartedIntent();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The address goes out in the EXTRA_EMAIL array; only its first entry is checked.
        assertEquals("info@techsummit.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void aboutShowsTheEventImprintAndLegalListsItsPagesAndTheLicenses() throws Exception {
        openEvent().tap("About this app");
        WebviewFragment imprint = (WebviewFragment) FragmentUtils.getLastFragmentFromStack(app.top);
        // The imprint is loaded as data with a base URL, not from an address, so its HTML text is
        // searched.
        assertTrue(shadowOf(imprint.webView).getLastLoadDataWithBaseURL().data.contains("Organised by Tech Summit Events GmbH"));
        app.launch("meg-events://general/sollezo");   // the app maker's imprint
        assertTrue(FragmentUtils.getLastFragmentFromStack(app.top) instanceof ImprintFragment);
        app.assertShows("eventapp@company.example");

        app.tap("Open").tap("PROGRAMME").tap("EXHIBITION").tap("Legal");
        assertTrue(FragmentUtils.getLastFragmentFromStack(app.top) instanceof LegalFragment);
        app.assertShows("Terms of service", "Data policy", "Licenses");
        app.tap("Data policy");
        WebviewFragment policy = (WebviewFragment) FragmentUtils.getLastFragmentFromStack(app.top);
        assertTrue(shadowOf(policy.webView).getLastLoadDataWithBaseURL().data.contains("Favourites and notes are stored on your device."));
        app.back().tap("Licenses");
        assertTrue(FragmentUtils.getLastFragmentFromStack(app.top) instanceof LicenseFragment);
        app.assertShows("DejaVu Fonts");   // the last of res/raw/licenses, shown first
    }
}
