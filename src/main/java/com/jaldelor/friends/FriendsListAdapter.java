/*
 * Adapts a list of string maps, one per user, into RecyclerView rows of a single kind chosen when
 * the adapter is built. The ItemType selects the row layout and which ActionType listeners get
 * attached to its buttons. Each listener view gets the row's map as its tag, so a shared
 * ClickListener can tell which user was tapped. formatAgeGender() is a static helper that turns
 * the "age" and "sex" entries into a short label.
 */
package com.jaldelor.friends;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jaldelor.ClickListener;
import com.jaldelor.R;
import com.jaldelor.authenticator.AccountHelper;
import com.jaldelor.logging.Logger;
import com.jaldelor.logging.LoggerFactory;
import com.jaldelor.views.AirGProfileImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class FriendsListAdapter extends RecyclerView.Adapter<FriendsListAdapter.FriendViewHolder> {

    private final Logger logger = LoggerFactory.getLogger(FriendsListAdapter.class
            .getSimpleName());

    /**
     * Held by reference, not copied; each map is keyed by strings such as "userName", "photoFile",
     * "photoFolder", "age", "sex" and "loc".
     */
    private ArrayList<HashMap<String, String>> items;
    private Activity activity;

    /**
     * The ordinal of these constants is used as the RecyclerView view type, so reordering them
     * changes which layout each adapter inflates.
     */
    public enum ItemType{
        ITEM_FRIEND,
        ITEM_FRIEND_REQUEST_RECEIVED,
        ITEM_FRIEND_REQUEST_SENT,
        ITEM_FRIEND_DISCOVER,
        ITEM_FRIEND_ONBOARDING
    }

    public enum ActionType{
        SEND_MAIL,
        ACCEPT_FRIEND_REQUEST,
        DECLINE_FRIEND_REQUEST,
        BLOCK_FRIEND_REQUEST,
        CANCEL_FRIEND_REQUEST_SENT,
        SEND_FRIEND_REQUEST,
        PREVIEW_PROFILE
    }

    /**
     * Replaced by the caller's map in the constructor; an action missing from it leaves the
     * matching button without a listener.
     */
    private HashMap<ActionType, ClickListener> listeners = new HashMap<ActionType, ClickListener>();

    private ItemType itemType = ItemType.ITEM_FRIEND;

    /**
     * All rows of one adapter share the given type; showing several kinds needs several adapters.
     */
    public FriendsListAdapter(Activity activity, ArrayList<HashMap<String, String>> items, ItemType type, HashMap<ActionType, ClickListener> listeners) {
        this.items = items;
        this.activity = activity;
        this.itemType = type;
        this.listeners = listeners;
    }

    /**
     * The holder looks up every possible field, so views missing from the chosen layout stay null.
     */
    @Override
    public FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = null;

        // viewType is an ItemType ordinal coming from getItemViewType(int), so the enum order must stay stable.
        switch (ItemType.values()[viewType]) {
            case ITEM_FRIEND:
                view = inflater.inflate(R.layout.list_item_friends_list_friend, parent, false);
                break;
            case ITEM_FRIEND_REQUEST_RECEIVED:
                view = inflater.inflate(R.layout.list_item_friends_request_received, parent,
                        false);
                break;
            case ITEM_FRIEND_REQUEST_SENT:
                view = inflater.inflate(R.layout.list_item_friends_request_sent, parent, false);
                break;
            case ITEM_FRIEND_DISCOVER:
            // Discover and onboarding rows share one layout.
            case ITEM_FRIEND_ONBOARDING:
                view = inflater.inflate(R.layout.list_item_friends_discover, parent, false);
                break;
            default:
                logger.error("view holder not defined, wrong viewType");
                break;
        }

        return new FriendViewHolder(view);
    }
    
    @Override
    public int getItemViewType(int position) {
        // Every position reports the same type, so each adapter instance inflates one layout only.
        return itemType.ordinal();
    }

    @Override
    public void onBindViewHolder(FriendViewHolder holder, int position) {

        HashMap<String, String> friend = items.get(position);

        if (friend != null) {
            String userName = friend.get("userName");
            // Used so the signed-in user's own row shows the "you" label instead of the name.
            String loggedInUser = AccountHelper.getAccount(activity).name;

            // The old picture is cleared first so a recycled row does not show the previous user
            // while the new image loads.
            holder.pictureView.setImageDrawable(null);
            holder.pictureView.loadProfileDetails(activity, userName,
                    friend.get("photoFile"), friend
                            .get("photoFolder"), true);

            // A null user name also gets the "you" label.
            if (userName != null && !userName.equals(loggedInUser)) {
                holder.usernameView.setText(userName);
            } else {
                holder.usernameView.setText(activity.getString(R.string.chat_room_settings_you));
            }

            if (holder.ageGenderView != null) {
                holder.ageGenderView.setText(formatAgeGender(friend));
            }

            if (holder.locationView != null) {
                holder.locationView.setText(friend.get("loc"));
            }

            switch (itemType) {
                case ITEM_FRIEND:
                    logger.info("clicked on ITEM_FRIEND user %s", holder.usernameView.toString());

                    // The check is needed because the action view may be an ImageButton or a
                    // Button, and only one of the two holder fields is set.
                    if (holder.actionImageButton != null
                            && listeners.containsKey(ActionType.SEND_MAIL)) {
                        holder.actionImageButton.setTag(friend);
                        holder.actionImageButton.setOnClickListener(listeners.get(ActionType.SEND_MAIL));
                    } else {
                        logger.error("problem endured while attaching a listener to the item view");
                    }

                    if (holder.feelingView != null) {
                        holder.feelingView.setText(friend.get("status"));
                    }
                    break;

                case ITEM_FRIEND_REQUEST_RECEIVED:
                    logger.info("clicked on ITEM_FRIEND_REQUEST_RECEIVED user %s", holder.usernameView.toString());

                    // Made visible on every bind, since only this row type uses the request
                    // message.
                    holder.requestMessageView.setVisibility(View.VISIBLE);
                    holder.requestMessageView.setText(friend.get("friendRequestMessage"));

                    if (holder.actionButton != null
                            && listeners.containsKey(ActionType.ACCEPT_FRIEND_REQUEST)) {
                        holder.actionButton.setTag(friend);
                        holder.actionButton.setOnClickListener(listeners.get(ActionType.ACCEPT_FRIEND_REQUEST));
                    } else {
                        logger.error("problem endured while attaching a listener to the item view");
                    }

                    if (holder.secondaryButton != null
                            && listeners.containsKey(ActionType.DECLINE_FRIEND_REQUEST)) {
                        holder.secondaryButton.setTag(friend);
                        holder.secondaryButton.setOnClickListener(listeners.get(ActionType.DECLINE_FRIEND_REQUEST));
                    } else {
                        logger.error("problem endured while attaching a listener to the item view");
                    }
                    break;

                case ITEM_FRIEND_REQUEST_SENT:
                    logger.info("clicked on ITEM_FRIEND_REQUEST_SENT user %s", holder.usernameView.toString());

                    if (holder.actionButton != null
                            && listeners.containsKey(ActionType.CANCEL_FRIEND_REQUEST_SENT)) {
                        holder.actionButton.setTag(friend);
                        holder.actionButton.setOnClickListener(listeners.get(ActionType.CANCEL_FRIEND_REQUEST_SENT));
                    } else {
                        logger.error("problem endured while attaching a listener to the item view");
                    }

                    if (holder.secondaryImageButton != null) {
                        holder.secondaryImageButton.setVisibility(View.GONE);
                    } else {
                        logger.error("problem endured while attaching a listener to the item view");
                    }
                    break;
                case ITEM_FRIEND_DISCOVER:
                case ITEM_FRIEND_ONBOARDING:
                    logger.info("clicked on user: ITEM_FRIEND_ONBOARDING %s", holder.usernameView.toString());

                    if (holder.actionImageButton != null
                            && listeners.containsKey(ActionType.SEND_FRIEND_REQUEST)) {
                        holder.actionImageButton.setTag(friend);
                        holder.actionImageButton.setOnClickListener(listeners.get(ActionType.SEND_FRIEND_REQUEST));

                        // Boolean.parseBoolean accepts "true" in any case; any other value, or no
                        // key, leaves the invite button enabled.
                        if (friend.containsKey("invite_indicator")
                                && Boolean.parseBoolean(friend.get("invite_indicator"))) {
                            holder.actionImageButton.setEnabled(false);
                        } else {
                            // Re-enabled explicitly because a recycled holder may still be
                            // disabled from an earlier row.
                            holder.actionImageButton.setEnabled(true);
                        }
                    } else {
                        logger.error("problem endured while attaching a listener to the item view");
                    }
                    if (holder.secondaryImageButton != null) {
                        holder.secondaryImageButton.setVisibility(View.GONE);
                    } else {
                        logger.error("problem endured while attaching a listener to the item view");
                    }
                    holder.usernameView.setTag(friend);
                    // The tapped view carries the user's map in its tag for the profile preview;
                    // if PREVIEW_PROFILE is not in the map, the listener is cleared.
                    holder.usernameView.setOnClickListener(listeners.get(ActionType.PREVIEW_PROFILE));

                    holder.pictureView.setTag(friend);
                    holder.pictureView.setOnClickListener(listeners.get(ActionType.PREVIEW_PROFILE));

                    break;

                default:
                    logger.error("called default in bind view, action on button might not work properly");
                    break;
            }
        }
    }

    /**
     * Builds "age sex" from the map, e.g. age "25" and sex "1" give "25 F", age "255" and sex "0"
     * give " M", and no entries give " ".
     */
    public static String formatAgeGender(HashMap<String, String> friend) {
        final String age = friend.get("age");
        int ageNum = -1;
        try {
            // "255" marks an unset age
            if (null != age && !"255".equals(age)) {
                // A value that does not parse, or parses below zero, leaves the age part empty; a
                // valid value is shown as the original string, so "025" stays "025".
                ageNum = Integer.parseInt(age);
            }
        } catch (NumberFormatException e1) {

        }
        final String ageStr = ageNum < 0 ? "" : age;

        final String sex = friend.get("sex");
        String sexStr = "";
        if (null != sex
                && !"255".equals(sex)) {
            if ("0".equals(sex)) {
                sexStr = "M";
            } else if ("1".equals(sex)) {
                sexStr = "F";
            } else {
                // Sex codes other than 0, 1 and 255 are shown as their raw value.
                sexStr = sex;
            }
        }
        return ageStr + " " + sexStr;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Resets the picture view when a row leaves the screen, before the holder is reused.
     */
    @Override
    public void onViewRecycled(FriendViewHolder holder) {
        super.onViewRecycled(holder);
        if (null != holder.pictureView) {
            holder.pictureView.reset();
        }
    }

    /**
     * Holds every view any friend row layout may contain; ids missing from the inflated layout
     * leave their fields null, which is what the bind checks test.
     */
    public static class FriendViewHolder extends RecyclerView.ViewHolder {

        public AirGProfileImageView pictureView;
        public TextView usernameView;
        public TextView ageGenderView;
        public TextView locationView;
        public TextView feelingView;
        public Button actionButton;
        public ImageButton actionImageButton;
        public Button secondaryButton;
        public ImageButton secondaryImageButton;
        public TextView requestMessageView;

        public FriendViewHolder(View itemView) {
            super(itemView);

            pictureView = (AirGProfileImageView) itemView.findViewById(R.id.list_item_friend_picture);
            usernameView = (TextView) itemView.findViewById(R.id.list_item_friend_username);
            ageGenderView = (TextView) itemView.findViewById(R.id.list_item_friend_age_gender);
            locationView = (TextView) itemView.findViewById(R.id.list_item_friend_location);
            feelingView = (TextView) itemView.findViewById(R.id.list_item_friend_feeling);

            // The same id can be a Button or an ImageButton depending on the layout; instanceof is
            // false for null, so a missing view sets neither field.
            View v = itemView.findViewById(R.id.list_item_friend_action_button);
            if (v instanceof Button) {
                actionButton = (Button) v;
            } else if (v instanceof ImageButton) {
                actionImageButton = (ImageButton) v;
            }

            v = itemView.findViewById(R.id.list_item_friend_action_button_secondary);
            if (v instanceof Button) {
                secondaryButton = (Button) v;
            } else if (v instanceof ImageButton) {
                secondaryImageButton = (ImageButton) v;
            }

            requestMessageView = (TextView) itemView.findViewById(R.id.list_item_friend_request_message);
        }

    }

}
