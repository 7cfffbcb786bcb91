/*
 * Shows a scrolling list of user records, each a string map, with an optional trailing loading row
 * stored as a null entry in the same list. addItems appends records whose userName has not been
 * seen yet and records each name in addedUserNames. setLoading(true) appends the null row and
 * remembers its index, and setLoading(false) removes it. getItemViewType sends null entries to the
 * loading layout and every other entry to the user row. clearItems resets the list, the loading
 * index and the seen names together.
 */
package com.jaldelor.online.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jaldelor.R;
import com.jaldelor.airmail.activity.AirmailThread;
import com.jaldelor.friends.FriendsListAdapter;
import com.jaldelor.search.activity.SearchList;
import com.jaldelor.views.AirGProfileImageView;
import com.jaldelor.views.FriendRequestDialog;

import java.util.HashMap;
import java.util.LinkedList;

public class OnlineNowAdapter extends RecyclerView.Adapter<OnlineNowAdapter.ViewHolder> {

    /**
     * Holds the list passed to the constructor, not a copy, so changes made here and by the caller
     * affect the same list; null entries mark the loading row.
     */
    private LinkedList<HashMap<String, String>> items;
    private Activity activity;
    private Fragment fragment;
    private FriendRequestDialog.FriendRequestCallback listener;
    /**
     * Index of the null loading row, or -1 when there is none.
     */
    private int loadingPosition;
    /**
     * Used as a set of user names already appended; every value is true, and entries are only
     * dropped by clearItems.
     */
    private HashMap<String, Boolean> addedUserNames;

    public OnlineNowAdapter(final LinkedList<HashMap<String, String>> items,
                            final Activity activity, final Fragment fragment,
                            final FriendRequestDialog.FriendRequestCallback listener) {
        this.loadingPosition = -1;
        addedUserNames = new HashMap<>();
        this.items = items;
        this.activity = activity;
        this.fragment = fragment;
        this.listener = listener;
    }

    private void addLoadingItem() {
        items.add(null);
        notifyItemInserted(items.size() - 1);
        // The list is non-empty at this point, so the index becomes the last position; with 5
        // records the null lands at 5.
        updateLoadingPosition();
    }

    private void removeLoadingItem() {
        // The entry is checked for null because rows can move. addItems only appends after the
        // loading row, so the null stays put: loading at 5, then 3 more records, and index 5 is
        // still null and gets removed.
        if (loadingPosition != -1 && items.get(loadingPosition) == null) {
            items.remove(loadingPosition);
            notifyItemRemoved(loadingPosition);
            loadingPosition = -1;
        }
    }

    /**
     * An empty list yields 0; otherwise the last index.
     */
    private void updateLoadingPosition()
    {
        final int size = items.size();
        if (size == 0)
            loadingPosition = 0;
        else if (size > 0)
            loadingPosition = size - 1;
    }

    /**
     * The numbers are what getItemViewType returns and what onCreateViewHolder receives; fromValue
     * gives null for any other number.
     */
    public enum ViewType {
        OBJECT(2), LOADING(3);
        int value;

        ViewType(final int i) {
            this.value = i;
        }

        public static ViewType fromValue(final int value) {
            switch (value) {
                case 2:
                    return OBJECT;
                case 3:
                    return LOADING;
            }

            return null;
        }

        public int getValue() {
            return value;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) != null ? ViewType.OBJECT.getValue() : ViewType.LOADING.getValue();
    }

    @Override
    public OnlineNowAdapter.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
        View v = null;
        // Only getItemViewType supplies these codes, so this is always OBJECT or LOADING; OBJECT
        // takes the default branch.
        final ViewType viewType = ViewType.fromValue(i);
        switch (viewType) {
            case LOADING:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_loading, viewGroup, false);
                break;
            default:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_online_now, viewGroup, false);
                break;
        }
        final ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final HashMap<String, String> item = items.get(position);
        // Loading rows have nothing to bind.
        if (item == null) return;
        final String userName = item.get("userName");
        holder.username.setText(userName);
        holder.location.setText(item.get("loc"));
        holder.ageGender.setText(FriendsListAdapter.formatAgeGender(item));
        holder.picture.loadProfileImage(activity, userName, true);

        // The host activity is fixed for the adapter's lifetime, so either every row gets these
        // bindings or none does.
        if (activity instanceof SearchList) {
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                        FriendRequestDialog.showFriendRequestDialog(item, activity, fragment, listener);
                }
            });
            // With isFriend false, the secondary message button is hidden on every row here.
            setupMessageButton(holder, userName, false);

            // Enabled is set on both branches because holders are reused, and a disabled button
            // would otherwise carry over to another user. parseBoolean accepts "true" in any
            // letter case.
            if (item.containsKey("invite_indicator") && Boolean.parseBoolean(item.get("invite_indicator")))
                holder.actionButton.setEnabled(false);
            else
                holder.actionButton.setEnabled(true);
        }
    }

    /**
     * All three are cleared together. This lets names seen before be added again, and stops
     * setLoading(false) from acting on a stale index.
     */
    public void clearItems() {
        items.clear();
        loadingPosition = -1;
        addedUserNames.clear();
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView username;
        public AirGProfileImageView picture;
        public TextView ageGender;
        public TextView location;
        public ImageButton actionButton, secondaryActionButton;

        public ViewHolder(View v) {
            super(v);
            username = (TextView) v.findViewById(R.id.list_item_online_now_username);
            picture = (AirGProfileImageView) v.findViewById(R.id.list_item_online_now_picture);
            ageGender = (TextView) v.findViewById(R.id.list_item_online_now_age_gender);
            location = (TextView) v.findViewById(R.id.list_item_online_now_location);
            actionButton = (ImageButton) v.findViewById(R.id.list_item_online_now_action_button);
            secondaryActionButton = (ImageButton) v.findViewById(R.id.list_item_online_now_action_button_secondary);
        }
    }

    private void setupMessageButton(ViewHolder v, final String userName, boolean isFriend) {

        if (isFriend) {
            v.secondaryActionButton.setVisibility(View.VISIBLE);

            v.secondaryActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    activity.startActivity(AirmailThread.createIntent(activity, userName));
                }
            });
        } else {
            v.secondaryActionButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        // The null check lets holders whose layout has no picture view pass through.
        if (holder.picture != null)
            holder.picture.reset();
    }

    public void setLoading(final boolean b) {
        if (b) {
            addLoadingItem();
        } else {
            removeLoadingItem();
        }
    }

    /**
     * Returns how many records were appended. Duplicates inside one batch are skipped too, because
     * each name is stored at once. With "a" already seen, the batch [a, b, a] adds only b and
     * returns 1. A null userName is a valid HashMap key, so only the first such record is added.
     */
    public int addItems(final LinkedList<HashMap<String, String>> items) {
        int added = 0;
        if (items != null) {
            for (int i = 0; i < items.size(); i ++) {
                final HashMap<String, String> item = items.get(i);

                if (! addedUserNames.containsKey(item.get("userName"))) {
                    added++;
                    this.items.addLast(item);
                    // Each insertion is announced separately, at the new last index.
                    notifyItemInserted(this.items.size() - 1);
                    addedUserNames.put(item.get("userName"), true);
                }
            }
        }
        return added;
    }
}
