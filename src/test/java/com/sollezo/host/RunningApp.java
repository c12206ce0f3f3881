package com.sollezo.host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import stubserver.StubServer;

/**
 * The app as a person uses it, for tests (run them with ProvidersRunner): the stand-in server is up
 * for the test, the app starts from its launcher (or a link) as Android starts it, and each step
 * (tap a text, type into a field, back) is followed by letting the app settle, as ./start does.
 */
public class RunningApp extends ExternalResource {
    public StubServer server;
    public Activity top;
    public long settleMaxMs = 20_000, settleQuietMs = 2_000;

    @Override
    protected void before() throws Throwable {
        AppHost.started.clear();
        AppHost.handedOut.clear();
        ChatServer.start();   // up before the app's first TLS connection: the JVM's trusted certificates are read once
        server = StubServer.start(new File(System.getProperty("repo.dir", ".")));
        AppHost.installPermissions();
        AppHost.networkUp();
        AppHost.warmUpGraphics();
    }

    @Override
    protected void after() {
        try {
            settleBackgroundJobs();   // no download or extraction of this test may outlive it
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        AppHost.closeAll();
        server.stop();
        AppHost.started.clear();
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Start from the launcher. */
    public RunningApp launch() throws Exception {
        top = AppHost.start(AppHost.launchIntent());
        return settle();
    }

    /** Start from a link tapped elsewhere (ACTION_VIEW, as a browser hands it over). */
    public RunningApp launch(String link) throws Exception {
        top = AppHost.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE));
        return settle();
    }

    public RunningApp settle() throws Exception {
        top = AppHost.settle(top, settleMaxMs, settleQuietMs, true);
        return this;
    }

    /** First start as a new user: analytics consent given, the events list shows. */
    public RunningApp launchAndConsent() throws Exception {
        return launch().tap("Agree");
    }

    public RunningApp tap(String text) throws Exception {
        assertTrue("nothing shown to tap: " + text + " in " + texts(), AppHost.tap(text));
        return settle();
    }

    /** A long press on the view tap() would tap (a row of a list starts its selection). */
    public RunningApp longTap(String text) throws Exception {
        assertTrue("nothing shown to press: " + text + " in " + texts(), AppHost.longTap(text));
        return settle();
    }

    public RunningApp type(String field, String text) throws Exception {
        assertTrue("no field " + field + " in " + texts(), AppHost.type(field, text));
        return settle();
    }

    public RunningApp back() throws Exception {
        AppHost.back();
        return settle();
    }

    public List<String> texts() {
        return AppHost.visibleTexts();
    }

    /** Whether a shown view holds this text (the whole text of a view, or a part of it). */
    public boolean shows(String text) {
        for (String s : texts()) if (s.substring(s.indexOf(": ") + 2).contains(text)) return true;
        return false;
    }

    public void assertShows(String... expected) {
        for (String text : expected) assertTrue("not shown: " + text + " in " + texts(), shows(text));
    }

    /** The next intent the app handed to another app (browser, mail, dialer, ...), or null. */
    public Intent nextStartedIntent() {
        return AppHost.handedOut.isEmpty() ? shadowOf(app()).peekNextStartedActivity() : AppHost.handedOut.remove(0);
    }

    /** Leave the app (its activities finish, as after backing out of it) and open it again from the launcher. */
    public RunningApp reopen() throws Exception {
        for (org.robolectric.android.controller.ActivityController<? extends Activity> c : AppHost.started) c.get().finish();
        settle();
        return launch();
    }

    /** Open the floating action menu (+) and tap its button with this label. */
    public RunningApp tapFloatingButton(String label) throws Exception {
        tap("#fab_expand_menu_button");
        assertTrue("no floating button " + label + " in " + texts(), AppHost.tapFloatingButton(label));
        return settle();
    }

    /** Tap, inside the list row showing rowText, the view showing this text or with this id name (#name). */
    public RunningApp tapInRow(String rowText, String what) throws Exception {
        assertTrue("no " + what + " in the row of " + rowText + " in " + texts(), AppHost.tapInRow(rowText, what));
        return settle();
    }

    public RunningApp openDrawer() throws Exception {
        assertTrue("no drawer in " + texts(), AppHost.openDrawer());
        return settle();
    }

    public RunningApp leaveAndReturn() throws Exception {
        AppHost.leaveAndReturn();
        return settle();
    }

    /** Settle until no AsyncJob thread runs any more (settle() does not wait for them), so that none outlives the test. */
    public RunningApp settleBackgroundJobs() throws Exception {
        long end = System.currentTimeMillis() + settleMaxMs;
        while (AppHost.asyncJobsRunning() && System.currentTimeMillis() < end) settle();
        return this;
    }

    /** Swipe the shown lists three quarters of their height down. */
    public RunningApp scroll() throws Exception {
        assertTrue("nothing to scroll in " + texts(), AppHost.scroll());
        return settle();
    }

    /** A new user opens the bundled event: consent, Tech Summit from the list, its licence accepted;
     *  then the event's start-up checks (after 3 s) are let run too. */
    public RunningApp enterTechSummit() throws Exception {
        launchAndConsent().tap("Berlin").tap("I accept");
        long quiet = settleQuietMs;
        settleQuietMs = 3_500;
        settle();
        settleQuietMs = quiet;
        return this;
    }

    /** Hold a badge with a QR code of this text in front of the shown scanner's camera. */
    public RunningApp scan(String text) throws Exception {
        assertTrue("no scanner with an open camera shown: " + texts(), AppHost.showToCamera(text));
        return settle();
    }
}
