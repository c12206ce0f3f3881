/*
 * WorkManager job that wipes the storage directory, extracts bundled app content through
 * EventsManager, and broadcasts EXTRACT_APP_CONTENT_FINISHED with success or UPDATE_APP_CONTENT
 * with failure.
 */
package com.sollezo.main.tasks

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.sollezo.eventsmanager.EventsManager
import com.sollezo.main.eventbus.BroadcastEvent
import com.sollezo.utils.BroadcastUtils
import com.sollezo.utils.FileUtils
import com.sollezo.utils.StorageUtils
import java.io.File

class ExtractBundledAppContentWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {
    override fun doWork(): Result {
        // The wipe happens before extraction, so earlier contents are gone even when extraction
        // then fails.
        deleteStorageContents()
        val isExtracted = EventsManager.getInstance().extractBundledAppContent()
        if (isExtracted) {
            BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.EXTRACT_APP_CONTENT_FINISHED)
            return if (isExtracted) Result.success() else Result.failure()
        }
        BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_APP_CONTENT)
        return Result.failure()
    }

    private fun deleteStorageContents() {
        val storagePath = StorageUtils.getInstance().storagePath
        val storage = File(storagePath)
        // A missing storage directory needs no deletion.
        if (!storage.exists()) {
            return
        }
        FileUtils.deleteRecursive(storage)
    }
}
