/*
 * Shows the signed-in user's airmail inbox as a list with one row per threadId, newest first. Each
 * resume calls fetchAirmails to send a mail request. Its result callback starts LoadAirmailsTask,
 * which reads the inbox from the local store off the main thread and merges it into airmails and
 * airmailIds on the main thread. Multi-select actions delete threads on the server and then
 * locally, or block each thread's user and then delete the thread. Each mail emitted by the store
 * that mailListener subscribes to in onAttach removes that thread's row. Every network request is
 * tagged "AirmailInbox" so onPause can cancel them together.
 */
package com.jaldelor.airmail.inbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.jaldelor.R;
import com.jaldelor.activity.MainActivity;
import com.jaldelor.airmail.activity.AirmailCreateNew;
import com.jaldelor.airmail.activity.AirmailThread;
import com.jaldelor.api.account.BlockUserApi;
import com.jaldelor.api.account.BlockUserCall;
import com.jaldelor.api.account.DelMailsParams;
import com.jaldelor.api.account.DelMailsRequest;
import com.jaldelor.api.account.IGetMails;
import com.jaldelor.api.response.AgeResponse;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.authenticator.AccountHelper.AccountException;
import com.jaldelor.common.ui.c.UpdatableFragmentActivity;
import com.jaldelor.common.ui.d.HolderFactory;
import com.jaldelor.common.ui.d.ItemListAdapter;
import com.jaldelor.common.ui.d.ListItemHolder;
import com.jaldelor.common.ui.d.ViewHolder;
import com.jaldelor.logging.Logger;
import com.jaldelor.logging.LoggerFactory;
import com.jaldelor.login.activity.Login;
import com.jaldelor.util.AnalyticsHelper;
import com.jaldelor.util.RelativeTimeFormatter;
import com.jaldelor.util.ToastUtil;
import com.jaldelor.views.ACCProgress;
import com.jaldelor.views.AirGProfileImageView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class AirmailInboxFragment extends Fragment {

	private final Logger log = LoggerFactory.getLogger("AirmailInbox");

	private ItemListAdapter adapter;
	/**
	 * Backing list of the adapter, so list positions index straight into it; onCreateView replaces
	 * it with an empty list for each new view.
	 */
	private List<IGetMails.Airmail> airmails;
	/**
	 * Set of threadIds already in airmails, used by LoadAirmailsTask to tell a new thread from a
	 * refreshed one; only the keys are used.
	 */
	private HashMap<String, Boolean> airmailIds;

	/**
	 * Last load started by a fetch result; refreshAirmails checks its status so a second fetch is
	 * not sent while a load is still running.
	 */
	private LoadAirmailsTask loadTask;

	private SwipeRefreshLayout swipeRefresh;

	private ListView listView;
	private FloatingActionButton newMailButton;
	private ACCProgress loadingView;
	private View emptyView;
	
	private int selectedPosition;

    /**
     * Subscription to the mail store, kept so onDetach can dispose it and stop callbacks into a
     * detached fragment.
     */
    private Disposable pendingRequest = null;

	private Observer<IGetMails.Airmail> mailListener = new Observer<IGetMails.Airmail>() {
        @Override
        public void onSubscribe(Disposable s) {
            pendingRequest = s;
        }

        @Override
        public void onNext(final IGetMails.Airmail mail) {
            // Store emissions may arrive off the main thread, and Android list adapters must be
            // changed and notified on the main thread, so the whole update is posted to the main
            // looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Dropping the id lets a later load add this thread again as a new row instead
                    // of looking for a row that is gone.
                    airmailIds.remove(mail.threadId);
                    IGetMails.Airmail toRemove = null;
                    // Only the first row with an equal threadId is removed; there is at most one
                    // because loads keep one row per thread.
                    for (IGetMails.Airmail threadData : airmails) {
                        if (threadData.threadId.equals(mail.threadId)) {
                            toRemove = threadData;
                            break;
                        }
                    }
                    if (toRemove != null) {
                        airmails.remove(toRemove);
                    }
                    adapter.notifyDataSetChanged();
                    // The host activity's counts are refreshed only when it is a MainActivity;
                    // other hosts are skipped.
                    if (AirmailInboxFragment.this.getActivity() instanceof MainActivity) {
                        ((MainActivity) AirmailInboxFragment.this.getActivity()).fetchCounts();
                    }
                }
            });
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onComplete() {
        }
    };
	
	private void blockSelectedSenders() {

        log.debug("AirmailInbox", "clicked on block sender of selected airmail %s", this.listView.getCheckedItemPositions().toString());
		
		// The selection must be read here, before onActionItemClicked calls mode.finish(), because
		// ending the modal action mode clears the list's checked positions.
		final List<IGetMails.Airmail> toBlock = this.getSelectedAirmails(); 
		for (final IGetMails.Airmail airmail : toBlock) {
			// The threadId is the other user's name, so it is what the block call is sent.
			String userName = airmail.threadId;
			log.debug("AirmailInbox", "block %s", userName);
			final Request req = new BlockUserCall(new BlockUserApi(userName),
                    new ResultCallback<AgeResponse>() {
                        @Override
                        public Activity getActivity () {
                            return AirmailInboxFragment.this.getActivity();
                        }

                        @Override
                        public void onResult(AgeResponse ageResponse) {
                            if (ageResponse.success) {
                                log.debug("successfuly blocked sender");
                                // A sender is blocked first; only after the server reports success
                                // is the thread deleted, which sends a second request.
                                deleteAirmail(airmail);
                            }
                            else {
                                ToastUtil.showToast(getActivity(),getString(R.string.profile_blocked_failure));
                            }
                        }

                        @Override
                        public Fragment getFragment() {
                            return AirmailInboxFragment.this;
                        }
                    }, new ErrorCallback() {
                @Override
                public void onError(VolleyError error, int statusCode) {
                    ToastUtil.showToast(getActivity(),getString(R.string.profile_blocked_failure));
                }

                @Override
                public Fragment getFragment() {
                    return AirmailInboxFragment.this;
                }

                @Override
                public Activity getActivity() {
                    return AirmailInboxFragment.this.getActivity();
                }
			});
			// The tag lets onPause cancel this request together with fetches and deletes.
			req.setTag("AirmailInbox");
			RequestManager.getInstance(getActivity().getApplicationContext()).add(req);
		}
	}

	private void deleteSelectedAirmails() {
        log.debug("AirmailInbox", "click on delete selected airmail: %s", this.listView.getCheckedItemPositions().toString());
		// Each selected thread gets its own delete request; nothing is batched.
		final List<IGetMails.Airmail> toDelete = this.getSelectedAirmails(); 
		for (IGetMails.Airmail airmail : toDelete) {
			deleteAirmail(airmail);
		}
	}

	/**
	 * The response body is not read: a successful fetch only means the local store is current, and
	 * the rows are rebuilt from that store by LoadAirmailsTask.
	 */
	private ResultCallback<IGetMails.MailResponse> createFetchCallback() {
		return new ResultCallback<IGetMails.MailResponse>() {

            @Override
            public Activity getActivity() {
                return AirmailInboxFragment.this.getActivity();
            }

            @Override
			public void onResult(IGetMails.MailResponse response) {
				IGetMails.MailConfig config = null;
				try {
					config = IGetMails.MailConfig.fromContext(getActivity());
				        }
					catch (AccountException e) {
						e.printStackTrace();
						redirectToLogin();
					}
					// A new task is made on each result, since an AsyncTask can run only once;
					// storing it lets refreshAirmails see whether it has finished.
					loadTask = new LoadAirmailsTask();
					loadTask.execute(config);
					if (getActivity() instanceof MainActivity) {
						((MainActivity)getActivity()).fetchCounts();
					}
			}

            @Override
            public Fragment getFragment() {
                return AirmailInboxFragment.this;
            }

		};
	}

	/**
	 * Builds the selection from the list's checked positions. The SparseBooleanArray can keep
	 * entries for rows that were checked and then unchecked with value false, so each value is
	 * tested. Example: entries {0:true, 3:false, 5:true} return airmails[0] and airmails[5].
	 */
	private List<IGetMails.Airmail> getSelectedAirmails() {
		final List<IGetMails.Airmail> selectedAirmail = new ArrayList<IGetMails.Airmail>(); 
		final SparseBooleanArray checkedItemPositions = this.listView.getCheckedItemPositions();
		for (int i = 0; i < checkedItemPositions.size(); i++) {
			if (checkedItemPositions.valueAt(i)) {
				selectedAirmail.add(this.airmails.get(checkedItemPositions.keyAt(i)));
			}
		}
		return selectedAirmail;
	}

	/**
	 * The refresh spinner is always turned on, but a fetch is sent only when no load exists or the
	 * last one has finished; otherwise the running task's onPostExecute turns the spinner off.
	 */
	private void refreshAirmails() {
		if (this.swipeRefresh != null) this.swipeRefresh.setRefreshing(true);
		if (this.loadTask == null || this.loadTask.getStatus() == AsyncTask.Status.FINISHED) {
			this.fetchAirmails();
		}
	}

	/**
	 * Replaces the loading view with the list, and shows the empty-inbox view only when the
	 * adapter has no rows.
	 */
	private void showList() {
		this.swipeRefresh.setVisibility(View.VISIBLE);
		this.loadingView.setVisibility(View.GONE);
		if (this.adapter.getCount() == 0) {
			this.emptyView.setVisibility(View.VISIBLE);
		} else {
			this.emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Used once at the end of onCreateView, so the loading view stays until the first showList.
	 */
	private void showLoading() {
		this.swipeRefresh.setVisibility(View.GONE);
		this.emptyView.setVisibility(View.GONE);
		this.loadingView.setVisibility(View.VISIBLE);
	}

    @Override
    public void onDetach() {
        super.onDetach();
        // Null until the store calls onSubscribe.
        if (pendingRequest != null) {
            pendingRequest.dispose();
        }
    }

	@Override
	public void onPause() {
		super.onPause();
		// Volley does not deliver responses of cancelled requests, so no callback of this screen
		// runs while it is paused; onResume fetches again.
		RequestManager.getInstance(this.getActivity().getApplicationContext()).cancelAll("AirmailInbox");
	}

	@Override
	public void onResume() {
		super.onResume();

		// Refreshing on every resume updates the inbox after returning from a thread or from
		// composing.
		this.refreshAirmails();
	}

	/**
	 * On an account error no request is sent and the user is sent to login.
	 */
	protected void fetchAirmails() {
		IGetMails.MailConfig config;
		try {
			config = IGetMails.MailConfig.fromContext(this.getActivity());
			Request r = new IGetMails.MailRequest(new IGetMails.GetMailsUrl("all", 0, 200),
					config, this.createFetchCallback(), this.createFetchErrorListener());
			r.setTag("AirmailInbox");
			// Requests go through the shared queue, so their callbacks run on the main thread
			// where they can touch views.
			RequestManager.getInstance(this.getActivity()).getRequestQueue().add(r);
		}
		catch (AccountException e) {
			e.printStackTrace();
			this.redirectToLogin();
		}
	}

	/**
	 * Builds the two failure paths of the fetch: onError shows a toast and stops the spinner, and
	 * onFailure swaps the loading view for the list.
	 */
	protected ErrorCallback createFetchErrorListener()
	{
		return new ErrorCallback() {

            @Override
            public void onError(VolleyError requestError, int statusCode) {
                // getString() throws IllegalStateException once the fragment is detached, which
                // happens when the response comes back after the screen has closed.
                try {
                    ToastUtil.showToast(getActivity(), getString(R.string.airmail_fetch_error));
                    swipeRefresh.setRefreshing(false);
                }
                catch (IllegalStateException e) {
                    log.warn("fragment AirmailInbox not attached to Activity (return of the WS after fragment closed)");
                }
            }

            @Override
            public void onFailure(VolleyError requestError, int statusCode) {
                // Without this the loading view from onCreateView would stay up.
                showList();
            }

            @Override
            public Fragment getFragment() {
                return AirmailInboxFragment.this;
            }

            @Override
            public Activity getActivity() {
                return AirmailInboxFragment.this.getActivity();
            }
        };
	}

	/**
	 * Opens the login screen and closes the host activity. FLAG_ACTIVITY_NO_HISTORY keeps Login
	 * out of the back stack once the user leaves it.
	 */
	protected void redirectToLogin() {
		Intent intent;
		intent = new Intent(this.getActivity(),Login.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		this.startActivity(intent);
		this.getActivity().finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Records one screen view each time the fragment is created.
	    AnalyticsHelper.trackScreen(this.getActivity(),"AirmailInbox");
	}

    /**
     * Removes the conversation from the local store only; it is called after the server has
     * confirmed the delete.
     */
    private void hideAirmail(IGetMails.Airmail airmail) {
        IGetMails.MailConfig config = null;
        try {
            config = IGetMails.MailConfig.fromContext(this.getActivity());
        }
        catch (AccountException e) {
            e.printStackTrace();
            this.redirectToLogin();
        }
        // Runs even when fromContext failed and redirectToLogin was called, in which case config
        // is still null.
        IGetMails.Airmail.deleteConversation(config, airmail);
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).fetchCounts();
        }
    }

    /**
     * Deletes one thread. The ids of all its messages in the local store are joined and sent in
     * one DelMailsRequest; on success hideAirmail removes the thread locally and refreshes counts.
     * If the store has no message ids, the server is not called and only the local conversation is
     * removed.
     */
    private void deleteAirmail(final IGetMails.Airmail airmail) {
        IGetMails.MailConfig config = null;
        try {
            config = IGetMails.MailConfig.fromContext(this.getActivity());
        }
        catch (AccountException e) {
            e.printStackTrace();
            this.redirectToLogin();
        }
        String threadIds = IGetMails.Airmail.joinMessageIds(IGetMails.Airmail.getThreadMails(config, airmail.threadId));
        log.debug("AirmailInbox", "thread (%s) ids: ", airmail, threadIds);
        if (TextUtils.isEmpty(threadIds)) {
            log.warn("AirmailInbox", "no deletedId found");
            IGetMails.Airmail.deleteConversation(config, airmail);
            return;
        }
        final Request req = new DelMailsRequest(new DelMailsParams(threadIds),
                new ResultCallback<AgeResponse>() {
                    @Override
                    public Activity getActivity() {
                        return AirmailInboxFragment.this.getActivity();
                    }

                    @Override
                    public void onResult(AgeResponse ageResponse) {
                        if (ageResponse.success) {
                            log.debug("AirmailInbox", "successfully deleted airmail");
                            // Local removal waits for server success, so a failed delete leaves
                            // the row in place and shows a toast.
                            hideAirmail(airmail);
                        }
                        else {
                            ToastUtil.showToast(getActivity(), getString(R.string.airmail_thread_delete_error));
                        }
                    }

                    @Override
                    public Fragment getFragment() {
                        return AirmailInboxFragment.this;
                    }
                }, new ErrorCallback() {
            @Override
            public void onError(VolleyError error, int statusCode) {
                ToastUtil.showToast(getActivity(), getString(R.string.airmail_thread_delete_error));
            }

            @Override
            public Fragment getFragment() {
                return AirmailInboxFragment.this;
            }

            @Override
            public Activity getActivity() {
                return AirmailInboxFragment.this.getActivity();
            }
        });
        req.setTag("AirmailInbox");
        RequestManager.getInstance(getActivity()).getRequestQueue().add(req);
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Done here so toasts raised later by callbacks have a context to use.
		ToastUtil.init(this.getActivity());
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
        // Subscribes on each attach; onSubscribe stores the subscription for onDetach to dispose.
        IGetMails.Airmail.store.subscribe(mailListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// A fresh list, map and adapter are made for each new view, so the adapter always shows
		// the list that loads fill.
		this.airmails = new ArrayList<IGetMails.Airmail>();
		// Reset together with airmails so that no threadId from an earlier view keeps a thread
		// from being added.
		this.airmailIds = new HashMap<String, Boolean>();
		this.adapter = new ItemListAdapter<IGetMails.Airmail>(this.getActivity(),
				this.airmails, new AirmailViewHolderFactory()); 

		View view = inflater.inflate(R.layout.fragment_navigation_airmail_inbox, container, false);

		this.loadingView = (ACCProgress) view.findViewById(R.id.loading_view_repeat);
		// The spinner runs while showLoading keeps this view visible.
		this.loadingView.startLoading();

		this.listView = (ListView) view.findViewById(R.id.airmail_list);
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                log.debug("click on item at position %d",  position);
                selectedPosition = position;
                // The clicked position indexes airmails because the adapter is backed by that
                // list.
                IGetMails.Airmail airmail = airmails.get(position);
                startActivity(AirmailThread.createIntentForAirmail(getActivity(), airmail));
            }
		});
		this.emptyView = view.findViewById(R.id.airmail_empty_inbox);
		// The list's own empty view is separate from emptyView, which showList toggles by adapter
		// count.
		this.listView.setEmptyView(view.findViewById(R.id.airmail_empty_view));

		// multi-select with a contextual action mode
		this.listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		// CHOICE_MODE_MULTIPLE_MODAL starts the action mode on the first long-press, and this
		// listener fills its menu, runs its actions and keeps its title.
		this.listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
			// Number of checked rows shown in the title. Example: check three rows and uncheck one
			// and the title gets 2. It is reset when the mode ends, which also clears the checks.
			int checkedCount = 0;

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                log.debug("AirmailInbox", "onActionItemClicked");
				// Each action reads the selection first and only then finishes the mode, because
				// finishing clears the checked positions.
				switch (item.getItemId()) {
				case R.id.menu_item_airmail_delete:
					deleteSelectedAirmails();
					mode.finish();
					return true;
				case R.id.menu_item_airmail_block_sender:
					blockSelectedSenders();
					mode.finish();
					return true;
				default:
					return false;
				}
			}

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				log.debug("onCreateActionMode");
				MenuInflater inflater = mode.getMenuInflater();
				inflater.inflate(R.menu.airmail_list_select_mode, menu);
				return true;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
                this.checkedCount = 0;
                log.debug("AirmailInbox", "onDestroyActionMode");
			}

			@Override
			public void onItemCheckedStateChanged(ActionMode mode, int position,
												  long id, boolean checked) {
                log.debug("AirmailInbox", "onItemCheckedStateChanged %s, %d, %d, %s", mode, position, id, checked);
				if (checked) {
					this.checkedCount++;
				} else {
					this.checkedCount--;
				}
				mode.setTitle(getString(R.string.airmail_actionmode_selected, this.checkedCount));

			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                log.debug("AirmailInbox", "onPrepareActionMode");
				// Returning false tells the framework the menu was not changed.
				return false;
			}
		});

		this.swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.airmail_swipe_refresh);
		this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
                // The spinner is turned on here and again in refreshAirmails, so it stays on even
                // when a running load makes the refresh skip the fetch.
                swipeRefresh.setRefreshing(true);
                log.debug("update List from swipe refresh");
                refreshAirmails();
			}
		});
		this.swipeRefresh.setColorSchemeResources(R.color.orange, R.color.gray, R.color.orange, R.color.gray);

		this.newMailButton = (FloatingActionButton) view.findViewById(R.id.airmail_fab_new);
		this.newMailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                log.debug("AirmailInbox", "click on new mail fab");
				Intent i = new Intent(getActivity(), AirmailCreateNew.class);
				// The compose screen is left out of the back stack once the user navigates away
				// from it.
				i.setFlags(i.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(i);
			}
		});
		this.showLoading();
		return view;
	}

	/**
	 * Reads the inbox from the local store in the background and merges it into the shown list on
	 * the main thread.
	 */
	private class LoadAirmailsTask extends AsyncTask<IGetMails.MailConfig, String, Void> {
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
		 * write visible to the main thread.
		 */
		private List<IGetMails.Airmail> list;

		@Override
		protected Void doInBackground(IGetMails.MailConfig... mailConfigs) {
			// Only the database read runs here; airmails and airmailIds are changed on the main
			// thread in onPostExecute.
			list = IGetMails.Airmail.getInbox(mailConfigs[0]);
            return null;	

		}

		protected void onPostExecute(Void result) {
			// Keeps one row per threadId. A new threadId is appended and recorded; a known one
			// replaces the existing row, found ignoring case, with the fresh copy. Example: rows
			// [alice(old)] and a load of [alice(new), bob] give [alice(new), bob] before sorting.
			for (IGetMails.Airmail curAirmail : list) {
				if (!airmailIds.containsKey(curAirmail.threadId)) {
					// one airmail per user is shown
					airmails.add(curAirmail);
					airmailIds.put(curAirmail.threadId, true);
				} else {
					for (IGetMails.Airmail sampleAirmail : airmails) {
						if (sampleAirmail.threadId.equalsIgnoreCase(curAirmail.threadId)) {
							// The loop breaks right after changing airmails, so the for-each
							// iterator is not used again after the list changes.
							airmails.remove(sampleAirmail);
							airmails.add(curAirmail);
							break;
						}
					}
				}
			}

            // Sorts by the date strings in reverse case-insensitive string order, so the row whose
            // date is largest in string order comes first.
            Collections.sort(airmails,
					new Comparator<IGetMails.Airmail>() {
						@Override
						public int compare(IGetMails.Airmail lhs, IGetMails.Airmail rhs) {
							return rhs.date.compareToIgnoreCase(lhs.date);
						}
					});
            if (getActivity() != null) {
                // The adapter is updated only while the fragment is attached and not being
                // removed.
                if (!isRemoving() && !isDetached()) {
                    swipeRefresh.setRefreshing(false);
                    adapter.notifyDataSetChanged();
                    ((UpdatableFragmentActivity)getActivity()).update(getTag());
                }
            }
			showList();
		}
	}
	private class AirmailViewHolderFactory implements HolderFactory {

		@Override
		public ViewHolder createHolder() {
			return new AirmailViewHolder();
		}
		
	}
	/**
	 * Fills one inbox row. bindViews stores the holder in the row view's tag, and bind writes
	 * sender, preview text, photo, weight and date for the item at that position.
	 */
	private class AirmailViewHolder extends ListItemHolder {
		public AirGProfileImageView photoView;
		public TextView senderView;
		public TextView messageView;
		public TextView dateView;
		
		@Override
		public void bindViews(View view) {
			this.photoView = (AirGProfileImageView) view.findViewById(R.id.airmail_list_sender_photo);
			this.senderView = (TextView) view.findViewById(R.id.airmail_list_sender);
			this.messageView = (TextView) view.findViewById(R.id.airmail_list_message);
			this.dateView = (TextView) view.findViewById(R.id.airmail_list_date);
			view.setTag(this);
		}

		@Override
		public void bind(int position, Object item) {
			 // On an account error this redirects to login and leaves config null; the type checks
			 // below are then called with null.
			 IGetMails.MailConfig config = null;
			try {
				config = IGetMails.MailConfig.fromContext(AirmailInboxFragment.this.getActivity());
			} catch (AccountException e) {
				e.printStackTrace();
				AirmailInboxFragment.this.redirectToLogin();
			} 
			final IGetMails.Airmail airmail = (IGetMails.Airmail) item;
			this.senderView.setText(airmail.threadId);
			String messageText = airmail.message;
			String formattedDate = "";
			if (messageText != null) {
				// Long text is cut to 49 characters plus "...". Example: a 60-character message
				// becomes 52 characters; a 49-character one is shown whole.
				if (messageText.length() >= 50) messageText = messageText.substring(0, 49) + "...";
			} else {
				messageText = "";
			}
			// The branches are checked in order and the first match sets the preview; when none
			// matches, messageView keeps whatever text it already has.
			if (airmail.isPlainPhotoOrGift(config)) {
				if (messageText.equalsIgnoreCase("") && airmail.isPhotoOrGift(config)) {
					// A sender equal to the threadId means the other user sent the photo;
					// otherwise the user sent it.
					if (airmail.sender.equalsIgnoreCase(airmail.threadId)) {
						this.messageView.setText(AirmailInboxFragment.this.getString(R.string.airmail_they_sent_photo, 
								airmail.threadId));
					} else {
						this.messageView.setText(AirmailInboxFragment.this.getString(R.string.airmail_you_sent_photo));
					}
				} else {
					this.messageView.setText(messageText);
				}
			} else if (airmail.isFriendType(config)) {
				this.messageView.setText(AirmailInboxFragment.this.getString(R.string.airmail_friend_notification));
			} else if (airmail.isCommentType(config)) {
				this.messageView.setText(AirmailInboxFragment.this.getString(R.string.airmail_comment_notification));
			} else if (airmail.isSystemType(config)) {
				this.messageView.setText(messageText);
			} else if (airmail.isInviteType(config)) { 
				// Invite items are ChatInviteNotification objects, and the cast relies on that.
				// Html.fromHtml renders markup in the string resource after sender and room name
				// are filled in.
				IGetMails.ChatInviteNotification notif = (IGetMails.ChatInviteNotification) airmail;
				this.messageView.setText(Html.fromHtml(AirmailInboxFragment.this.getString(R.string.airmail_chat_invite, 
						notif.sender, notif.roomName)));
			}
			this.photoView.loadProfileImageFlagged(AirmailInboxFragment.this.getActivity(),
					airmail.threadId, true, false);
			// Row views are reused by the list, so the typeface is reset to normal before being
			// made bold for flagged items; otherwise a bold row could stay bold.
			this.messageView.setTypeface(null, Typeface.NORMAL);
			if (airmail.isFlagged()) {
				this.messageView.setTypeface(null, Typeface.BOLD);
			}
			try {
				// A relative time is shown only when the first four characters of the date compare
				// greater than "1970"; otherwise, or when parsing fails, the date shows as empty.
				if (airmail.date.substring(0,4).compareTo("1970") > 0) {
					formattedDate = RelativeTimeFormatter.getInstance().formatRelativeTime(AirmailInboxFragment.this.getActivity(),airmail.date);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			this.dateView.setText(formattedDate);
		}

		@Override
		public int getLayoutId(Object item) {
			return R.layout.list_item_airmail_inbox;
		}

	}
}
