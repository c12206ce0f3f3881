/*
 * Replaces the default uncaught exception handler and uses activity lifecycle callbacks to know
 * whether an activity is on screen when a crash happens. With no started activity, both wrapped
 * handlers run. With one, only the crashlytics handler runs, and the activity is replaced by
 * EventsListActivity through an intent whose extras describe the crash. If the same crash repeats
 * in an activity started by that intent, only the system handler runs, so the app does not
 * relaunch in a loop. Each branch ends in runAndExit, which exits the process with status 10 once
 * its action returns.
 */
package com.sollezo.crashmanager

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.sollezo.MultiEventsApplication
import com.sollezo.main.EventsListActivity
import java.lang.Thread.UncaughtExceptionHandler
import kotlin.system.exitProcess

/**
 * Wraps the [crashlyticsHandler] and the [systemHandler].
 *
 * If there is a [lastStartedActivity], it lets the [crashlyticsHandler] handle the exception
 * and restarts the app for further usage. Otherwise, both handlers handle the exception.
 */
class AppExceptionHandler(
        private val systemHandler: UncaughtExceptionHandler,
        private val crashlyticsHandler: UncaughtExceptionHandler,
        application: Application) : UncaughtExceptionHandler {

    /**
     * Counts activities that are started and not yet stopped; when it falls to zero or below,
     * lastStartedActivity is cleared.
     */
    private var startedActivityCount = 0

    /**
     * Cleared only when the count reaches zero, so it can still point at a stopped activity: start
     * A (1, A), start B (2, B), stop B (1, still B).
     */
    private var lastStartedActivity: Activity? = null

    private inner class SystemHandlerCallback(private val thread: Thread, private val throwable: Throwable) : () -> Unit {
        override fun invoke() {
            systemHandler.uncaughtException(thread, throwable)
        }
    }

    private inner class DefaultHandlersCallback(private val thread: Thread, private val throwable: Throwable) : () -> Unit {
        override fun invoke() {
            crashlyticsHandler.uncaughtException(thread, throwable)
            systemHandler.uncaughtException(thread, throwable)
        }
    }

    /**
     * Reports to the crashlytics handler only, then swaps the crashing activity for the restart
     * intent built from its application context.
     */
    private class RestartActivityAction(private val activity: Activity,
                                        private val handler: AppExceptionHandler,
                                        private val throwable: Throwable,
                                        private val thread: Thread) : () -> Unit {
        override fun invoke() {
            handler.crashlyticsHandler.uncaughtException(thread, throwable)
            activity.finish()
            activity.startActivity(handler.createRestartIntent(activity.applicationContext, throwable))
        }
    }

    init {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

            override fun onActivityDestroyed(activity: Activity) = Unit

            override fun onActivityPaused(activity: Activity) = Unit

            override fun onActivityResumed(activity: Activity) = Unit

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

            override fun onActivityStarted(activity: Activity) {
                startedActivityCount++
                lastStartedActivity = activity
            }

            override fun onActivityStopped(activity: Activity) {
                startedActivityCount--
                if (startedActivityCount <= 0) {
                    lastStartedActivity = null
                }
            }
        })
    }

    /**
     * A null previous throwable never matches; otherwise class, top stack frame and message must
     * all be equal.
     */
    fun isSameException(e: Throwable, le: Throwable?): Boolean {
        le ?: return false
        return e.javaClass == le.javaClass
                && e.stackTrace[0] == le.stackTrace.getOrNull(0)
                && e.message == le.message
    }

    /**
     * The Nothing return type lets callers treat each branch as final, which is what smart-casts
     * activity to non-null after the null check.
     */
    private fun runAndExit(action: () -> Unit): Nothing {
        action()
        exitProcess(10)
    }

    private fun createRestartIntent(context: Context?, e: Throwable): Intent? {
        // The context must be the MultiEventsApplication instance, or the cast throws.
        val meglink = (context as MultiEventsApplication).lastVisitedMeglink
        val intent = Intent(context, EventsListActivity::class.java)
        intent.action = "APP_CRASHED_INTENT_ACTION"
        intent.putExtra("APP_CRASHED_RESTARTED_EXTRA", true)
        intent.putExtra("APP_CRASHED_MEGLINK_EXTRA", meglink)
        // The throwable travels as a Serializable extra and is read back in uncaughtException to
        // detect a repeated crash.
        intent.putExtra("APP_CRASHED_LAST_EXCEPTION_EXTRA", e)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION
        return intent
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        val activity = lastStartedActivity
        if (activity == null) {
            runAndExit(DefaultHandlersCallback(t, e))
        }
        // These extras are present only when this activity was launched by createRestartIntent;
        // otherwise restarted is false and a restart follows.
        val restarted = activity.intent.getBooleanExtra("APP_CRASHED_RESTARTED_EXTRA", false)
        val lastException = activity.intent.getSerializableExtra("APP_CRASHED_LAST_EXCEPTION_EXTRA") as Throwable?
        if (restarted && isSameException(e, lastException)) { // To avoid infinite loop
            Log.e(AppExceptionHandler::class.java.simpleName, "The system exception handler will handle the caught exception.")
            runAndExit(SystemHandlerCallback(t, e))
        }
        // Logged only when the message is non-null.
        e.message?.let { Log.e("UncaughtAppException", it) }
        runAndExit(RestartActivityAction(activity, this, e, t))
    }
}
