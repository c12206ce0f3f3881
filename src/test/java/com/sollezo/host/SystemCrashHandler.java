/*
 * Stand-in for Android's own default uncaught-exception handler (the one the system installs in every
 * app process, which the app's CrashHandler keeps as "the system's"): it reports the crash and ends
 * the crashing thread, as the system ends the process (the host can't: it is the test JVM).
 * ResetLibrarySingletonsPlugin installs a new one before each test's Application is created.
 */
package com.sollezo.host;

public class SystemCrashHandler implements Thread.UncaughtExceptionHandler {
    /** The last crash the system got, or null. */
    public static volatile Throwable lastCrash;

    @Override
    public void uncaughtException(Thread thread, Throwable crash) {
        lastCrash = crash;
        System.out.println("[host] FATAL EXCEPTION in " + thread.getName() + ", the system ends the app: " + crash);
        throw new IllegalStateException("app process ended by the system after " + crash);
    }
}
