package com.sollezo.eventsmanager.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.PackageUpdateInfo;
import com.sollezo.logging.OnScreenLogging;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.utils.BroadcastUtils;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadEventContentUpdatesTask extends AsyncTask<Void,Void,Void> {

    public final WeakReference<Context> contextRef;
    public JSONArray updatesArray;
    public Hashtable<String, PackageUpdateInfo> runningUpdates;
    public Event event;
    public boolean showNoUpdatesMessage;
    public boolean allowLargePackages;

    public DownloadEventContentUpdatesTask(Context context, JSONArray updatesArray, Hashtable<String, PackageUpdateInfo> runningUpdates, Event event, boolean showNoUpdatesMessage, boolean allowLargePackages){
        this.contextRef = new WeakReference<Context>(context);
        this.updatesArray = updatesArray;
        this.allowLargePackages = allowLargePackages;
        this.runningUpdates = runningUpdates;
        this.event = event;
        this.showNoUpdatesMessage = showNoUpdatesMessage;
    }

    public final void processUpdates(){
        if (updatesArray == null)
            return;

        if (updatesArray.length() == 0){
            //There are no updates available for the event

            if (this.showNoUpdatesMessage){
                //Notify the user that there are no updates for the event
                BroadcastUtils.sendBroadcastEvent(new BroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_CONTENT, "BROADCAST_PARAM_EVENT_NO_UPDATES"));
            }

        }
        else if ((updatesArray != null) && (updatesArray.length() > 0)){
            //There are updates available.

            try {
                //Package size above which a download needs to be allowed explicitly
                int packageSizeLimit = CurrentEventConfigurationProvider.getPackageSizeWarningLimit();

                //Check available updates for all the packages
                for(int i = 0; i < updatesArray.length(); i++){
                    JSONObject package2updateJSON = updatesArray.getJSONObject(i);

                    String packageName = package2updateJSON.getString("key");
                    int packageVersion = package2updateJSON.getInt("version");
                    String packageUrl = package2updateJSON.getString("url");
                    int packageSize = package2updateJSON.getInt("package_size");

                    //Checking if a version of the package is already being downloaded
                    if (runningUpdates.containsKey(packageName)){
                        if (packageVersion <= Objects.requireNonNull(runningUpdates.get(packageName)).getPackageVersion()){
                            //Same or newer version of package already in progress, no need to download
                            continue;
                        }
                        else{
                            //Newer version of the package available, cancelling last download request
                            Objects.requireNonNull(runningUpdates.get(packageName)).getDownloadAndExtractPackageUpdateTask().cancel(true);
                            //Removing current package update info
                            runningUpdates.remove(packageName);
                        }
                    }

                    //Confirmation of large packages
                    if ((packageSize < packageSizeLimit) || ((packageSize >= packageSizeLimit) && allowLargePackages)){
                        //Package size is OK to download. Automatic download/extract/apply package update

                        //Creating an Async task for downloading and extracting the new version of the package
                        DownloadAndExtractPackageUpdateTask downloadAndExtractPackageUpdateTask = new DownloadAndExtractPackageUpdateTask(this.contextRef.get(), event, runningUpdates);
                        downloadAndExtractPackageUpdateTask.execute(packageName, packageVersion, packageUrl);

                        runningUpdates.put(packageName, new PackageUpdateInfo(packageVersion, downloadAndExtractPackageUpdateTask));

                    }
                }
            }
            catch (JSONException e) {
                OnScreenLogging.logOnScreen("Invalid server response JSON");
            }

        }
    }

    @Override
    public Void doInBackground(Void...params){
        processUpdates();
        return null;
    }

    @Override
    public void onPreExecute(){

    }

}
