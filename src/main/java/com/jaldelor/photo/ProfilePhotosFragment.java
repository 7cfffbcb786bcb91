/*
 * Shows one user's photos in a staggered grid that is filled page by page over Volley. Each page
 * is merged into photosById, an id-keyed map that MapAdapter renders inside an EndlessAdapter.
 * PhotoListController supplies the page size and sends each fetch tagged "ProfilePhotos". The
 * result callbacks merge photos and report back through onPageLoaded or onFetchFailed.
 * onViewCreated relies on the controller that onAttach installs. In selector mode a tap hands the
 * photo to the host; otherwise it opens the photo viewer with request 1011, and onActivityResult
 * applies a deletion or status change to the maps.
 */
package com.jaldelor.photo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.jaldelor.R;
import com.jaldelor.android_pager.PagerPageListener;
import com.jaldelor.api.account.GetUserPhotosApi;
import com.jaldelor.api.account.GetUserPhotosCall;
import com.jaldelor.api.account.IGetProfileEx;
import com.jaldelor.api.account.IGetUserPhotos;
import com.jaldelor.api.account.PhotoStatus;
import com.jaldelor.api.account.UserPhotosResponse;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.authenticator.AccountHelper;
import com.jaldelor.common.ui.d.HolderFactory;
import com.jaldelor.common.ui.d.EndlessAdapter;
import com.jaldelor.common.ui.d.EndlessDelegate;
import com.jaldelor.common.ui.d.ListItemHolder;
import com.jaldelor.common.ui.d.MapAdapter;
import com.jaldelor.common.ui.d.ViewHolder;
import com.jaldelor.common.ui.c.TitleChanger;
import com.jaldelor.logging.Logger;
import com.jaldelor.logging.LoggerFactory;
import com.jaldelor.photos.activity.Photo;
import com.jaldelor.photos.activity.ProfilePhotos;
import com.jaldelor.fragments.SwipeRefreshStyler.SwipeRefreshFragment;
import com.jaldelor.util.AnalyticsHelper;
import com.jaldelor.util.ImageFileUtil;
import com.jaldelor.util.ToastUtil;
import com.android.volley.toolbox.ImageLoader;
import com.etsy.android.grid.StaggeredGridView;
import com.etsy.android.grid.util.DynamicHeightImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Random;

public class ProfilePhotosFragment extends SwipeRefreshFragment implements PagerPageListener {

    private final Logger logger = LoggerFactory.getLogger("ProfilePhotos");
    /**
     * Host context cast in onAttach and cleared in onDetach; onResume dereferences it to set the
     * title.
     */
    private TitleChanger titleChanger;

    /**
     * Insertion-ordered, keyed by photo id, so a photo fetched again replaces its value in place
     * instead of adding a second row. Built in setupAdapter and shared with the MapAdapter, so
     * puts and removes here show in the grid after notifyChanged.
     */
    private LinkedHashMap<String, IGetUserPhotos.Photo> photosById;

    // Key is photoId of the loaded photo, value is just to make it easy to test membership in the loaded set
    private HashMap<String, Boolean> loadedPhotoIds;

    /**
     * Set only in selector mode; the click listener reads it only when selectorMode is true.
     */
    private OnPhotoSelectedListener photoSelectedListener;
    /**
     * Read from the "selector" argument, which is false when the key is absent.
     */
    private boolean selectorMode;
    private String username;
    IGetProfileEx.Profile profile;
    /**
     * When true, onCreateOptionsMenu hides the upload item after inflating the owner menu.
     */
    private boolean uploadHidden = false;

    // Mapping of positions in the list to the height ratio for the images in those
    // positions.
    private final SparseArray<Double> heightRatios = new SparseArray<>();

    @Override
    public void onDetach() {
        super.onDetach();
        this.titleChanger = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Selector mode shows a fixed "select photo" label; otherwise the title is the owner's
        // user name.
        if (this.selectorMode) {
            this.titleChanger.changeTitle(getResources().getString(R.string.labelSelectPhoto));
        } else {
            this.titleChanger.changeTitle(this.username);
        }
    }

    @Override
    public void onStop() {
        // RequestManager.cancelAll gets the same tag that fetchPage sets on every page request, so
        // page fetches still queued for this fragment are dropped when it stops.
        super.onStop();

        /*
        This should cancel/unlisten to all requests that are for the fragment or informed by it
         */
        RequestManager.getInstance(getActivity()).cancelAll("ProfilePhotos");
    }

    /**
     * Returns gridView, inherited from SwipeRefreshFragment; showLoading uses it to hide or show
     * the grid.
     */
    public StaggeredGridView getPhotoGrid() {
        return this.gridView;
    }

    /**
     * Waits 1000 ms on the grid's handler, then turns on the refresh indicator and asks the
     * delegate for a refreshing load. Needs gridView to exist, so call it only after the view is
     * created.
     */
    public void fetchPhotosDelayed() {
        this.gridView.postDelayed(new Runnable() {
            @Override
            public void run() {
                logger.info("Fetching photos");
                ProfilePhotosFragment.this.delegate.setRefreshing(true);
                ProfilePhotosFragment.this.delegate.loadMore(true);
            }
        }, 1000);
    }

    /**
     * Sets only "username"; onAttach then sees no "selector" (false) and no "arg_profile" (null),
     * so the title and the fetches use this name.
     */
    public static Fragment newInstance(final String username) {
        final Fragment frag = new ProfilePhotosFragment();
        final Bundle args = new Bundle();
        args.putString("username", username);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }


    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // getArguments must be non-null here, since every line below dereferences it.
        this.selectorMode = this.getArguments().getBoolean("selector");

        // A parcelled profile takes precedence: its user name replaces the "username" argument.
        this.profile = this.getArguments().getParcelable("arg_profile");
        if (this.profile != null) {
            this.username = this.profile.getUserName();
        } else {
            this.username = this.getArguments().getString("username");
        }

        // If we failed to pass the activity interface, abort.
        try {
            // Either failed cast is rethrown with the context in the message; the selection
            // listener is required only in selector mode.
            this.titleChanger = (TitleChanger) context;
            if (this.selectorMode) {
                this.photoSelectedListener = (OnPhotoSelectedListener) context;
            }
        } catch (final ClassCastException e) {
            throw new ClassCastException(
                    context.toString() + " must implement TitleChangerActivity");
        }

        // onViewCreated casts this delegate back to PhotoListController to take its adapter.
        this.setDelegate(new PhotoListController());
    } // onAttach

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_profile_upload_photo:
                // The event is tracked before the dialog opens, and the item is consumed even when
                // ActivityNotFoundException is caught and logged.
                AnalyticsHelper.trackEvent(this.getActivity(), R.string.GA_MyProfilePhotoUpload);
                try {
                    this.showUploadDialog();
                    return true;
                } catch (final ActivityNotFoundException e) {
                    this.logger.error(e, "No gallery");
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ToastUtil.init(getActivity());

        // The cast holds because onAttach always installs a PhotoListController.
        final EndlessAdapter adapter =
                ((PhotoListController) this.delegate).getAdapter();
        this.gridView.setAdapter(adapter);
    } // onViewCreated


    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        //set the menu ONLY if our username is the same as owner of the photos
        if (!this.selectorMode && AccountHelper.isCurrentUser(getActivity(), this.username)) {
            // The owner menu appears only outside selector mode, for the signed-in user's own
            // photos.
            menuInflater.inflate(R.menu.profile_photos_mine, menu);
            if (this.uploadHidden) {
                menu.findItem(R.id.menu_item_profile_upload_photo).setVisible(false);
            }
        }

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * "Gallery" starts the crop library's image picker from the host activity, so the pick result
     * goes to the activity, not this fragment. "Camera" runs startCameraCapture.
     */
    private void showUploadDialog() {
        final android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(this.getActivity());
        dialog.setTitle("Upload a Photo");
        dialog.setMessage("");
        dialog.setPositiveButton("Gallery", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                com.soundcloud.android.crop.Crop.pickImage(ProfilePhotosFragment.this.getActivity());
            }
        });

        dialog.setNegativeButton("Camera", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                ProfilePhotosFragment.this.startCameraCapture();
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 1011 is the request code the click listener uses to open the photo viewer; the result
        // code carries a PhotoStatus code and the "updateStatus" extra carries the changed photo.
        if (requestCode == 1011) {
            if (data == null)
                return;
            IGetUserPhotos.Photo updatedPhoto = data.getParcelableExtra("updateStatus");

            // A deletion is applied only when the id is non-empty and present in both maps; any
            // other case leaves the list as it is.
            if (resultCode == PhotoStatus.DELETED.getCode() && updatedPhoto != null) {
                logger.verbose("deleted %s", updatedPhoto.id);
                // safety checks
                if (updatedPhoto.id == null || updatedPhoto.id.isEmpty() ||
                        this.loadedPhotoIds.isEmpty() || !this.loadedPhotoIds.containsKey(updatedPhoto.id) ||
                        this.photosById.isEmpty() || !this.photosById.containsKey(updatedPhoto.id)) {

                } else {
                    this.photosById.remove(updatedPhoto.id);
                    this.loadedPhotoIds.remove(updatedPhoto.id);

                    // All stored height ratios are dropped, since positions after the removed
                    // photo shift; they are measured again as the images rebind.
                    this.heightRatios.clear();
                }
            } else {
                // Every other result is handled as a status change: the stored object is updated
                // in place so the next bind shows the new badge. The toast reads "private" for
                // PRIVATE and "pending" for any other new status.
                IGetUserPhotos.Photo photo = this.photosById.get(updatedPhoto.id);
                if (photo.getStatus() != updatedPhoto.getStatus()) {
                    photo.setStatus(updatedPhoto.getStatus());

                    ToastUtil.showToast(this.getActivity(),
                            this.getString(photo.getStatus() == PhotoStatus.PRIVATE.getCode() ? R.string.set_photo_private_success : R.string.set_photo_status_pending)
                    );
                }
            }

            // Runs after either branch, so the adapter rebinds and removed or restyled photos
            // update.
            this.delegate.notifyChanged();
        } else {
            // Other request codes, such as the gallery or camera results, fall through to the
            // superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Supplies the paging hooks for EndlessDelegate: 20 photos per page, adapter construction, and
     * a fetch for a given start and size.
     */
    private class PhotoListController extends EndlessDelegate {

        @Override
        protected int getPageSize() {
            return 20;
        }

        @Override
        protected void setupAdapter() {
            // Fresh maps go to both the fragment and the MapAdapter below, so the callbacks write
            // into the same instances the grid renders.
            ProfilePhotosFragment.this.photosById = new LinkedHashMap<>();
            ProfilePhotosFragment.this.loadedPhotoIds = new HashMap<>();

            final PhotoItemFactory itemFactory = new PhotoItemFactory();

            // Wraps the photo adapter with loading, end-of-list and empty layouts; when it asks
            // for more rows, a non-refreshing page is fetched.
            this.adapter =
                    new EndlessAdapter(
                            ProfilePhotosFragment.this.getActivity(),
                            R.layout.list_item_loading,
                            R.layout.list_item_photo_end,
                            R.layout.list_item_profile_photo_empty,
                            new MapAdapter<>(ProfilePhotosFragment.this.getActivity(), ProfilePhotosFragment.this.photosById, itemFactory)) {

                        @Override
                        protected void onLoadMore() {
                            PhotoListController.this.loadMore(false);
                        }
                    };
        }

        @Override
        protected void fetchPage(boolean refreshing, int start, int size) {
            // The refreshing flag is captured by the result callback, so onPageLoaded learns
            // whether this page restarted the list.
            Request request = new GetUserPhotosCall(
                    new GetUserPhotosApi(ProfilePhotosFragment.this.username, start, size),
                    ProfilePhotosFragment.this.createPhotosCallback(refreshing),
                    ProfilePhotosFragment.this.createFetchCallback() );
            request.setTag("ProfilePhotos");
            // The application context is passed instead of the activity for the shared request
            // queue.
            RequestManager.getInstance(ProfilePhotosFragment.this.getActivity().getApplicationContext()).add(request);
        }


        public EndlessAdapter getAdapter() {
            return this.adapter;
        }
        @Override
        protected void showLoading(boolean loading) {
            // EndlessDelegate passes true once a page has arrived or failed (onPageLoaded,
            // onFetchFailed) and false before the first page, so the grid shows from then on.
            if (loading) {
                ProfilePhotosFragment.this.getPhotoGrid().setVisibility(View.VISIBLE);
            } else {
                ProfilePhotosFragment.this.getPhotoGrid().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Gives the MapAdapter a new PhotoItemHolder for each row view it creates.
     */
    private class PhotoItemFactory implements HolderFactory {
        @Override
        public ViewHolder createHolder() {
            return new PhotoItemHolder();
        }
    }

    /**
     * Binds one grid cell: status badges, a height ratio, the image load and the tap action, all
     * keyed by the adapter position.
     */
    private class PhotoItemHolder extends ListItemHolder {
        public DynamicHeightImageView photoView;
        public ImageView privateBadge;
        public ImageView pendingBadge;
        /**
         * Used only for placeholder heights of positions whose image has not been measured yet.
         */
        private Random random = new Random();

        @Override
        public void bindViews(final View viewGroup) {
            this.photoView = (DynamicHeightImageView) viewGroup
                    .findViewById(R.id.list_item_photo_photo);

            this.privateBadge = (ImageView) viewGroup
                    .findViewById(R.id.list_item_photo_private);
            this.pendingBadge = (ImageView) viewGroup
                    .findViewById(R.id.list_item_photo_pending);
        }

        // Stored ratio for the position, or a random one until the image has loaded
        private double getPhotoHeightRatio(final int position) {
            // 0.0 marks an unmeasured position. nextDouble is in [0, 1), so the placeholder lies
            // in [1.0, 1.5). It is not stored, so each rebind before loading may pick a new
            // height.
            double ratio = ProfilePhotosFragment.this.heightRatios.get(position, 0.0);
            if (ratio == 0) {
                ratio = 1 + (this.random.nextDouble() / 2);
            }
            return ratio;
        }

        /**
         * The first measured ratio for a position is kept; later loads reuse it, so the cell
         * height stays the same across rebinds. It holds until onActivityResult clears all ratios.
         */
        private void applyHeightRatio(final int position, final double ratio, final View view) {
            final double existing = ProfilePhotosFragment.this.heightRatios.get(position, 0.0);
            if (existing == 0.0) {
                ProfilePhotosFragment.this.heightRatios.put(position, ratio);
                ((DynamicHeightImageView) view).setHeightRatio(ratio);
            } else {
                ((DynamicHeightImageView) view).setHeightRatio(existing);
            }
        }

        @Override
        public void bind(final int position, final Object itemData) {
            final IGetUserPhotos.Photo photo = (IGetUserPhotos.Photo) itemData;

            // Views are recycled, so both badges are set every time. Private or app photos get the
            // private badge. Pending then overrides it, so an app photo that is pending shows only
            // the pending badge, and any other status shows neither.
            if (photo.isAppPhoto() || photo.getStatus() == PhotoStatus.PRIVATE.getCode()) { //will always show private
                this.privateBadge.setVisibility(View.VISIBLE);
                this.pendingBadge.setVisibility(View.GONE);
            } else {
                this.privateBadge.setVisibility(View.GONE);
                if (this.pendingBadge.getVisibility() == View.VISIBLE)
                    this.pendingBadge.setVisibility(View.GONE);
            }

            if (photo.getStatus() == PhotoStatus.PENDING.getCode()) {
                if (this.privateBadge.getVisibility() == View.VISIBLE) //just being safe here
                    this.privateBadge.setVisibility(View.GONE);
                this.pendingBadge.setVisibility(View.VISIBLE);
            }

            // Gives the cell a height before the bitmap arrives; the response callback may replace
            // it with the measured ratio.
            this.photoView.setHeightRatio(this.getPhotoHeightRatio(position));

            ImageFileUtil.loadImage(ProfilePhotosFragment.this.getActivity(), null, this.photoView, 0);
            RequestManager.getInstance(ProfilePhotosFragment.this.getActivity()).getImageLoader();

            // Volley's stock listener shows the grey image icon as default and error image; it is
            // wrapped so the response also measures the bitmap.
            final ImageLoader.ImageListener delegate = ImageLoader.getImageListener(this.photoView, R.drawable.ic_image_grey600_48dp, R.drawable.ic_image_grey600_48dp);
            ImageFileUtil.loadImage(ProfilePhotosFragment.this.getActivity(), photo.url, this.photoView, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(final VolleyError error) {
                    delegate.onErrorResponse(error);
                }

                @Override
                public void onResponse(final ImageLoader.ImageContainer imageContainer, final boolean b) {
                    delegate.onResponse(imageContainer, b);
                    // Volley may call onResponse at once with a null bitmap while the download is
                    // in flight, so measuring waits for a real bitmap.
                    final Bitmap photo = imageContainer.getBitmap();
                    if (photo != null) {
                        // Height over width: an 800-wide by 600-high bitmap gives 0.75, a portrait
                        // 600 by 900 gives 1.5.
                        final double heightRatio = (double) photo.getHeight() / (double) photo.getWidth();
                        PhotoItemHolder.this.applyHeightRatio(position, heightRatio, PhotoItemHolder.this.photoView);
                    }
                }

            });

            // The position is captured from this bind, so a tap opens the viewer at the index this
            // cell was bound to.
            this.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (ProfilePhotosFragment.this.selectorMode) {
                        ProfilePhotosFragment.this.photoSelectedListener.onPhotoSelected(photo);
                    } else {
                        // Copies all held photos in map order, the same order the grid shows, and
                        // passes the position as the starting index.
                        final ArrayList<IGetUserPhotos.Photo> wef = new ArrayList<>();
                        wef.addAll(ProfilePhotosFragment.this.photosById.values());

                        final Intent intent = Photo.createIntent(ProfilePhotosFragment.this.getActivity(), ProfilePhotosFragment.this.username, wef, position);
                        ProfilePhotosFragment.this.startActivityForResult(intent, 1011);
                    }
                }
            });
        }

        @Override
        public int getLayoutId(final Object itemData) {
            return R.layout.list_item_photo;
        }

    }

    /**
     * If the temp file cannot be created, the stack trace is printed and a null destination is
     * still passed to buildCaptureIntent. The host must be a ProfilePhotos activity, which
     * receives the capture result under CAPTURE_REQUEST.
     */
    private void startCameraCapture() {
        File destinationFile = null;
        // Get file name and create new file to store img in it
        try {
            destinationFile = ImageFileUtil.createTempImageFile(this.getActivity(), "camera");
        } catch (final IOException e) {
            e.printStackTrace();
        }
        ((ProfilePhotos) this.getActivity()).startCapture(
                ImageFileUtil.buildCaptureIntent(this.getActivity(), ProfilePhotos.CAPTURE_REQUEST, destinationFile));
    }

    /**
     * refreshing is passed to onPageLoaded so the controller knows whether this page replaces or
     * appends to the current list.
     */
    private ResultCallback<UserPhotosResponse> createPhotosCallback(final boolean refreshing) {
        // Returns a callback that merges each successful page into the shared maps and reports the
        // added count to the delegate.
        return new ResultCallback<UserPhotosResponse>() {

            @Override
            public Activity getActivity() {
                return ProfilePhotosFragment.this.getActivity();
            }

            @Override
            public void onResult(final UserPhotosResponse response) {
                if (response.success) {
                    // Example: a refresh returns 20 photos of which 18 are already held, so
                    // onPageLoaded gets 2. A normal page of 20 reports 20, whatever overlaps.
                    int newPhotos = 0;
                    for (final IGetUserPhotos.Photo photo : response.photos) {
                        ProfilePhotosFragment.this.logger.debug("Photo id=%s", photo.id);
                        if (!ProfilePhotosFragment.this.photosById.containsKey(photo.id)) newPhotos++;
                        ProfilePhotosFragment.this.photosById.put(photo.id, photo);
                        ProfilePhotosFragment.this.loadedPhotoIds.put(photo.id, true);
                    }

                    // The delegate adds the count to its offset: a page counts all its photos, a
                    // refresh (which starts again at 0) only the photos not held yet.
                    ProfilePhotosFragment.this.delegate.onPageLoaded(refreshing, refreshing ? newPhotos : response.photos.size());
                } else {
                    // A response that arrives but is not marked successful is treated like a
                    // network failure: a toast, then onFetchFailed.
                    ToastUtil.showToast(ProfilePhotosFragment.this.getActivity(),
                            ProfilePhotosFragment.this.getResources().getString(R.string.profile_photo_fetch_failed));
                    ProfilePhotosFragment.this.onFetchFailed();
                }
            }

            @Override
            public Fragment getFragment() {
                return ProfilePhotosFragment.this;
            }
        };
    }

    /**
     * onFailure only shows the toast; only onError calls onFetchFailed, so the paging state resets
     * only on that path.
     */
    private ErrorCallback createFetchCallback() {
        return new ErrorCallback() {
            @Override
            public void onFailure(final VolleyError error, final int statusCode) {
                ToastUtil.showToast(ProfilePhotosFragment.this.getActivity(),
                        ProfilePhotosFragment.this.getResources().getString(R.string.profile_photo_fetch_failed));
            }

            @Override
            public void onError(final VolleyError error, final int statusCode) {
                ProfilePhotosFragment.this.onFetchFailed();
            }

            @Override
            public Activity getActivity() {
                return ProfilePhotosFragment.this.getActivity();
            }
        };
    }

    /**
     * Container Activity must implement this interface
     */
    public interface OnPhotoSelectedListener {
        /**
         * Called in selector mode with the photo whose cell was tapped.
         */
        void onPhotoSelected(IGetUserPhotos.Photo photo);
    }
}
