/*
 * Lets the user report one chat post by picking a reason from a single-choice list and submitting
 * it. onCreate reads the post and room id from the intent, shows the poster's picture, name and
 * message, and builds the reason rows from three parallel resource arrays. Each row is a HashMap
 * whose "checked" flag drives its radio button. A row click moves the flag and enables submit.
 * Submit finds the checked row and calls submitReport, which shows a progress dialog and queues a
 * ReportChatMessageNetRequest under TAG. On success a confirmation dialog finishes the screen, and
 * onDestroy cancels anything still pending under TAG.
 */
package com.jaldelor.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.jaldelor.R;
import com.jaldelor.api.ass.chat.IGetChatMessages$ChatPost;
import com.jaldelor.api.ass.chat.ReportChatMessageNetRequest;
import com.jaldelor.api.ass.chat.ReportChatMessageRequest;
import com.jaldelor.api.ass.chat.ReportChatMessageResponse;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.authenticator.AccountHelper;
import com.jaldelor.fragments.ProgressDialogFragment;
import com.jaldelor.logging.Logger;
import com.jaldelor.logging.LoggerFactory;
import com.jaldelor.util.AnalyticsHelper;
import com.jaldelor.util.ToastUtil;
import com.jaldelor.views.AirGProfileImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The reported post, room id and room name all arrive as intent extras written by createIntent.
 */
public class ChatReportPost extends AppCompatActivity {
    /**
     * The same tag names the logger, marks the report request and is passed to cancelAll in
     * onDestroy.
     */
    private static final String TAG = ChatReportPost.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(TAG);
    /**
     * Null until the first submit; each submit replaces it with a new fragment, and only the
     * latest one is dismissed.
     */
    private ProgressDialogFragment progressDialog;

    /**
     * Dismiss the progress dialog
     */
    private void dismissProgressDialog() {
        // The null check covers callbacks or dismiss calls made before any report was submitted.
        if (progressDialog != null)
            progressDialog.dismissDialog();
    }

    /**
     * Get the post that is to be reported.
     */
    private IGetChatMessages$ChatPost getReportedPost() {
        // onCreate dereferences this result directly, so the activity has to be started with the
        // "post_to_report" extra that createIntent supplies.
        return this.getIntent().getParcelableExtra("post_to_report");
    }

    private String getChatroomId() {
        return this.getIntent().getStringExtra("chatroom_id");
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_report_post);
        AnalyticsHelper.trackScreen(this, null);

        // enable the toolbar's back button with title text
        ToastUtil.addToolbarShadow(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            final ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayHomeAsUpEnabled(true);
                supportActionBar.setDisplayShowHomeEnabled(true);
                supportActionBar.setDisplayShowTitleEnabled(true);
                supportActionBar.setDisplayUseLogoEnabled(false);
                supportActionBar.setHomeButtonEnabled(true);
            }

            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.settings_grey));
        }

        // The title is a fixed resource, unlike the invited list, which formats the room name into
        // its title.
        String title = (getString(R.string.chat_room_report_post_title));
        setTitle(title);

        final IGetChatMessages$ChatPost postToReport = getReportedPost();

        // Set the user's profile image
        final AirGProfileImageView userProfileImage = findViewById(R.id.chat_report_post_user_picture);
        // The picture is looked up by the poster's user name, the same value shown in the text
        // view below.
        userProfileImage.loadProfileImage(this, postToReport.userName, true);

        // Set the user name
        TextView textView = findViewById(R.id.chat_report_post_username);
        textView.setText(postToReport.userName);

        // Set user message
        textView = findViewById(R.id.chat_report_post_user_message);
        textView.setText(postToReport.msg);

        // hide age and gender
        findViewById(R.id.chat_report_post_user_agegender).setVisibility(View.GONE);

        // One map per reason; SimpleAdapter reads the "maintext", "subtext" and "checked" keys,
        // and "reasonId" is only read at submit time.
        final ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        final String[] optionsArray = getResources().getStringArray(R.array.chat_room_report_post_reasons);
        final String[] subtextArray = getResources().getStringArray(R.array.chat_room_report_post_reasons_info);
        // The three arrays are indexed in parallel up to the length of the reasons array, so the
        // info and id arrays must be at least that long. With three reasons, index 1 pairs the
        // second label, the second info text and the second id.
        final int[] reasonIdArray = getResources().getIntArray(R.array.chat_room_report_post_reason_id);
        for (int i = 0; i < optionsArray.length; i++) {
            final HashMap<String, Object> map = new HashMap<>();
            map.put("maintext", optionsArray[i]);
            map.put("subtext", subtextArray[i]);
            map.put("reasonId", reasonIdArray[i]);
            // Every row starts unchecked, so no radio button is on and submit stays disabled until
            // a row is clicked.
            map.put("checked", false);
            list.add(map);
        }

        // set up the list of reasons
        final ListView listView = findViewById(R.id.chat_report_post_list_reason);
        // Single choice mode is set on the ListView, but the selection this screen uses is the
        // "checked" flag in the maps.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // Keys and view ids pair by position. The Boolean "checked" value is bound to the
        // RadioButton, which SimpleAdapter sets through Checkable.setChecked.
        final SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.list_item_chat_report_post_reason,
                new String[]{"maintext", "subtext", "checked"},
                new int[]{R.id.list_item_chat_report_post_reason_tv_MainText,
                        R.id.list_item_chat_report_post_reason_tv_SubText,
                        R.id.list_item_chat_report_post_reason_radio_button});
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(final View view, final Object data, final String textRepresentation) {
                // A null value hides that view and returns true so the default binding is skipped;
                // otherwise the view is made visible and false lets SimpleAdapter bind it
                // normally, which also restores views hidden on recycled rows.
                if (data == null) {
                    view.setVisibility(View.GONE);
                    return true;
                } else {
                    view.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

        final Button submitButton = findViewById(R.id.chat_report_post_submit_bt);
        // Enabled only by the item click listener, after a row has been checked.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Takes the first row whose flag is true; the click listener clears all other
                // flags, so at most one is set.
                int position = -1;
                for (int i = 0; i < list.size(); i++) {
                    if ((Boolean) list.get(i).get("checked")) {
                        position = i;
                        break;
                    }
                }
                // The button only becomes enabled after a selection, so this toast is a fallback
                // that stops the submit before any request is made.
                if (position == -1) {
                    Toast.makeText(getApplicationContext(), "You have to select a reason to report this post", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Logs the chosen index with its label, info text and reason id before submitting.
                log.logWarningFormatted("Report post reason selected: %d\n" +
                                " Label = %s\n" +
                                " Info = %s\n" +
                                " Id = %s",
                        position,
                        list.get(position).get("maintext"),
                        list.get(position).get("subtext"),
                        list.get(position).get("reasonId"));

                // getIntArray values were boxed into Integer when put in the map, so this cast
                // gets the int id back.
                int reasonId = (Integer)list.get(position).get("reasonId");

                // postToReport is the final local captured from onCreate, the same post shown in
                // the header.
                submitReport(postToReport, reasonId);

            }
        });

        // The adapter is set after the submit button is wired, before any click can reach the
        // list.
        listView.setAdapter(adapter);

        // select the clicked reason
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                // get the radio button of the clicked row
                final RadioButton cb = (RadioButton) view.findViewById(R.id.list_item_chat_report_post_reason_radio_button);
                // only toggle the row if the checkbox is not checked yet
                if (!cb.isChecked()) {
                    // All flags are cleared before the clicked row is set, keeping exactly one
                    // checked. With rows 0 to 2 and row 1 checked, clicking row 2 leaves only row
                    // 2 true.
                    for (HashMap<String, Object> map : list) {
                        map.put("checked", false);
                    }
                    list.get(position).put("checked", true);
                    submitButton.setEnabled(true);
                    // Rebinds the visible rows so every radio button shows its new flag, including
                    // turning off the previously checked one.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow enabled in onCreate just closes the screen without reporting.
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Stops a pending report request when the screen is destroyed, using the tag given in
        // submitReport.
        RequestManager.getInstance(this.getApplicationContext()).cancelAll(TAG);
        super.onDestroy();
    }

    /**
     * Creates an intent for the report post activity carrying the chatroom name, chatroom id and the post to report.
     */
    public static Intent createIntent(Activity context, String chatroomName, String chatroomId, IGetChatMessages$ChatPost postToReport) {
        // The three extras are read back by getChatroomId and getReportedPost; the room name is
        // written but not read in this class.
        final Intent intent = new Intent(context, ChatReportPost.class);
        intent.putExtra("chatroom_name", chatroomName);
        intent.putExtra("chatroom_id", chatroomId);
        intent.putExtra("post_to_report", postToReport);
        return intent;
    }

    private ErrorCallback createErrorCallback() {
        // onError only shows a toast, while onFailure only dismisses the progress dialog.
        return new ErrorCallback() {

            @Override
            public void onError(final VolleyError requestError, final int httpStatusCode) {
                ToastUtil.showToast(ChatReportPost.this, R.string.error);
            }

            @Override
            public void onFailure(final VolleyError requestError, final int httpStatusCode) {
                dismissProgressDialog();
            }

            @Override
            public Activity getActivity() {
                return ChatReportPost.this;
            }
        };
    }

    private ResultCallback<ReportChatMessageResponse> createReportCallback() {
        return new ResultCallback<ReportChatMessageResponse>() {
            @Override
            public Activity getActivity() {
                return ChatReportPost.this;
            }

            @Override
            public void onResult(final ReportChatMessageResponse result) {
                // Dismisses the progress dialog before showing the confirmation, so the two are
                // not on screen together.
                if (result.success) {
                    dismissProgressDialog();
                    //notify user post was reported with a dialog
                    final com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(ChatReportPost.this);
                    builder.content(ChatReportPost.this.getString(R.string.chat_room_report_post_dialog_sent_message));
                    builder.positiveText(ChatReportPost.this.getString(R.string.chat_room_report_post_dialog_sent_positive_bt));
                    builder.callback(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(final com.afollestad.materialdialogs.MaterialDialog dialog) {
                            // Closing the confirmation via this override ends the activity; the onNegative
                            // override below does nothing.
                            ChatReportPost.this.finish();
                        }

                        @Override
                        public void onNegative(final com.afollestad.materialdialogs.MaterialDialog dialog) {

                        }
                    });
                    builder.show();
                } else {
                    // A response that arrives but reports no success shows the generic error and
                    // dismisses the progress dialog, leaving the user on the form to try again.
                    ToastUtil.showToast(ChatReportPost.this, R.string.error);
                    dismissProgressDialog();
                }
            }
        };
    }

    /**
     * Sends the report for one post and reason; the response is handled by createReportCallback
     * and createErrorCallback.
     */
    private void submitReport(final IGetChatMessages$ChatPost postToReport, int reasonId) {
        // Show progress dialog
        progressDialog = new ProgressDialogFragment();
        // The fragment tag "report_post" names this dialog instance.
        progressDialog.show(this.getSupportFragmentManager(), "report_post");

        //submit request
        final Request request = new ReportChatMessageNetRequest(
                new ReportChatMessageRequest(getChatroomId(), postToReport.rid, AccountHelper.getAccount(getApplicationContext()).name, reasonId),
                createReportCallback(), createErrorCallback());
        // TAG here is what onDestroy passes to cancelAll.
        request.setTag(TAG);
        // The request goes through getQueue() on the manager, while the invited list screen calls
        // add on the manager itself.
        RequestManager.getInstance(this).getRequestQueue().add(request);
    }


}
