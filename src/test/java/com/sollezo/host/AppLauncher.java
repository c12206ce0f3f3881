package com.sollezo.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubserver.StubServer;

/**
 * "Run the app" under Robolectric (not a test: its name matches none of Surefire's default
 * includes, so `mvn test` skips it; `-Dtest=AppLauncher` runs it).
 * Started by ./start (see README.md), or: mvn -q test -Dtest=AppLauncher [-Dlink=meg-events://...]
 *       [-Dsteps="tap=<text>\ntype=<field>=<text>\nback"] [-Dshot=out.png] [-Dqualifiers=w411dp-h891dp-xxhdpi]
 *       [-Dsettle.max=20000] [-Dsettle.quiet=2500]
 * Application from the manifest, providers installed before Application.onCreate (ProvidersRunner),
 * activity resolved from the manifest's intent filters (ACTION_VIEW + link, or MAIN/LAUNCHER
 * without -Dlink), main looper run in step with the wall clock while background threads work,
 * activities the app starts are followed, then visible texts are printed; each step (what a person
 * does: tap a text, type into a field, press back) is done and the screen settled and printed again;
 * at the end a PNG is written.
 */
@RunWith(ProvidersRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    private static int toastsShown;

    private static void printTexts() {
        System.out.println("[host] ---- visible text ----");
        for (String s : AppHost.visibleTexts()) System.out.println("[host] " + s);
        // a toast is no view of a window here: the last one shown since the previous print
        if (org.robolectric.shadows.ShadowToast.shownToastCount() > toastsShown) System.out.println("[host] Toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        toastsShown = org.robolectric.shadows.ShadowToast.shownToastCount();
        // and the notifications the shade shows
        for (android.app.Notification n : org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class)).getAllNotifications())
            System.out.println("[host] Notification: " + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + " - " + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
    }

    @Test
    public void run() throws Exception {
        long t0 = System.currentTimeMillis();
        if (Boolean.getBoolean("host.logcat")) org.robolectric.shadows.ShadowLog.stream = System.out;
        ChatServer.start();
        StubServer server = StubServer.start(new File(System.getProperty("repo.dir", ".")));
        String q = System.getProperty("qualifiers", "w360dp-h640dp-xhdpi");
        RuntimeEnvironment.setQualifiers(q);
        Application app = RuntimeEnvironment.getApplication();
        AppHost.installPermissions();
        AppHost.networkUp();
        AppHost.warmUpGraphics();
        String link = System.getProperty("link");
        Intent intent = link == null || link.isEmpty() ? AppHost.launchIntent()
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        System.out.println("[host] application " + app.getClass().getName() + ", intent " + intent);
        Activity top = AppHost.start(intent);
        System.out.println("[host] started " + top.getClass().getName() + " after " + (System.currentTimeMillis() - t0) + " ms");
        long max = Long.getLong("settle.max", 20_000), quiet = Long.getLong("settle.quiet", 2_500);
        top = AppHost.settle(top, max, quiet, true);
        System.out.println("[host] settled after " + (System.currentTimeMillis() - t0) + " ms; top activity " + top.getClass().getName());
        printTexts();
        String steps = System.getProperty("steps", "");
        for (String step : steps.split("\n")) {
            if (step.isEmpty()) continue;
            System.out.println("[host] step " + step + (AppHost.step(step) ? "" : "  (nothing to do it on)"));
            top = AppHost.settle(top, max, quiet, true);
            printTexts();
        }
        try {   // the texts above are the result; the picture is an extra that not every platform can draw
            File f = AppHost.writePng(AppHost.capture(), System.getProperty("shot", "target/app-shot.png"));
            System.out.println("[host] screenshot " + f + " (" + f.length() + " bytes), total " + (System.currentTimeMillis() - t0) + " ms");
        } catch (Exception | LinkageError e) {
            System.out.println("[host] no screenshot: " + e);
        }
        server.stop();
    }
}
