/*
 * Helpers for picking a profile picture: they build a content Uri for a temporary crop file,
 * launch a crop activity that writes a square image to that Uri, and scale a bitmap down or up to
 * a fixed size. performImageCrop calls getTempFileUri, so both need a Context that is an Activity.
 * The crop result comes back to that Activity's onActivityResult under request code 321.
 */
package com.sollezo.nativenetworking.editprofile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.sollezo.LocalizationManager;
import com.sollezo.dialogs.DialogUtils;
import com.sollezo.utils.FileUtils;

import java.io.File;
import java.util.List;

public class EditProfileUtils {

    /**
     * Returns the Uri of the temporary crop image file.
     */
    public static Uri getTempFileUri(Context context) {
        // The name is fixed, so every call points at the same cache file and a later crop
        // overwrites an earlier one.
        File temp = new File(context.getCacheDir() + File.separator + "crop.jpg");
        // Only schedules deletion for when the VM exits; the file is not created here.
        temp.deleteOnExit();
        // The cast throws ClassCastException for a non-Activity Context.
        return FileUtils.getUriFromFile((Activity) context, temp);
    }

    /**
     * Returns true once the crop activity has been started. The source image is the Uri in data
     * when data is non-null, and otherwise the given file.
     */
    public static boolean performImageCrop(Context examplecontext, Intent data, File file) {
        try {
            Uri datauri = null;
            if (data != null) {
                datauri = data.getData();
            }

            Uri uri = getTempFileUri(examplecontext);
            // Crop Image
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setType("image/*");
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // A picker result carries its image as the intent's data. Without one, the image is
            // taken from the given file.
            if (data != null) {
                cropIntent.setDataAndType(datauri, "image/*");
            } else {
                cropIntent.setData(FileUtils.getUriFromFile((Activity) examplecontext, file));
            }

            cropIntent.putExtra("crop", true);
            // Aspect 1:1 together with the 150 by 150 output requests a square crop.
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);

            cropIntent.putExtra("outputX", 150);
            cropIntent.putExtra("outputY", 150);

            //retrieve data on return
            cropIntent.putExtra("return-data", true);
            cropIntent.putExtra("scale", true);
            cropIntent.putExtra("scaleUpIfNeeded", true);

            // The cropped image is written to the shared temporary Uri as well as returned in the
            // result intent via "return-data".
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            cropIntent.putExtra("outputFormat", "JPG");

            // Every activity that can handle the crop intent gets read and write access to the
            // temporary Uri. Without this, the crop app could not write its output there.
            List<ResolveInfo> resInfoList = examplecontext.getPackageManager().queryIntentActivities(cropIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                examplecontext.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            ((Activity) examplecontext).startActivityForResult(cropIntent, 321);
            return true;
        } catch (Exception e) {
            // Any failure, including no crop activity being installed or a Context that is not an
            // Activity, shows a toast and makes the method return false.
            DialogUtils.showToast(examplecontext, LocalizationManager.getString("edit_profile_crop_not_supported"), Toast.LENGTH_SHORT);
        }
        return false;
    }

    /**
     * Scales so that the longer side becomes 512 and the aspect ratio is kept. Smaller images are
     * scaled up too. For example, 1024x768 gives 512 and (int)(512 * 0.75) = 384, and 200x400
     * gives 256x512; fractions are truncated.
     */
    public static Bitmap resizeImage(Bitmap src) {
        int maxSize = 512;
        int outWidth;
        int outHeight;
        int inWidth = src.getWidth();
        int inHeight = src.getHeight();
        if (inWidth > inHeight) {
            outWidth = maxSize;
            outHeight = (int) (maxSize * ((float) inHeight / inWidth));
        } else if (inHeight > inWidth) {
            outWidth = (int) (maxSize * ((float) inWidth / inHeight));
            outHeight = maxSize;
        } else if (inHeight == inWidth) {
            // Square
            outWidth = maxSize;
            outHeight = maxSize;
        } else {
            outWidth = -1;
            outHeight = -1;
        }

        // Passing false turns off bilinear filtering for the scaling.
        return Bitmap.createScaledBitmap(src, outWidth, outHeight, false);
    }
}
