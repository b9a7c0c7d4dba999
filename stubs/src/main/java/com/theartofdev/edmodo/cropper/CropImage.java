/*
 * Stand-in for Android-Image-Cropper's CropImage helper (com.theartofdev.edmodo:android-image-cropper,
 * not served here): the pick-image chooser, the permission checks and the start of the crop screen.
 */
package com.theartofdev.edmodo.cropper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.util.Arrays;

public final class CropImage {

    public static final int PICK_IMAGE_CHOOSER_REQUEST_CODE = 200;
    public static final int PICK_IMAGE_PERMISSIONS_REQUEST_CODE = 201;
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE = 2011;
    public static final String CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    public static final String CROP_IMAGE_EXTRA_OPTIONS = "CROP_IMAGE_EXTRA_OPTIONS";

    private CropImage() {
    }

    /** True when the app declares CAMERA in its manifest but it is not granted (SDK 23+). */
    public static boolean isExplicitCameraPermissionRequired(Context context) {
        return Build.VERSION.SDK_INT >= 23
                && declaresPermission(context, Manifest.permission.CAMERA)
                && context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
    }

    private static boolean declaresPermission(Context context, String permission) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            return info.requestedPermissions != null
                    && Arrays.asList(info.requestedPermissions).contains(permission);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void startPickImageActivity(Activity activity) {
        // Only a content picker is offered here; the real chooser also lists camera capture apps.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        activity.startActivityForResult(Intent.createChooser(pick, "Select source"),
                PICK_IMAGE_CHOOSER_REQUEST_CODE);
    }

    public static Uri getPickImageResultUri(Context context, Intent data) {
        // Null data gives null here, while the real method then returns the camera capture output
        // uri.
        return data == null ? null : data.getData();
    }

    /** True for a content:// uri while READ_EXTERNAL_STORAGE is not granted (SDK 23+). */
    public static boolean isReadExternalStoragePermissionsRequired(Context context, Uri uri) {
        return Build.VERSION.SDK_INT >= 23
                && context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED
                && uri != null && "content".equals(uri.getScheme());
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    public static ActivityResult getActivityResult(Intent data) {
        // Reads the intent's data uri; the real method reads a parcelable result extra and returns
        // null itself when data is null.
        return new ActivityResult(data == null ? null : data.getData());
    }

    public static final class ActivityBuilder {

        private final Uri source;
        private final Bundle options = new Bundle();

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
            options.putString("cropShape", cropShape.name());
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            options.putBoolean("fixAspectRatio", fixAspectRatio);
            return this;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            options.putString("guidelines", guidelines.name());
            return this;
        }

        public ActivityBuilder setMultiTouchEnabled(boolean multiTouchEnabled) {
            options.putBoolean("multiTouchEnabled", multiTouchEnabled);
            return this;
        }

        public ActivityBuilder setOutputCompressQuality(int quality) {
            options.putInt("outputCompressQuality", quality);
            return this;
        }

        public ActivityBuilder setAllowRotation(boolean allowRotation) {
            options.putBoolean("allowRotation", allowRotation);
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class)
                    .putExtra(CROP_IMAGE_EXTRA_SOURCE, source)
                    .putExtra(CROP_IMAGE_EXTRA_OPTIONS, options);
            // The options are not checked before starting, while the real start validates them and
            // throws on bad values.
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {

        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        /** The cropped image: here the picked image itself. */
        public Uri getUri() {
            return uri;
        }
    }
}
