/*
 * WorkManager job that writes map binaries to internal storage, as images or PDFs depending on
 * MapUtils.showMapsImages, and logs the outcome on screen.
 */
package com.sollezo.main.tasks

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.sollezo.logging.OnScreenLogging
import com.sollezo.map.MapUtils

/**
 * Save map images or PDFs to internal storage.
 */
class SaveMapBinariesToInternalStorageWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {
    override fun doWork(): Result {
        val context = applicationContext
        return try {
            val imagesSaved: Boolean = if (MapUtils.showMapsImages(context)) MapUtils.writeMapImageBinariesToFile(context, null) else MapUtils.writeMapPdfBinariesToFile(context, null)
            OnScreenLogging.logOnScreen("Save map binaries to disk: Finished! -> $imagesSaved")
            if (imagesSaved) Result.success() else Result.failure()
        } catch (e: Throwable) {
            OnScreenLogging.logOnScreen("SaveMapBinariesToInternalStorageWorker: " + e.message)
            Result.failure()
        }
    }
}
