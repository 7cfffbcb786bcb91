/*
 * An activity that lists the user's friends, narrows the list as the user types part of a
 * username, and opens a mail thread with the friend who is tapped. Each onResume sends a
 * friend-list request through RequestManager. The result callback adds friends not yet seen to
 * allFriends, keyed by username, and then rebuilds filteredFriends from the current search text.
 * filteredFriends is the map handed to the list adapter, so each change to it is followed by
 * notifyDataSetChanged. A tap reads the row's FriendItem and starts AirmailThread with that
 * username.
 */
package com.jaldelor.airmail.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;

import com.jaldelor.R;
import com.jaldelor.api.account.FriendListResponse;
import com.jaldelor.api.account.GetFriendListParams;
import com.jaldelor.api.account.GetFriendListRequest;
import com.jaldelor.api.account.IGetProfileEx;
import com.jaldelor.api.account.ProfileEntry;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.common.ui.d.EndlessAdapter;
import com.jaldelor.common.ui.d.HolderFactory;
import com.jaldelor.common.ui.d.ListItemHolder;
import com.jaldelor.common.ui.d.MapAdapter;
import com.jaldelor.common.ui.d.ViewHolder;
import com.jaldelor.logging.Logger;
import com.jaldelor.logging.LoggerFactory;
import com.jaldelor.util.AnalyticsHelper;
import com.jaldelor.util.ImageFileUtil;
import com.jaldelor.util.ToastUtil;

import java.util.LinkedHashMap;
import java.util.Locale;

public class AirmailCreateNew extends AppCompatActivity
{
    /**
     * Holds one friend's profile as the value stored in allFriends and filteredFriends, one entry
     * per list row.
     */
    private class FriendItem implements EndlessAdapter.RetryListener {
        public FriendItem(@NonNull ProfileEntry friend) {
            super();
            this.friend = friend;
        }

        @NonNull private ProfileEntry friend;

        @NonNull public ProfileEntry getFriend() { return friend; }
    }

    private static final String TAG = AirmailCreateNew.class.getSimpleName();

    private final Logger log = LoggerFactory.getLogger(TAG);
    private View rootView;
    private EditText researchFriendEditText;
    /**
     * Given to the adapter in onCreate; filterFriends clears and refills this map and then
     * notifies the adapter.
     */
    private LinkedHashMap<String, FriendItem> filteredFriends = new LinkedHashMap<>();
    /**
     * Every friend received so far, keyed by username in arrival order; the shown code only ever
     * adds entries to it.
     */
    private LinkedHashMap<String, FriendItem> allFriends = new LinkedHashMap<>();
    /**
     * Created in onCreate, so filterFriends and the result callback must not run before onCreate.
     */
    MapAdapter<FriendItem> friendAdapter;

    private void loadFriends()
    {
        final GetFriendListParams getParams = new GetFriendListParams(0, 1024, 2);
        // The success response goes to createFriendsCallback and the error side to
        // createSendCallback.
        final GetFriendListRequest request = new GetFriendListRequest(getParams, createFriendsCallback(), createSendCallback());
        request.setTag(TAG);
        RequestManager.getInstance(getApplicationContext()).add(request);
    }

    private ResultCallback<FriendListResponse> createFriendsCallback() {
        return new ResultCallback<FriendListResponse>() {
            @Override
            public Activity getActivity() {
                return AirmailCreateNew.this;
            }

            @Override
            public void onResult(FriendListResponse response) {
                // Only a successful response changes the lists; an unsuccessful one leaves both
                // maps as they were.
                if (response.success) {
                    int count = 0;
                    for (final ProfileEntry f : response.friends) {
                        // Usernames already stored are skipped, so repeated loads add only new
                        // friends and count reports only those: with 3 stored and a response of 5
                        // that has 2 new names, count is 2.
                        if (!allFriends.containsKey(f.getUserName())) {
                            allFriends.put(f.getUserName(), new FriendItem(f));
                            count++;
                        }
                    }
                    log.debug("%d friends found", count);
                    // Reapplies the current search text so newly added friends appear only if they
                    // match it; null shows everyone.
                    if (researchFriendEditText != null) {
                        filterFriends(researchFriendEditText.getText());
                    } else {
                        filterFriends(null);
                    }
                    friendAdapter.notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsHelper.trackScreen(this, null);

        setContentView(R.layout.activity_airmail_create);

        ToastUtil.addToolbarShadow(this);

        // The toolbar is optional in the layout; when present it becomes the action bar with an up
        // arrow, handled in onOptionsItemSelected.
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            final android.support.v7.app.ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setDisplayShowHomeEnabled(true);
                ab.setDisplayShowTitleEnabled(true);
                ab.setDisplayUseLogoEnabled(false);
                ab.setHomeButtonEnabled(true);
            }
        }

        rootView = findViewById(R.id.airmail_create_rootview);

        // Unlike the toolbar, this view and the list view are used without a null check, so the
        // layout must contain both.
        researchFriendEditText = (EditText)findViewById(R.id.airmail_create_research_friend);
        researchFriendEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke, using the full text as it stands after the change.
                filterFriends(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        final ListView listView = (ListView) findViewById(R.id.airmail_friend_list);
        // The adapter shows filteredFriends and builds each row view through FriendRowFactory.
        friendAdapter = new MapAdapter<>(getApplicationContext(), filteredFriends, new FriendRowFactory());
        listView.setAdapter(friendAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter over filteredFriends, so it matches the
                // filtered list shown at click time.
                final Object selectedItem = friendAdapter.getItem(position);
                log.debug("click on position %d", position);
                if (selectedItem instanceof FriendItem) {
                    log.debug("click on %s", ((FriendItem) selectedItem).getFriend().getUserName());
                    openNewAirmail(((FriendItem) selectedItem).getFriend().getUserName());
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just closes this screen, returning to whatever lies below it in the back
        // stack.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so friends added elsewhere
        // show up on return.
        loadFriends();
    }

    @NonNull
    protected ErrorCallback createSendCallback() {
        return new ErrorCallback() {
            @Override
            public void onFailure(VolleyError error, int id) {

            }

            @Override
            public Activity getActivity() {
                return AirmailCreateNew.this;
            }

            @Override
            public void onError(VolleyError error, int id) {
                showLoadError(error);
            }
        };
    }

    private void showLoadError(VolleyError error) {
        log.debug("friend list request failed: %s", error);
        // The user sees only a generic error message; the error detail goes to the debug log.
        ToastUtil.showToast(AirmailCreateNew.this, R.string.error);
    }

    /**
     * Supplies a FriendRowHolder for every row the adapter creates.
     */
    private class FriendRowFactory implements HolderFactory {
        @NonNull
        @Override
        public ViewHolder createHolder() {
            return new FriendRowHolder();
        }
    }

    /**
     * Fills one friend row with the username, a line with sex label, age and location, and the
     * profile photo.
     */
    private abstract class BaseFriendRowHolder extends ListItemHolder {
        public TextView usernameView;
        public ImageView photoView;
        public TextView ageSexView;

        @Override
        public void bindViews(@NonNull View view) {
            usernameView = (TextView)view.findViewById(R.id.username);
            photoView = (ImageView)view.findViewById(R.id.photo);
            ageSexView = (TextView)view.findViewById(R.id.age_sex);

            // Keeps the photo from taking focus, so taps on the row still reach the ListView's
            // item click listener.
            photoView.setFocusable(false);
            photoView.setFocusableInTouchMode(false);
        }

        @Override
        public void bind(int position, Object item) {
            // The cast holds because the adapter's map only holds FriendItem values.
            final ProfileEntry friend = ((FriendItem) item).getFriend();
            final String username = friend.getUserName();
            usernameView.setText(username);

            String ageSexStr = "";

            final String loc = friend.getLocation();
            // The age goes through pickValidNumber with "-" given as the fallback value.
            final String age = IGetProfileEx.Profile.pickValidNumber(friend.getAge(), "-");
            // Builds "label/age\nlocation", e.g. "label/25\nParis"; the replaceAll below turns
            // each run of tabs, newlines or returns into one space, giving "label/25 Paris" on a
            // single line.
            ageSexStr += String.format("%s/%s\n%s",
                    getResources().getString(ToastUtil.ProfileLabels.getSexShortLabelResId(friend.getSex())),
                    age, loc);
            ageSexStr = ageSexStr.replaceAll("[\\t\\n\\r]+"," ");

            ageSexView.setText(ageSexStr);

            photoView.setTag(username);
            ImageFileUtil.displayProfileImage(username, friend.getPhotoFile(), friend.getPhotoFolder(), photoView);
        }
    }

    /**
     * The holder the factory returns; it names the row layout and leaves the binding to the base
     * class.
     */
    private class FriendRowHolder extends BaseFriendRowHolder {
        @Override
        public void bindViews(@NonNull View found) {
            super.bindViews(found);
        }

        @Override
        public void bind(int position, Object item) {
            super.bind(position, item);
            final FriendItem friendItem = (FriendItem) item;
            final ProfileEntry f = friendItem.getFriend();
        }

        @Override
        public int getLayoutId(Object item) {
            return R.layout.list_item_airmail_friend_list;
        }
    }

    /**
     * Rebuilds filteredFriends from allFriends in allFriends' insertion order; a null or empty
     * filter shows everyone. Matching is a case-insensitive substring test on the username, e.g.
     * "An" keeps "joanna" and "ANDY".
     */
    private void filterFriends(CharSequence filter)
    {
        filteredFriends.clear();
        if (filter == null || filter.length() == 0) {
            filteredFriends.putAll(allFriends);
        } else {
            // Locale.ENGLISH keeps lowercasing the same on every device, whatever the user's
            // locale, such as Turkish with its dotted I.
            final String lcFilter = filter.toString().toLowerCase(Locale.ENGLISH);
            for (String username : allFriends.keySet()) {
                if (username.toLowerCase(Locale.ENGLISH).contains(lcFilter)) {
                    filteredFriends.put(username, allFriends.get(username));
                }
            }
        }
        friendAdapter.notifyDataSetChanged();
    }

    private void openNewAirmail(String username) {
        // Closes the search keyboard before the thread screen opens.
        ToastUtil.hideKeyboard(this, rootView);
        log.debug("create new airmail with %s", username);
        startActivity(AirmailThread.createIntent(this, username));
    }
}
