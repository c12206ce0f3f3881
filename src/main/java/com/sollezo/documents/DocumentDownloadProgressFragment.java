/*
 * Shows a spinner progress dialog titled with the document title, and starts a
 * DocumentDownloadTask bound to it as soon as the dialog is built. The fields url, filePath, uuid,
 * title and listener, plus meglink and showAsSubFragment through their setters, must be set before
 * the dialog is shown, because onCreateDialog reads them once. Cancelling the dialog cancels the
 * task and deletes the file at filePath.
 */
package com.sollezo.documents;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.sollezo.interfaces.AssetDownloadListener;
import com.sollezo.meglinks.Meglink;
import com.sollezo.utils.StorageUtils;

import java.io.File;

import unnamed.DocumentDownloadTask;

public class DocumentDownloadProgressFragment extends DialogFragment {
    public String title;
    public Meglink meglink;
    public DocumentDownloadTask downloadTask;
    public String url;
    public String filePath;
    public String uuid;
    public AssetDownloadListener listener;
    public boolean showAsSubFragment;

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        downloadTask.cancel(true);
        // filePath is relative to the event assets storage path; deleting it ensures a cancelled
        // download leaves no file behind.
        File file = new File(StorageUtils.getInstance().getEventAssetsStoragePath(), filePath);

        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light);

        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setMessage(title);
        downloadTask = new DocumentDownloadTask(getActivity(), listener, progressDialog, meglink, showAsSubFragment);
        downloadTask.execute(url, filePath, uuid, title);
        return progressDialog;
    }

    public void setMeglink(Meglink meglink) {
        this.meglink = meglink;
    }

    public void setShowAsSubFragment(boolean showAsSubFragment) {
        this.showAsSubFragment = showAsSubFragment;
    }
}
