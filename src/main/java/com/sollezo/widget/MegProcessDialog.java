package com.sollezo.widget;

import android.app.Activity;
import android.app.ProgressDialog;

import com.sollezo.utils.StylesAndThemesUtils;

/**
 * The spinning wait dialog shown while a networking request runs, in the app's dialog style.
 */
public class MegProcessDialog {

    public final ProgressDialog progressDialog;

    public MegProcessDialog(Activity activity) {
        progressDialog = new ProgressDialog(StylesAndThemesUtils.getProgressDialogTheme(activity));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
    }

    /**
     * A cancelable dialog also closes on back and on a touch outside it.
     */
    public void setLoadingDialogCancelable(boolean cancelable) {
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(cancelable);
    }

    public boolean isLoadingDialogShowing() {
        return progressDialog.isShowing();
    }

    public void showLoadingDialog() {
        progressDialog.show();
    }

    public void dismissLoadingDialog() {
        progressDialog.dismiss();
    }
}
