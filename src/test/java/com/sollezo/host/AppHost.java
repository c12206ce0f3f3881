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
            boolean busy = !main.isIdle() || asyncPool.getActiveCount() > 0 || !asyncPool.getQueue().isEmpty() || workManagerBusy();
            main.idleFor(Duration.ofMillis(Math.max(0, now - last)));   // advance the paused clock by the wall time spent
            last = now;
            if (followStarts) {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null && !opensInApp(next)) {
                    System.out.println("[host] app handed to another app: " + next);
                    handedOver.add(next);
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
        if (!v.isShown()) return;
        out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) flatten(g.getChildAt(i), out);
        }
    }

    private static String label(View v) {
        if (v instanceof TextView && ((TextView) v).length() > 0) return String.valueOf(((TextView) v).getText()).trim();
        return v.getContentDescription() == null ? "" : v.getContentDescription().toString().trim();
    }

    /** Tap the shown view showing this text (exactly, else as a part) or with this id name, as a finger would:
     *  the nearest clickable view from it upwards, or the row of the list that holds it. */
    public static boolean tap(String text) {
        View hit = null;
        for (View v : shownViews()) if (label(v).equalsIgnoreCase(text) || ("#" + idName(v).replace("#", "")).equals(text)) { hit = v; break; }
        if (hit == null) for (View v : shownViews()) if (!label(v).isEmpty() && label(v).toLowerCase().contains(text.toLowerCase())) { hit = v; break; }
        if (hit == null) return false;
        View button = fabOfLabel(hit);
        if (button != null) { button.performClick(); return true; }
        for (View v = hit; v != null; ) {
            ViewParent parent = v.getParent();
            if (parent instanceof AdapterView && !(parent instanceof android.widget.Spinner)) {   // a spinner opens on a tap
                AdapterView<?> list = (AdapterView<?>) parent;
                int pos = list.getPositionForView(v);
                return list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
            }
            if (v.isClickable() || v.hasOnClickListeners()) { v.performClick(); return true; }   // a switch toggles without a click listener
            v = parent instanceof View ? (View) parent : null;
        }
        return hit.performClick();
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

    /** Run one step of what a person does: "tap=<text>", "type=<field>=<text>", "back", "scan=<text>" (hold a
     *  badge before the camera), "link=<link>" (a link tapped elsewhere), "doubletap=<text>". */
    public static boolean step(String s) {
        if (s.equals("back")) { back(); return true; }
        if (s.startsWith("scan=")) return showToCamera(s.substring(5));
        if (s.startsWith("link=")) return openLink(s.substring(5));
        if (s.startsWith("doubletap=")) return doubleTap(s.substring(10));
        if (s.startsWith("tap=")) return tap(s.substring(4));
        if (s.startsWith("type=")) {
            String rest = s.substring(5);
            int eq = rest.indexOf('=');
            return eq > 0 && type(rest.substring(0, eq), rest.substring(eq + 1));
        }
        throw new IllegalArgumentException("unknown step " + s + " (tap=<text>, type=<field>=<text>, back, scan=<text>, link=<link>, doubletap=<text>)");
    }

    /** Root views of all windows (activities, dialogs, popups), bottom to top. */
    public static List<View> rootViews() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal wmg = WindowManagerGlobal.getInstance();
        for (String name : wmg.getViewRootNames()) {
            View v = wmg.getRootView(name);
            if (v != null) roots.add(v);
        }
        return roots;
    }

    /** Text of every shown TextView / EditText hint / ImageView description, in tree order. */
    public static List<String> visibleTexts() {
        List<String> out = new ArrayList<>();
        for (View root : rootViews()) collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        String id = v.getId() == View.NO_ID ? "" : idName(v);
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = String.valueOf(t.getText());
            if (text.isEmpty() && t instanceof EditText && t.getHint() != null) text = "hint=" + t.getHint();
            if (!text.isEmpty()) out.add(v.getClass().getSimpleName() + id + ": " + text);
            else if (v.getContentDescription() != null) out.add(v.getClass().getSimpleName() + id + ": [" + v.getContentDescription() + "]");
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

    /** As Android's connectivity service does at boot: the sticky CONNECTIVITY_ACTION of the (connected) network. */
    public static void connectNetwork() {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Intents the app handed to other apps (mail, browser, dialer, ...), oldest first. */
    public static final List<Intent> handedOver = new ArrayList<>();

    static boolean opensInApp(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        return intent.getComponent() != null ? intent.getComponent().getPackageName().equals(app.getPackageName())
                : app.getPackageManager().resolveActivity(new Intent(intent).setPackage(app.getPackageName()), 0) != null;
    }

    /** The floating action button whose label this is (a floating menu's labels take no taps; their buttons do). */
    static View fabOfLabel(View label) {
        int key = label.getResources().getIdentifier("fab_label", "id", label.getContext().getPackageName());
        if (key != 0) for (View v : shownViews()) if (v.getTag(key) == label) return v;
        return null;
    }

    /** A link tapped in another app: ACTION_VIEW, as a browser hands it over. */
    public static boolean openLink(String link) {
        try {
            start(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE));
            return true;
        } catch (Exception e) {
            throw new IllegalStateException(e);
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
}
