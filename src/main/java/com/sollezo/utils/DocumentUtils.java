/*
 * Helpers for the event's documents: they check per-document flags and password locks, and then
 * open each document either in the app or in an external viewer, downloading it first if needed.
 * The flag and permission checks read the document's first database row, and a missing row or null
 * flag usually counts as allowed. The password state lives in the event's shared preferences under
 * keys built from the document alias, and setDocumentAuthenticated and isDocumentsAuthenticated
 * keep the stored password and flag in sync. The main path runs downloadDocumentFromUuid, then
 * openDocument, then either documentPostAvailabilityAction when the local copy exists or a
 * download progress dialog. Local copies sit under the event asset storage path at the name built
 * by getFinalFilePath.
 */
package com.sollezo.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.Toast;

import com.bumptech.glide.load.model.GlideUrl;
import com.sollezo.ApplicationManager;
import com.sollezo.LocalizationManager;
import com.sollezo.PDFActivity;
import com.sollezo.R;
import com.sollezo.database.DBQueriesProvider;
import com.sollezo.database.DBQuery;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.dialogs.DialogUtils;
import com.sollezo.dialogs.MegDialogManager;
import com.sollezo.documents.DocumentDownloadProgressFragment;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.fragments.ImageFragment;
import com.sollezo.interfaces.AssetDownloadListener;
import com.sollezo.logging.LoggingUtils;
import com.sollezo.main.BaseFragment;
import com.sollezo.main.FragmentLauncher;
import com.sollezo.meglinks.Meglink;
import com.sollezo.meglinks.MeglinkParameter;
import com.sollezo.meglinks.MeglinkParameterUtils;
import com.sollezo.meglinks.MeglinkUtils;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Stateless collection of static helpers; every method takes the context or activity it needs as a
 * parameter.
 */
public class DocumentUtils {

    /**
     * Reports whether any session, booth, person or product row lists this document uuid in its
     * documents column, using a substring LIKE match, so the uuid can appear anywhere inside a
     * longer list value.
     */
    public static boolean isDocumentReferenced(Context context, String uuid) {
        if(uuid == null)
            return false;

        // escape quotes so the uuid cannot break out of the LIKE literal
        String escapedUuid = uuid.replace("'", "''");

        DBQuery query = new DBQuery();
        // The session query's WHERE clause is extended with UNION ALL selects over the booth,
        // person and product tables, so one cursor gathers the matches from all four.
        query.alias = DatabaseEntityHelper.DatabaseEntityAliases.SESSION;
        query.selectPart = new String[]{EntityColumns.DOCUMENTS};
        query.wherePart = EntityColumns.DOCUMENTS + " LIKE '%" + escapedUuid + "%'"
                + " UNION ALL "
                + "SELECT " + EntityColumns.DOCUMENTS + " FROM " + DatabaseEntityHelper.DatabaseEntityAliases.BOOTH + " where " + EntityColumns.DOCUMENTS + " LIKE '%" + escapedUuid + "%'"
                + " UNION ALL "
                + "SELECT " + EntityColumns.DOCUMENTS + " FROM " + DatabaseEntityHelper.DatabaseEntityAliases.PERSON + " where " + EntityColumns.DOCUMENTS + " LIKE '%" + escapedUuid + "%'"
                + " UNION ALL "
                + "SELECT " + EntityColumns.DOCUMENTS + " FROM " + DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT + " where " + EntityColumns.DOCUMENTS + " LIKE '%" + escapedUuid + "%'";

        Cursor cursor = query.toCursor(context);
        if (cursor == null ) {
            return false;
        } else{
            // One or more rows from any of the four tables is enough; a null cursor counts as not
            // referenced.
            boolean hasEntries = cursor.getCount() >= 1;
            cursor.close();
            return hasEntries;
        }
    }

    /**
     * A stored true flag only counts while the saved password still equals the event's current
     * documents password, compared ignoring case. If the configured password differs (for example
     * it was changed after the user unlocked), the flag is cleared in preferences and false is
     * returned. With no configured password the stored flag is returned unchanged.
     */
    public static boolean isDocumentsAuthenticated(Context context) {
        SharedPreferences preferences = EventsManager.getEventSharedPreferences(context);
        String documentAlias = DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT.name();
        boolean isAuthenticated = preferences.getBoolean(documentAlias + "_authenticated", false);
        String savedValue = getDocumentPassword(context);
        String expectedValue = CurrentEventConfigurationProvider.getDocumentsPasswordValue();
        if(expectedValue != null && expectedValue.equalsIgnoreCase(savedValue)){
            return isAuthenticated;
        } else if (expectedValue != null && !expectedValue.equalsIgnoreCase(savedValue)){
            setDocumentAuthenticated(context, false);
            isAuthenticated = false;
        }

        return isAuthenticated;
    }

    /**
     * When unlocking, the current configured password is saved first, so isDocumentsAuthenticated
     * later sees a match; locking leaves the saved password as it is.
     */
    public static void setDocumentAuthenticated(Context context, boolean authenticated) {
        if(authenticated)
            saveDocumentPassword(context, CurrentEventConfigurationProvider.getDocumentsPasswordValue());
        SharedPreferences preferences = EventsManager.getEventSharedPreferences(context);
        String documentAlias = DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT.name();
        preferences.edit().putBoolean(documentAlias + "_authenticated", authenticated).apply();
    }

    /**
     * Here a missing share value counts as disabled, unlike canShareDocument, which treats null as
     * allowed; any value other than "0" enables sharing.
     */
    public static boolean isShareEnabled(ContentValues values) {
        String shareAllowed = values.getAsString(EntityColumns.SHARE);
        return (shareAllowed != null && !shareAllowed.equals("0"));
    }

    /**
     * A null uuid is not public, but a uuid with no local row is treated as public; a null or
     * non-"0" public column also means public.
     */
    public static boolean isDocumentPublic(Context context, String uuid) {
        if(uuid == null)
            return false;

        ContentValues values = DBQueriesProvider.getDocumentFirstRowQuery(context, uuid).toContentValues(context);

        if(values == null)
            return true;

        String publicDocument = values.getAsString(EntityColumns.PUBLIC);
        return (publicDocument == null || !publicDocument.equals("0"));
    }

    public static String getFinalFilePath(String url) {
        if(url == null)
            return null;

        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(url).toLowerCase(Locale.getDefault());
        return url.replace("?", "").replace("%","").replace(" ","").replace(":","") + "." + fileExtension.toLowerCase(Locale.getDefault());
    }

    /**
     * Logs the navigation to the document's detail meglink before the lookup, so it is logged even
     * if the document row is missing, in which case nothing opens.
     */
    public static void downloadDocumentFromUuid(Activity activity, boolean showAsSubFragment, Meglink originMeglink, String uuid, String title) {
        LoggingUtils.logEvent(activity, null, "navigation", "switch_to_screen", MeglinkUtils.getDetailViewMeglink(DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT, uuid));

        ContentValues values = DBQueriesProvider.getDocumentFirstRowQuery(activity, uuid).toContentValues(activity);
        if(values == null)
            return;

        String documentTitle = title;
        if (title == null || title.isEmpty())
            documentTitle = values.getAsString(EntityColumns.TITLE);
        String url = values.getAsString(EntityColumns.DOCUMENT.FILE_FULL_URL);
        // The same full URL is passed both as the remote URL and as the source for the local file
        // name.
        openDocument(activity, showAsSubFragment, originMeglink, documentTitle, url, url, uuid);
    }

    /**
     * True only when a local copy exists at the path derived from the document's stored full URL;
     * a missing row returns false.
     */
    public static boolean isDocumentDownloaded(Context context, String uuid) {
        ContentValues values = DBQueriesProvider.getDocumentFirstRowQuery(context, uuid).toContentValues(context);
        if(values == null)
            return false;

        String url = values.getAsString(EntityColumns.DOCUMENT.FILE_FULL_URL);
        String filePath = getFinalFilePath(url);

        File outputFile = new File(StorageUtils.getInstance().getEventAssetsStoragePath() + "/" + filePath);
        return outputFile.exists();
    }

    /**
     * Same existence check as above, but starting from a URL instead of a database lookup.
     */
    public static boolean isDocumentDownloaded(String url) {
        String filePath = getFinalFilePath(url);

        File outputFile = new File(StorageUtils.getInstance().getEventAssetsStoragePath() + "/" + filePath);
        return outputFile.exists();
    }

    /**
     * Stored per event, because the preferences come from the event's shared preferences.
     */
    public static void saveDocumentPassword(Context context, String password) {
        SharedPreferences preferences = EventsManager.getEventSharedPreferences(context);
        String documentAlias = DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT.name();
        preferences.edit().putString(documentAlias + "_password", password).apply();
    }

    /**
     * Returns null when no password has been saved, which never matches a configured password in
     * isDocumentsAuthenticated.
     */
    public static String getDocumentPassword(Context context) {
        SharedPreferences preferences = EventsManager.getEventSharedPreferences(context);
        String documentAlias = DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT.name();
        return preferences.getString(documentAlias + "_password", null);

    }

    /**
     * Permissive defaults: a null uuid, a missing row or a null download column all allow
     * download; only the value "0" blocks it.
     */
    public static boolean canDownloadDocument(Context context, String uuid) {
        if(uuid == null)
            return true;

        ContentValues values = DBQueriesProvider.getDocumentFirstRowQuery(context, uuid).toContentValues(context);
        if(values == null)
            return true;

        String downloadAllowed = values.getAsString(EntityColumns.DOWNLOAD);
        return (downloadAllowed == null || !downloadAllowed.equals("0"));
    }

    /**
     * Same permissive rule as canDownloadDocument, applied to the share column.
     */
    public static boolean canShareDocument(Context context, String uuid) {
        if(uuid == null)
            return true;

        ContentValues values = DBQueriesProvider.getDocumentFirstRowQuery(context, uuid).toContentValues(context);
        if(values == null)
            return true;

        String shareAllowed = values.getAsString(EntityColumns.SHARE);
        return (shareAllowed == null || !shareAllowed.equals("0"));

    }

    /**
     * Returns the remote URL only if the row exists, sharing is explicitly enabled and the
     * document is public; otherwise null.
     */
    public static String getSharedDocumentUrl(Context context, String uuid) {
        ContentValues values = DBQueriesProvider.getDocumentFirstRowQuery(context, uuid).toContentValues(context);

        if(values == null) // missing in local
            return null;

        if(!isShareEnabled(values))
            return null;

        if(!isDocumentPublic(context, uuid))
            return null;

        return values.getAsString(EntityColumns.DOCUMENT.FILE_FULL_URL);
    }

    /**
     * Decides whether the password dialog must block opening. If the meglink's uuid is referenced
     * by a session, booth, person or product, the document is never locked. Otherwise it is locked
     * when the event enables the documents password and the user is not authenticated. An
     * ignore_password parameter parsed as true ("true" in any case) then lifts the lock.
     */
    public static boolean documentsLocked(Context context, Meglink meglink) {
        boolean isLocked = false;

        boolean isReferenced = meglink != null && DocumentUtils.isDocumentReferenced(context, meglink.getUuid());
        if (!isReferenced) {
            if(CurrentEventConfigurationProvider.isDocumentsPasswordEnabled())
                isLocked = !DocumentUtils.isDocumentsAuthenticated(context);
        } else {
            return false;
        }

        // check if the meglink has a parameter to ignore passwords
        if(meglink == null)
            return isLocked;
        ArrayList<MeglinkParameter> parameters = meglink.getParameters();
        if(parameters == null)
            return isLocked;

        if(MeglinkParameterUtils.hasParameter(parameters, MeglinkUtils.MeglinkParams.ignore_password.name())) {
            String value = MeglinkParameterUtils.getParameter(parameters, MeglinkUtils.MeglinkParams.ignore_password.name());
            // The parameter can only unlock, never lock; a false or unparsable value leaves the
            // lock as computed.
            isLocked = isLocked && !Boolean.parseBoolean(value);
        }

        return isLocked;
    }

    /**
     * Copies the stream into the file in 4 KB chunks until read returns no more bytes. On any
     * failure the partly written file is deleted so it is not later taken as a finished download.
     * Both streams are closed in every case, and a null stream returns without creating the file.
     */
    public static void writeStreamToFile(InputStream stream, File outputFile) {
        if(stream == null)
            return;
        
        OutputStream output = null;
        try {
            output = new FileOutputStream(outputFile);
            byte[] buffer = new byte[4 * 1024]; // or other buffer size
            int read;
            while ((read = stream.read(buffer)) > 0) {
                output.write(buffer, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
            outputFile.delete();
        } finally {
            try {
                if(output != null)
                    output.close();

                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads the URL into the file, synchronously on the calling thread. Non-public documents
     * whose URL is on the private assets domain, or any non-public URL when no private domain is
     * configured, go through UrlUtils with extra headers. Public documents, including unknown
     * uuids that isDocumentPublic treats as public, use a plain request.
     */
    public static void saveUrlToFile(Context context, String sourceUrl, File outputFile, String documentUuid) {
        if(sourceUrl == null)
            return;

        String privateDomain = AppConfigurationProvider.getPrivateAssetsDomain();

        boolean isPublicDocument = isDocumentPublic(context, documentUuid);
        boolean canUseRegisteredDownloader = !isPublicDocument && (privateDomain == null || sourceUrl.startsWith(privateDomain));

        GlideUrl glideUrl = canUseRegisteredDownloader ? UrlUtils.getUrlWithHeaders(context, sourceUrl) : new GlideUrl(sourceUrl);

        CustomHttpUrlFetcher urlFetcher = null;

        try {
            urlFetcher = new CustomHttpUrlFetcher(glideUrl);
            InputStream inputStream = urlFetcher.loadData().getInputStream();
            DocumentUtils.writeStreamToFile(inputStream, outputFile);
        } catch (Exception e) {
            // On failure the fetcher is cleaned up and the partial file is removed; errors are not
            // rethrown, so callers detect failure by the file's absence.
            e.printStackTrace();
            if (urlFetcher != null)
                urlFetcher.cleanup();

            if (outputFile != null)
                outputFile.delete();
        }
    }

    /**
     * Opens a file that is already local; extension holds the resolved MIME type when one was
     * found, otherwise the raw file extension. On API 21+ and unless external opening is
     * configured, PDF, video and image types are shown in the app and the method returns.
     * Everything else, including PDFs when the PDF library cannot load, falls through to an
     * ACTION_VIEW intent.
     */
    public static void documentPostAvailabilityAction(Activity activity, boolean showAsSubFragment, Meglink originMeglink, String documentTitle, String filePath, String url, String uuid, String extension) {
        if(activity == null)
            return;

        try {
            // unless documents are configured to open outside the app, pdf, video and image are shown in-app
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !CurrentEventConfigurationProvider.isOpenDocumentsOutsideAppEnabled()) {
                // Substring checks match both MIME types and bare extensions, for example
                // "application/pdf" or "pdf".
                if (extension != null && extension.contains("pdf")) { // if is pdf
                    if (ApplicationManager.getInstance(activity).canLoadPdfLibrary()) {
                        // Fullscreen meglinks get a separate PDF activity; others get a fragment
                        // that can sit in the sub-container.
                        if(MeglinkUtils.isFullscreen(originMeglink)) {
                            FragmentUtils.startPDFActivity(activity, originMeglink, filePath, uuid, url, 0, false);
                        } else {
                            FragmentUtils.openPdfFragment(activity, originMeglink, filePath, uuid, url, documentTitle, showAsSubFragment);
                        }
                        return;
                    }
                } else if (extension != null && extension.contains("video")) { // if is video
                    // The video is passed on as a meglink built from the local path, with the
                    // remote URL and uuid attached, and always shown full screen.
                    Meglink videoMeglink = new Meglink(filePath);
                    videoMeglink.setIsVideo(true);
                    videoMeglink.setUrl(url);
                    videoMeglink.setUuid(uuid);
                    videoMeglink.setShowAsFullScreen(true);

                    Bundle bundle = new Bundle();
                    bundle.putString("TITLE_BUNDLE", documentTitle);
                    bundle.putParcelable("MEGLINK_BUNDLE", videoMeglink);
                    FragmentLauncher.handleMeglink(activity, bundle);
                    return;
                } else if (extension != null && (extension.contains("image") || extension.contains("jpg") || extension.contains("png"))) { // if is image
                    Meglink imageMeglink = new Meglink(MeglinkUtils.getDetailViewMeglink(DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT, uuid));
                    // The image is full screen only when it is not shown as a sub-fragment.
                    imageMeglink.setShowAsFullScreen(showAsSubFragment == false);
                    BaseFragment imageFragment = ImageFragment.newInstance(imageMeglink, documentTitle, filePath, url, uuid);
                    imageFragment.setShowSubFragment(showAsSubFragment);
                    imageFragment.setClearSubContainer(showAsSubFragment);
                    FragmentUtils.pushFragmentToBackStack(activity, imageFragment, null, true);
                    return;
                }
            }

            // all other documents
            Uri uri = FileUtils.getUriFromFile(activity, new File(filePath));
            // NO_HISTORY keeps the viewer out of the back stack, and the read grant lets the
            // external app open the file's content URI.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, extension);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException e) { // no viewer installed
            try {
                DialogUtils.showToast(activity, LocalizationManager.getString("compatible_application_not_found"), 0);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.adobe.reader"));
                activity.startActivityForResult(intent, 0);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } catch(Exception e) {
            // Any other failure is shown to the user as a toast with the exception message.
            DialogUtils.showToast(activity, e.getMessage(), 0);
        }
    }

    /**
     * Entry point for opening a document: url is the remote address handed on to the viewers,
     * while fileUrl decides the local file name and type. A locked document shows the
     * authentication dialog with the origin meglink and stops there.
     */
    public static void openDocument(Activity activity, boolean showAsSubFragment, Meglink originMeglink, String documentTitle, String url, String fileUrl, String uuid) {
        if (DocumentUtils.documentsLocked(activity, originMeglink)) {
            MegDialogManager manager = new MegDialogManager(activity);
            manager.showDocumentsAuthenticationDialog(null, originMeglink);
            return;
        }

        String filePath = DocumentUtils.getFinalFilePath(fileUrl);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        // The extension comes from fileUrl; when the platform knows a MIME type for it, that type
        // replaces it, for example "pdf" becomes "application/pdf".
        String extension = MimeTypeMap.getFileExtensionFromUrl(fileUrl).toLowerCase(Locale.getDefault());

        // resolve the mime type, falling back to the file extension
        File outputFile = new File(StorageUtils.getInstance().getEventAssetsStoragePath() + "/" + filePath);
        String contentTypeExtension = mime.getMimeTypeFromExtension(extension);
        if(!TextUtils.isEmpty(contentTypeExtension))
            extension = contentTypeExtension;

        // The lock is checked again before any opening; this time a locked state returns without
        // showing a dialog.
        if (DocumentUtils.documentsLocked(activity, originMeglink)) {
            return;
        }

        // An existing local file opens at once; otherwise a progress dialog gets the path, URL,
        // title, uuid and meglink it needs to download and then open the file.
        if (outputFile.exists()) {
            DocumentUtils.documentPostAvailabilityAction(activity, showAsSubFragment, originMeglink, documentTitle, outputFile.getAbsolutePath(), url, uuid, extension);
        } else {
            DocumentDownloadProgressFragment progressFragment = new DocumentDownloadProgressFragment();
            progressFragment.filePath = filePath;
            progressFragment.url = url;
            progressFragment.title = documentTitle;
            progressFragment.uuid = uuid;
            progressFragment.setMeglink(originMeglink);
            progressFragment.setShowAsSubFragment(showAsSubFragment);

            try {
                // Errors while showing the dialog, such as an activity in the wrong state, are
                // logged and the open is dropped.
                progressFragment.show(activity.getFragmentManager(), "documentDownload");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the outcome of a platform DownloadManager download. The cursor must already be on the
     * row to inspect, and its status and reason are mapped to their constant names. Success shows
     * an indefinite snackbar whose action opens the system downloads list; every other status
     * shows a short toast with the status and reason names.
     */
    public static void checkDocumentDownloadStatus(Activity context, Cursor cursor) {
        if(context == null)
            return;

        String statusText = "";
        String errorText = "";
        // Paused and failed statuses set errorText from the reason column; pending, running and
        // unknown reasons leave it empty.
        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));

        switch (status) {
            case DownloadManager.STATUS_PAUSED:
                statusText = "STATUS_PAUSED";
                switch (reason) {
                    case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
                        errorText = "PAUSED_QUEUED_FOR_WIFI";
                        break;
                    case DownloadManager.PAUSED_UNKNOWN:
                        errorText = "PAUSED_UNKNOWN";

                        break;
                    case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                        errorText = "PAUSED_WAITING_FOR_NETWORK";

                        break;
                    case DownloadManager.PAUSED_WAITING_TO_RETRY:
                        errorText = "PAUSED_WAITING_TO_RETRY";

                        break;
                }
                break;
            case DownloadManager.STATUS_PENDING:
                statusText = "STATUS_PENDING";
                break;
            case DownloadManager.STATUS_RUNNING:
                statusText = "STATUS_RUNNING";
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                statusText = "STATUS_SUCCESSFUL";
                errorText = "Filename:\n";
                break;
            case DownloadManager.STATUS_FAILED:
                statusText = "STATUS_FAILED";
                switch (reason) {
                    case DownloadManager.ERROR_CANNOT_RESUME:
                        errorText = "ERROR_CANNOT_RESUME";
                        break;
                    case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                        errorText = "ERROR_DEVICE_NOT_FOUND";
                        break;
                    case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                        errorText = "ERROR_FILE_ALREADY_EXISTS";
                        break;
                    case DownloadManager.ERROR_FILE_ERROR:
                        errorText = "ERROR_FILE_ERROR";
                        break;
                    case DownloadManager.ERROR_HTTP_DATA_ERROR:
                        errorText = "ERROR_HTTP_DATA_ERROR";
                        break;
                    case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                        errorText = "ERROR_INSUFFICIENT_SPACE";
                        break;
                    case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                        errorText = "ERROR_TOO_MANY_REDIRECTS";
                        break;
                    case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                        errorText = "ERROR_UNHANDLED_HTTP_CODE";
                        break;
                    case DownloadManager.ERROR_UNKNOWN:
                        errorText = "ERROR_UNKNOWN";
                        break;
                }
                break;

        }

        if(status == DownloadManager.STATUS_SUCCESSFUL) {
            Snackbar snackbar = Snackbar.make(context.getWindow().getDecorView().findViewById(R.id.snackBarCoordinatorLayout), LocalizationManager.getString("done"), Snackbar.LENGTH_INDEFINITE)
                    .setActionTextColor(ColorUtils.getPrimaryColor())
                    .setAction(LocalizationManager.getString("show"), view -> context.startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS)));

            // When the snackbar goes away inside PDFActivity, the floating menu and button are
            // moved back to a vertical translation of zero.
            snackbar.getView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {

                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    if(context instanceof PDFActivity) {
                        ViewGroup floatingMenu = ((PDFActivity) context).getFloatingActionsMenu();
                        if(floatingMenu != null)
                            floatingMenu.setTranslationY(0);

                        ImageButton floatingButton = ((PDFActivity) context).getFloatingActionButton();
                        if(floatingButton != null)
                            floatingButton.setTranslationY(0);
                    }
                }
            });
            snackbar.show();
        } else {
            DialogUtils.showToast(context, statusText + "\n" + errorText, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Like openDocument, but without a uuid or lock check, and the result goes to the listener
     * instead of a viewer. A present, non-empty file triggers the listener at once with the URL,
     * relative path and absolute path, while an empty file is downloaded again. Otherwise the
     * progress dialog downloads it and is handed the listener.
     */
    public static void downloadMap(Activity activity, boolean showAsSubFragment, String title, String fileUrl, AssetDownloadListener assetDownloadListener) {
        String filePath = DocumentUtils.getFinalFilePath(fileUrl);

        File outputFile = new File(StorageUtils.getInstance().getEventAssetsStoragePath() + "/" + filePath);

        if (outputFile.exists() && outputFile.length() > 0)
            assetDownloadListener.onAssetDownloaded(fileUrl, filePath, outputFile.getAbsolutePath());
        else {
            DocumentDownloadProgressFragment progressFragment = new DocumentDownloadProgressFragment();
            progressFragment.filePath = filePath;
            progressFragment.url = fileUrl;
            progressFragment.title = title;
            progressFragment.uuid = null;
            progressFragment.listener = assetDownloadListener;
            progressFragment.setShowAsSubFragment(showAsSubFragment);

            try {
                progressFragment.show(activity.getFragmentManager(), "documentDownload");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
