/*
 * Shows a forum reply or topic next to a list of report reasons, and sends a report for the reason
 * the user picks. The post comes in as a Parcelable intent extra set by one of the two static
 * intent factories. A reply takes precedence over a topic both when the views are filled and when
 * the report is sent. Reason rows are backed by maps whose "checked" flags hold the single
 * selection. Submit shows a progress dialog and queues a request tagged with TAG, and the shared
 * callbacks close that dialog and then either confirm and finish or show an error toast.
 */
package com.jaldelor.forum;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;

import com.jaldelor.R;
import com.jaldelor.api.forum.IGetReplies;
import com.jaldelor.api.forum.IGetTopics;
import com.jaldelor.api.forum.ReportReplyCall;
import com.jaldelor.api.forum.ReportReplyRequest;
import com.jaldelor.api.forum.ReportTopicCall;
import com.jaldelor.api.forum.ReportTopicRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.api.response.ApiResponse;
import com.jaldelor.authenticator.AccountHelper;
import com.jaldelor.fragments.ProgressDialogFragment;
import com.jaldelor.logging.Logger;
import com.jaldelor.logging.LoggerFactory;
import com.jaldelor.util.AnalyticsHelper;
import com.jaldelor.util.ImageFileUtil;
import com.jaldelor.util.ToastUtil;
import com.jaldelor.views.AirGProfileImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class ForumReportPost extends AppCompatActivity {

	private final Logger logger = LoggerFactory.getLogger(TAG);
	/**
	 * TAG is both the logger name and the request tag cancelled in onDestroy, so every report
	 * request must be tagged with it to be cancelled when the screen is destroyed.
	 */
	private final static String TAG = ForumReportPost.class.getSimpleName(); 
	
	/**
	 * Progress dialog for the report in flight. A new one is made by each send method, so it stays
	 * null until the first submit; that is why dismissDialog checks it for null.
	 */
	private ProgressDialogFragment loadingDialog;
	
	
	/**
	 * Reads the extra again on every call rather than caching it; null when the screen was started
	 * with the topic factory.
	 */
	private IGetReplies.Reply getReplyToReport() {
		return getIntent().getParcelableExtra(ForumReportPost.REPLY_REPORT_ARG);
	}
	private IGetTopics.Topic getTopicToReport() {
		return getIntent().getParcelableExtra(ForumReportPost.TOPIC_REPORT_ARG);
	}
	
	/**
	 * Shared failure path: closes any progress dialog first, so the toast is never hidden behind
	 * it, and leaves the screen open so the user can submit again.
	 */
	private void showError() {
		dismissDialog();
		ToastUtil.showToast(ForumReportPost.this, getString(R.string.error));
	}
	
	private void dismissDialog()
	{
		if (null != loadingDialog)
			loadingDialog.dismissDialog();
	}
	
	/**
	 * Runs when the report request itself fails, such as on a network or HTTP error, as opposed to
	 * a request that returns success == false.
	 */
	private ErrorCallback createErrorCallback() {
		return new ErrorCallback() {
			@Override
			public Activity getActivity() { return ForumReportPost.this; }
			
			@Override
			public void onError(final VolleyError error, int httpStatus) {
				showError();
				dismissDialog();
			}};
	}
	
	/**
	 * Used for both reply and topic reports. A response with success true shows a confirmation
	 * whose only action closes this screen. Success false goes to the same error toast as a
	 * transport failure.
	 */
	private ResultCallback<ApiResponse> createSuccessCallback() {
		return new ResultCallback<ApiResponse>() {
			@Override
			public Activity getActivity() { return ForumReportPost.this; }
			
			@Override
			public void onResult(ApiResponse response) {
				if (response.success) {
					dismissDialog();
					MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(ForumReportPost.this);
					dialogBuilder.content(getString(R.string.forum_report_post_dialog_sent_message));
					dialogBuilder.positiveText(getString(R.string.forum_report_post_dialog_sent_positive_bt));
					dialogBuilder.callback(new MaterialDialog.ButtonCallback() {
						@Override
						public void onPositive(MaterialDialog dialog) {
							ForumReportPost.this.finish();						
						}
						@Override
						public void onNegative(MaterialDialog dialog) { /* ignore */ }
					});
					dialogBuilder.show();
				} else {
					showError();
				}
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_report_post);

		AnalyticsHelper.trackScreen(this, null);
		ToastUtil.init(this);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			this.setSupportActionBar(toolbar);

			ActionBar ab = this.getSupportActionBar();
			if (ab != null) {
				ab.setDisplayHomeAsUpEnabled(true);
				ab.setDisplayShowHomeEnabled(true);
				ab.setDisplayShowTitleEnabled(true);
				ab.setDisplayUseLogoEnabled(false);
				ab.setHomeButtonEnabled(true);
			}
			
			toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.settings_grey));
		}
		
		// A reply is checked first, so an intent carrying both extras is treated as a reply
		// report. A reply has no title, so the empty string makes populateViews hide the title
		// view.
		if (getReplyToReport() != null) {
			setTitle(getString(R.string.forum_topic_report_reply_title));
			IGetReplies.Reply replyToShow = getReplyToReport();
			populateViews(replyToShow.userName, "", replyToShow.body, replyToShow.getPictureName());
		} else if (getTopicToReport() != null) {
			setTitle(getString(R.string.forum_topic_report_topic_title));
			IGetTopics.Topic topicToShow = getTopicToReport();
			populateViews(topicToShow.posterName, topicToShow.title, topicToShow.body, topicToShow.getPictureName());
		} else {
			// Views keep their layout defaults here, and submit later reaches the same dead end
			// and logs a warning.
			logger.error("no topic or reply to report found : use function createIntent to have the right ARG");
		}
		

		
		// One map per reason row. "maintext", "subtext" and "checked" feed the adapter, and
		// "reasonId" is the value sent to the server.
		final ArrayList<HashMap<String, Object>> reasons = new ArrayList<HashMap<String,Object>>();
		
		// Fill the reason list
		final String[] reasonStringList = getResources().getStringArray(R.array.chat_room_report_post_reasons);
		final String[] reasonMoreInfoStringList = getResources().getStringArray(R.array.chat_room_report_post_reasons_info);
		final int[] reasonCodeList = getResources().getIntArray(R.array.chat_room_report_post_reason_id);
		
		// The three resource arrays are read in parallel by index, so each of the other two needs
		// at least as many entries as the label array. Otherwise this loop throws.
		for(int i=0; i<reasonStringList.length; i++) {
			HashMap<String, Object> map = new HashMap<String,Object>();
			map.put("maintext", reasonStringList[i]);
			map.put("subtext", reasonMoreInfoStringList[i]);
			map.put("reasonId", reasonCodeList[i]);
			map.put("checked", false);
			reasons.add(map);
		}
		
		final ListView list = (ListView) findViewById(R.id.forum_report_post_list_reason);
		list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		
		// The Boolean under "checked" is bound to the row's RadioButton, which SimpleAdapter sets
		// as checked or unchecked. The two strings go to the text views.
		final SimpleAdapter adapter = new SimpleAdapter(this,
					reasons,
					R.layout.list_item_chat_report_post_reason,
					new String[] {"maintext", "subtext", "checked"},
					new int[]{
						R.id.list_item_chat_report_post_reason_tv_MainText, 
						R.id.list_item_chat_report_post_reason_tv_SubText,
						R.id.list_item_chat_report_post_reason_radio_button} );
		
		// A null value hides its view and returns true so SimpleAdapter skips binding it. Any
		// other value makes the view visible and returns false, letting the default text or
		// checked binding run.
		adapter.setViewBinder(new SimpleAdapter.ViewBinder(){

			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				
				if(null == data) {
					view.setVisibility(View.GONE);
					return true;
				} else {
					view.setVisibility(View.VISIBLE);
					return false;
				}		
			}
			
		});
		
		final Button submit = (Button) findViewById(R.id.forum_report_post_submit_bt);
		// Stays disabled until a reason row is tapped, and the item click handler is the only
		// place that enables it.
		submit.setEnabled(false);
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The selected reason is found by scanning the maps for the first "checked" true
				// rather than by asking the ListView. The click handler keeps at most one of them
				// true.
				int selectedPos = -1;
				for(int i=0; i<reasons.size(); i++) {
					if((Boolean)reasons.get(i).get("checked") == true) {
						selectedPos=i;
						break;
					}
				}
				
				// Cannot normally happen, because submit is only enabled after a row is checked;
				// kept as a guard.
				if (selectedPos == -1) {
					Toast.makeText(getApplicationContext(), "You have to select a reason to report this post", Toast.LENGTH_SHORT).show();
				} else {
					
					logger.debug("Report post reason %d\n Label = %s\n Info = %s\n Id = %s",
								selectedPos,
								reasons.get(selectedPos).get("maintext"),
								reasons.get(selectedPos).get("subtext"),
								reasons.get(selectedPos).get("reasonId"));
					
					// Same precedence as in onCreate: a reply wins over a topic.
					if (getReplyToReport() != null) {
						sendReplyReport(getReplyToReport(), (Integer)reasons.get(selectedPos).get("reasonId"));
					} else if (getTopicToReport() != null) {
						sendTopicReport(getTopicToReport(), (Integer)reasons.get(selectedPos).get("reasonId"));
					} else {
						logger.warn("no topic or reply to report found : use function createIntent to have the right ARG");
					}
				}
			}
		});
		
		list.setAdapter(adapter);
		// Selection lives in the maps, not in the ListView's choice mode. Each tap on an unchecked
		// row clears every flag, sets the tapped row's flag and re-binds the rows.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				RadioButton rb = ((RadioButton) view.findViewById(R.id.list_item_chat_report_post_reason_radio_button));
				
				// Tapping the row that is already checked does nothing, so a selection can be
				// changed but never cleared.
				if (!rb.isChecked()) {
					
					for(HashMap<String, Object> map : reasons) {
						map.put("checked", false);
					}
					reasons.get(position).put("checked", true);
					submit.setEnabled(true);
					
					// Re-binding is what updates the radio buttons; changing the maps alone leaves
					// the rows showing the old state.
					adapter.notifyDataSetChanged();
				}
			}
			
		});
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
			
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels in-flight report requests when the screen is destroyed; a pause lets the report
		// finish, so its callbacks still dismiss the dialog.
		RequestManager.getInstance(getApplicationContext()).cancelAll(TAG);
		super.onDestroy();
	}

	/**
	 * Extra keys are private, so callers must build the intent with createReplyIntent or
	 * createTopicIntent.
	 */
	private final static String REPLY_REPORT_ARG = "reply_to_report";
	private final static String TOPIC_REPORT_ARG = "topic_to_report";
	
	public static Intent createReplyIntent(final Activity launcher, IGetReplies.Reply reply) {
		final Intent i = new Intent(launcher, ForumReportPost.class);
		i.putExtra(REPLY_REPORT_ARG, reply);
		return i;
	}
	
	public static Intent createTopicIntent(final Activity launcher, IGetTopics.Topic topic) {
		final Intent i = new Intent(launcher, ForumReportPost.class);
		i.putExtra(TOPIC_REPORT_ARG, topic);
		return i;
	}
	
	/**
	 * Loads the poster's profile image by user name. A null or empty title or picture name hides
	 * its view instead of leaving a blank one.
	 */
	private void populateViews(final String userName, final String postTitle, final String postDescription, final String pictureName)
	{
		((AirGProfileImageView) findViewById(R.id.forum_report_post_user_picture)).loadProfileImage(this, userName, true);	
		((TextView) findViewById(R.id.forum_report_post_username)).setText(userName);

		if(null != postTitle && !postTitle.isEmpty())
			((TextView) findViewById(R.id.forum_report_post_title)).setText(postTitle);
		else
			findViewById(R.id.forum_report_post_title).setVisibility(View.GONE);
		
		((TextView) findViewById(R.id.forum_report_post_user_message)).setText(postDescription);
		if(null != pictureName && !pictureName.isEmpty())
			ImageFileUtil.loadImage(this,  pictureName, (ImageView) findViewById(R.id.forum_report_post_image));
		else
			findViewById(R.id.forum_report_post_image).setVisibility(View.GONE);
	}
	
	/**
	 * Reports as the account name from AccountHelper and identifies the reply by its topic id and
	 * reply id. The progress dialog shown here is closed by whichever callback runs.
	 */
	private void sendReplyReport(IGetReplies.Reply reply, int reasonId) {

		loadingDialog = new ProgressDialogFragment();
		loadingDialog.show(getSupportFragmentManager(), "report_post");
		final String my_username = AccountHelper.getAccount(getApplicationContext()).name;
		
		ReportReplyRequest req = new ReportReplyRequest(
				new ReportReplyCall(my_username, reply.topicId, reply.replyId, reasonId),
				createSuccessCallback(), createErrorCallback());
		// Tagging with TAG lets onDestroy cancel this request.
		req.setTag(TAG);
		RequestManager.getInstance(this)
			.getRequestQueue()
			.add(req);
		
	}
	
	
	/**
	 * Like sendReplyReport, but a topic is identified by its topic id alone.
	 */
	private void sendTopicReport(IGetTopics.Topic topic, int reasonId) {

		
		loadingDialog = new ProgressDialogFragment();
		loadingDialog.show(getSupportFragmentManager(), "report_post");
		final String my_username = AccountHelper.getAccount(getApplicationContext()).name;
		
		ReportTopicRequest req = new ReportTopicRequest(
				new ReportTopicCall(my_username, topic.topicId, reasonId),
				createSuccessCallback(), createErrorCallback());
		req.setTag(TAG);
		RequestManager.getInstance(this)
			.getRequestQueue()
			.add(req);
		
	}

}
