package com.sollezo.crashmanager

import android.app.Application
import java.lang.Thread.UncaughtExceptionHandler
import java.lang.Thread.getDefaultUncaughtExceptionHandler
import java.lang.Thread.setDefaultUncaughtExceptionHandler

/**
 * Installs our own [AppExceptionHandler] as the default exception handler,
 * which wraps both [oldSystemHandler] and [newFirebaseCrashlyticsHandler]
 * and calls one or another based on the context and exception being managed.
 */
object CrashHandler {
    object SilentExceptionHandler : UncaughtExceptionHandler {
        override fun uncaughtException(thread: Thread, e: Throwable) {
            // Do nothing in this init Uncaught Exception Handler.
        }
    }

    fun setupCrashHandler(application: Application) {
        try {
            val oldSystemHandler = getDefaultUncaughtExceptionHandler() // Preserve the system's default exception handler for this process.
            setDefaultUncaughtExceptionHandler(SilentExceptionHandler)
            val newFirebaseCrashlyticsHandler = getDefaultUncaughtExceptionHandler()
            // When no default handler existed, no wrapper is installed and SilentExceptionHandler
            // stays the default.
            if (oldSystemHandler != null) {
                setDefaultUncaughtExceptionHandler(AppExceptionHandler(oldSystemHandler, newFirebaseCrashlyticsHandler, application))
            }
        } catch (e: Exception) {
            // Setup failures are only printed and do not stop application startup.
            e.printStackTrace()
        }
    }
}
