/*
 * Hosts the chat room browser: three swipeable tabs backed by adapters that the activity owns, a
 * button that opens room creation, and a search menu entry. Every onResume sends one room-list
 * request, and onPause cancels pending requests created with the "ChatRooms" string. The response
 * callback merges rooms and categories into the shared lists, skipping ids it has already seen.
 * Tab fragments reach the adapters through getAdapter. Deleting a room goes through onRoomInfo,
 * and on success removeRoom takes the room out of recentRooms. A failed or unsuccessful room-list
 * fetch shows an error toast and closes the activity.
 */
package com.jaldelor.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.jaldelor.ClickListener;
import com.jaldelor.R;
import com.jaldelor.api.ass.chat.IGetRoomList$ChatCategory;
import com.jaldelor.api.ass.chat.IGetRoomList$ChatRoom;
import com.jaldelor.api.ass.chat.RoomDeletion;
import com.jaldelor.api.ass.chat.RoomListRequest;
import com.jaldelor.api.ass.chat.RoomListResponse;
import com.jaldelor.api.ass.chat.RoomListVolleyRequest;
import com.jaldelor.api.response.AgeResponse;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.logging.Logger;
import com.jaldelor.logging.LoggerFactory;
import com.jaldelor.util.AnalyticsHelper;
import com.jaldelor.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatRooms extends android.support.v7.app.AppCompatActivity implements ChatRoomListFragment.ChatAdapterHolder,
        ChatRoomAdapter.RoomOpenListener, ChatRoomAdapter.RoomInfoListener {

    private final Logger logger = LoggerFactory.getLogger("ChatRooms");

    // implements public
	public ArrayList<IGetRoomList$ChatRoom> publicRooms = new ArrayList<>();
	/**
	 * Works as a set of ids already added to publicRooms: the values are always true and only
	 * containsKey is read, so a room repeated in a later response is not appended twice.
	 */
	public HashMap<String, Boolean> publicRoomIds = new HashMap<>();

	// implements My
	public ArrayList<IGetRoomList$ChatRoom> myRooms = new ArrayList<>();
	/**
	 * Ids of rooms in myRooms. That list is filled from the response's recentRooms, not its
	 * myRooms, and getAdapter returns its adapter for index 1.
	 */
	public HashMap<String, Boolean> myRoomIds = new HashMap<>();

    // implements Recent
    public ArrayList<IGetRoomList$ChatRoom> recentRooms = new ArrayList<>();
    /**
     * Ids of rooms in recentRooms, which is filled from the response's myRooms. removeRoom is the
     * only place an id leaves any of these maps, and that lets a later fetch add a deleted room
     * again.
     */
    public HashMap<String, Boolean> recentRoomIds = new HashMap<>();
	
	// implements category
	public ArrayList<IGetRoomList$ChatCategory> categories = new ArrayList<>();
	/**
	 * Ids of categories already in categories, keyed by category id rather than by room id.
	 */
	public HashMap<String, Boolean> categoryIds = new HashMap<>();

    /**
     * The four lists above are changed in place and never reassigned after onCreate builds these
     * adapters around them.
     */
    protected RecyclerView.Adapter myRoomsAdapter;
    protected RecyclerView.Adapter publicRoomsAdapter;
    protected RecyclerView.Adapter recentRoomsAdapter;
	protected RecyclerView.Adapter categoriesAdapter;

    protected FloatingActionButton fab;
    private TabLayout tabLayout;
	private ViewPager viewPager;

    /**
     * Maps a tab position to its title using position % 3: 0 gives categories, 1 gives recent and
     * 2 gives my rooms, so position 4 gives recent. R.string.chat is reached only for a negative
     * position, because Java's % then yields a negative remainder, e.g. -1 % 3 = -1.
     */
    protected String getTabTitle(int position) {
        int section = position % 3;
        return getString(
                section == 0 ? R.string.categories :
                        section == 1 ? R.string.recent :
                                section == 2 ? R.string.my_rooms : R.string.chat);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_chat_rooms);

        // The adapters are created before the pager is set up, because its fragments obtain them
        // through getAdapter.
        this.myRoomsAdapter = new ChatRoomAdapter(this.myRooms, this);
        this.publicRoomsAdapter = new ChatRoomAdapter(this.publicRooms, this);
        this.recentRoomsAdapter = new ChatRoomAdapter(this.recentRooms, this, this);
        this.categoriesAdapter = new ChatCategoryAdapter(this.categories);

        this.fab = (FloatingActionButton) findViewById(R.id.fab);
        this.fab.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View v) {
                startActivity(ChatCreateRoom.createIntent(ChatRooms.this));
            }
        });

	    this.setTitle(getString(R.string.chat));
        this.tabLayout = (TabLayout) this.findViewById(R.id.tab_layout);
        ToastUtil.configureTabLayout(this, this.tabLayout);

        this.viewPager = (ViewPager) findViewById(R.id.pager);
        this.viewPager.setAdapter( new RoomsPagerAdapter(getSupportFragmentManager()));
        // track the selected tab as a screen
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The analytics screen name is the tab title, so it follows the same modulo
                // mapping as getTabTitle.
                AnalyticsHelper.trackScreen(ChatRooms.this, getTabTitle(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // setupWithViewPager takes the tab labels from the pager adapter, whose titles also come
        // from getTabTitle.
        this.tabLayout.setupWithViewPager(this.viewPager);
        ToastUtil.addToolbarShadow(this);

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
	}

	/**
	 * Supplies the tab fragments. getItem, getCount and getPageTitle all work on the same three
	 * sections, and getTabTitle supplies the titles.
	 */
	private class RoomsPagerAdapter extends FragmentPagerAdapter {

		public RoomsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
            // Section 0 is a category list for adapter type 4. Sections 1 and 2 are room lists
            // created for types 1 and 3, the numbers that getAdapter maps to myRoomsAdapter and
            // recentRoomsAdapter.
            int section = i % 3;
			switch (section) {
			case 0:
				return ChatListFragment.newInstance(4);
			case 1:
                return ChatRoomListFragment.newInstanceForType(1);
            case 2:
                return ChatRoomListFragment.newInstanceForType(3);
			default:
			}
            // Reached only when i is negative, because the section is then negative and matches no
            // case.
            return null;
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getTabTitle(position);
		}
						
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.chat_rooms, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
            finish();
			return true;
		case R.id.menu_item_chat_rooms_search:
            // Passes the categories list as it stands at this moment, which is empty until the
            // first room-list response has been merged, together with the literal 0.
            startActivity(ChatRoomSearch.createIntent(getApplicationContext(), categories, 0));
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();

        // Drops pending requests created with the "ChatRooms" string, which requestRoomList and
        // onRoomInfo give their requests through b. onResume starts a fresh fetch.
        RequestManager.getInstance(this.getApplicationContext()).cancelAll("ChatRooms");
    }
	
	@Override
	protected void onResume() {
		super.onResume();
        // Runs on every return to the screen. The id maps keep repeated responses from adding the
        // same entries twice.
        requestRoomList();
	}

	/**
	 * Error handler for room deletion: it shows a toast and leaves the activity open.
	 */
	private ErrorCallback createErrorListener() {
        return new ErrorCallback() {
            @Override
            public void onError(VolleyError error, int statusCode) {
                ToastUtil.showToast(getActivity(), R.string.error);
            }

            @Override
            public Activity getActivity() {
                return ChatRooms.this;
            }
        };
	}

    /**
     * Error handler for the room list: after the toast, afterError finishes the activity, so a
     * failed fetch closes the screen.
     */
    public ErrorCallback createFinishOnErrorListener() {
        return new ErrorCallback() {
            @Override
            public void onError(VolleyError error, int statusCode) {
                ToastUtil.showToast(getActivity(), R.string.error);
            }

            @Override
            public void onFailure(VolleyError error, int statusCode) {
                finish();
            }

            @Override
            public Activity getActivity() {
                return ChatRooms.this;
            }
        };
    }

    public ResultCallback<RoomListResponse> createRoomListCallback() {
        return new ResultCallback<RoomListResponse>() {

            @Override
            public Activity getActivity() {
                return ChatRooms.this;
            }

            @Override
            public void onResult(RoomListResponse result) {
                logger.logWarningFormatted("Chat List WS response: %s", result.toString());
                // Each part of the response is merged by id into a field: recentRooms into
                // myRooms, publicRooms into publicRooms, myRooms into recentRooms, and categories
                // into categories. Entries already present are skipped rather than updated, and
                // entries missing from the response are not removed.
                if (result.success == true) {
                    for (final IGetRoomList$ChatRoom room : result.visitedRooms) {
                        if (!myRoomIds.containsKey(room.id)) {
                            myRooms.add(room);
                            myRoomIds.put(room.id, true);
                        }
                    }
                    myRoomsAdapter.notifyDataSetChanged();

                    for (final IGetRoomList$ChatRoom room : result.featuredRooms) {
                        if (!publicRoomIds.containsKey(room.id)) {
                            publicRooms.add(room);
                            publicRoomIds.put(room.id, true);
                        }
                    }
                    publicRoomsAdapter.notifyDataSetChanged();

                    for (final IGetRoomList$ChatRoom room : result.userRooms) {
                        if (!recentRoomIds.containsKey(room.id)) {
                            recentRooms.add(room);
                            recentRoomIds.put(room.id, true);
                        }
                    }
                    recentRoomsAdapter.notifyDataSetChanged();

                    for (final IGetRoomList$ChatCategory category : result.categories) {
                        if (!categoryIds.containsKey(category.id)) {
                            categories.add(category);
                            categoryIds.put(category.id, true);
                        }
                    }
                    categoriesAdapter.notifyDataSetChanged();
                }
                else {
                    // An unsuccessful response is handled like a network error: a toast, then the
                    // activity closes.
                    ToastUtil.showToast(ChatRooms.this, R.string.error);
                    ChatRooms.this.finish();
                }
            }
        };
    }

    /**
     * Each call builds a new request with fixed arguments and gives it the "ChatRooms" string that
     * onPause cancels by.
     */
    private void requestRoomList() {
        final RoomListVolleyRequest request = new RoomListVolleyRequest(
                new RoomListRequest(0, 30, "", false, true, true, false),
                createRoomListCallback(), createFinishOnErrorListener());
        request.setTag("ChatRooms");
        RequestManager.getInstance(this).getRequestQueue().add(request);
    }

    @Override
    public void onRoomInfo(IGetRoomList$ChatRoom room) {
        // Despite the method's name, this sends a room deletion request that identifies the room
        // by room.name. The room object is captured so the success callback can remove it locally.
        final Request request = new RoomDeletion.DelRoomNetRequest(
                new RoomDeletion.DelRoomRequest(room.name),
                createDeleteRoomCallback(room),
                createErrorListener());
        request.setTag("ChatRooms");
        RequestManager.getInstance(this.getApplicationContext()).add(request);
    }

    private ResultCallback<AgeResponse> createDeleteRoomCallback(final IGetRoomList$ChatRoom room) {
        return new ResultCallback<AgeResponse>() {

            @Override
            public Activity getActivity() {
                return ChatRooms.this;
            }

            @Override
            public void onResult(AgeResponse response) {
                // Error code 1000 is handled exactly like success. Any other failure code apart
                // from 1205 is dropped without feedback to the user.
                if (response.success) {
                    removeRoom(room);
                } else {
                    switch (response.errorCode) {
                        case 1205:
                            // non-owner tried to delete the room owned by the other user
                            ToastUtil.showToast(ChatRooms.this, "You can't delete this room, you don't have permission");
                            break;
                        case 1000:
                            // successful room deletion
                            removeRoom(room);
                            break;
                        default:
                            doNothing();
                            break;
                    }
                }
            }
        };
    }

    public static Intent createIntent(Activity activity) {
        return new Intent(activity, ChatRooms.class);
    }

    @Override
    public void onRoomOpen(IGetRoomList$ChatRoom room) {
        startActivity(ChatRoom.createIntent(this, room.name, room.id));
    }

    private void removeRoom(IGetRoomList$ChatRoom room) {
        // Finds the room by equals in recentRooms only, so the room is expected to come from that
        // list. Its id is also dropped from recentRoomIds, which lets a later fetch add it again.
        // The same index is then passed to the adapter.
        int index = recentRooms.indexOf(room);
        recentRooms.remove(index);
        recentRoomIds.remove(room.id);
        recentRoomsAdapter.notifyItemRemoved(index);
    }

    @Override
    public RecyclerView.Adapter getAdapter(int index) {
        switch (index) {
            case 1:
                return myRoomsAdapter;
            case 2:
                return publicRoomsAdapter;
            case 3:
                return recentRoomsAdapter;
            case 4:
                return categoriesAdapter;
        }
        return null;
    }

    private void doNothing() {
    }
}
