/*
 * Shows a user's photo grid and runs the upload as a chain of activity results. A result under
 * Crop.REQUEST_PICK or CAPTURE_REQUEST goes to cropSquare, which starts a square crop into a new
 * temp file. A successful Crop.REQUEST_CROP result goes to upload. The two URI fields carry the
 * files between these steps. Once the Volley upload ends either way, the temp files are deleted,
 * and on success the grid refetches.
 */
package com.jaldelor.photos.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.jaldelor.R;
import com.jaldelor.activity.BaseActivity;
import com.jaldelor.api.PhotoRequest;
import com.jaldelor.api.PhotoUploadVolleyRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.photo.ProfilePhotosFragment;
import com.jaldelor.util.AnalyticsHelper;
import com.jaldelor.util.ImageFileUtil;
import com.jaldelor.util.ToastUtil;
import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Hosts the photo grid of the user named by the extra "username". For the owner it also takes a
 * new photo: picked from the gallery (android-crop) or captured with the camera, cropped square,
 * then sent as multipart to /photo; the grid reloads once the upload is in.
 */
public class ProfilePhotos extends BaseActivity {

    /**
     * Must differ from Crop.REQUEST_PICK and Crop.REQUEST_CROP, or the switch in onActivityResult
     * will not compile.
     */
    public static final int CAPTURE_REQUEST = 1012;

    /**
     * The file the camera writes to, read from EXTRA_OUTPUT. It is null when the capture intent
     * had no output file, and then a camera result is ignored.
     */
    private Uri captureUri;
    /**
     * The destination of the latest crop, replaced on each cropSquare call. upload reads the
     * cropped picture from here.
     */
    private Uri croppedUri;

    public static Intent createIntent(final Context context, final String username) {
        final Intent intent = new Intent(context, ProfilePhotos.class);
        intent.putExtra("username", username);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return ProfilePhotosFragment.newInstance(getIntent().getStringExtra("username"));
    }

    /** Starts the camera intent built by ImageFileUtil.buildCaptureIntent; its picture goes to the intent's EXTRA_OUTPUT. */
    public void startCapture(final Intent captureIntent) {
        // Stored before launching because onActivityResult finds the picture through this field,
        // not through the returned data.
        captureUri = captureIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        startActivityForResult(captureIntent, CAPTURE_REQUEST);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case Crop.REQUEST_PICK:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    cropSquare(data.getData());
                }
                break;
            case CAPTURE_REQUEST:
                if (resultCode == Activity.RESULT_OK && captureUri != null) {
                    cropSquare(captureUri);
                }
                break;
            case Crop.REQUEST_CROP:
                // RESULT_OK means the crop was written to croppedUri. A cancel, which is neither
                // OK nor RESULT_ERROR, ends the flow with no message.
                if (resultCode == Activity.RESULT_OK) {
                    upload();
                } else if (resultCode == Crop.RESULT_ERROR) {
                    ToastUtil.showToast(this, R.string.profile_photo_upload_failed);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void cropSquare(final Uri source) {
        try {
            // A new file named "cropped_" plus the current millis and ending in .jpg, in the
            // external pictures folder or else the cache folder. If it cannot be created, the flow
            // stops with the failure toast.
            croppedUri = Uri.fromFile(ImageFileUtil.createTempImageFile(this, "cropped"));
        } catch (final IOException e) {
            ToastUtil.showToast(this, R.string.profile_photo_upload_failed);
            return;
        }
        // Forces a 1:1 aspect; the result comes back under Crop.REQUEST_CROP.
        Crop.of(source, croppedUri).asSquare().start(this);
    }

    private void upload() {
        final Bitmap bitmap;
        try {
            bitmap = ImageFileUtil.loadBitmap(this, croppedUri);
        } catch (final IOException e) {
            ToastUtil.showToast(this, R.string.profile_photo_upload_failed);
            return;
        }
        // decodeStream returns null for data it cannot decode, which is handled like a read
        // failure.
        if (bitmap == null) {
            ToastUtil.showToast(this, R.string.profile_photo_upload_failed);
            return;
        }
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Re-encodes the crop as JPEG at quality 80, whatever its format; these bytes go to
        // PhotoRequest.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);

        final PhotoRequest photoRequest = new PhotoRequest();
        photoRequest.setPhotoData(false, false, bos.toByteArray());
        final Request<String> request = new PhotoUploadVolleyRequest(photoRequest, createUploadCallback(), createUploadErrorCallback());
        // The Volley tag under which queued uploads can be cancelled with cancelAll.
        request.setTag("PhotoUpload");
        RequestManager.getInstance(this).add(request);
    }

    /**
     * deleteFile does nothing for null or non-file URIs, so this also works when no capture
     * happened.
     */
    private void deleteTempFiles() {
        ImageFileUtil.deleteFile(croppedUri);
        ImageFileUtil.deleteFile(captureUri);
    }

    private ResultCallback<String> createUploadCallback() {
        return new ResultCallback<String>() {
            @Override
            public Activity getActivity() {
                return ProfilePhotos.this;
            }

            @Override
            public void onResult(final String result) {
                AnalyticsHelper.trackEvent(ProfilePhotos.this, R.string.GA_PhotoUploaded);
                ToastUtil.showToast(ProfilePhotos.this, R.string.profile_photo_upload_success);
                deleteTempFiles();
                // Refreshes only if the current fragment is still a ProfilePhotosFragment.
                final Fragment fragment = getCurrentFragment();
                if (fragment instanceof ProfilePhotosFragment) {
                    ((ProfilePhotosFragment) fragment).fetchPhotosDelayed();
                }
            }
        };
    }

    private ErrorCallback createUploadErrorCallback() {
        return new ErrorCallback() {
            @Override
            public Activity getActivity() {
                return ProfilePhotos.this;
            }

            @Override
            public void onError(final VolleyError error, final int statusCode) {
                AnalyticsHelper.trackEvent(ProfilePhotos.this, R.string.GA_PhotoUploadFailed);
                ToastUtil.showToast(ProfilePhotos.this, R.string.profile_photo_upload_failed);
                // Success and failure both delete the temp files, so a retry needs a new pick or
                // capture.
                deleteTempFiles();
            }
        };
    }
}
