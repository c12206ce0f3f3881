/*
 * Downloads one package archive off the main thread, unpacks it beside itself, and then either
 * applies it to the event or broadcasts that it is ready to install. doInBackground reads the
 * package name and URL from the execute arguments. It then runs downloadPackage and extractPackage
 * in that order, stopping at the first failure. The two steps share the downloadedFile field, so
 * extraction relies on the download having set it. The pendingUpdates table is shared with whoever
 * starts these tasks: onPostExecute removes this package from it and, once the table is empty,
 * sends one finished or error broadcast for the whole batch.
 */
package com.sollezo.eventsmanager.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.bumptech.glide.load.model.GlideUrl;
import com.sollezo.eventsmanager.ConfigurationUtils;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.PackageUpdateInfo;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.packagemanager.PackageManager;
import com.sollezo.utils.BroadcastUtils;
import com.sollezo.utils.CustomHttpUrlFetcher;
import com.sollezo.utils.FileUtils;
import com.sollezo.utils.UrlUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Objects;

import org.apache.commons.io.FilenameUtils;

public class DownloadAndExtractPackageUpdateTask extends AsyncTask<Object, Void, Boolean>{

    /**
     * Held weakly so the background work does not keep the Context reachable; get() returns null
     * once the Context has been collected.
     */
    public final WeakReference<Context> contextRef;
    /**
     * Keyed by package name; onPostExecute reads its size to decide whether this task was the last
     * running update.
     */
    public Hashtable<String, PackageUpdateInfo> pendingUpdates;
    public Event event;
    public String packageName;
    public String url;
    /**
     * Set by downloadPackage and read by extractPackage; its parent is the per-package update
     * directory that both methods delete on failure.
     */
    public File downloadedFile;

    public DownloadAndExtractPackageUpdateTask(Context context, Event event, Hashtable<String, PackageUpdateInfo> pendingUpdates){
        this.contextRef = new WeakReference<Context>(context);
        this.event = event;
        this.pendingUpdates = pendingUpdates;
    }

    public final boolean downloadPackage(){
        File outputDirectory = PackageManager.getInstance().createSubpackageUpdateDirectory(this.event.getIdentifier(), packageName);
        // Named after the last path segment of the unmodified URL, so ".../files/update v2.zip" is
        // saved as "update v2.zip".
        downloadedFile = new File(outputDirectory, FilenameUtils.getName(url));

        CustomHttpUrlFetcher customHttpUrlFetcher = null;
        InputStream conn = null;
        DataOutputStream dos = null;

        try {

            //Building the connection with Glide
            String realUrl = url.replaceAll(" ", "%20");
            // realUrl encodes only spaces, so "update v2.zip" is requested as "update%20v2.zip",
            // and every other character passes through unchanged.
            GlideUrl glideUrl = UrlUtils.getUrlWithHeaders(contextRef.get(), realUrl);
            customHttpUrlFetcher = new CustomHttpUrlFetcher(glideUrl);

            // The stream is owned here and is closed either after the copy loop or in the catch
            // block.
            conn = customHttpUrlFetcher.loadData().getInputStream();

            int DOWNLOAD_BUFFER = 1024;
            byte data[] = new byte[DOWNLOAD_BUFFER];
            dos = new DataOutputStream(new FileOutputStream(downloadedFile));

            int count;

            // read returns -1 at end of stream, and the > 0 test also ends the loop on a
            // zero-length read. Cancellation is checked after each write, so at most one more
            // 1024-byte chunk is written after cancel(true).
            while ((count = conn.read(data)) > 0){
                dos.write(data, 0, count);
                if (isCancelled()){
                    break;
                }
            }

            dos.flush();
            dos.close();
            conn.close();

            // A cancelled download still closes its streams but reports false, so doInBackground
            // does not go on to extraction.
            return !isCancelled();
        }
        catch (Exception e){
            e.printStackTrace();

            // Each close is wrapped on its own, so a failure closing the file cannot stop the
            // input stream from closing or the fetcher from being cleaned up.
            if (dos != null){
                try { dos.close(); } catch (Exception ignored) {}
            }
            if (conn != null){
                try { conn.close(); } catch (Exception ignored) {}
            }

            //Cancelling the retrieving request
            if(customHttpUrlFetcher != null){
                customHttpUrlFetcher.cleanup();
            }

            //Delete the temporary update directory
            if (Objects.requireNonNull(downloadedFile.getParentFile()).exists()){
                // Removes the whole update directory, not just the partial file, so nothing from
                // the failed download stays in it.
                FileUtils.deleteRecursive(downloadedFile.getParentFile());
            }

            return false;
        }

    }

    /**
     * Needs the archive fully written by downloadPackage, and unpacks it into the same directory
     * that holds it. On any exception the whole directory, archive included, is removed and false
     * is returned.
     */
    public final boolean extractPackage(){

        try {
            PackageManager.getInstance().extractPackageToDirectory(downloadedFile, downloadedFile.getParentFile(), false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            //Delete the temporary update directory
            if (Objects.requireNonNull(downloadedFile.getParentFile()).exists()){
                FileUtils.deleteRecursive(downloadedFile.getParentFile());
            }

            return false;
        }
    }

    @Override
    public Boolean doInBackground(Object... params) {
        // Arguments are positional: index 0 is the package name and index 2 the URL, while index 1
        // is passed by the caller but not read here. packageName is set before the null-event
        // check, so onPostExecute can still remove the right entry when the task fails early.
        packageName = (String)params[0];
        url = (String)params[2];

        if (event == null){
            return false;
        }

        // Order matters here, because extraction reads downloadedFile, which only downloadPackage
        // sets.
        if (!downloadPackage()){
            return false;
        }

        if (!extractPackage()){
            return false;
        }

        // Any package other than "android_data" is applied right away in the background and its
        // temporary files are removed. "android_data" is instead announced with the event
        // identifier and package name, so a receiver can start the installation.
        if (!packageName.equals("android_data")){
            //apply the update package
            event.applyDownloadedUpdateForPackage(packageName);
            //delete tmp and update files
            ConfigurationUtils.deleteTmpAndUpdatePackageFiles(packageName);
        }
        else{
            //The update for android_data is ready to install, send event to trigger the installation process
            Bundle broadcastEventBundle = new Bundle();
            broadcastEventBundle.putString("BROADCAST_PARAM_EVENT_IDENTIFIER", event.getIdentifier());
            broadcastEventBundle.putString("BROADCAST_PARAM_PACKAGE_NAME", packageName);
            BroadcastUtils.sendBroadcastWithBundle(BroadcastEvent.BroadcastEventAction.EVENT_PACKAGE_UPDATE_READY_TO_INSTALL, broadcastEventBundle);
        }

        return true;
    }

    @Override
    public void onPostExecute(Boolean successfulTask){
        // AsyncTask runs this on the main thread only for a task that was not cancelled, so a
        // cancelled task never reaches the removal below.
        super.onPostExecute(successfulTask);

        this.pendingUpdates.remove(packageName);

        // Only the last task to finish broadcasts, and it reports its own result. With two pending
        // updates, the first to finish leaves a size of 1 and sends nothing; if the second then
        // fails, ERROR is sent even though the first succeeded.
        if (pendingUpdates.size() == 0){
            if (successfulTask){
                BroadcastUtils.sendBroadcastEvent(new BroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_CONTENT, "BROADCAST_PARAM_EVENT_UPDATE_FINISHED"));
            }
            else{
                BroadcastUtils.sendBroadcastEvent(new BroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_CONTENT, "BROADCAST_PARAM_EVENT_UPDATE_ERROR"));
            }
        }
    }

}
