package com.sollezo.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.PushSender;

/** "Run the app" on a Robolectric host: start an activity from an intent, let the main
 *  looper and background threads settle, follow startActivity() calls, dump text, take a PNG. */
public final class AppHost {
    private AppHost() {}

    public static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    /** Resolve the activity for the intent through the manifest's intent filters and start it (create/start/resume/visible). */
    public static Activity start(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            Intent probe = new Intent(intent).setPackage(app.getPackageName());
            ResolveInfo ri = app.getPackageManager().resolveActivity(probe, 0);
            if (ri == null) throw new IllegalArgumentException("no activity in the manifest handles " + intent);
            cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
        // like a device: the activity below is paused and stopped when another one comes on top
        ActivityController<? extends Activity> below = started.isEmpty() ? null : started.get(started.size() - 1);
        if (below != null && !below.get().isFinishing()) below.pause();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, new Intent(intent).setComponent(cn)).setup();
        if (below != null && !below.get().isFinishing()) {
            below.stop();
            below.get().getWindow().getDecorView().setVisibility(View.INVISIBLE);   // as a device hides a stopped activity
        }
        started.add(c);
        return c.get();
    }

    /** Destroy activities that called finish() (Robolectric only records the call) and bring the one below back. */
    static Activity reapFinished() {
        boolean changed = false;
        for (int i = started.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = started.get(i);
            if (c.get().isFinishing()) {
                System.out.println("[host] app finished " + c.get().getClass().getName());
                c.pause().stop().destroy();
                started.remove(i);
                if (i > 0) deliverResult(c.get(), started.get(i - 1).get());
                changed = true;
            }
        }
        if (started.isEmpty()) return null;
        ActivityController<? extends Activity> top = started.get(started.size() - 1);
        if (changed && !top.get().getWindow().getDecorView().isShown()) top.restart().start().resume().visible();
        return top.get();
    }

    /** The permissions of the manifest, as a device grants them at install (normal ones) or as a person
     *  allows them when asked (the dangerous ones: camera, calendar, notifications). */
    public static void installPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        android.content.pm.PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) shadowOf(app).grantPermissions(info.requestedPermissions);
    }

    /** Native graphics look their JNI class references up once, on first use; done on the main thread,
     *  so that a first use on one of the app's background threads (image decoding) can't fail. */
    public static void warmUpGraphics() {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
    }

    /** The launcher activity's intent from the manifest (MAIN/LAUNCHER). */
    public static Intent launchIntent() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /**
     * Run the main looper in step with the wall clock (so postDelayed runnables fire after their
     * real delay) until nothing happened for quietMs, or maxMs passed. "Something happened" =
     * the main looper had work, or AsyncTask's pool is busy, or another activity was started
     * (which is then launched, when followStarts).
     */
    public static Activity settle(Activity top, long maxMs, long quietMs, boolean followStarts) throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        ThreadPoolExecutor asyncPool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long start = System.currentTimeMillis(), last = start, quietSince = start;
        while (true) {
            long now = System.currentTimeMillis();
            boolean busy = !main.isIdle() || asyncPool.getActiveCount() > 0 || !asyncPool.getQueue().isEmpty() || asyncJobsRunning() || workManagerBusy()
                    || unnamed.ApiClient.httpClient.dispatcher().runningCallsCount() > 0;   // a request whose answer starts more work
            main.idleFor(Duration.ofMillis(Math.max(0, now - last)));   // advance the paused clock by the wall time spent
            for (View root : rootViews()) computeScroll(root);          // what each drawn frame does (drawers, scrollers)
            last = now;
            if (followStarts) {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null && !opensInApp(next)) {
                    System.out.println("[host] app handed to another app: " + next + " " + next.getExtras());
                    handedOut.add(next);
                } else if (next != null) {
                    System.out.println("[host] app started activity: " + next);
                    top = start(next);
                    busy = true;
                }
            }
            Activity t = reapFinished();
            if (t != null && t != top) { top = t; busy = true; }
            if (busy) quietSince = now;
            if (now - quietSince >= quietMs || now - start >= maxMs) break;
            Thread.sleep(25);
        }
        return top;
    }

    /** The shown views of all windows, topmost window first, in tree order inside each window. */
    private static List<View> shownViews() {
        List<View> roots = rootViews(), out = new ArrayList<>();
        for (int i = roots.size() - 1; i >= 0; i--) flatten(roots.get(i), out);
        return out;
    }

    private static void flatten(View v, List<View> out) {
        if (!v.isShown() || offScreen(v)) return;
        out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) flatten(g.getChildAt(i), out);
        }
    }

    private static String label(View v) {
        if (v instanceof TextView && ((TextView) v).length() > 0) return String.valueOf(((TextView) v).getText()).trim();   // else an icon's description
        return v.getContentDescription() == null ? "" : v.getContentDescription().toString().trim();
    }

    /** Tap the shown view showing this text (exactly, else as a part) or with this id name, as a finger would:
     *  the nearest clickable view from it upwards, or the row of the list that holds it. */
    public static boolean tap(String text) {
        if (tapFloatingButton(text)) return true;   // a floating menu button, by the label beside it
        View hit = find(text);
        if (hit == null) return false;
        for (View v = hit; v != null; ) {
            ViewParent parent = v.getParent();
            if (v.isClickable() || v.hasOnClickListeners()) { v.performClick(); return true; }   // a row with its own listener takes the tap; a switch toggles without one
            if (parent instanceof AdapterView && !(parent instanceof android.widget.Spinner)) {   // a spinner opens on a tap
                AdapterView<?> list = (AdapterView<?>) parent;
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));   // tapped, whether or not a listener says it handled it
                return true;
            }
            v = parent instanceof View ? (View) parent : null;
        }
        hit.performClick();
        return true;
    }

    /** The shown view showing this text (exactly, else as a part) or with this id name; of several, the first that takes
     *  taps (a button, not a title with the same text), else the first. */
    private static View find(String text) {
        View hit = null;
        for (View v : shownViews()) if ((label(v).equalsIgnoreCase(text) || ("#" + idName(v).replace("#", "")).equals(text)) && (hit == null || !takesTaps(hit) && takesTaps(v))) hit = v;
        if (hit == null) for (View v : shownViews()) if (!label(v).isEmpty() && label(v).toLowerCase().contains(text.toLowerCase()) && (hit == null || !takesTaps(hit) && takesTaps(v))) hit = v;
        return hit;
    }

    /** Whether a tap on the view is taken: by it or a clickable view it lies in, or by the row of a list that holds it. */
    private static boolean takesTaps(View v) {
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
            if (v.isClickable() || v.hasOnClickListeners() || v.getParent() instanceof AdapterView && !(v.getParent() instanceof android.widget.Spinner)) return true;
        return false;
    }

    /** A long press of a finger on the view that tap= would tap: touch events into its window at its middle, held past the long-press time. */
    public static boolean longTap(String text) {
        View hit = find(text);
        if (hit == null) return false;
        int[] at = new int[2];
        hit.getLocationInWindow(at);
        float x = at[0] + hit.getWidth() / 2f, y = at[1] + hit.getHeight() / 2f;
        long time = android.os.SystemClock.uptimeMillis();
        hit.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(android.view.ViewConfiguration.getTapTimeout() + android.view.ViewConfiguration.getLongPressTimeout() + 100));
        hit.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(time, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
        return true;
    }

    /** Type into the shown text field whose hint, id name or current text is `field`. */
    public static boolean type(String field, String text) {
        for (View v : shownViews()) {
            if (!(v instanceof EditText)) continue;
            EditText e = (EditText) v;
            String hint = e.getHint() == null ? "" : e.getHint().toString();
            if (hint.equalsIgnoreCase(field) || idName(e).equals("#" + field) || String.valueOf(e.getText()).equals(field)) {
                e.requestFocus();
                e.setText(text);
                e.setSelection(e.getText().length());
                return true;
            }
        }
        return false;
    }

    /** The back key, delivered to the topmost window (a dialog, else the activity). */
    public static void back() {
        List<View> roots = rootViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            if (!root.isShown()) continue;
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            return;
        }
    }

    /** Run one step of what a person does: "tap=<text>", "longtap=<text>", "type=<field>=<text>", "back", "home", "scroll", "notification=<text>",
     *  "link=<link tapped elsewhere>"; or a push arriving from the stand-in push service:
     *  "push=title=...&body=...&meglink=..." (PushSender); "scan=<text>" (hold a badge before the camera), "doubletap=<text>",
     *  "crash=<message>" (an exception with this message goes uncaught on a thread of the app), "clock=<yyyy-MM-dd HH:mm>"
     *  (the time reaches this moment: the alarms due go off), "tapat=<x>,<y>" (a tap at this point of the screen, in dp). */
    public static boolean step(String s) {
        if (s.equals("back")) { back(); return true; }
        if (s.equals("home")) { home(); return true; }
        if (s.equals("scroll")) return scroll();
        if (s.startsWith("scan=")) return showToCamera(s.substring(5));
        if (s.startsWith("doubletap=")) return doubleTap(s.substring(10));
        if (s.startsWith("longtap=")) return longTap(s.substring(8));
        if (s.startsWith("crash=")) return crash(new IllegalStateException(s.substring(6)));
        if (s.startsWith("push=")) return PushSender.deliver(RuntimeEnvironment.getApplication(), pushData(s.substring(5)));
        if (s.startsWith("notification=")) return tapNotification(s.substring(13));
        if (s.startsWith("clock=")) return clock(s.substring(6));
        if (s.startsWith("tapat=")) return tapAt(Float.parseFloat(s.substring(6, s.indexOf(','))), Float.parseFloat(s.substring(s.indexOf(',') + 1)));
        if (s.startsWith("link=")) {
            try {
                start(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(s.substring(5))).addCategory(Intent.CATEGORY_BROWSABLE));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return true;
        }
        if (s.startsWith("tap=")) return tap(s.substring(4));
        if (s.startsWith("type=")) {
            String rest = s.substring(5);
            int eq = rest.indexOf('=');
            return eq > 0 && type(rest.substring(0, eq), rest.substring(eq + 1));
        }
        throw new IllegalArgumentException("unknown step " + s + " (tap=<text>, type=<field>=<text>, back, home, scroll, link=<link>, push=<k=v&...>, notification=<text>, scan=<text>, doubletap=<text>, longtap=<text>, crash=<message>, clock=<yyyy-MM-dd HH:mm>, tapat=<x>,<y>)");
    }

    /** Scrolling animations (a sliding drawer, a fling) advance in View.computeScroll, which a device calls for
     *  every frame it draws; Robolectric draws no frames. */
    private static void computeScroll(View v) {
        if (!v.isShown()) return;
        v.computeScroll();
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) computeScroll(g.getChildAt(i));
        }
    }

    /** Root views of all windows (activities, dialogs, popups), bottom to top; as on a device, the windows of a
     *  destroyed activity (a dialog it left showing) are gone with it. */
    public static List<View> rootViews() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal wmg = WindowManagerGlobal.getInstance();
        for (String name : wmg.getViewRootNames()) {
            View v = wmg.getRootView(name);
            if (v != null && !ofDestroyedActivity(v.getContext())) roots.add(v);
        }
        // as a device stacks windows: activities below, then their dialogs, then panels and popups (a dialog
        // shown while its activity is created is added before the activity's own window)
        roots.sort(java.util.Comparator.comparingInt(r -> r.getLayoutParams() instanceof android.view.WindowManager.LayoutParams
                ? ((android.view.WindowManager.LayoutParams) r.getLayoutParams()).type : 0));
        return roots;
    }

    private static boolean ofDestroyedActivity(android.content.Context context) {
        while (!(context instanceof Activity) && context instanceof android.content.ContextWrapper) context = ((android.content.ContextWrapper) context).getBaseContext();
        return context instanceof Activity && ((Activity) context).isDestroyed();
    }

    /** Text of every shown TextView / EditText hint / ImageView description, in tree order. */
    public static List<String> visibleTexts() {
        List<String> out = new ArrayList<>();
        for (View root : rootViews()) collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown() || offScreen(v)) return;
        String id = v.getId() == View.NO_ID ? "" : idName(v);
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = String.valueOf(t.getText());
            if (text.isEmpty() && t instanceof EditText && t.getHint() != null) text = "hint=" + t.getHint();
            if (!text.isEmpty()) out.add(v.getClass().getSimpleName() + id + ": " + text);
        } else if (v instanceof ImageView && v.getContentDescription() != null) {
            out.add(v.getClass().getSimpleName() + id + ": [" + v.getContentDescription() + "]");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    private static String idName(View v) {
        try { return "#" + v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return ""; }
    }

    /** Draw every window (activity + dialogs on top) into one bitmap; needs @GraphicsMode(NATIVE). */
    public static Bitmap capture() {
        List<View> roots = rootViews();
        if (roots.isEmpty()) throw new IllegalStateException("no window");
        View base = roots.get(0);
        int w = base.getWidth(), h = base.getHeight();
        if (w == 0 || h == 0) {
            android.util.DisplayMetrics dm = base.getResources().getDisplayMetrics();
            w = dm.widthPixels; h = dm.heightPixels;
        }
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        for (View root : roots) {
            if (root.getVisibility() != View.VISIBLE) continue;   // windows of stopped activities
            if (root.getWidth() == 0 || root.getHeight() == 0) {
                root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, w, h);
            }
            int[] loc = new int[2];
            root.getLocationOnScreen(loc);
            int save = canvas.save();
            canvas.translate(loc[0], loc[1]);
            root.draw(canvas);
            canvas.restoreToCount(save);
        }
        return bmp;
    }

    public static File writePng(Bitmap bmp, String path) throws IOException {
        File f = new File(path).getAbsoluteFile();
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, out)) throw new IOException("compress failed");
        }
        return f;
    }

    /** Tap the button of the open floating action menu that its label names (the label itself takes no taps). */
    public static boolean tapFloatingButton(String label) {
        for (View v : shownViews()) {
            Object tag = v.getTag(com.sollezo.R.id.fab_label);
            if (tag instanceof TextView && ((TextView) tag).getText().toString().equalsIgnoreCase(label)) return v.performClick();
        }
        return false;
    }

    /** Tap, inside the list row that shows rowText, the view showing this text or with this id name (#name). */
    public static boolean tapInRow(String rowText, String what) {
        for (View v : shownViews()) {
            if (!label(v).equalsIgnoreCase(rowText)) continue;
            View row = v;
            while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
            List<View> inRow = new ArrayList<>();
            flatten(row, inRow);
            for (View w : inRow) if (label(w).equalsIgnoreCase(what) || ("#" + idName(w).replace("#", "")).equals(what)) return w.performClick();
        }
        return false;
    }

    /** Open the navigation drawer as a swipe from the start edge does, without the slide (its frames are never drawn here). */
    public static boolean openDrawer() {
        for (View v : shownViews()) {
            if (!(v instanceof androidx.drawerlayout.widget.DrawerLayout)) continue;
            ((androidx.drawerlayout.widget.DrawerLayout) v).openDrawer(androidx.core.view.GravityCompat.START, false);
            return true;
        }
        return false;
    }

    /** Leave the app with the home button and come back to it: the top activity is stopped, then restarted. */
    public static void leaveAndReturn() {
        ActivityController<? extends Activity> top = started.get(started.size() - 1);
        top.pause().stop();
        top.restart().resume();
    }

    /** Whether one of the app's AsyncJob threads (downloads, extractions) is still running. */
    public static boolean asyncJobsRunning() {
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().equals("AsyncJob") && t.isAlive()) return true;
        return false;
    }

    /** The home key: the top activity goes to the background (paused, stopped, hidden), as when a person leaves the app. */
    public static void home() {
        ActivityController<? extends Activity> top = started.get(started.size() - 1);
        top.pause().stop();
        top.get().getWindow().getDecorView().setVisibility(View.INVISIBLE);
    }

    /** The data map of a "push=" step: key=value pairs joined by '&'. */
    static java.util.Map<String, String> pushData(String query) {
        java.util.Map<String, String> data = new java.util.LinkedHashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) data.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return data;
    }

    /** Tap the posted notification whose title or text holds this text, as in the notification shade: its content intent is sent. */
    public static boolean tapNotification(String text) {
        android.app.NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class);
        for (android.app.Notification n : shadowOf(manager).getAllNotifications()) {
            String shown = n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + " " + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT);
            if (!shown.contains(text)) continue;
            try {
                n.contentIntent.send();
                return true;
            } catch (android.app.PendingIntent.CanceledException e) {
                return false;
            }
        }
        return false;
    }

    /** The device's clock reaches this time ("yyyy-MM-dd HH:mm", in the open event's time zone, else in UTC): the alarms
     *  due by then go off in their order, as Android delivers them (the app's own System.currentTimeMillis() stays the host's). */
    public static boolean clock(String time) {
        com.sollezo.eventsmanager.Event event = com.sollezo.eventsmanager.EventsManager.getInstance().getCurrentEvent();
        long at = java.time.LocalDateTime.parse(time.trim().replace(' ', 'T')).atZone(event == null ? java.time.ZoneOffset.UTC
                : event.getTimeZone().toZoneId()).toInstant().toEpochMilli();
        org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.AlarmManager.class));
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm due; (due = alarms.peekNextScheduledAlarm()) != null && due.getTriggerAtMs() <= at; ) {
            System.out.println("[host] alarm of " + java.time.Instant.ofEpochMilli(due.getTriggerAtMs()) + " goes off: " + (due.operation == null ? due.getTag() : shadowOf(due.operation).getSavedIntent()));
            alarms.fireAlarm(due);
        }
        return true;
    }

    /** The system's sticky connectivity broadcast, as a device with a network keeps it: a receiver registered
     *  for CONNECTIVITY_ACTION gets it at once (Robolectric's active network is a connected one). */
    public static void networkUp() {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The intents the app handed to other apps (mail, browser, calendar, ...), oldest first. */
    public static final List<Intent> handedOut = new ArrayList<>();

    /** Whether an activity of the app's manifest takes this intent (else another app would). */
    static boolean opensInApp(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        return intent.getComponent() != null || app.getPackageManager().resolveActivity(new Intent(intent).setPackage(app.getPackageName()), 0) != null;
    }

    /** Swipe the shown lists that can scroll further three quarters of their height down. */
    public static boolean scroll() {
        boolean scrolled = false;
        for (View v : shownViews()) {
            if (v instanceof AbsListView && v.canScrollVertically(1)) {
                ((AbsListView) v).scrollListBy(v.getHeight() * 3 / 4);
                scrolled = true;
            }
        }
        return scrolled;
    }

    /** Whether the view lies wholly beside its window, as the pages of a pager that are not shown do. */
    static boolean offScreen(View v) {
        if (!(v.getParent() instanceof androidx.viewpager.widget.ViewPager)) return false;   // a map's titles lie beside it as they scroll
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        int width = v.getRootView().getWidth();
        return width > 0 && v.getWidth() > 0 && (loc[0] >= width || loc[0] + v.getWidth() <= 0);
    }

    /** Hold a badge whose QR code holds this text in front of the camera of the shown scanner (stubs/camera). */
    public static boolean showToCamera(String text) {
        try {
            for (View root : rootViews()) if (root.isShown() && stubcamera.StubCamera.show(root, text)) return true;
            return false;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** As Android does: the result of a finished activity that was started for a result goes to the activity below. */
    static void deliverResult(Activity finished, Activity below) {
        try {
            shadowOf(below).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        } catch (NullPointerException e) {   // Robolectric's answer for an activity started without a request code
            if (e.getMessage() == null || !e.getMessage().startsWith("No intent matches")) throw e;
        }
    }

    /** Two quick taps of a finger on the shown view with this text: touch events into its window at its middle. */
    public static boolean doubleTap(String text) {
        View hit = null;
        for (View v : shownViews()) if (label(v).equalsIgnoreCase(text)) { hit = v; break; }
        if (hit == null) return false;
        int[] at = new int[2];
        hit.getLocationInWindow(at);
        float x = at[0] + hit.getWidth() / 2f, y = at[1] + hit.getHeight() / 2f;
        long time = android.os.SystemClock.uptimeMillis();
        for (long tap : new long[] {0, 100}) {
            hit.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(time + tap, time + tap, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            hit.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(time + tap, time + tap + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));   // the finger's time: a next gesture comes later
        return true;
    }

    /** A finger's tap at this point of the screen, in dp from its top left (as in the screenshot): touch events into the top window. */
    public static boolean tapAt(float xDp, float yDp) {
        View root = null;
        for (View r : rootViews()) if (r.isShown()) root = r;
        if (root == null) return false;
        int[] at = new int[2];
        root.getLocationOnScreen(at);
        float density = root.getResources().getDisplayMetrics().density, x = xDp * density - at[0], y = yDp * density - at[1];
        long time = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        return true;
    }

    /** Whether WorkManager's executor runs or holds work (the app extracts its content in workers). */
    static boolean workManagerBusy() {
        androidx.work.impl.WorkManagerImpl workManager = androidx.work.impl.WorkManagerImpl.getInstance();
        java.util.concurrent.Executor executor = workManager == null ? null : workManager.getConfiguration().getExecutor();
        return executor instanceof ThreadPoolExecutor
                && (((ThreadPoolExecutor) executor).getActiveCount() > 0 || !((ThreadPoolExecutor) executor).getQueue().isEmpty());
    }

    /** Destroys the activities still running (the end of a test: their windows and work go with them). */
    public static void closeAll() {
        for (int i = started.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = started.get(i);
            try {
                if (!c.get().isDestroyed()) c.pause().stop().destroy();
            } catch (RuntimeException e) {
                System.out.println("[host] closing " + c.get().getClass().getName() + ": " + e);
            }
        }
        started.clear();
    }

    /** The crash goes uncaught on a thread of the app; the process exit the app asks for after it is refused, as the
     *  host is the JVM of the run (Java 17 still lets a security manager refuse System.exit). */
    @SuppressWarnings("removal")
    public static boolean crash(RuntimeException crash) {
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkExit(int status) { throw new SecurityException("process exit " + status + " refused"); }
            @Override public void checkPermission(java.security.Permission permission) {}
            @Override public void checkPermission(java.security.Permission permission, Object context) {}
        });
        try {
            Thread thread = new Thread(() -> { throw crash; }, "app task");
            thread.start();
            thread.join();
            return true;
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setSecurityManager(null);
        }
    }

    /** The first shown view of this class, in any window (a list, a web view, a grid). */
    public static <T extends View> T shown(Class<T> type) {
        for (View root : rootViews()) {
            T found = shown(root, type);
            if (found != null) return found;
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    private static <T extends View> T shown(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = shown(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
