/*
 * Shows one mail thread as a scrolling list, lets the user send text or a picked photo, and offers
 * delete and block from the options menu. Every network action is a request object with a result
 * callback and an error callback; each gets the string "ThreadConversation" before it is queued on
 * RequestManager, and onStop passes the same string to the queue. A successful load starts
 * LoadMailsTask, which reads the thread's mails off the main thread and swaps them into the
 * airmails list that ThreadAdapter also reads. It then sends a mark-read request. onResume
 * schedules refreshRunnable, which repeats the load every ten seconds until onPause removes it.
 */
package com.jaldelor.airmail.inbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.jaldelor.R;
import com.jaldelor.api.response.AgeResponse;
import com.jaldelor.api.account.AddMailApi;
import com.jaldelor.api.account.AddMailCall;
import com.jaldelor.api.account.BlockUserApi;
import com.jaldelor.api.account.BlockUserCall;
import com.jaldelor.api.account.DelMailsParams;
import com.jaldelor.api.account.DelMailsRequest;
import com.jaldelor.api.account.IGetMails.Airmail;
import com.jaldelor.api.account.IGetMails.GetMailsUrl;
import com.jaldelor.api.account.IGetMails.MailConfig;
import com.jaldelor.api.account.IGetMails.MailRequest;
import com.jaldelor.api.account.IGetMails.MailResponse;
import com.jaldelor.api.account.IGetUserPhotos.Photo;
import com.jaldelor.api.account.MailIdResponse;
import com.jaldelor.api.account.MailReadResponse;
import com.jaldelor.api.account.ReadMailsParams;
import com.jaldelor.api.account.ReadMailsRequest;
import com.jaldelor.authenticator.AccountHelper;
import com.jaldelor.authenticator.AccountHelper.AccountException;
import com.jaldelor.common.ui.c.TitleChanger;
import com.jaldelor.common.ui.c.Uppable;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.fragments.ProgressDialogFragment;
import com.jaldelor.logging.Logger;
import com.jaldelor.logging.LoggerFactory;
import com.jaldelor.login.activity.Login;
import com.jaldelor.photos.activity.PhotoSelector;
import com.jaldelor.util.AnalyticsHelper;
import com.jaldelor.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class ThreadFragment extends Fragment {

	private final Logger log = LoggerFactory.getLogger("ThreadConversation");
	protected TitleChanger titleChanger;
	private Uppable uppableActivity;
	/**
	 * Read from the "THREAD" argument in onCreateView. It is used as the action bar title, and
	 * getLastMessageId compares it case-insensitively with mail senders.
	 */
	protected String threadId;
	/**
	 * Created once in onViewCreated and shared by reference with the adapter, so it is changed in
	 * place (add, clear, addAll) and never reassigned afterwards; a new list would leave the
	 * adapter showing the old one.
	 */
	protected List<Airmail> airmails;
	protected ThreadAdapter adapter;
	protected RecyclerView recyclerView;
	protected ProgressDialogFragment progressDialog;
	/**
	 * Set in onResume from the account name, so it is null until onResume has run; it becomes
	 * owner and sender of locally built sent mails and is passed to markLocalAsSent.
	 */
	protected String username;

	private View inputView;
	private EditText inputEdit;
	private ImageView sendButton;
	private ImageView attachButton;

	private Handler handler = new Handler();
	/**
	 * Only the newest background load is kept, so onStop can cancel it; each successful load response
	 * replaces it.
	 */
	private LoadMailsTask loadTask;
	/**
	 * Reposts itself after every load, so once scheduled the thread reloads every 10000 ms until
	 * cancelRefresh removes it; scheduling twice without a cancel in between would run two chains.
	 */
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			log.logWarning("refresh auto");
			loadMails();
			handler.postDelayed(this, 10000);
		}
	};

	public static Fragment newInstance(Airmail airmail) {
		String threadId = airmail.threadId;
		return newInstance(threadId);
	}

	/**
	 * The id travels in the arguments bundle under "THREAD", the key onCreateView reads back.
	 */
	public static Fragment newInstance(String threadId) {
		Fragment fragment = new ThreadFragment();
		Bundle args = new Bundle();
		args.putString("THREAD", threadId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsHelper.trackScreen(getActivity(), "ThreadConversation");
	}

	/**
	 * Fails at attach time with a ClassCastException naming the host class unless the context
	 * implements both TitleChanger and Uppable, because onResume calls both without further checks.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			this.titleChanger = (TitleChanger) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.getClass().getCanonicalName() + " must implement TitleChangerActivity");
		}

		try {
			this.uppableActivity = (Uppable) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.getClass().getCanonicalName() + " must implement UppableActivity");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Routes the three thread menu ids to their actions; any other id falls through, and the
		// superclass result is always returned.
		switch (item.getItemId()) {
		case R.id.menu_item_airmail_thread_delete:
			deleteThread();
			break;
		case R.id.menu_item_airmail_thread_add_photo:
			launchPhotoSelector();
			break;
		case R.id.menu_item_airmail_thread_block:
			blockSender();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Runs after onCreateView has set recyclerView, so the adapter can be attached before the
		// first load fills the list.
		airmails = new ArrayList<>();
		adapter = new ThreadAdapter(getActivity(), airmails);
		recyclerView.setAdapter(adapter);
		loadMails();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.airmail_thread_conversation, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_airmail_thread, container, false);
		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

		// Must be set before any send or load builds a request that uses threadId.
		threadId = getArguments().getString("THREAD");
		inputView = view.findViewById(R.id.airmail_input);
		inputEdit = (EditText) inputView.findViewById(R.id.input_edit);

		inputEdit.setHint(R.string.airmail_input_message_hint);
		sendButton = (ImageView) inputView.findViewById(R.id.input_submit);
		// Starts disabled; the TextWatcher below enables it only once the trimmed input is
		// non-empty.
		sendButton.setEnabled(false);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AnalyticsHelper.trackEvent(getActivity(),R.string.GA_AirmailSend);
				String message = inputEdit.getText().toString().trim();
				ToastUtil.hideKeyboard(ThreadFragment.this);
				// Kept in a field so the send callbacks can close it when the request finishes.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog = new ProgressDialogFragment();
				progressDialog.show(getActivity().getSupportFragmentManager(), "Alert_Dialog");

				try {
					// replace line breaks with spaces
					message = message.replaceAll("(\\r|\\n)"," ");

					// reinterpret the UTF-8 bytes as ISO-8859-1 characters
					String safeMessage = new String(message.getBytes("UTF-8"), "ISO-8859-1");
					// The button stays off until the input changes again: success clears the
					// field, which keeps it off, and after a failure the user must edit the text
					// to resend.
					sendButton.setEnabled(false);

					// getLastMessageId supplies the other party's latest message id or an empty
					// string. The same safeMessage goes to the request and to the success
					// callback, so the locally stored copy matches what was sent.
					Request apiCall = new AddMailCall(
							new AddMailApi(threadId, safeMessage, getLastMessageId()),
							createSendListener(safeMessage, null),
							createSendErrorListener());

					apiCall.setTag("ThreadConversation");
					RequestManager.getInstance(getActivity()).getRequestQueue().add(apiCall);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

		});

		final TextWatcher watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Trimming means whitespace-only input keeps sending disabled, matching the trim
				// in the click handler.
				if (inputEdit.getText().toString().trim().isEmpty()) {
					sendButton.setEnabled(false);
				} else {
					sendButton.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};

		inputEdit.addTextChangedListener(watcher);

		attachButton = (ImageView) inputView.findViewById(R.id.input_image);
		attachButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				launchPhotoSelector();

			}
		});

		setHasOptionsMenu(true);

		return view;
	}

	/**
	 * Opens PhotoSelector in picker mode for the current account; the chosen photo comes back
	 * through onActivityResult under request code 3669.
	 */
	private void launchPhotoSelector() {
		Intent selectPhoto = new Intent(getActivity(), PhotoSelector.class);
		selectPhoto.putExtra("selector", true);
		selectPhoto.putExtra("username", AccountHelper.getAccount(getActivity()).name);
		startActivityForResult(selectPhoto, 3669);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the picker's request code with RESULT_OK is handled; a cancelled pick or any other
		// code is ignored.
		if (requestCode == 3669 && resultCode == Activity.RESULT_OK) {
			Photo photo = data.getParcelableExtra("selected");

			// A photo send passes the photo mail type as a string, an empty message and the
			// photo's path, file and id. The success listener gets the Photo so the local copy can
			// carry its url and id.
			Request apiCall = new AddMailCall(
					new AddMailApi(threadId, Integer.toString(getResources().getInteger(R.integer.MAIL_TYPE_JSON_PHOTO)), "", getLastMessageId(),
							photo.path, photo.file, photo.id),
					createSendListener("", photo),
					createSendErrorListener());
			apiCall.setTag("ThreadConversation");
			RequestManager.getInstance(getActivity()).getRequestQueue().add(apiCall);
		}

	}

	/**
	 * On success, builds and saves a local Airmail for what was just sent, so the list shows it
	 * without waiting for the next load; photo is null for text sends.
	 */
	private ResultCallback<MailIdResponse> createSendListener(final String message, final Photo photo) {
		return new ResultCallback<MailIdResponse>() {

			@Override
			public void onResult(MailIdResponse response) {

				if (response.success) {
					Airmail airmail = new Airmail();
					if (photo != null) {
						airmail.imageUrl = photo.url;
						airmail.photoId = photo.id;
						// The private photo type is chosen when the photo reports isAppPhoto,
						// otherwise the ordinary photo type.
						if (photo.isAppPhoto()) {
							airmail.type = getActivity().getResources().getInteger(R.integer.MAIL_TYPE_JSON_PHOTO_PRIVATE);
						} else {
							airmail.type = getActivity().getResources().getInteger(R.integer.MAIL_TYPE_JSON_PHOTO);
						}
					} else {
						airmail.type = getActivity().getResources().getInteger(R.integer.MAIL_TYPE_JSON_PLAIN);
						airmail.imageUrl = "";
						airmail.photoId = "";
					}
					airmail.message = message;
					airmail.owner = airmail.sender = username;
					airmail.threadId = threadId;
					// The id returned by the server becomes the local messageId; for example, a
					// response.value of 4021 gives "4021".
					airmail.messageId = Integer.toString(response.value);
					// Written in GMT with the same yyyy-MM-dd HH:mm:ss pattern that ThreadAdapter
					// parses, so the new row shows a relative time close to now.
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
					airmail.date = dateFormat.format(Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime());
					// Marks the row as created on this device before it is saved; fetchMails calls
					// markLocalAsSent before each read of the thread.
					airmail.sentFromDevice = true;
					airmail.save();

					// The mail is added to the shared list in every case, but the input clear,
					// adapter refresh and scroll below run only when isAdded() is true.
					airmails.add(airmail);

					if (isAdded()) {
						inputEdit.setText("");
						adapter.notifyDataSetChanged();
						scrollToBottom();
					}

					AnalyticsHelper.trackEvent(getActivity(),R.string.GA_AirmailSendSuccess);
				} else {
					AnalyticsHelper.trackEvent(getActivity(),R.string.GA_AirmailSendFailed);
					ToastUtil.showToast(getActivity(), getString(R.string.airmail_send_failure));
				}

				// Null check because photo sends do not create a dialog of their own, so a first
				// send that is a photo finds none.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}

			@Override
			public Fragment getFragment() {
				return ThreadFragment.this;
			}

			@Override
			public Activity getActivity() {
				return ThreadFragment.this.getActivity();
			}
		};
	}

	/**
	 * The work is split between two hooks: onError only shows the failure toast, while onFailure
	 * records the failure event and closes the progress dialog.
	 */
	protected ErrorCallback createSendErrorListener() {
		return new ErrorCallback() {

			@Override
			public void onError(VolleyError error, int statusCode) {
				ToastUtil.showToast(getActivity(), getString(R.string.airmail_send_failure));
			}

			@Override
			public void onFailure(VolleyError error, int statusCode) {
				AnalyticsHelper.trackEvent(getActivity(),R.string.GA_AirmailSendFailed);
				if (progressDialog != null) progressDialog.dismiss();
			}

			@Override
			public Activity getActivity() {
				return ThreadFragment.this.getActivity();
			}

			@Override
			public Fragment getFragment() {
				return ThreadFragment.this;
			}
		};

	}

	/**
	 * Posted to the RecyclerView so it runs after the pending adapter change. The 400 ms sleep
	 * runs on that same thread before h gets the last index: 12 mails give position 11, and an
	 * empty list gives -1.
	 */
	protected void scrollToBottom() {
		recyclerView.post(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				recyclerView.scrollToPosition(airmails.size() - 1);
			}
		});
	}

	/**
	 * Sends one read request for the ids that joinFlaggedMessageIds collects from the current
	 * list; if the join is empty, no request is made.
	 */
	protected void markAsRead() {
		String mailIds = Airmail.joinFlaggedMessageIds(airmails);

		if (!mailIds.equals("")) {
			Request apiCall = new ReadMailsRequest(
					new ReadMailsParams(mailIds),
					createMarkReadListener(),
					createEmptyErrorListener()
			);
			apiCall.setTag("ThreadConversation");
			RequestManager.getInstance(getActivity()).getRequestQueue().add(apiCall);
		}
	}

	/**
	 * Used for requests whose failures need no user feedback; onError does nothing.
	 */
	protected ErrorCallback createEmptyErrorListener() {
		return new ErrorCallback() {

			@Override
			public void onError(VolleyError error, int statusCode) {
			}

			@Override
			public Activity getActivity() {
				return ThreadFragment.this.getActivity();
			}

			@Override
			public Fragment getFragment() {
				return ThreadFragment.this;
			}

		};
	}

	/**
	 * Starts Login without keeping it in history and finishes the host activity. It returns
	 * normally, so code after the call in the caller still runs.
	 */
	protected void redirectToLogin() {
		Intent intent = new Intent(getActivity(), Login.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(intent);
		getActivity().finish();
	}

	/**
	 * onError shows the refresh error toast; onFailure only prints the stack trace, so those
	 * failures are not shown to the user.
	 */
	protected ErrorCallback createLoadErrorListener() {
		return new ErrorCallback() {

			@Override
			public void onError(VolleyError error, int statusCode) {
				ToastUtil.showToast(getActivity(), getString(R.string.airmail_thread_refresh_error));
			}

			@Override
			public void onFailure(VolleyError error, int statusCode) {
				error.printStackTrace();
			}

			@Override
			public Activity getActivity() {
				return ThreadFragment.this.getActivity();
			}

			@Override
			public Fragment getFragment() {
				return ThreadFragment.this;
			}


		};
	}

	/**
	 * Runs on the LoadMailsTask background thread. It first marks this user's local mails in the
	 * thread as sent, then reads the thread's mails with the account's MailConfig; after an
	 * AccountException it redirects to login and config stays null for the read.
	 */
	public List<Airmail> fetchMails() {
		MailConfig config = null;
		try {
			config = MailConfig.fromContext(getActivity());
		} catch (AccountException e) {
			e.printStackTrace();
			redirectToLogin();
		}
		Airmail.markLocalAsSent(getActivity(), threadId, username);
		return Airmail.getThreadMails(config, threadId);
	}

	/**
	 * Requests mails with the arguments "all", 0 and 20 rather than by thread; the response body
	 * is not used here, because on success the listener starts LoadMailsTask, which reads this
	 * thread through fetchMails.
	 */
	protected void loadMails() {
		MailConfig config = null;
		try {
			config = MailConfig.fromContext(getActivity());
		} catch (AccountException e) {
			e.printStackTrace();
			redirectToLogin();
		}
		Request tml = new MailRequest(new GetMailsUrl("all", 0, 20), config, createLoadListener(), createLoadErrorListener());
		tml.setTag("ThreadConversation");
		RequestManager.getInstance(getActivity()).getRequestQueue().add(tml);
	}

	/**
	 * Only response.success is checked. On failure the code and message are logged and the refresh
	 * error toast is shown.
	 */
	private ResultCallback<MailResponse> createLoadListener() {
		return new ResultCallback<MailResponse>() {

			@Override
			public void onResult(MailResponse response) {
				if (response.success) {
					// Each successful response starts a new task, and loadTask keeps only the
					// newest one for cancellation.
					loadTask = new LoadMailsTask(ThreadFragment.this);
					loadTask.execute();
				} else {
					log.logVerboseFormatted("error to get the Thread, code=%d, message='%s'", response.code, response.message);
					ToastUtil.showToast(getActivity(), getString(R.string.airmail_thread_refresh_error));
				}
			}

			@Override
			public Fragment getFragment() {
				return ThreadFragment.this;
			}

			@Override
			public Activity getActivity() {
				return ThreadFragment.this.getActivity();
			}
		};
	}

	/**
	 * When the list yields server ids, one delete request is sent and createDeleteListener removes
	 * local data and leaves the screen. When the join is empty, the mails are deleted locally with
	 * deleteLatest and the screen goes back at once.
	 */
	protected void deleteThread() {
		String mailIds = Airmail.joinMessageIds(airmails);

		log.logWarningFormatted("delete ids %s", mailIds);
		
		if (!mailIds.equals("")) {
			progressDialog = new ProgressDialogFragment();
			progressDialog.show(getActivity().getSupportFragmentManager(), "Alert_Dialog");
			
			Request apiCall = new DelMailsRequest(new DelMailsParams(mailIds), createDeleteListener(), createDeleteErrorListener());
			apiCall.setTag("ThreadConversation");
			RequestManager.getInstance(getActivity()).getRequestQueue().add(apiCall);
		} else {
			try {
				Airmail.deleteLatest(MailConfig.fromContext(getActivity()), airmails);
			} catch (AccountException e) {
				e.printStackTrace();
				redirectToLogin();
			}
			getActivity().onBackPressed();
		}
	}
	
	/**
	 * Closes the dialog opened in deleteThread and shows the delete error; the thread stays on
	 * screen.
	 */
	protected ErrorCallback createDeleteErrorListener() {
		return new ErrorCallback() {

			@Override
			public void onError(VolleyError error, int statusCode) {
				progressDialog.dismiss();
				ToastUtil.showToast(getActivity(), getString(R.string.airmail_thread_delete_error));
			}

			@Override
			public Fragment getFragment() {
				return ThreadFragment.this;
			}

			@Override
			public Activity getActivity() {
				return ThreadFragment.this.getActivity();
			}

		};
	}

	/**
	 * Takes the thread id from the first mail rather than from the field and blocks that user; on
	 * success it runs deleteThread, so the conversation is removed and the screen closed. With no
	 * mails, nothing is sent.
	 */
	protected void blockSender() {
		if (airmails == null || airmails.size() == 0) {
			return;
		}
		
		String threadId = airmails.get(0).threadId;
		log.logWarningFormatted("block %s", threadId);
		AnalyticsHelper.trackEvent(getActivity(), R.string.GA_Block);
		
		Request apiCall = new BlockUserCall(
				new BlockUserApi(threadId),
				new ResultCallback<AgeResponse>() {

					@Override
					public Activity getActivity() {
						return ThreadFragment.this.getActivity();
					}

					@Override
					public void onResult(AgeResponse response) {
						if (response.success) {
							log.logWarning("successfuly blocked sender");
							deleteThread();
						} else {
							ToastUtil.showToast(getActivity(), getString(R.string.profile_blocked_failure));
						}
					}

					@Override
					public Fragment getFragment() {
						return ThreadFragment.this;
					}
				},
				new ErrorCallback() {

					@Override
					public void onError(VolleyError error, int statusCode) {
						ToastUtil.showToast(getActivity(), getString(R.string.profile_blocked_failure));
					}

					@Override
					public Fragment getFragment() {
						return ThreadFragment.this;
					}

					@Override
					public Activity getActivity() {
						return ThreadFragment.this.getActivity();
					}
							
				});
		apiCall.setTag("ThreadConversation");
		// Queued with add on the application context's manager, unlike the other requests here,
		// which go through getQueue().
		RequestManager.getInstance(getActivity().getApplicationContext()).add(apiCall);
	}

	/**
	 * On success removes the thread locally with deleteLatest and navigates back; the progress
	 * dialog is closed in both branches.
	 */
	private ResultCallback<AgeResponse> createDeleteListener() {
		return new ResultCallback<AgeResponse>() {

			@Override
			public void onResult(AgeResponse response) {
				if (response.success) {
					MailConfig cfg = null;
					try {
						cfg = MailConfig.fromContext(getActivity());
					} catch (AccountException e) {
						e.printStackTrace();
						redirectToLogin();
					}
					Airmail.deleteLatest(cfg, airmails);
					getActivity().onBackPressed();
				} else {
					ToastUtil.showToast(getActivity(), getString(R.string.airmail_thread_delete_error));
				}

				progressDialog.dismiss();
			}

			@Override
			public Fragment getFragment() {
				return ThreadFragment.this;
			}

			@Override
			public Activity getActivity() {
				return ThreadFragment.this.getActivity();
			}
		};
	}

	/**
	 * MailConfig is looked up before success is checked, so an account problem redirects to login
	 * even when the read failed; markLatestSeen runs only on success.
	 */
	private ResultCallback<MailReadResponse> createMarkReadListener() {
		return new ResultCallback<MailReadResponse>() {

			@Override
			public void onResult(MailReadResponse response) {
				MailConfig config = null;
				try {
					config = MailConfig.fromContext(getActivity());
				} catch (AccountException e) {
					e.printStackTrace();
					redirectToLogin();
				}
				
				if (response.success) {
					Airmail.markLatestSeen(config, airmails);
				}

			}

			@Override
			public Fragment getFragment() {
				return ThreadFragment.this;
			}

			@Override
			public Activity getActivity() {
				return ThreadFragment.this.getActivity();
			}


		};
	}

	/**
	 * Hides the keyboard and removes the periodic refresh that onResume scheduled.
	 */
	@Override
	public void onPause() {
		super.onPause();
		ToastUtil.hideKeyboard(this);
		cancelRefresh();
	}

	/**
	 * username is set here, so sends and fetches that read it depend on onResume having run first; the
	 * action bar is then titled with threadId and the 10 s refresh starts.
	 */
	@Override
	public void onResume() {
		super.onResume();
		titleChanger.changeTitle(threadId);
		username = AccountHelper.getAccount(getActivity()).name;
		uppableActivity.enableUpNavigation();
		scheduleRefresh();
	}

	/**
	 * Passes the request string used by every call in this class to the queue and cancels a
	 * running LoadMailsTask; a cancelled AsyncTask does not run onPostExecute, which would
	 * otherwise touch the fragment's views.
	 */
	@Override
	public void onStop() {
		super.onStop();
		RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("ThreadConversation");

		if (loadTask != null) {
			loadTask.cancel(true);
		}
	}

	private void scheduleRefresh() {
		handler.postDelayed(refreshRunnable, 10000);
	}

	private void cancelRefresh() {
		handler.removeCallbacks(refreshRunnable);
	}

	// id of the latest message sent by the other party
	private String getLastMessageId() {
		// Walks backwards from the end of the list and returns the first mail whose sender matches
		// threadId ignoring case. For example, senders [me, bob, me] with threadId "Bob" give the
		// id of the mail at index 1.
		for (int position = airmails.size() - 1; position >= 0; position--) {
			Airmail airmail = airmails.get(position);
			if (airmail.sender.equalsIgnoreCase(threadId)) {
				return airmail.messageId;
			}
		}

		return "";
	}

	/**
	 * Static nested class that holds the fragment explicitly. The constructor runs on the main
	 * thread and records the scroll state and item count before doInBackground starts.
	 */
	private static class LoadMailsTask extends AsyncTask<Void, Void, Void> {
		ThreadFragment fragment;
		private List<Airmail> fetchedMails;
		private Parcelable scrollState;
		private int previousCount;

		LoadMailsTask(ThreadFragment fragment) {
			this.fragment = fragment;
			scrollState = this.fragment.recyclerView.getLayoutManager().onSaveInstanceState();
			this.previousCount = this.fragment.airmails.size();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Only fetches here; the shared list is changed in onPostExecute on the main thread,
			// where the adapter reads it.
			fetchedMails = fragment.fetchMails();
			return null;
		}

		@Override
		protected void onPostExecute(Void fetchMails) {
			// Replaced in place so the adapter, which holds the same list object, sees the new
			// rows.
			fragment.airmails.clear();
			fragment.airmails.addAll(fetchedMails);

			fragment.adapter.notifyDataSetChanged();
			fragment.getActivity().supportInvalidateOptionsMenu();
			// The saved position is restored after the data swap, so a refresh with no new mails
			// leaves the user where they were.
			fragment.recyclerView.getLayoutManager().onRestoreInstanceState(scrollState);

			// For example, 10 mails before and 11 after scrolls to the new last row, while equal
			// counts keep the restored position.
			if (fragment.airmails.size() != previousCount) {
				fragment.scrollToBottom();
			}

			// Every completed load ends with a read request for the mails just fetched.
			fragment.markAsRead();
		}
	}
}
