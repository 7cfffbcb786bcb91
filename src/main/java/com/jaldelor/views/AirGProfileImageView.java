/*
 * Shows a circular profile picture for a user image URL by first resolving that URL to a file name
 * and path, then loading the bitmap. loadProfileDetails gets the file info from the cache, from
 * the caller, or from a server request whose answer is cached and fed back into loadImageUrl.
 * loadImageUrl either fetches the bitmap through the shared image loader and keeps it as a local
 * bitmap that onLayout puts back, or hands the URL to the network view's own loading. The fields
 * set by a load (activity, imageUrl, small, useLoader) are read again by the callbacks, by
 * onLayout and by reset.
 */
package com.jaldelor.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.jaldelor.ClickListener;
import com.jaldelor.R;
import com.jaldelor.api.account.GetProfileImageInfoApi;
import com.jaldelor.api.account.ProfileImageInfo;
import com.jaldelor.api.account.ProfileImageInfoRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.logging.Logger;
import com.jaldelor.logging.LoggerFactory;
import com.jaldelor.profile.activity.ProfileFetcher;
import com.jaldelor.util.AnalyticsHelper;
import com.jaldelor.util.ImageFileUtil;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * Network image view that loads and caches profile images.
 */
public class AirGProfileImageView extends CircleImageView {

   private static final Logger LOG = LoggerFactory.getLogger(AirGProfileImageView.class.getSimpleName());
   private Bitmap localBitmap;
   /**
    * Handle of the latest image loader request, kept so reset can cancel it.
    */
   private ImageLoader.ImageContainer imageContainer;
   /**
    * Set by any non-null bitmap and cleared only by setImageUrl; while set, each layout pass shows
    * localBitmap or, when that is null, the default drawable.
    */
   private boolean hasLocalBitmap;
   private String imageUrl;
   private Activity activity;
   private boolean clickable = true;
   protected int defaultResId;
   /**
    * Chooses the path in loadImageUrl; only the Flagged methods change it, and the value stays for
    * every later load on this view.
    */
   private boolean useLoader = true;
   /** The size asked for by the last load, used again once the image info has arrived. */
   private boolean small;

   public AirGProfileImageView(final Context context, final AttributeSet attrs, final int defStyle) {
      super(context, attrs, defStyle);
   }

   /**
    * Puts the local bitmap back after each layout pass; the default drawable is looked up through
    * activity, so a load must have set it first.
    */
   @Override
   protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      super.onLayout(changed, left, top, right, bottom);

      if(hasLocalBitmap){
         if(localBitmap==null){
            setImageDrawable(ContextCompat.getDrawable(activity, defaultResId));
         }else{
            setImageBitmap(localBitmap);
         }
      }
   }

   /**
    * Kept so onLayout can draw the default image itself after the local bitmap has been cleared.
    */
   @Override
   public void setDefaultImageResId(final int defaultImage) {
      super.setDefaultImageResId(defaultImage);
      defaultResId = defaultImage;
   }

   public void setIsClickable(boolean clickable) {
      this.clickable = clickable;
   }

   /**
    * A null picture leaves hasLocalBitmap as it was, so once a bitmap has been shown, clearing it
    * makes the next layout show the default image.
    */
   public void setLocalImageBitmap(Bitmap picture) {
      if(picture!=null){
         hasLocalBitmap = true;
      }
      this.localBitmap = picture;
      requestLayout();
   }

   /**
    * The callback holds the view so the server answer can start the bitmap load; an answer whose
    * success is false is dropped.
    */
   private static ResultCallback<ProfileImageInfo> createSuccessListener(final Activity activity, final String imageUrl, final AirGProfileImageView view) {
      return new ResultCallback<ProfileImageInfo>() {

         @Override
         public Activity getActivity() {
            return activity;
         }

         @Override
         public void onResult(ProfileImageInfo response) {
            final ProfileImageInfo result = response;
            if ( result.success ) {
               ImageFileUtil.ImageInfo info = new ImageFileUtil.ImageInfo();
               ImageFileUtil.cacheImageInfo(info, imageUrl, result);
               // Asks for the size that the original call used.
               view.loadImageUrl(activity, result.fileName, result.filePath, view.small);
            }
         }
      };
   }

   /**
    * Loading through the network view drops the local bitmap flag, so onLayout stops replacing the
    * image.
    */
   @Override
   public void setImageUrl(final String url,
                 final ImageLoader imageLoader) {
      hasLocalBitmap = false;
      super.setImageUrl(url, imageLoader);
   }

   public AirGProfileImageView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public AirGProfileImageView(Context context) {
      this(context, null);
   }

   /**
    * The info request is found by its imageUrl tag from submitRequest; both cancels depend on an
    * earlier load, and the image is cleared either way.
    */
   public void reset(){
      if(activity!=null && imageUrl!=null){
         RequestManager.getInstance(activity).cancelAll(imageUrl);
      }

      if (imageContainer != null) {
         imageContainer.cancelRequest();
      }

      setImageBitmap(null);
      setLocalImageBitmap(null);
   }

   public void loadProfileImage(final Activity activity, final String imageUrl, boolean small){
      loadProfileDetails(activity, imageUrl, "", "", small);
   }

   /**
    * File info comes from the cache entry for imageUrl first, then from a server request when
    * either passed string is empty, else from the passed name and path. Example: loadProfileImage
    * passes empty strings, so without a cache entry it always asks the server.
    */
   public void loadProfileDetails(final Activity activity, final String imageUrl, final String fileName, final String filePath, boolean small){
      this.imageUrl = imageUrl;
      this.activity = activity;
      this.small = small;
      ImageFileUtil.ImageInfo imageInfo = ImageFileUtil.cache.get(imageUrl);

      setDefaultImageResId(small ? R.drawable.ic_person_grey600_48dp : R.drawable.ic_person_grey600_96dp);
      setLocalImageBitmap(null);
      invalidate();

      if(imageInfo!=null){
         LOG.debug("cache hit");
         loadImageUrl(activity, imageInfo.fileName, imageInfo.filePath, small);
      }else if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(filePath)) {

         LOG.debug("cache miss");
         // This profile has never been accessed before, need to fetch the file info
         submitRequest(activity, imageUrl, this);
      }else{
         ImageFileUtil.cacheImageDetails(imageInfo, imageUrl, fileName, filePath);
         loadImageUrl(activity, fileName, filePath, small);

      }

      // Each call replaces the click listener; a click opens the profile for imageUrl only while
      // clickable is true.
      setOnClickListener(new ClickListener() {
                            @Override
                            public void onThrottledClick(final View v) {

                               if(clickable) {
                                  AnalyticsHelper.trackEvent(activity, R.string.GA_ProfileImageClicked);
                                  final Intent intent = ProfileFetcher.createIntent(activity, imageUrl);
                                  activity.startActivity(intent);
                               }
                            }
                         }
      );
   }

   public void loadProfileImageFlagged(final Activity activity, final String imageUrl, boolean small, boolean useLoader){
      this.useLoader = useLoader;
      loadProfileImage(activity, imageUrl, small);
   }

   public void loadProfileDetailsFlagged(final Activity activity, final String imageUrl, final String fileName, final String filePath, boolean small, boolean useLoader){
      this.useLoader = useLoader;
      loadProfileDetails(activity, imageUrl, fileName, filePath, small);
   }

   protected void loadImageUrl(Activity activity, String fileName, String filePath, boolean small){
      String url = ImageFileUtil.buildImageUrl(fileName, filePath, small);

      if(useLoader){
         final int placeholderResId = small ? R.drawable.ic_person_grey600_48dp : R.drawable.ic_person_grey600_96dp;

         setLocalImageBitmap(null);

         final ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {

            @Override
            public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
               // Volley's image loader can answer at once with a null bitmap when the image is not
               // cached yet, so the placeholder is shown until a later call brings the bitmap.
               if(container.getBitmap()!=null){
                  setLocalImageBitmap(container.getBitmap());
               }else{
                  if(placeholderResId!=0){
                     setImageResource(placeholderResId);
                  }
               }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
               setImageResource(placeholderResId);
            }
         };

         // A null URL or one ending in that file name starts no request.
         if(url!=null){
            if (!url.endsWith("examplenophoto0.jpeg")) {
               imageContainer = RequestManager.getInstance(activity).getImageLoader().get(url, listener);
            }
         }
      }
      else {
         loadIntoView(activity, url, AirGProfileImageView.this, small);
      }
   }

   /**
    * target must be a NetworkImageView; any other ImageView only logs the cast error. Default and
    * error images follow the same small or large size.
    */
   private static void loadIntoView(Activity activity, String url, ImageView target, boolean small) {
      try {
         final NetworkImageView view = (NetworkImageView) target;
         final int smallResId = R.drawable.ic_person_grey600_48dp;
         if ((url!=null) && !url.endsWith("examplenophoto0.jpeg")) {
            view.setImageUrl(url, RequestManager.getInstance(activity).getImageLoader());
         }else{
            target.setImageResource(small ? R.drawable.ic_person_grey600_48dp : R.drawable.ic_person_grey600_96dp);
         }
         view.setDefaultImageResId(small ? R.drawable.ic_person_grey600_48dp : R.drawable.ic_person_grey600_96dp);
         view.setErrorImageResId(!small ? R.drawable.ic_person_grey600_96dp : smallResId);
      }
      catch (ClassCastException e) {
         LOG.error(e, "Incorrect ImageView type " + url);
      }
   }

   /**
    * The imageUrl tag lets reset cancel this request through cancelAll.
    */
   private static void submitRequest(Activity activity, String imageUrl, AirGProfileImageView view) {
      final GetProfileImageInfoApi api = new GetProfileImageInfoApi(imageUrl);
      final Request request = new ProfileImageInfoRequest(api, createSuccessListener(activity, imageUrl, view), createErrorListener(activity));
      request.setTag(imageUrl);

      RequestManager.getInstance(activity).add(request);
   }

   /**
    * onError only prints the stack trace and onFailure does nothing, so a failed info request
    * changes nothing on the view.
    */
   private static ErrorCallback createErrorListener(final Activity activity) {
      return new ErrorCallback() {

         @Override
         public Activity getActivity() {
            return activity;
         }

         @Override
         public void onError(VolleyError error, int ErrorCode){
            error.printStackTrace();
         }

         @Override
         public void onFailure(VolleyError error, int ErrorCode) {
         }

      };
   }
}
