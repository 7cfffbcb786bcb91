/*
 * Shows the forum's categories in a grid and fills that grid from a server request, falling back
 * to a list built from app resources. Each onResume shows a progress dialog and queues a request
 * for the category ids configured in resources, tagged with TAG. onPause cancels every request
 * with that tag. On a successful response, the server categories are matched to the configured ids
 * in resource order and given local names and icons. On an unsuccessful response or a network
 * error, the list is rebuilt from resources alone. The shared `categories` list backs the adapter,
 * and clicking a grid item opens CategoryActivity for that category.
 */
package com.jaldelor.forum;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.jaldelor.ClickListener;
import com.jaldelor.R;
import com.jaldelor.api.forum.GetCategoriesCall;
import com.jaldelor.api.forum.GetCategoriesRequest;
import com.jaldelor.api.forum.GetCategoriesResponse;
import com.jaldelor.api.forum.IGetCategories$Category;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.fragments.ProgressDialogFragment;
import com.jaldelor.logging.Logger;
import com.jaldelor.logging.LoggerFactory;

import java.util.ArrayList;

/**
 * Display the forum's available category list.
 */
public class CategoryListFragment extends Fragment {
    /**
     * TAG is used in three ways: as the logger name, as the fragment-manager tag of the progress
     * dialog, and as the request tag that onPause uses to cancel requests.
     */
    private static final String TAG = CategoryListFragment.class.getSimpleName();
    protected RecyclerView recyclerView;
    protected CategoryAdapter adapter;
    private final Logger logger = LoggerFactory.getLogger(TAG);
    /**
     * This same list instance is given to the adapter, so the callbacks clear and refill it in
     * place instead of replacing it; replacing it would leave the adapter showing the old list.
     */
    protected ArrayList<IGetCategories$Category> categories = new ArrayList<IGetCategories$Category>();

    /**
     * Holds the dialog of the most recent load, which stays here until it is dismissed.
     */
    ProgressDialogFragment loader;

    /**
     * Any dialog left from an earlier load is dismissed first, so repeated resumes never stack
     * dialogs. The fragment must be attached, because resources and the fragment manager are read
     * here.
     */
    private void loadCategories() {
        if (null != loader) {
            loader.dismiss();
        }
        loader = new ProgressDialogFragment();
        loader.show(getFragmentManager(), TAG);

        // The request uses the same id array that the success callback later uses to order and
        // match the response.
        final GetCategoriesCall getCategoriesCall = new GetCategoriesCall(getResources().getStringArray(R.array.forum_categoryIDs));
        final Request getCategoriesRequest = new GetCategoriesRequest(getCategoriesCall, createCategoriesCallback(), createErrorCallback());
        // The tag is what lets onPause cancel this request with cancelAll(TAG).
        getCategoriesRequest.setTag(TAG);
        RequestManager.getInstance(getContext()).getRequestQueue().add(getCategoriesRequest);
    }

    public static CategoryListFragment newInstance() {
        final CategoryListFragment fragment = new CategoryListFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recyclerview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // The column count comes from an integer resource, so it can vary by device configuration.
        final GridLayoutManager layout = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.forum_category_number_column));
        recyclerView.setLayoutManager(layout);
        recyclerView.setHasFixedSize(true);

        adapter = new CategoryAdapter(categories, new ClickListener() {
            @Override
            public void onThrottledClick(View view) {
                // The cast requires the clicked view's tag to hold an IGetCategories$Category.
                final IGetCategories$Category category = (IGetCategories$Category) view.getTag();
                logger.debug("Category %s clicked", category.title);
                startActivity(CategoryActivity.createIntent(getActivity(), category));
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // let's get the data
        loadCategories();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending category requests are dropped so their callbacks do not run while the fragment
        // is paused; the next onResume loads again.
        RequestManager.getInstance(getContext()).getRequestQueue().cancelAll(TAG);
    }

    // helper method to create receiving the response for forum categories request
    public ResultCallback<GetCategoriesResponse> createCategoriesCallback() {
        return new ResultCallback<GetCategoriesResponse>() {
            @Override
            public void onResult(final GetCategoriesResponse response) {

                // Results are ignored once the fragment is detached or being removed, because the
                // code below reads resources and updates the adapter.
                if (isDetached()) {
                    return;
                }
                if (isRemoving()) {
                    return;
                }
                if (response.success) {
                    // update adapter
                    categories.clear();
                    final String[] categoryNames = getResources().getStringArray(R.array.forum_categories);
                    final String[] categoryIDs = getResources().getStringArray(R.array.forum_categoryIDs);
                    final TypedArray categoryIcons = getResources().obtainTypedArray(R.array.forum_categoryIconResourceID);
                    // The loop walks the configured ids, not the server list, so the order follows
                    // resources and server categories that are not configured are dropped. For
                    // example, with ids {a,b,c} and a server reply of {c,a}, the list becomes
                    // [a,c] and a warning is logged for b.
                    for (int i = 0; i < categoryIDs.length; i++) {
                        final IGetCategories$Category categoryFromServer = findCategory(categoryIDs[i], response.categories);
                        if (null != categoryFromServer) {
                            // The server objects are changed in place: the local name replaces
                            // their title, and the icon is taken from the resource array (-1 when
                            // the entry is not a resource).
                            categoryFromServer.title = categoryNames[i];
                            categoryFromServer.setResourceIconId(categoryIcons.getResourceId(i, -1));
                            categories.add(categoryFromServer);
                        } else {
                            logger.warn("No category found with id '%s'", categoryIDs[i]);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // The TypedArray is recycled only after every icon id has been read from it.
                    categoryIcons.recycle();
                } else {
                    // An unsuccessful response gets the same local fallback as a network error.
                    reloadLocalCategories();
                }
                // The dialog is dismissed on both the success and the fallback branch.
                if (null != loader) {
                    loader.dismiss();
                }
            }

            @Override
            public Fragment getFragment() {
                return CategoryListFragment.this;
            }

            @Override
            public Activity getActivity() {
                return CategoryListFragment.this.getActivity();
            }
        };
    }

    public ErrorCallback createErrorCallback() {
        return new ErrorCallback() {
            // Nothing more to do here: onError, which runs first, falls back and dismisses the loader.
            @Override
            public void onFailure(final VolleyError requestError, int requestId) {

            }

            @Override
            public void onError(VolleyError requestError, int requestId) {
                // The error is logged, then the local list is shown and the dialog is closed.
                logger.error("error call (%d) : %s", requestId, requestError.toString());
                reloadLocalCategories();
                loader.dismiss();
            }

            @Override
            public Fragment getFragment() {
                return CategoryListFragment.this;
            }

            @Override
            public Activity getActivity() {
                return CategoryListFragment.this.getActivity();
            }
        };
    }

    /**
     * Builds categories from resources alone, pairing the name, id and icon at each index. The
     * loop is bounded by the names array, so the ids array needs at least as many entries as the
     * names array.
     */
    public static ArrayList<IGetCategories$Category> readCategories(final Context context) {
        final ArrayList<IGetCategories$Category> ret = new ArrayList<IGetCategories$Category>();
        final String[] categoryNames = context.getResources().getStringArray(R.array.forum_categories);
        final String[] categoryIDs = context.getResources().getStringArray(R.array.forum_categoryIDs);
        final TypedArray categoryIcons = context.getResources().obtainTypedArray(R.array.forum_categoryIconResourceID);

        for (int i = 0; i < categoryNames.length; i++) {
            final IGetCategories$Category category = new IGetCategories$Category(categoryIDs[i], categoryNames[i], categoryIcons.getResourceId(i, -1));
            ret.add(category);
        }
        categoryIcons.recycle();
        return ret;
    }

    /**
     * Linear search by id: with duplicate ids the first match wins, and null is returned when
     * nothing matches. The id must not be null.
     */
    IGetCategories$Category findCategory(String id, final ArrayList<IGetCategories$Category> categories) {
        for (IGetCategories$Category category : categories) {
            if (id.equals(category.categoryId)) {
                return category;
            }
        }
        return null;
    }

    private void reloadLocalCategories() {
        // This guard is needed because getContext and the resources are only available while the
        // fragment is added.
        if (!isAdded()) {
            return;
        }
        categories.clear();
        categories.addAll(readCategories(getContext()));
        adapter.notifyDataSetChanged();
    }
}
