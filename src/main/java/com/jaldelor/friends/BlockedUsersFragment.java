/*
 * Lists the users the account has blocked, loaded page by page into an endless list, with an
 * unblock button on each row. onAttach() installs the delegate, and its setupAdapter() creates the
 * shared collections and the adapter over them. Each fetchPage() sends an address-list request
 * whose load callback appends only unseen names. Each unblock click shows a progress dialog and
 * sends an unblock call. Its result callback removes the entry and refreshes the list. Every
 * request is tagged "Blocked" so onStop() can cancel them all and dismiss any open dialog.
 */
package com.jaldelor.friends;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.jaldelor.R;
import com.jaldelor.api.account.AddressList;
import com.jaldelor.api.account.AddressListRequest;
import com.jaldelor.api.account.ContactEntry;
import com.jaldelor.api.account.GetAddressListApi;
import com.jaldelor.api.account.UnblockUserApi;
import com.jaldelor.api.account.UnblockUserCall;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.api.response.AgeResponse;
import com.jaldelor.common.ui.d.HolderFactory;
import com.jaldelor.common.ui.d.ItemListAdapter;
import com.jaldelor.common.ui.d.EndlessDelegate;
import com.jaldelor.common.ui.d.ListItemHolder;
import com.jaldelor.common.ui.d.EndlessAdapter;
import com.jaldelor.common.ui.d.ViewHolder;
import com.jaldelor.fragments.ProgressDialogFragment;
import com.jaldelor.fragments.SwipeRefreshStyler.SwipeRefreshSecondaryFragment;
import com.jaldelor.profile.activity.ProfileFetcher;
import com.jaldelor.util.ToastUtil;
import com.jaldelor.views.AirGProfileImageView;

import java.util.HashMap;
import java.util.LinkedList;

@SuppressWarnings("deprecation")
public class BlockedUsersFragment extends SwipeRefreshSecondaryFragment {

	public static BlockedUsersFragment newInstance() {
		return new BlockedUsersFragment();
	}

	/**
	 * Backing list of the ItemListAdapter, so adding or removing here changes the rows once the
	 * delegate is notified.
	 */
	private LinkedList<ContactEntry> blockedUsers;
	/**
	 * Used as a set of target names already in blockedUsers; it is kept in step with the list on
	 * every add and every remove.
	 */
	private HashMap<String, Boolean> blockedUserNames;
	
	@Override
	public void onStop() {
		super.onStop();
		// kill any pending blocked user requests
		RequestManager.getInstance(getActivity()).cancelAll("Blocked");
		// dismiss any pending progress dialog here just in case
		if (progressDialog != null){
			progressDialog.dismiss();
		}
	}

	/**
	 * Builds the page-load callback; reset is passed through to onPageLoaded unchanged.
	 */
	private ResultCallback<AddressList> createLoadCallback(final boolean reset) {
		return new ResultCallback<AddressList>() {

			@Override
			public Activity getActivity() {
				return BlockedUsersFragment.this.getActivity();
			}

			@Override
			public void onResult(AddressList result) {
				// Entries are de-duplicated by targetName, so a page that overlaps rows already
				// shown adds nothing twice; e.g. a page of 10 with 3 known names adds 7 and
				// reports onPageLoaded(reset, 7).
				if (result.success){
					int newContacts = 0;
					for(ContactEntry ce : result.contacts){
						if (!blockedUserNames.containsKey(ce.targetName)){
							blockedUserNames.put(ce.targetName, true);
							blockedUsers.add(ce);
							newContacts++;
						}
					}
					onPageLoaded(reset, newContacts);
				}else{
					// An unsuccessful result shows the error toast and restarts the list through
					// refresh().
					ToastUtil.showToast(getActivity(), getString(R.string.unblock_error));
					refresh();
				}
			}

			@Override
			public Fragment getFragment() {
				return BlockedUsersFragment.this;
			}

		};
	}

	/**
	 * Shared by the unblock click, the remove and dismiss callbacks and onStop(); it holds only
	 * the dialog of the latest click.
	 */
	private ProgressDialogFragment progressDialog;

	/**
	 * Paging delegate that owns the adapter and turns load requests into tagged network calls.
	 */
	private class BlockedUsersListHelper extends EndlessDelegate {

		@Override
		protected void setupAdapter() {

			// The collections are created here, so callbacks must not run before setupAdapter.
			blockedUsers = new LinkedList<ContactEntry>();
			blockedUserNames = new HashMap<String,Boolean>();


			final HolderFactory factory = new BlockedUserViewHolderFactory();

			// The wrapper shows the loading, end-of-results and empty layouts around the
			// blocked-user rows; scrolling to its end calls loadMore(false), which does not reset
			// the list.
			adapter = new EndlessAdapter(getActivity(), R.layout.list_item_loading,
					R.layout.list_item_end_of_results,
					R.layout.list_item_blocked_empty,
					new ItemListAdapter<>(getActivity(), blockedUsers, factory)) {

				@Override
				protected void onLoadMore() {
					BlockedUsersListHelper.this.loadMore(false);
				}

			};
			setListAdapter(adapter);
		}

		@Override
		protected void fetchPage(boolean reset, int offset, int size) {
			// Tagged "Blocked" so that onStop() can cancel it.
			final Request unblock = new AddressListRequest(new GetAddressListApi(offset, size), createLoadCallback(reset), createUnblockCallback());
			unblock.setTag("Blocked");
			// The request queue is reached through the application context rather than the
			// fragment's activity.
			RequestManager.getInstance(getActivity().getApplicationContext()).add(unblock);
		}

		@Override
		public void showLoading(boolean refreshing) {
			setListShown(refreshing);
		}

		/**
		 * Page size reported to the delegate for each fetch.
		 */
		@Override
		protected int getPageSize() {
			return 10;
		}
	}

	/**
	 * Despite its name, this is the error callback of the page loads in fetchPage(); an error
	 * shows a toast and a failure restarts the list with refresh().
	 */
	protected ErrorCallback createUnblockCallback(){
		return new ErrorCallback(){

			@Override
			public void onError(VolleyError error, int errorCallCount) {
				ToastUtil.showToast(getActivity(), getString(R.string.unblock_error));
			}

			@Override
			public void onFailure(VolleyError error, int errorCallCount) {
				refresh();				
			}

			@Override
			public Activity getActivity() {
				return BlockedUsersFragment.this.getActivity();
			}

			@Override
			public Fragment getFragment()
			{
				return BlockedUsersFragment.this;
			}

		};
	}
	
	/**
	 * Error callback of the unblock call sent from a row; on failure it closes the progress dialog
	 * opened by that click.
	 */
	protected ErrorCallback createUnblockDismissCallback(){
		return new ErrorCallback(){

			@Override
			public void onError(VolleyError error, int errorCallCount) {
				ToastUtil.showToast(getActivity(), getString(R.string.unblock_error));
			}

			@Override
			public void onFailure(VolleyError error, int errorCallCount) {
				// dismiss any pending progress dialog here, waiting_IUnblockUser
				progressDialog.dismiss();				
			}

			@Override
			public Activity getActivity() {
				return BlockedUsersFragment.this.getActivity();
			}

			@Override
			public Fragment getFragment()
			{
				return BlockedUsersFragment.this;
			}

		};
	}

	/**
	 * Builds the result callback for unblocking targetName; the name is captured so the callback
	 * knows which row to drop.
	 */
	private ResultCallback<AgeResponse> createRemoveCallback(final String targetName) {
		return new ResultCallback<AgeResponse>() {

			@Override
			public Activity getActivity() {
				return BlockedUsersFragment.this.getActivity();
			}

			@Override
			public void onResult(AgeResponse result) {
				if (result.success){
					// The loop stops at the first match; removing from the LinkedList and then
					// going on with the for-each would throw ConcurrentModificationException.
					for (ContactEntry ce : blockedUsers){
						if (ce.targetName.equals(targetName)){
							blockedUsers.remove(ce);
							break;
						}
					}
					blockedUserNames.remove(targetName);
					delegate.notifyChanged();
				} else {
					ToastUtil.showToast(getActivity(), getString(R.string.unblock_error));
				}
				// The dialog is closed whether the unblock succeeded or not.
				progressDialog.dismiss();
			}

			@Override
			public Fragment getFragment() {
				return BlockedUsersFragment.this;
			}

		};
	}

	
	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
		// The delegate is set on attach, before the view exists, so it is in place when the list
		// is first set up.
		setDelegate(new BlockedUsersListHelper());
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ToastUtil.init(getActivity(), getListView());

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(final AdapterView<?> adapter,
					final View v, final int position, final long arg3) {
				final EndlessAdapter ada = (EndlessAdapter) adapter
						.getAdapter();

				// The cast to ContactEntry runs only for rows whose view type is not -1; rows of
				// type -1 open nothing.
				if (ada.getItemViewType(position) != -1) {
					final ContactEntry ce = (ContactEntry) ada
							.getItem(position);
					startActivity(ProfileFetcher.createIntent(getActivity(), ce.targetName));
				}
			}
		});

	}
	
	private class BlockedUserViewHolderFactory implements HolderFactory {

		@Override
		public ViewHolder createHolder() {
			return new BlockedUserViewHolder();
		}

	}

	/**
	 * Row holder for one blocked user: picture, name and an unblock button.
	 */
	private class BlockedUserViewHolder extends ListItemHolder {

		private Button unblockButton;
		private TextView usernameView;
		private AirGProfileImageView pictureView;

		@Override
		public void bindViews(View view) {

			pictureView = (AirGProfileImageView) view.findViewById(R.id.list_item_blocked_user_picture);
			usernameView = (TextView) view.findViewById(R.id.list_item_blocked_user_username);
			unblockButton = (Button) view.findViewById(R.id.list_item_blocked_user_unblock);
			// A focusable button inside a ListView row would take the row's clicks, and
			// onItemClick would no longer open the profile.
			unblockButton.setFocusable(false);
			unblockButton.setFocusableInTouchMode(false);

		}

		@Override
		public void bind(int position, Object item) {
			final ContactEntry ce = (ContactEntry) item;

			pictureView.loadProfileImage(getActivity(), ce.targetName, true);
			usernameView.setText(ce.targetName);

			// The name travels on the button's tag and is read back in onClick, so a recycled row
			// unblocks the user it was last bound to.
			unblockButton.setTag(ce.targetName);
			unblockButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Each click replaces progressDialog; any earlier dialog is dismissed first so
					// only one dialog is ever left for the callbacks to dismiss.
					if (progressDialog != null){
						progressDialog.dismiss();
					}
					progressDialog = new ProgressDialogFragment();
					progressDialog.show(getActivity().getSupportFragmentManager(), "waiting_IUnblockUser");
					String targetName = (String) v.getTag();
					// The call is tagged "Blocked" like the page loads, so onStop() cancels a
					// pending unblock too.
					final Request unblock = new UnblockUserCall(new UnblockUserApi(targetName), createRemoveCallback(targetName), createUnblockDismissCallback());
					unblock.setTag("Blocked");
					RequestManager.getInstance(getActivity().getApplicationContext()).add(unblock);
				}});

		}

		@Override
		public int getLayoutId(Object item) {
			return R.layout.list_item_blocked_user;
		}
	}

}
