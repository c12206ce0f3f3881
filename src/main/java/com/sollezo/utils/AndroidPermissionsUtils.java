/*
 * Wraps Android runtime permission checks. Each is...Granted helper passes checkPermission a
 * permission, a request code and a localized message. checkPermission returns whether the
 * permission is already held. When it is not, it either starts a system request or first shows a
 * dialog that offers the system settings. The Context must be a BaseActivity, since it is cast for
 * requests, and an Activity for the settings button. The results arrive later in that activity's
 * callback, keyed by the Constants codes.
 */
package com.sollezo.utils;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.Html;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sollezo.LocalizationManager;
import com.sollezo.main.BaseActivity;

public class AndroidPermissionsUtils {

    /**
     * Each request type has its own code so the result callback can route it. The two camera codes
     * are distinct, so results for profile editing and for the scanner can be told apart.
     */
    public interface Constants {
        int REQUEST_CODE_ASK_WRITE_CONTACTS_PERMISSIONS = 123;
        int REQUEST_CODE_ASK_WRITE_CALENDAR_PERMISSIONS = 456;
        int REQUEST_CODE_ASK_READ_CALENDAR_PERMISSIONS = 789;
        int REQUEST_CODE_SCANNER_ASK_CAMERA_PERMISSIONS = 987;
        int REQUEST_CODE_EDIT_PROFILE_ASK_CAMERA_PERMISSIONS = 1234;
        int REQUEST_CODE_ASK_WRITE_STORAGE_PERMISSIONS = 654;
        int REQUEST_CODE_ASK_WRITE_STORAGE_AFTER_CAMERA_PERMISSIONS = 321;
    }

    /**
     * Below Marshmallow, permissions are granted at install, so this returns true. Otherwise the
     * result reflects only the state at call time, and a request started here is answered
     * asynchronously. With isSubsequentRequest true and no rationale to show, which Android
     * reports on a first ask or after "don't ask again", the dialog appears and its OK button
     * re-requests. In every other not-granted case the system request starts at once.
     */
    public static boolean checkPermission(Context context, String permission, int permissionRequestCode, String message, boolean isSubsequentRequest) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        boolean hasPermission = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        if (!hasPermission) {
            boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale((BaseActivity) context, permission);
            if (!isSubsequentRequest) {
                requestPermission(context, permission, permissionRequestCode);
            } else {
                if (!shouldShowRationale) {
                    showPermissionDeniedDialog(context, message,
                            (dialogInterface, i) -> requestPermission(context, permission, permissionRequestCode));
                } else {
                    requestPermission(context, permission, permissionRequestCode);
                }
            }
        }
        return hasPermission;
    }

    public static boolean requestWriteContactsPermission(Context context) {
        return checkPermission(context, permission.WRITE_CONTACTS, Constants.REQUEST_CODE_ASK_WRITE_CONTACTS_PERMISSIONS,
                LocalizationManager.getString("app_permission_contacts_message"), true);
    }

    public static void requestPermission(Context context, String permission, int permissionRequestCode) {
        ActivityCompat.requestPermissions((BaseActivity) context, new String[]{permission}, permissionRequestCode);
    }

    /**
     * The message is parsed with Html.fromHtml, so it may contain markup. The dialog cannot be
     * cancelled by tapping outside it. Its neutral button opens system settings, OK runs the given
     * listener, and Cancel only dismisses.
     */
    public static void showPermissionDeniedDialog(Context context, String message, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(StylesAndThemesUtils.getAlertDialogTheme(context))
                .setMessage(Html.fromHtml(message))
                .setCancelable(false)
                .setNeutralButton(LocalizationManager.getString("open").concat(" ").concat(LocalizationManager.getString("settings")), (dialogInterface, i) ->
                        MainUtils.openSystemSettings((Activity) context)
                )
                .setPositiveButton(LocalizationManager.getString("ok"), onClickListener)
                .setNegativeButton(LocalizationManager.getString("cancel"), null)
                .create()
                .show();
    }

    public static boolean isEditProfileCameraPermissionGranted(Context context) {
        return checkPermission(context, permission.CAMERA, Constants.REQUEST_CODE_EDIT_PROFILE_ASK_CAMERA_PERMISSIONS,
                LocalizationManager.getString("app_permission_camera_message"), false);
    }

    public static boolean isScannerCameraPermissionGranted(Context context) {
        return checkPermission(context, permission.CAMERA, Constants.REQUEST_CODE_SCANNER_ASK_CAMERA_PERMISSIONS,
                LocalizationManager.getString("app_permission_camera_message"), true);
    }

    public static boolean isWriteCalendarPermissionGranted(Context context) {
        return checkPermission(context, permission.WRITE_CALENDAR, Constants.REQUEST_CODE_ASK_WRITE_CALENDAR_PERMISSIONS,
                LocalizationManager.getString("app_permission_calendar_message"), true);
    }

    public static boolean isWriteStoragePermissionAfterCameraGranted(Context context) {
        // A null message is safe here because isSubsequentRequest is false, so checkPermission
        // never shows the dialog.
        return checkPermission(context, permission.WRITE_EXTERNAL_STORAGE, Constants.REQUEST_CODE_ASK_WRITE_STORAGE_AFTER_CAMERA_PERMISSIONS,
                null, false);
    }

    public static boolean isWriteStoragePermissionGranted(Context context) {
        // The storage message is a format string filled with the app title.
        return checkPermission(context, permission.WRITE_EXTERNAL_STORAGE, Constants.REQUEST_CODE_ASK_WRITE_STORAGE_PERMISSIONS,
                String.format(LocalizationManager.getString("app_permission_storage_message"),MainUtils.getAppTitle()), false);
    }
}
