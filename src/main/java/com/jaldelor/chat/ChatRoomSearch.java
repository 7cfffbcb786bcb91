/*
 * Lets the user browse chat rooms by category or search them by text, with either result shown as
 * a fragment swapped into content_frame. The category list arrives as an intent extra written by
 * createIntent, and its names fill the spinner in the same order, so a spinner position indexes
 * the categories list. Choosing a category swaps in a room-list fragment for that category id;
 * submitting a query sends a room-list request whose success callback swaps in a list of the
 * returned featured rooms. Every request carries the tag ChatRoomSearch so onPause can cancel them
 * together.
 */
package com.jaldelor.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.jaldelor.R;
import com.jaldelor.api.ass.chat.IGetRoomList$ChatCategory;
import com.jaldelor.api.ass.chat.RoomListRequest;
import com.jaldelor.api.ass.chat.RoomListResponse;
import com.jaldelor.api.ass.chat.RoomListVolleyRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.logging.Logger;
import com.jaldelor.logging.LoggerFactory;
import com.jaldelor.util.AnalyticsHelper;
import com.jaldelor.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatRoomSearch extends AppCompatActivity
{
    private final Logger logger = LoggerFactory.getLogger("ChatRoomSearch");

    private Spinner categorySpinner;
    private Toolbar toolbar;
    private ArrayAdapter<String> categoryAdapter;
    /**
     * Read from the "cat" extra; its order matches the spinner entries, so a spinner position
     * indexes this list.
     */
    private ArrayList<IGetRoomList$ChatCategory> categories;


    private ErrorCallback createSearchErrorCallback()
    {
        return new ErrorCallback()
        {
            @Override
            public void onError(VolleyError volleyError, int statusCode)
            {
                ToastUtil.showToast(getActivity(), R.string.error);
            }


            @Override
            public Activity getActivity()
            {
                return ChatRoomSearch.this;
            }
        };
    }


    private ResultCallback<RoomListResponse> createSearchCallback()
    {
        return new ResultCallback<RoomListResponse>()
        {
            @Override
            public Activity getActivity()
            {
                return ChatRoomSearch.this;
            }


            @Override
            public void onResult(RoomListResponse roomListResponse)
            {
                // A successful search replaces whatever fragment is in content_frame with a list
                // of the returned featured rooms; a refusal only shows a toast.
                if (roomListResponse.success)
                {
                    FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
                    fm.replace(R.id.content_frame, ChatRoomListFragment.newInstance(roomListResponse.featuredRooms));
                    fm.commit();
                }
                else
                {
                    ToastUtil.showToast(ChatRoomSearch.this, R.string.error);
                }
            }
        };
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat_search);
        AnalyticsHelper.trackScreen(this, null);
        // The title is blanked, leaving the toolbar to the spinner and search view.
        setTitle("");
        ToastUtil.addToolbarShadow(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (null != toolbar)
        {
            setSupportActionBar(toolbar);
            ActionBar ab = getSupportActionBar();

            if (null != ab)
            {
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setDisplayShowHomeEnabled(true);
                ab.setDisplayShowTitleEnabled(true);
                ab.setDisplayUseLogoEnabled(false);
                ab.setHomeButtonEnabled(true);
            }
        }

        categorySpinner = (Spinner) findViewById(R.id.spinner);

        // Spinner click listener
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Valid because catArray was filled from categories in the same order.
                final String categoryId = categories.get(position).id;

                // A view whose context is gone means the screen is being torn down, so no fragment
                // is swapped in.
                if(view != null && view.getContext() == null)
                {
                    return;
                }

                // The fragment swap is posted to run after this callback returns, and the context
                // is checked again at that point.
                new Handler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(view == null || view.getContext() != null)
                        {
                            FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
                            fm.replace(R.id.content_frame, EndlessChatRoomListFragment
                                    .newInstance(categoryId));
                            fm.commit();
                        }
                    }
                });
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        ArrayList<String> catArray = new ArrayList<>();
        // The loop below relies on this extra being present; createIntent always sets it.
        categories = getIntent().getParcelableArrayListExtra("cat");

        for (IGetRoomList$ChatCategory category : categories)
        {
            catArray.add(category.name);
        }

        categoryAdapter = new ArrayAdapter<>(this.getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, catArray);
        categorySpinner.setAdapter(categoryAdapter);
        // The listener is already attached, so selecting the start position, default 0, loads that
        // category's rooms through it.
        categorySpinner.setSelection(getIntent().getIntExtra("sel_cat", 0));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        getMenuInflater().inflate(R.menu.chat_room_search, menu);

        MenuItem searchItem = menu.findItem(R.id.menu_item_chat_rooms_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            // Submitting a query runs the search and returns true to report it handled.
            public boolean onQueryTextSubmit(String searchQuery)
            {
                runSearch(searchQuery);
                return true;
            }


            // Text changes before submit start no request.
            public boolean onQueryTextChange(String s)
            {
                return true;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener()
        {
            @Override
            public boolean onClose()
            {
                logger.logWarning("close searchView");
                // Returning false leaves the default close behaviour in place; the close is only
                // logged.
                return false;
            }
        });

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        // Cancels every request tagged ChatRoomSearch, the tag runSearch gives each search
        // request.
        RequestManager.getInstance(getApplicationContext()).cancelAll("ChatRoomSearch");
    }


    /**
     * Sets the "cat" and "sel_cat" extras that onCreate reads.
     */
    public static Intent createIntent(final Context context, final ArrayList<IGetRoomList$ChatCategory> categories, final int selectedCategory)
    {

        return new Intent(context, ChatRoomSearch.class)
                .putParcelableArrayListExtra("cat", categories)
                .putExtra("sel_cat", selectedCategory);
    }


    private void runSearch(String filters)
    {
        HashMap<String, String> props = new HashMap<>();
        // The query text is sent to analytics under the key "filter".
        props.put("filter", filters);

        AnalyticsHelper.trackEventWithParams(this, R.string.GA_ChatRoomSearch, props);

        // Passes 0 and 20 along with the query; the success callback replaces the content
        // fragment.
        Request request = new RoomListVolleyRequest(new RoomListRequest(0, 20, filters),
                createSearchCallback(), createSearchErrorCallback());

        request.setTag("ChatRoomSearch");
        RequestManager.getInstance(getApplicationContext()).add(request);
    }
}
