package com.dallarex.customer.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import eu.janmuller.android.simplecropimage.CropImage;

/**
 * Picks a picture from the gallery (result 4000) or the camera (result 3000), then crops it
 * (result 5000, the cropped file's path under "image").
 */
public class PickImageUtilities {

    private static final int REQUEST_CODE_TAKE_PICTURE = 3000;
    private static final int REQUEST_CODE_GALLERY = 4000;
    private static final int REQUEST_CODE_CROP_IMAGE = 5000;

    public static void dispatchPickPictureIntent(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    /**
     * Starts the camera writing into a new file in the cache folder and returns that file, or null
     * when no camera app is there or the file cannot be made.
     */
    public static File dispatchTakePictureIntent(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return null;
        }
        File imageFile;
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            imageFile = File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", activity.getCacheDir());
        } catch (IOException e) {
            return null;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriFromFile(activity, imageFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        return imageFile;
    }

    /**
     * The file's content Uri through the app's FileProvider.
     */
    public static Uri getUriFromFile(Context context, File file) {
        return FileProvider.getUriForFile(context, "com.dallarex.customer.provider", file);
    }

    public static void startCropImage(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, CropImage.class);
        intent.putExtra("image-path", uri);
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 4);
        activity.startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }
}
