/*
 * Keeps a profile's comments in a LinkedList shown by a CommentsAdapter, with commentIds recording
 * which ids are already present. onCreate reads the username, then onViewCreated builds the list,
 * input box and swipe refresh and starts the first fetch. Each fetch reply merges only unseen
 * comments, at the front or the back of the list. A successful post reads the first page again,
 * and a delete removes its row only after the server confirms. Every request carries FRAGMENT_TAG
 * so onStop can cancel them all, and getBundle hands out the first few comments for a preview.
 */
package com.jaldelor.profile.comments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.jaldelor.ClickListener;
import com.jaldelor.R;
import com.jaldelor.api.account.IGetProfileEx;
import com.jaldelor.api.account.PostProfileCommentRequest;
import com.jaldelor.api.account.PostProfileCommentParams;
import com.jaldelor.api.account.PhotoCommentResponse;
import com.jaldelor.api.account.DelProfileCommentRequest;
import com.jaldelor.api.account.DelProfileCommentParams;
import com.jaldelor.api.account.ProfileCommentResponse;
import com.jaldelor.api.account.ProfileCommentsRequest;
import com.jaldelor.api.account.GetProfileCommentsRequest;
import com.jaldelor.api.account.GetProfileCommentsResponse;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.comment.activity.CommentList;
import com.jaldelor.comment.CommentsAdapter;
import com.jaldelor.util.AnalyticsHelper;
import com.jaldelor.util.ToastUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Fragment that lists, posts and deletes the comments on a user's profile.
 */
public class CommentFragmentFactory extends Fragment implements CommentList.BundleProvider {

    private static final String FRAGMENT_TAG = "ProfileCommentList";
    /**
     * Page size for every fetch: the first load, each pull to refresh and the reload after
     * posting.
     */
    private static final int DEFAULT_FETCH_LIMIT = 20;
    /**
     * Maximum comment length, enforced on the input box by a LengthFilter.
     */
    private static final int COMMENT_CHAR_LIMIT = 75;
    /**
     * Largest number of comments getBundle copies into the preview array.
     */
    private static final int COMMENT_LIMIT_FOR_PREVIEW = 3;
    /**
     * Server error codes that postCallback answers with a specific toast; any other failure code
     * shows none.
     */
    private static final int ERR_CODE_CONSECUTIVE_COMMENT = 20001;
    private static final int ERR_CODE_FLOODING_ERROR = 1206;
    private static final String ARG_USERNAME = "username";
    private static final String ARG_LOCATION = "location";
    private static final String ARG_LOCATION_PROFILE = "profile";
    private static final String ARG_COMMENTS = "arg_comments";

    private ImageView submitButton;
    private String username;
    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefresh;
    protected CommentsAdapter adapter;
    protected LinearLayoutManager layoutManager;
    /**
     * The same list object is passed to the adapter in onViewCreated, so each change here is
     * followed by a notify call.
     */
    protected LinkedList<IGetProfileEx.Comment> comments = new LinkedList<>();
    /**
     * Used as a set of the comment ids already in comments; the value is always true and only the
     * key is tested.
     */
    protected HashMap<String, Boolean> commentIds = new HashMap<>();
    private EditText inputEdit;
    /**
     * Size of comments after the last successful fetch, used as the offset for the next
     * pull-to-refresh fetch.
     */
    private int commentCount = 0;

    private ResultCallback<PhotoCommentResponse> postCallback() {
        return new ResultCallback<PhotoCommentResponse>() {
            @Override
            public Activity getActivity() {
                return CommentFragmentFactory.this.getActivity();
            }

            @Override
            public void onResult(final PhotoCommentResponse response) {
                // On success the first page is fetched again and appended; ids already held are
                // skipped, so only comments not yet in the list are added at the end.
                if(response.success) {
                    loadComments(false, 0, DEFAULT_FETCH_LIMIT);
                } else {
                    // A failure whose code matches neither constant ends here with no message.
                    int errorCode = response.errorCode;

                    if(errorCode == ERR_CODE_CONSECUTIVE_COMMENT) {
                        ToastUtil.showToast(getActivity(), getString(R.string.comment_consecutive_error));
                    } else if (errorCode == ERR_CODE_FLOODING_ERROR) {
                        ToastUtil.showToast(getActivity(), getString(R.string.comment_flooding_error));
                    }
                }
            }

            @Override
            public Fragment getFragment() {
                return CommentFragmentFactory.this;
            }
        };
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels every request tagged FRAGMENT_TAG when the fragment stops, so their callbacks do
        // not run against a stopped fragment.
        RequestManager.getInstance(getActivity()).cancelAll(FRAGMENT_TAG);
    }

    protected ResultCallback<ProfileCommentResponse> deleteCallback(final int position) {
        // The comment is taken now, as rows may move before the reply arrives.
        final IGetProfileEx.Comment deleted = comments.get(position);
        return new ResultCallback<ProfileCommentResponse>() {

            @Override
            public Activity getActivity() {
                return CommentFragmentFactory.this.getActivity();
            }

            @Override
            public void onResult(final ProfileCommentResponse response) {
                // A null response is ignored with no toast.
                if(response != null) {
                    // The row is found again through the comment captured at request time; if it
                    // is already gone, index is -1 and the delete error toast shows.
                    final int index = comments.indexOf(deleted);
                    if(response.success && comments != null && index >= 0) {
                        final IGetProfileEx.Comment comment = comments.get(index);

                        if(comment != null) {
                            commentIds.remove(comment.id);
                            comments.remove(index);
                            // notifyDataSetChanged then rebinds every row: deleteComment treats a
                            // view tag as an index into comments, and rows after the removed one
                            // shift down by one, e.g. the comment at index 5 moves to 4.
                            adapter.notifyItemRemoved(index);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtil.showToast(getActivity(), getString(R.string.comment_delete_error));
                    }
                }
            }

            @Override
            public Fragment getFragment() {
                return CommentFragmentFactory.this;
            }

        };
    }

    protected ResultCallback<GetProfileCommentsResponse> fetchCallback(final boolean prepend) {
        return new ResultCallback<GetProfileCommentsResponse>() {

            @Override
            public Activity getActivity() {
                return CommentFragmentFactory.this.getActivity();
            }

            @Override
            public void onResult(final GetProfileCommentsResponse response) {
                // The refresh spinner stops on any reply, successful or not.
                swipeRefresh.setRefreshing(false);

                if(response.success) {
                    // addFirst on each item reverses the batch: a reply of a, b, c prepended to a
                    // list holding x gives c, b, a, x, while appending gives x, a, b, c.
                    for (final IGetProfileEx.Comment comment : response.comments) {
                        if (!commentIds.containsKey(comment.id)) {
                            if (!prepend) {
                                comments.addLast(comment);
                            } else {
                                comments.addFirst(comment);
                            }
                            commentIds.put(comment.id, true);
                        }
                    }
                    // Counts everything held, earlier comments included, so the next refresh
                    // offset skips all of them.
                    commentCount = comments.size();

                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast(getActivity(), R.string.comment_fetch_error);
                }
            }

            @Override
            public Fragment getFragment() {
                return CommentFragmentFactory.this;
            }
        };
    }

    protected ErrorCallback deleteErrorCallback() {
        return new ErrorCallback() {

            @Override
            public Fragment getFragment() {
                return CommentFragmentFactory.this;
            }

            @Override
            public void onError(final VolleyError error, final int status) {
                ToastUtil.showToast(getActivity(), getString(R.string.comment_delete_error));
            }

            @Override
            public Activity getActivity() {
                return CommentFragmentFactory.this.getActivity();
            }
        };
    }

    protected ErrorCallback fetchErrorCallback() {
        return new ErrorCallback() {

            @Override
            public Fragment getFragment() {
                return CommentFragmentFactory.this;
            }

            @Override
            public void onError(final VolleyError error, final int status) {
                ToastUtil.showToast(getActivity(), R.string.comment_fetch_error);
            }

            @Override
            public Activity getActivity() {
                return CommentFragmentFactory.this.getActivity();
            }

            // The spinner is stopped in onFailure, while onError only shows the toast.
            @Override
            public void onFailure(final VolleyError error, final int status) {
                swipeRefresh.setRefreshing(false);
            }
        };
    }

    protected ErrorCallback postErrorCallback() {
        return new ErrorCallback() {

            @Override
            public Activity getActivity() {
                return CommentFragmentFactory.this.getActivity();
            }

            @Override
            public Fragment getFragment() {
                return CommentFragmentFactory.this;
            }

            @Override
            public void onError(final VolleyError error, final int status) {
                // Any error from the post request shows one generic toast, unlike the server codes
                // handled in postCallback.
                ToastUtil.showToast(getActivity(), getString(R.string.comment_error));
            }
        };
    }

    public static CommentFragmentFactory newInstance(final String username) {
        CommentFragmentFactory fragment = new CommentFragmentFactory();
        final Bundle args = new Bundle();

        // Read back in onCreate before any view exists.
        args.putString(ARG_USERNAME, username);
        args.putString(ARG_LOCATION, ARG_LOCATION_PROFILE);

        fragment.setArguments(args);

        return fragment;
    }

    protected void postComment(final String comment) {
        // Sends the text for this profile's username; the outcome goes to postCallback or
        // postErrorCallback.
        final Request request = new PostProfileCommentRequest(new PostProfileCommentParams(username, comment), postCallback(), postErrorCallback());
        // Tagged so onStop can cancel it with the rest of this fragment's requests.
        request.setTag(FRAGMENT_TAG);

        RequestManager.getInstance(getActivity().getApplicationContext()).add(request);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_profile_comments, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().setTitle(getString(R.string.profile_comments_title, new Object[]{}));

        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        swipeRefresh = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh asks for the page after the comments already held and puts it at
                // the front; e.g. with 20 held it fetches offset 20, limit 20.
                loadComments(true, commentCount, DEFAULT_FETCH_LIMIT);
            }
        });

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // The adapter receives the shared comments list and the username; its delete listener
        // reads the row index from the clicked view's tag.
        adapter = new CommentsAdapter(getActivity(), comments, username, new ClickListener() {
            @Override
            public void onThrottledClick(View v) {
                deleteComment((int) v.getTag());
            }
        });
        recyclerView.setAdapter(adapter);

        inputEdit = (EditText)view.findViewById(R.id.input_edit);
        // Caps typed or pasted input at COMMENT_CHAR_LIMIT characters.
        final InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(COMMENT_CHAR_LIMIT);
        inputEdit.setFilters(FilterArray);
        inputEdit.setHint(R.string.comment_input_hint);

        submitButton = (ImageView)view.findViewById(R.id.input_submit);
        submitButton.setEnabled(false);//it only can become enabled by someone entering text
        submitButton.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View v) {
                AnalyticsHelper.trackEvent(getActivity(), R.string.GA_SendComment);

                // The text is trimmed before sending, matching the blank check that enables the
                // button.
                String comment = inputEdit.getText().toString().trim();
                ToastUtil.hideKeyboard(getActivity());
                postComment(comment);
            }
        });

        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {

            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {
                // Blank or whitespace-only text, such as three spaces, keeps the button disabled.
                if(inputEdit.getText().toString().trim().isEmpty()) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(final Editable editable) {

            }
        };
        inputEdit.addTextChangedListener(textWatcher);

        ToastUtil.addToolbarShadow(getActivity());
        // The first load uses the current commentCount, 0 for a new fragment, and prepends; since
        // prepending reverses a batch, a first reply of a, b, c is held as c, b, a.
        loadComments(true, commentCount, DEFAULT_FETCH_LIMIT);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        // Requires the arguments set by newInstance; onCreate runs before onViewCreated, so
        // username is ready for the adapter and the first fetch.
        username = args.getString(ARG_USERNAME);

        setHasOptionsMenu(true);
    }

    @Override
    public Bundle getBundle() {
        final Bundle bundle = new Bundle();

        // Takes at most COMMENT_LIMIT_FOR_PREVIEW comments from the front: 5 held gives 3, 2 held
        // gives 2, and none gives an empty array rather than null.
        final int i = Math.min(comments.size(), COMMENT_LIMIT_FOR_PREVIEW);
        final IGetProfileEx.Comment[] arrayComments;
        if(i > 0) {
            final List<IGetProfileEx.Comment> list = comments.subList(0, i);
            arrayComments = new IGetProfileEx.Comment[list.size()];
            list.toArray(arrayComments);
        } else {
            arrayComments = new IGetProfileEx.Comment[0];
        }
        bundle.putParcelableArray(ARG_COMMENTS, arrayComments);

        return bundle;
    }

    protected void loadComments(final boolean prepend, final int fetchOffset, final int fetchLimit) {
        // The prepend flag travels to fetchCallback and decides where the reply's new comments go.
        final Request request = new ProfileCommentsRequest(new GetProfileCommentsRequest(username, fetchOffset, fetchLimit), fetchCallback(prepend), fetchErrorCallback());
        request.setTag(FRAGMENT_TAG);
        RequestManager.getInstance(getActivity()).getRequestQueue().add(request);
    }

    protected void deleteComment(final int pos) {
        // The comment id is read at pos now, and deleteCallback captures the same comment so its
        // row can still be found if indexes change before the reply.
        final Request request = new DelProfileCommentRequest(new DelProfileCommentParams(username, comments.get(pos).id), deleteCallback(pos), deleteErrorCallback());
        request.setTag(FRAGMENT_TAG);
        RequestManager.getInstance(getActivity()).getRequestQueue().add(request);
    }
}
