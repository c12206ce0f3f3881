/*
 * Runs bundled events content extraction through EventsManager as a WorkManager job, mapping its
 * boolean result to success or failure.
 */
package com.sollezo.main.tasks

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.sollezo.eventsmanager.EventsManager

class ExtractBundleEventContentWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {
    override fun doWork(): Result {
        val isExtracted = EventsManager.getInstance().extractBundledEventsContent()
        return if (isExtracted) {
            Result.success()
        } else Result.failure()
    }
}
