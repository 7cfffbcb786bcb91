/*
 * Shows the signed-in account's notifications in a swipe-to-refresh RecyclerView, and when an item
 * is tapped opens the screen it points to. On each resume and each swipe a network mail request
 * tagged with TAG is queued. Its result callback starts MailsLoadTask, which reads the
 * notifications off the UI thread and then, on the UI thread, replaces the contents of the
 * airmails list that the adapter shares and redraws. onPause cancels every queued request carrying
 * TAG. A tap first marks the item read when it has ids to report, and only after that step updates
 * the row and starts the matching activity. Whenever the account config cannot be built, the user
 * is sent to the Login screen.
 */
package com.jaldelor.notifications.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.jaldelor.R;
import com.jaldelor.api.account.IGetMails;
import com.jaldelor.api.account.MailReadResponse;
import com.jaldelor.api.account.ReadMailsParams;
import com.jaldelor.api.account.ReadMailsRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.authenticator.AccountHelper;
import com.jaldelor.chat.ChatRoom;
import com.jaldelor.logging.Logger;
import com.jaldelor.logging.LoggerFactory;
import com.jaldelor.login.activity.Login;
import com.jaldelor.notifications2.AirmailAdapter;
import com.jaldelor.profile.activity.ProfileFetcher;
import com.jaldelor.util.AnalyticsHelper;
import com.jaldelor.util.ToastUtil;
import com.jaldelor.views.ACCProgress;

import java.util.ArrayList;
import java.util.List;

public class NotificationsFragment extends Fragment implements AirmailAdapter.ItemClickListener {

    /**
     * TAG is static, so it is already set when this instance field reads it, even though it is
     * declared below.
     */
    private final Logger logger = LoggerFactory.getLogger(TAG);
    /**
     * Serves both as the logger name and as the request tag that onPause cancels by.
     */
    public static final String TAG = NotificationsFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    private AirmailAdapter adapter;
    private MailsLoadTask loadTask;
    /**
     * The adapter is built over this same list object, so its contents are replaced in place in
     * onPostExecute rather than by assigning a new list, and each change is followed by a notify
     * call.
     */
    private ArrayList<IGetMails.Airmail> airmails = new ArrayList<IGetMails.Airmail>();
    private View emptyView;
    private ACCProgress loadingView;
    
    /**
     * Creates the callback for the new mails after they are inserted
     * 
     */
    private ResultCallback<IGetMails.MailResponse> createMailsCallback() {
        return new ResultCallback<IGetMails.MailResponse>() {
            @Override
            public Activity getActivity() { return NotificationsFragment.this.getActivity(); }
            @Override
            public Fragment getFragment() { return NotificationsFragment.this; }
            @Override
            public void onResult(IGetMails.MailResponse response) {
                logger.debug("response: %s", response.mails);
                IGetMails.MailConfig config = null;
                try {
                    config = IGetMails.MailConfig.fromContext(getActivity());
                } catch (AccountHelper.AccountException e1) {
                    e1.printStackTrace();
                    redirectToLogin();
                }

                // The list is reloaded through MailsLoadTask with the account config rather than
                // taken from response.mails, which is only logged.
                loadTask = new MailsLoadTask();
                loadTask.execute(config);
            }
        };
    }

    /**
     * The list area is shown and the spinner hidden in both cases; only the empty placeholder
     * depends on the count, e.g. zero items shows it.
     */
    private void updateEmptyState() {
        if (airmails.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        refreshLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Reverse of updateEmptyState: only the progress view stays visible until updateEmptyState
     * next runs, after a load finishes or onFailure fires.
     */
    private void showLoadingState() {
        refreshLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Async adapter data loader
     */
    private class MailsLoadTask extends AsyncTask<IGetMails.MailConfig, String, Void> {

        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask runs the latter on the UI
         * thread after the former returns, so the handoff needs no extra locking.
         */
        private List<IGetMails.Airmail> loadedMails;

        @Override
        protected Void doInBackground(IGetMails.MailConfig... params) {

            // Mails are read into a separate list on the background thread; the shared list is
            // only changed on the UI thread in onPostExecute, where the adapter is told at once.

            loadedMails = IGetMails.Airmail.getNotifications(params[0]);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Clear followed by addAll keeps the list object the adapter holds, and
            // notifyDataSetChanged right after tells it the whole contents changed.
            airmails.clear();
            airmails.addAll(loadedMails);
            // Stops the swipe spinner whether this load came from a swipe or from onResume.
            refreshLayout.setRefreshing(false);
            adapter.notifyDataSetChanged();
            updateEmptyState();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels every request tagged TAG, both the mail fetch and any mark-read request, so
        // their callbacks are not delivered while paused.
        RequestManager.getInstance(getActivity().getApplicationContext()).cancelAll(TAG);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume means returning to the screen refreshes the list.
        fetchMails();
    }

    /**
     * Fetches and updates local Mail database
     */
    protected void fetchMails() {
        // fetch new app mails
        try {
            // Tagged with TAG below so onPause can cancel it; success goes to createMailsCallback
            // and errors to createFetchErrorCallback.
            Request request = new IGetMails.MailRequest(new IGetMails.GetMailsUrl("all", 0, 200),
                    IGetMails.MailConfig.fromContext(getActivity()), createMailsCallback(), createFetchErrorCallback()) ;
            request.setTag(TAG);
            RequestManager.getInstance(getActivity()).getRequestQueue().add(request);
        } catch (AccountHelper.AccountException e1) {
            e1.printStackTrace();
            // Without a usable account no request is queued and the user is sent to Login.
            redirectToLogin();
        }
    }

    /**
     * Creates the error callback for Mails fetch
     */
    protected ErrorCallback createFetchErrorCallback() {
        return new ErrorCallback() {
            @Override
            public Activity getActivity() {
                return NotificationsFragment.this.getActivity();
            }

            @Override
            public Fragment getFragment() {
                return NotificationsFragment.this;
            }

            @Override
            public void onError(VolleyError error, int code) {
                // onError only shows a toast; onFailure is the one that stops the spinner and
                // leaves the loading state.
                ToastUtil.showToast(getActivity(), R.string.airmail_fetch_error);
            }

            @Override
            public void onFailure(VolleyError error, int code) {
                refreshLayout.setRefreshing(false);
                updateEmptyState();
            }
        };
    }

    /**
     * Starts Login and finishes the hosting activity; FLAG_ACTIVITY_NO_HISTORY keeps Login out of
     * the back stack once the user leaves it.
     */
    protected void redirectToLogin() {
        Intent i = new Intent(getActivity(), Login.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(i);
        getActivity().finish();
    }

    /**
     * Used for mark-read requests: this onError does nothing, so a failed mark-read shows no
     * message and its ReadCompleteCallback is not run.
     */
    protected ErrorCallback createSilentErrorCallback() {
        return new ErrorCallback() {
            @Override
            public Activity getActivity() {
                return NotificationsFragment.this.getActivity();
            }

            @Override
            public Fragment getFragment() {
                return NotificationsFragment.this;
            }

            @Override
            public void onError(VolleyError error, int code) {
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsHelper.trackScreen(getActivity(), "Notifications");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_notifications, container, false);
        loadingView = (ACCProgress) v.findViewById(R.id.loading_view_repeat);
        // The progress view is started here, before showLoadingState makes it the only visible
        // part.
        loadingView.startLoading();
        emptyView = v.findViewById(R.id.notifications_empty);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh);
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        recyclerView.setBackgroundColor(getResources().getColor(android.R.color.background_light));
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Gets the shared airmails list and this fragment as click listener, so onItemClick
        // receives the tapped row position.
        adapter = new AirmailAdapter(getActivity(), this, airmails);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchMails();
            }
        });

        // The screen starts in the loading state; the first updateEmptyState call replaces it.
        showLoadingState();

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ToastUtil.init(getActivity());
    }

    @Override
    public void onItemClick(int itemPosition) {

        // A position past the end is ignored, e.g. position 5 with 5 items.
        if(airmails != null && airmails.size() > itemPosition) {
            final IGetMails.Airmail airmail = airmails.get(itemPosition);
            // Captured so the row can be redrawn once the asynchronous mark-read step finishes.
            final int position = itemPosition;

            markReadAndRun(airmail, new ReadCompleteCallback() {
                @Override
                public void onComplete() {
                    IGetMails.MailConfig config = null;
                    try {
                        config = IGetMails.MailConfig.fromContext(getActivity());
                    } catch (AccountHelper.AccountException e) {
                        e.printStackTrace();
                        redirectToLogin();
                    }
                    // Sets the item's flag locally and redraws only its row, without waiting for a
                    // reload.
                    airmail.flag = 2;
                    adapter.notifyItemChanged(position);
                    // Tried in order, so at most one activity starts: an invite opens its chat
                    // room, a friend item opens the profile named by its message, and a non-photo
                    // comment opens the signed-in account's own profile; photo comments and other
                    // types only get the row update.
                    if(airmail.isInviteType(config)) {
                        IGetMails.ChatInviteNotification notification = (IGetMails.ChatInviteNotification) airmail;
                        startActivity(ChatRoom.createIntent(getActivity(), notification.roomName, notification.roomId));
                    } else if(airmail.isFriendType(config)) {
                        startActivity(ProfileFetcher.createIntent(getActivity(), airmail.message));
                    } else if(airmail.isCommentType(config)) {
                        IGetMails.CommentNotification comment = (IGetMails.CommentNotification) airmail;
                        if(!comment.commentType.equalsIgnoreCase("photo")) {
                            startActivity(ProfileFetcher.createIntent(getActivity(), AccountHelper.getAccount(getActivity()).name));    
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs callback once the item is handled: at once when joinFlaggedMessageIds yields no ids for
     * it, otherwise after a successful ReadMailsRequest. The item is wrapped in a one-element list
     * because the id and seen helpers take lists.
     */
    protected void markReadAndRun(IGetMails.Airmail airmail,
            ReadCompleteCallback callback) {

        ArrayList<IGetMails.Airmail> mails = new ArrayList<IGetMails.Airmail>();
        mails.add(airmail);
        String messageIds = IGetMails.Airmail.joinFlaggedMessageIds(mails);

        if (!messageIds.equals("")) {
            Request markRead = new ReadMailsRequest(new ReadMailsParams(messageIds), 
                    createMarkReadCallback(mails, callback), createSilentErrorCallback());
            markRead.setTag(TAG);
            RequestManager.getInstance(getActivity()).getRequestQueue().add(markRead);
        } else {
            callback.onComplete();
        }
    }

    /**
     * The list parameter shadows the fragment's airmails field, so markLatestSeen receives only
     * the tapped item's list. callback runs only when response.success is true; a false result
     * ends the click without navigation.
     */
    private ResultCallback<MailReadResponse> createMarkReadCallback(final ArrayList<IGetMails.Airmail> airmails, final ReadCompleteCallback callback) {
        return new ResultCallback<MailReadResponse>() {
            @Override
            public Activity getActivity() {
                return NotificationsFragment.this.getActivity();
            }

            @Override
            public Fragment getFragment() {
                return NotificationsFragment.this;
            }

            @Override
            public void onResult(MailReadResponse response) {
                if (response.success){
                    IGetMails.MailConfig config = null;
                    try {
                        config = IGetMails.MailConfig.fromContext(getActivity());
                    } catch (AccountHelper.AccountException e) {
                        e.printStackTrace();
                        redirectToLogin();
                    }
                    IGetMails.Airmail.markLatestSeen(config, airmails);
                    callback.onComplete();
                } 
            }};
    }

    public interface ReadCompleteCallback {
        public void onComplete();
    }
}
