/*
 * Stand-in for the Firebase console, for this app's runs and tests: Firebase Analytics and Performance are the real
 * packages and run, but without the project's Firebase configuration (its google_app_id) they keep nothing of what
 * they get, on the host as on a device. These shadows (robolectric.properties) record what the app hands them, the
 * analytics events with their parameters and the names of the performance traces it starts, print each, and pass
 * the call on to the real package.
 */
package stubfirebase;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.metrics.Trace;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

public final class RecordingFirebase {
    private RecordingFirebase() {}

    /** The analytics events logged, as "name Bundle[{parameters}]", oldest first. */
    public static final List<String> events = new CopyOnWriteArrayList<>();

    /** The names of the performance traces started, oldest first. */
    public static final List<String> traces = new CopyOnWriteArrayList<>();

    @Implements(value = FirebaseAnalytics.class, isInAndroidSdk = false)
    public static class Analytics {
        @RealObject FirebaseAnalytics realAnalytics;

        @Implementation
        protected void logEvent(String name, Bundle params) {
            String event = name + " " + params;
            events.add(event);
            System.out.println("[analytics] " + event);
            reflector(AnalyticsReflector.class, realAnalytics).logEvent(name, params);
        }
    }

    @Implements(value = Trace.class, isInAndroidSdk = false)
    public static class PerformanceTrace {
        @RealObject Trace realTrace;

        @Implementation
        protected void start() {
            traces.add(realTrace.getName());
            System.out.println("[performance] trace " + realTrace.getName());
            reflector(TraceReflector.class, realTrace).start();
        }
    }

    @ForType(FirebaseAnalytics.class)
    interface AnalyticsReflector {
        @Direct
        void logEvent(String name, Bundle params);
    }

    @ForType(Trace.class)
    interface TraceReflector {
        @Direct
        void start();
    }
}
