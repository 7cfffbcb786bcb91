/*
 * Lists the users who viewed the current account's profile, fetching the list again each time the
 * fragment resumes. onViewCreated builds the backing list and adapter. onResume sets the title and
 * queues a tagged request, and the response callback replaces the list contents and redraws the
 * list. onStop cancels the request by the same tag. Rows with a user name open that user's profile
 * on tap, while rows without one show a VIP prompt and a placeholder image.
 */
package com.jaldelor.profile.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Request;

import com.jaldelor.api.WhoViewedMeRequest;
import com.jaldelor.api.WhoViewedMeResult;
import com.jaldelor.api.WhoViewedMeVolleyRequest;
import com.jaldelor.api.account.ProfileEntry;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.common.ui.c.TitleChanger;
import com.jaldelor.common.ui.d.HolderFactory;
import com.jaldelor.common.ui.d.ItemListAdapter;
import com.jaldelor.common.ui.d.ListItemHolder;
import com.jaldelor.common.ui.d.ViewHolder;
import com.jaldelor.logging.Logger;
import com.jaldelor.logging.LoggerFactory;
import com.jaldelor.profile.activity.ProfileFetcher;
import com.jaldelor.util.ImageFileUtil;
import com.jaldelor.util.ToastUtil;
import com.jaldelor.views.AirGProfileImageView;

import java.util.LinkedList;

public class WhoViewedMeFragment extends ListFragment {
    private final Logger logger = LoggerFactory.getLogger("WhoViewedMe");
    private TitleChanger titleChanger;
    /**
     * Backing list for the adapter. It is created in onViewCreated and only refilled in place
     * after that.
     */
    private LinkedList<ProfileEntry> items;

    private ResultCallback<WhoViewedMeResult> createResponseCallback() {
        return new ResultCallback<WhoViewedMeResult>() {
            @Override
            public Activity getActivity() {
                return WhoViewedMeFragment.this.getActivity();
            }

            // Clearing before the refill means each resume replaces the previous results instead
            // of appending to them.
            @Override
            public void onResult(WhoViewedMeResult result) {
                // The list is cleared before the success check, so the adapter is notified on
                // failure as well as on success.
                items.clear();
                if (result.success) {
                    logger.info("response: %s", result.toString());
                    items.addAll(result.viewers);
                } else {
                    // After a failed result the list stays empty, and the error code and message
                    // go to the log.
                    ToastUtil.showToast(getActivity(), getResources().getString(com.jaldelor.R.string.error));
                    logger.error("%d: %s", result.errorCode, result.message);
                }
                ((ItemListAdapter) getListAdapter()).notifyDataSetChanged();
            }

            @Override
            public Fragment getFragment() {
                return WhoViewedMeFragment.this;
            }
        };
    }

    /**
     * Runs on every resume, so returning from a viewer's profile fetches a fresh list. The
     * response fills items, which onViewCreated must already have created.
     */
    @Override
    public void onResume() {
        super.onResume();
        titleChanger.changeTitle(getResources().getString(com.jaldelor.R.string.labelTitleWhoViewedMe));
        Request request = new WhoViewedMeVolleyRequest(new WhoViewedMeRequest(), createResponseCallback(), createErrorCallback());
        request.setTag("WhoViewedMe");
        RequestManager.getInstance(getActivity()).getRequestQueue().add(request);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The cancel tag must match the one onResume() sets on the request. Otherwise a response
        // could arrive after the fragment has paused.
        RequestManager.getInstance(getActivity()).cancelAll("WhoViewedMe");
    }

    /**
     * A transport error only shows a toast. Unlike a failed result, it leaves the list showing
     * whatever it held before.
     */
    protected ErrorCallback createErrorCallback() {
        return new ErrorCallback() {
            @Override
            public void onError(com.android.volley.VolleyError requestError, int id) {
                ToastUtil.showToast(getActivity(),getResources().getString(com.jaldelor.R.string.error));
            }

            @Override
            public Activity getActivity() {
                return WhoViewedMeFragment.this.getActivity();
            }

            @Override
            public Fragment getFragment() {
                return WhoViewedMeFragment.this;
            }
        };
    }

    /**
     * A host that is not a TitleChanger fails here with a ClassCastException, rather than later in
     * onResume.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            titleChanger = (TitleChanger) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity
                    .toString()
                    + " must implement TitleChangerActivity");

        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // LinkedList backing the adapter. The click handler reads it by position.
        items = new LinkedList<ProfileEntry>();
        setListAdapter(new ItemListAdapter(getActivity(), items, new WhoViewedHolderFactory()));
        ToastUtil.init(getActivity(),getListView());
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final ProfileEntry entry = items.get(position);
                // Entries with a null or empty user name ignore taps, matching the hidden-viewer
                // rows bound below.
                if (entry.getUserName() != null && entry.getUserName().length() > 0) {
                    startActivity(ProfileFetcher.createIntent(getActivity(), entry.getUserName()));
                }
            }
        });
    }

    private class WhoViewedHolderFactory implements HolderFactory {
        @Override
        public ViewHolder createHolder() {
            return new WhoViewedHolder();
        }
    }

    /**
     * Binds one ProfileEntry into the name, photo, detail and time views.
     */
    private class WhoViewedHolder extends ListItemHolder {
        public TextView username;
        public AirGProfileImageView photo;
        public TextView ageSex;
        public TextView timestamp;

        @Override
        public void bindViews(View view) {
            username = (TextView) view.findViewById(com.jaldelor.R.id.username);
            photo = (AirGProfileImageView) view.findViewById(com.jaldelor.R.id.photo);
            ageSex = (TextView) view.findViewById(com.jaldelor.R.id.age_sex);
            timestamp = (TextView) view.findViewById(com.jaldelor.R.id.timestamp);
        }

        @Override
        public void bind(int position, Object item) {
            ProfileEntry entry = (ProfileEntry) item;
            // shortPath holds the user name. A non-empty name selects the full row, and an empty
            // one selects the hidden-viewer row.
            String shortPath = entry.getUserName();
            String photoFile = entry.getPhotoFile();
            long millis = entry.getTimestampMillis();
            // A timestamp of zero or less clears the view, so a recycled row shows no earlier
            // time.
            if (millis > 0) {
                // DateUtils produces text relative to the current time, such as "5 minutes ago".
                timestamp.setText(DateUtils.getRelativeTimeSpanString(millis));
            } else {
                timestamp.setText("");
            }
            // an empty user name means the viewer is hidden from this user
            if (shortPath != null && shortPath.length() > 0) {
                username.setText(shortPath);
                String age = entry.getAge();
                String sex = getResources().getString(ToastUtil.ProfileLabels.getSexLabelResId(entry.getSex()));
                String location = entry.getLocation();
                // Age and sex label share the first line and location takes the second. For
                // example, age "30", label "F" and location "Oslo" give "30 F\nOslo". A null age
                // or location prints as the word null.
                ageSex.setText(String.format("%s %s\n%s", age, sex, location));
                if (photoFile != null && photoFile.length() > 0) {
                    // The grey person drawable is set as the placeholder while the photo loads. If
                    // there is no photo file the placeholder is loaded instead.
                    final com.bumptech.glide.DrawableRequestBuilder cab = com.bumptech.glide.Glide.with(getActivity())
                            .load(ImageFileUtil.buildImageUrl(photoFile, entry.getPhotoFolder(), true));
                    cab.placeholder(com.jaldelor.R.drawable.ic_person_grey600_48dp);
                    // centerCrop scales the image to fill the view and trims the overflow.
                    cab.centerCrop();
                    cab.into(photo);
                } else {
                    // Loading the placeholder through Glide as well, rather than setting it
                    // directly, replaces any photo request still bound to this recycled view.
                    final com.bumptech.glide.DrawableRequestBuilder cab = com.bumptech.glide.Glide.with(getActivity())
                            .load(com.jaldelor.R.drawable.ic_person_grey600_48dp);
                    cab.centerCrop();
                    cab.into(photo);
                }
            } else {
                // Hidden viewers get the VIP prompt in the name slot, an empty detail line and the
                // placeholder image. The timestamp set above is still shown.
                username.setText(com.jaldelor.R.string.vip_to_see_who_viewed);
                ageSex.setText("");
                final com.bumptech.glide.DrawableRequestBuilder cab = com.bumptech.glide.Glide.with(getActivity())
                        .load(com.jaldelor.R.drawable.ic_person_grey600_48dp);
                cab.centerCrop();
                cab.into(photo);
            }
        }

        @Override
        public int getLayoutId(Object item) {
            // Every row uses the same layout.
            return com.jaldelor.R.layout.list_item_who_viewed_me;
        }
    }
}
