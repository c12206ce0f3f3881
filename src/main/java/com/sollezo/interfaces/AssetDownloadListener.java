package com.sollezo.interfaces;

/**
 * Receives the local and remote location of each downloaded asset, keyed by media uuid.
 */
public interface AssetDownloadListener {

    /**
     * Called when an asset has been downloaded.
     *
     * @param localSource The local path or URL to the asset.
     * @param remoteUrl The download URL of the asset.
     */
    void onAssetDownloaded(String mediaUuid, String localSource, String remoteUrl);

}
