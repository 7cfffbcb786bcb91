/*
 * Stand-in for Play services (com.google.android.gms:play-services-base): ImageManager, which loads
 * an image from a Uri into an ImageView.
 */
package com.google.android.gms.common.images;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public final class ImageManager {
    private ImageManager() {
    }

    public static ImageManager create(Context context) {
        return new ImageManager();
    }

    public void loadImage(ImageView imageView, Uri uri) {
        imageView.setImageURI(uri);
    }
}
