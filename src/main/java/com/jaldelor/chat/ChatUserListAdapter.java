/*
 * Binds a list of user records, each a HashMap of string fields, to RecyclerView rows whose layout
 * depends on the list mode and on the row itself. getItemViewType picks a row type,
 * onCreateViewHolder inflates the matching layout, UserViewHolder looks up its views, and
 * onBindViewHolder fills them and attaches listeners. A null entry in the list is a footer row
 * carrying the delete and invite buttons. Checkbox choices made by the user are written back as
 * "true" or "false" strings into the same maps, so the caller reads them through the list it
 * passed in or through getUsers.
 */
package com.jaldelor.chat;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldelor.ClickListener;
import com.jaldelor.R;
import com.jaldelor.authenticator.AccountHelper;
import com.jaldelor.logging.Logger;
import com.jaldelor.logging.LoggerFactory;
import com.jaldelor.views.AirGProfileImageView;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("ALL")
public class ChatUserListAdapter extends
        RecyclerView.Adapter<ChatUserListAdapter.UserViewHolder> {

    /**
     * Selects which row layouts and checkbox behaviour the adapter uses; only the second
     * constructor sets it, and the first leaves ITEM_USER_SETTINGS.
     */
    enum ListItemType {
        ITEM_USER_SETTINGS,
        ITEM_USER_INVITE,
        ITEM_USER_BANNED,
        ITEM_USER_INVITED
    }

    /**
     * View type codes returned by getItemViewType and mapped to layouts in onCreateViewHolder;
     * each must stay distinct.
     */
    private static final int TYPE_USER = 1;
    private static final int TYPE_FOOTER = 2;
    private static final int TYPE_USER_ME = 3;
    private static final int TYPE_USER_IVNITE = 4;
    private static final int TYPE_USER_BANNED = 5;
    private static final int TYPE_USER_INVITED = 6;
    private static final String KEY_AGE = "age";
    private static final String KEY_SEX = "sex";
    private static final String KEY_USERNAME = "userName";
    private final Logger log = LoggerFactory.getLogger(ChatUserListAdapter.class.getSimpleName());
    /**
     * Used to look up the signed-in account name, to load strings and to load profile images.
     */
    private Activity activity;
    /**
     * Stored as given, not copied, so edits made by the bound rows land in the caller's maps; null
     * entries become footers.
     */
    private ArrayList<HashMap<String, String>> users;
    /**
     * Attached to each row's menu button and called when an invited row's indicator is tapped; the
     * clicked view carries the row's map as its tag.
     */
    private ClickListener clickListener;
    /**
     * Attached to the footer's delete and invite buttons respectively.
     */
    private ClickListener deleteListener;
    private ClickListener inviteListener;

    private ListItemType listMode = ListItemType.ITEM_USER_SETTINGS;

    /**
     * Builds a settings-mode adapter with the row and footer listeners; the list mode stays
     * ITEM_USER_SETTINGS.
     */
    public ChatUserListAdapter(Activity activity,
                               ArrayList<HashMap<String, String>> users, ClickListener listener,
                               ClickListener deleteListener, ClickListener inviteListener) {
        super();
        this.users = users;
        this.activity = activity;
        this.clickListener = listener;
        this.deleteListener = deleteListener;
        this.inviteListener = inviteListener;
    }

    /**
     * Rows bound after this call get the new listener on their menu button, and already bound menu
     * buttons keep the old one until rebound; the invited indicator's click handler reads the
     * field at click time.
     */
    public void setClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * A null entry yields the footer type in every mode; otherwise the mode alone decides, except
     * in settings mode, where the row of the signed-in account gets TYPE_USER_ME. Example: in
     * settings mode, a map whose userName equals the account name gives TYPE_USER_ME and so the
     * admin layout.
     */
    @Override
    public int getItemViewType(int position) {
        HashMap<String, String> user = users.get(position);

        final String myName = AccountHelper.getAccount(activity).name;

        if (user == null) {
            return TYPE_FOOTER;
        }

        switch (listMode) {
            case ITEM_USER_INVITE:
                return TYPE_USER_IVNITE;
            case ITEM_USER_BANNED:
                return TYPE_USER_BANNED;
            case ITEM_USER_INVITED:
                return TYPE_USER_INVITED;
            default:
                if (user.containsKey(KEY_USERNAME)
                        && user.get(KEY_USERNAME).equals(myName)) {
                    return TYPE_USER_ME;
                } else {
                    return TYPE_USER;
                }
        }
    }

    public ArrayList<HashMap<String, String>> getUsers() {
        return this.users;
    }

    /** replace contents of a view (invoked by layout manager) */
    @Override
    public void onBindViewHolder(UserViewHolder currentUserViewHolder, final int position) {
        final HashMap<String, String> user = this.users.get(position);

        // Footer rows hold only the two buttons, so binding stops after attaching their listeners.
        if (user == null) { // footer
            currentUserViewHolder.deleteButton.setOnClickListener(deleteListener);
            currentUserViewHolder.inviteButton.setOnClickListener(inviteListener);
            return;
        }

        final String username = user.get(KEY_USERNAME);
        final String myName = AccountHelper.getAccount(activity).name;
        // Captured by the checkbox listeners below, which write this row's choices into the map.
        final HashMap<String, String> _user = user;


        // Loads the picture for this username; onViewRecycled resets it when the holder is handed
        // back.
        currentUserViewHolder.photo.loadProfileImage(activity,username,true

        );

        // A missing username, or the signed-in account's own name, shows the localized "you" label
        // instead.
        if (username != null && !username.equals(myName)) {
            currentUserViewHolder.name.setText(username);
        } else {
            currentUserViewHolder.name.setText(activity
                    .getString(R.string.chat_room_settings_you));
        }

        // The optional views are null in layouts that lack them, so each is checked before use.
        if (currentUserViewHolder.ageSex != null) {
            String ageSex = formatAgeSex(user);

            currentUserViewHolder.ageSex.setText(ageSex);
        }

        if (currentUserViewHolder.feeling != null) {
            currentUserViewHolder.feeling.setText(user.get("loc"));
        }

        if (currentUserViewHolder.menuButton != null) {
            // The map goes on the button's tag so the shared clickListener can tell which user was
            // tapped.
            currentUserViewHolder.menuButton.setTag(user);
            currentUserViewHolder.menuButton.setOnClickListener(clickListener);
        }

        switch (listMode) {
            case ITEM_USER_INVITE:
                // In invite mode, an already invited user ("invited_indicator" is "true") shows
                // the indicator in place of the checkbox; other users show the checkbox with its
                // stored state, unchecked by default.
                if (user.containsKey("invited_indicator")
                        && Boolean.parseBoolean(user.get("invited_indicator"))) {
                    if (currentUserViewHolder.checkBox != null) {
                        currentUserViewHolder.checkBox.setVisibility(View.INVISIBLE);
                    }
                    if (currentUserViewHolder.invitedIndicator != null) {
                        currentUserViewHolder.invitedIndicator.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (currentUserViewHolder.checkBox != null) {
                        currentUserViewHolder.checkBox.setVisibility(View.VISIBLE);

                        if (user.containsKey("invite_checkbox")) {
                            currentUserViewHolder.checkBox.setChecked(Boolean.parseBoolean(user
                                    .get("invite_checkbox")));
                        } else {
                            currentUserViewHolder.checkBox.setChecked(false);
                        }

                        // Rebinds the row after each tap so the checkbox shows the value now held
                        // in the map; the checked-change listener, fired by the toggle before this
                        // click handler, has already stored it.
                        currentUserViewHolder.checkBox
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        log.debug("on click checkbox %d", position);
                                        notifyItemChanged(position);
                                    }
                                });
                        currentUserViewHolder.checkBox
                                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(
                                            CompoundButton buttonView,
                                            boolean isChecked) {
                                        // setChecked above runs while a listener from this
                                        // holder's earlier binding may still be attached, so a
                                        // change is stored only while the button is pressed; this
                                        // keeps programmatic updates from writing into another
                                        // user's map.
                                        boolean isPressed = buttonView.isPressed();
                                        log.debug("check n %d changed to %s while button pressed: %s", position, isChecked, isPressed);
                                        if (isPressed) {
                                            _user.put("invite_checkbox",
                                                    Boolean.toString(isChecked));
                                        }
                                    }
                                });
                    }
                    if (currentUserViewHolder.invitedIndicator != null) {
                        currentUserViewHolder.invitedIndicator.setVisibility(View.INVISIBLE);
                    }
                }

                break;

            // Banned mode only restores and records the "banned_checkbox" state; the checkbox's
            // visibility is left as the layout sets it.
            case ITEM_USER_BANNED:
                if (currentUserViewHolder.checkBox != null) {
                    if (user.containsKey("banned_checkbox")) {
                        currentUserViewHolder.checkBox.setChecked(Boolean.parseBoolean(user
                                .get("banned_checkbox")));
                    } else {
                        currentUserViewHolder.checkBox.setChecked(false);
                    }
                    currentUserViewHolder.checkBox
                            .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(
                                        CompoundButton buttonView,
                                        boolean isChecked) {
                                    // Same pressed check as in invite mode: only a tap by the user
                                    // is written to the map.
                                    boolean isPressed = buttonView.isPressed();
                                    log.debug("check in %d changed to %s while button pressed: %s", position, isChecked, isPressed);
                                    if (isPressed) {
                                        _user.put("banned_checkbox",
                                                Boolean.toString(isChecked));
                                    }
                                }
                            });
                }
                break;

            case ITEM_USER_INVITED:
                if (currentUserViewHolder.invitedIndicator != null) {
                    // The tag hands clickListener this row's map when the indicator is tapped.
                    currentUserViewHolder.invitedIndicator.setTag(user);
                    // A "reinvite_indicator" of "true" disables the indicator and shows the sent
                    // text; otherwise the indicator is enabled and shows the resend text.
                    if (user.containsKey("reinvite_indicator")
                            && Boolean.parseBoolean(user
                            .get("reinvite_indicator"))) {
                        currentUserViewHolder.invitedIndicator.setEnabled(false);
                        currentUserViewHolder.invitedIndicator
                                .setText(R.string.chat_invite_sent_indicator);
                    } else {
                        currentUserViewHolder.invitedIndicator.setEnabled(true);
                        currentUserViewHolder.invitedIndicator
                                .setText(R.string.chat_invite_resend_indicator);
                    }
                    currentUserViewHolder.invitedIndicator.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (clickListener != null) {
                                        clickListener.onClick(v);
                                    }
                                    // Rebinds the row after the listener runs, so a
                                    // "reinvite_indicator" it set in the map shows at once.
                                    notifyItemChanged(position);
                                }
                            }
                    );
                } else {
                    log.error("indicator null for invited view");
                }
                break;

        }
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View layout = null;

        // Each view type has its own layout; the footer layout lacks the photo view, which is how
        // UserViewHolder tells it apart.
        switch (viewType) {
            case TYPE_FOOTER:
                layout = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.list_item_chat_settings_footer, parent, false);
                break;
            case TYPE_USER:
                layout = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.list_item_chat_settings_user, parent, false);
                break;
            case TYPE_USER_ME:
                layout = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.list_item_chat_settings_user_admin, parent, false);
                break;
            case TYPE_USER_IVNITE:
                layout = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.list_item_chat_search_user, parent, false);
                break;
            case TYPE_USER_BANNED:
                layout = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.list_item_chat_banned_user, parent, false);
                break;
            case TYPE_USER_INVITED:
                layout = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.list_item_chat_invited_user, parent, false);
                break;
        }

        return new UserViewHolder(layout);
    }

    /**
     * Builds an adapter in the given mode without listeners; clickListener can be supplied later
     * through setClickListener.
     */
    public ChatUserListAdapter(Activity activity,
            ArrayList<HashMap<String, String>> users, ListItemType itemtype) {
        super();
        this.users = users;
        this.activity = activity;
        this.listMode = itemtype;
    }

    /**
     * The value "-1" (the parsers' default) means unset for both fields. Example: age "23" and sex "1" give "23F"; age
     * "-1" and sex "0" give "M". A sex code other than 0, 1 or -1 is shown as it is.
     */
    private String formatAgeSex(HashMap<String, String> user) {

        String age = user.get(KEY_AGE);

        if (age == null || age.equals("-1")) {
            age = "";
        }

        String sex = user.get(KEY_SEX);

        if (sex == null || sex.equals("-1")) {
            sex = "";
        } else if (sex.equals("0")) {
            sex = "M";
        } else if (sex.equals("1")) {
            sex = "F";
        }

        return age + sex;
    }

    /** Resets the profile image of a holder handed back by the list. */
    @Override public void onViewRecycled(UserViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder.photo != null) {
            holder.photo.reset();
        }
    }

    @Override
    public int getItemCount() {
        // The count includes footer entries, since they are null elements of the same list.
        return this.users.size();
    }

    /** Holds the views of a user row, or of the footer when the row has no photo view. */
    public static class UserViewHolder extends RecyclerView.ViewHolder {

        public AirGProfileImageView photo;
        public TextView name;
        public TextView ageSex;
        public TextView feeling;
        public ImageButton menuButton;
        public CheckBox checkBox;
        public TextView invitedIndicator;

        public Button deleteButton;
        public LinearLayout inviteButton;


        public UserViewHolder(View view) {
            super(view);

            // A found photo view marks a user row and fills the user fields; otherwise only the
            // footer buttons are looked up and the user fields stay null.
            this.photo = (AirGProfileImageView) view.findViewById(R.id.list_item_chat_user_settings_photo);

            if (this.photo != null) {
                this.name = (TextView) view.findViewById(R.id.list_item_chat_user_settings_name);
                this.menuButton = (ImageButton) view.findViewById(R.id.list_item_chat_user_settings_button);
                this.ageSex = (TextView) view.findViewById(R.id.list_item_chat_user_settings_age_sex);
                this.feeling = (TextView) view.findViewById(R.id.list_item_chat_user_settings_feeling);
                this.checkBox = (CheckBox) view.findViewById(R.id.list_item_chat_user_checkbox);
                this.invitedIndicator = (TextView) view.findViewById(R.id.list_item_chat_user_invited);
            } else {
                this.deleteButton = (Button) view.findViewById(R.id.chat_settings_footer_delete);
                this.inviteButton = (LinearLayout) view.findViewById(R.id.chat_settings_footer_invite);
            }
        }

    }
}
