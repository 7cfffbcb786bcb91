package com.jaldelor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.jaldelor.R;
import com.jaldelor.api.account.ProfileImageInfo;
import com.jaldelor.api.request.query.RequestContext;
import com.jaldelor.imaging.RequestManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Image URLs built from a file name and its folder on the server, image loading into views through
 * the shared Volley ImageLoader, and the local files of picked, cropped and captured photos.
 */
public class ImageFileUtil {

    /** Where each user's profile image lies, by user name. */
    public static final Map<String, ImageInfo> cache = new HashMap<String, ImageInfo>();

    public static class ImageInfo {
        public String fileName;
        public String filePath;
    }

    /** base URL + "/images/" + folder + "/" + file name; the small size is asked for with "?size=small". */
    public static String buildImageUrl(String fileName, String folder, boolean small) {
        return RequestContext.getBaseUrl() + "/images/" + folder + "/" + fileName + (small ? "?size=small" : "");
    }

    public static String buildGiftImageUrl(String photoPath, String giftId) {
        return RequestContext.getBaseUrl() + "/images/" + photoPath + "/" + giftId + ".png";
    }

    public static void cacheImageInfo(ImageInfo info, String userName, ProfileImageInfo result) {
        cacheImageDetails(info, userName, result.fileName, result.filePath);
    }

    public static void cacheImageDetails(ImageInfo info, String userName, String fileName, String filePath) {
        final ImageInfo entry = info != null ? info : new ImageInfo();
        entry.fileName = fileName;
        entry.filePath = filePath;
        cache.put(userName, entry);
    }

    public static void loadImage(Context context, String url, ImageView view) {
        loadImage(context, url, view, 0);
    }

    /** placeholderRes (0 for none) shows while loading, on failure and for an empty url. */
    public static void loadImage(Context context, String url, ImageView view, int placeholderRes) {
        final ImageLoader loader = RequestManager.getInstance(context).getImageLoader();
        if (view instanceof NetworkImageView) {
            final NetworkImageView networkView = (NetworkImageView) view;
            networkView.setDefaultImageResId(placeholderRes);
            networkView.setErrorImageResId(placeholderRes);
            networkView.setImageUrl(url, loader);
        } else if (TextUtils.isEmpty(url)) {
            if (placeholderRes != 0) {
                view.setImageResource(placeholderRes);
            } else {
                view.setImageDrawable(null);
            }
        } else {
            loader.get(url, ImageLoader.getImageListener(view, placeholderRes, placeholderRes));
        }
    }

    public static void loadImage(Context context, String url, ImageView view, ImageLoader.ImageListener listener) {
        if (!TextUtils.isEmpty(url)) {
            RequestManager.getInstance(context).getImageLoader().get(url, listener);
        }
    }

    /** A user's small profile image, whose location is remembered under the user name. */
    public static void displayProfileImage(String userName, String fileName, String folder, ImageView view) {
        cacheImageDetails(cache.get(userName), userName, fileName, folder);
        loadImage(view.getContext(), buildImageUrl(fileName, folder, true), view, R.drawable.ic_person_grey600_48dp);
    }

    public static File createTempImageFile(Context context, String prefix) throws IOException {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return File.createTempFile(prefix + "_" + System.currentTimeMillis(), ".jpg", dir);
    }

    /** The camera intent that writes its picture into file (when there is one). */
    public static Intent buildCaptureIntent(Activity activity, int requestCode, File file) {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (file != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        }
        return intent;
    }

    /** Starts the camera for requestCode; returns the URI its picture goes to. */
    public static Uri startCamera(Activity activity, int requestCode, File file) {
        activity.startActivityForResult(buildCaptureIntent(activity, requestCode, file), requestCode);
        return file != null ? Uri.fromFile(file) : null;
    }

    public static Bitmap loadBitmap(Context context, Uri uri) throws IOException {
        final InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    public static void deleteFile(Uri uri) {
        if (uri != null && "file".equals(uri.getScheme())) {
            new File(uri.getPath()).delete();
        }
    }
}
