/*
 * Pairs a package version number with the task that downloads and extracts that package update;
 * the constructor sets both fields, and the getters read them.
 */
package com.sollezo.eventsmanager;

import com.sollezo.eventsmanager.tasks.DownloadAndExtractPackageUpdateTask;

public class PackageUpdateInfo {

    public int packageVersion;
    public DownloadAndExtractPackageUpdateTask downloadTask;

    public PackageUpdateInfo(int packageVersion, DownloadAndExtractPackageUpdateTask downloadTask) {
        this.packageVersion = packageVersion;
        this.downloadTask = downloadTask;
    }

    public DownloadAndExtractPackageUpdateTask getDownloadAndExtractPackageUpdateTask() {
        return this.downloadTask;
    }

    public int getPackageVersion() {
        return this.packageVersion;
    }


}
