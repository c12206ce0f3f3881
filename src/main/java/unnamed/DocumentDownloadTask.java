package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.bumptech.glide.load.model.GlideUrl;
import com.sollezo.LocalizationManager;
import com.sollezo.dialogs.DialogUtils;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.interfaces.AssetDownloadListener;
import com.sollezo.meglinks.Meglink;
import com.sollezo.utils.CustomHttpUrlFetcher;
import com.sollezo.utils.DocumentUtils;
import com.sollezo.utils.StorageUtils;
import com.sollezo.utils.UrlUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Downloads one document (or map file) into the event assets directory while a progress dialog
 * shows the percentage. Parameters: url, file path under the assets directory, document uuid
 * (null for maps), title. Afterwards the listener is told, or, without one, the document is
 * opened as DocumentUtils.openDocument would open a file that is already there.
 */
public class DocumentDownloadTask extends AsyncTask<String, Integer, String> {
    public final WeakReference<Activity> activityRef;
    public final AssetDownloadListener listener;
    public final ProgressDialog progressDialog;
    public final Meglink meglink;
    public final boolean showAsSubFragment;

    public String url;
    public String filePath;
    public String uuid;
    public String title;

    public DocumentDownloadTask(Activity activity, AssetDownloadListener listener, ProgressDialog progressDialog, Meglink meglink, boolean showAsSubFragment) {
        this.activityRef = new WeakReference<>(activity);
        this.listener = listener;
        this.progressDialog = progressDialog;
        this.meglink = meglink;
        this.showAsSubFragment = showAsSubFragment;
    }

    /**
     * Returns the absolute path of the stored file, or null when the download failed or was
     * cancelled; a partly written file is deleted again.
     */
    @Override
    public String doInBackground(String... params) {
        url = params[0];
        filePath = params[1];
        uuid = params[2];
        title = params[3];
        Activity activity = activityRef.get();
        if (activity == null || url == null || filePath == null) {
            return null;
        }

        File outputFile = new File(StorageUtils.getInstance().getEventAssetsStoragePath() + "/" + filePath);
        // Private documents under the private assets domain are fetched with the session headers,
        // as in DocumentUtils.saveUrlToFile.
        String privateDomain = AppConfigurationProvider.getPrivateAssetsDomain();
        boolean registered = !DocumentUtils.isDocumentPublic(activity, uuid) && (privateDomain == null || url.startsWith(privateDomain));
        GlideUrl glideUrl = registered ? UrlUtils.getUrlWithHeaders(activity, url) : new GlideUrl(url);

        CustomHttpUrlFetcher urlFetcher = new CustomHttpUrlFetcher(glideUrl);
        boolean complete = false;
        try {
            CustomHttpUrlFetcher.HttpUrlFetcher result = urlFetcher.loadData();
            InputStream inputStream = result.getInputStream();
            if (inputStream == null || (outputFile.getParentFile() != null && !outputFile.getParentFile().isDirectory() && !outputFile.getParentFile().mkdirs())) {
                return null;
            }
            int total = result.getContentLength();
            try (OutputStream output = new FileOutputStream(outputFile)) {
                byte[] buffer = new byte[8192];
                long written = 0;
                int read;
                while ((read = inputStream.read(buffer)) > 0) {
                    if (isCancelled()) {
                        return null;
                    }
                    output.write(buffer, 0, read);
                    written += read;
                    // The length is -1 when the server sends none; the dialog then shows no percentage.
                    if (total > 0) {
                        publishProgress((int) (written * 100 / total));
                    }
                }
            }
            complete = true;
            return outputFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            urlFetcher.cleanup();
            if (!complete) {
                outputFile.delete();
            }
        }
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(String.format(Locale.getDefault(), "%s %d%%", title == null ? "" : title, values[0]));
        }
    }

    @Override
    public void onPostExecute(String absolutePath) {
        Activity activity = activityRef.get();
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (absolutePath == null) {
            DialogUtils.showToast(activity, LocalizationManager.getString("error_occured"), Toast.LENGTH_SHORT);
            return;
        }

        if (listener != null) {
            listener.onAssetDownloaded(uuid, absolutePath, url);
            return;
        }

        // the same type resolution as DocumentUtils.openDocument: the mime type, else the extension
        String extension = filePath.substring(filePath.lastIndexOf('.') + 1).toLowerCase(Locale.getDefault());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (!TextUtils.isEmpty(mimeType)) {
            extension = mimeType;
        }
        DocumentUtils.documentPostAvailabilityAction(activity, showAsSubFragment, meglink, title, absolutePath, url, uuid, extension);
    }
}
