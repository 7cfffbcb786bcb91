/*
 * Binds each Airmail in the list it shares with ThreadFragment to a row, choosing one layout for
 * the signed-in user's mails and another for the other party's. The list is held by reference, so
 * the fragment's in-place changes followed by notifyDataSetChanged are what refresh it. Each bind
 * resolves MailConfig, shows the GMT date as relative time, picks gift text, plain text or no
 * message, and loads any attached image and the sender's profile picture.
 */
package com.jaldelor.airmail.inbox;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldelor.R;
import com.jaldelor.api.account.IGetMails.Airmail;
import com.jaldelor.api.account.IGetMails.MailConfig;
import com.jaldelor.authenticator.AccountHelper;
import com.jaldelor.authenticator.AccountHelper.AccountException;
import com.jaldelor.login.activity.Login;
import com.jaldelor.util.ImageFileUtil;
import com.jaldelor.views.AirGProfileImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class ThreadAdapter extends RecyclerView.Adapter<ThreadAdapter.MessageViewHolder>  {

	protected List<Airmail> airmails = new ArrayList<>();
	private Activity activity;
	/**
	 * Static, so all adapter instances share one formatter and zone, and each constructor replaces
	 * them.
	 */
	private static SimpleDateFormat dateFormat;
	private static TimeZone utc;

	/**
	 * Compared case-insensitively with each sender in getItemViewType.
	 */
	private String currentUser;

	public static class MessageViewHolder extends RecyclerView.ViewHolder {

		public TextView senderView;
		public TextView dateView;
		public ImageView imageView;
		public TextView messageView;
		public AirGProfileImageView photoView;

		public MessageViewHolder(View v) {
			super(v);
			senderView = (TextView) v.findViewById(R.id.airmail_list_sender);
			dateView = (TextView) v.findViewById(R.id.airmail_list_date);
			messageView = (TextView) v.findViewById(R.id.airmail_list_message);
			imageView = (ImageView) v.findViewById(R.id.airmail_list_image);
			photoView = (AirGProfileImageView) v.findViewById(R.id.airmail_list_user_image);
		}

	}

	public ThreadAdapter(Activity activity, List<Airmail> airmails) {
		// Parses in GMT to match the format ThreadFragment writes for locally sent mails.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		utc = TimeZone.getTimeZone("GMT");
		dateFormat.setTimeZone(utc);
		this.activity = activity;
		this.airmails = airmails;
		this.currentUser = AccountHelper.getAccount(activity).name;
	}

	@Override
	public void onBindViewHolder(MessageViewHolder v, int position) {
		Airmail airmail = airmails.get(position);

		v.senderView.setText(airmail.sender);
		// The sender text is set but the view is hidden.
		v.senderView.setVisibility(View.GONE);

		MailConfig config = null;
		// On AccountException the host activity is sent to login and finished, and config stays
		// null for isGiftType and isPhotoOrGift below.
		try {
			config = MailConfig.fromContext(activity);
		} catch (AccountException e) {
			Intent loginIntent = new Intent(activity, Login.class);
			loginIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			activity.startActivity(loginIntent);
			activity.finish();
		}

		try {
			// A date equal to addOneSecond of the given base string hides the date view; any other
			// date is shown relative to now.
			if (airmail.date.equals(Airmail.addOneSecond("1970-01-01 01:00:00"))) {
				v.dateView.setVisibility(View.GONE);
			} else {
				v.dateView.setVisibility(View.VISIBLE);
				CharSequence prettyTime = DateUtils.getRelativeTimeSpanString(
						activity,
						dateFormat.parse(airmail.date).getTime(),
						false);

				v.dateView.setText(prettyTime);
			}

		} catch (ParseException e) {
			e.printStackTrace();
			v.dateView.setVisibility(View.GONE);
		}

		// The gift check comes first, so a gift with empty text still shows the formatted gift
		// string built from the thread id and the message.
		if (airmail.isGiftType(config)) {
			v.messageView.setVisibility(View.VISIBLE);
			v.messageView.setText(activity.getString(R.string.airmail_gift, airmail.threadId, airmail.message));
		} else if (airmail.message != null && !airmail.message.isEmpty()) {
			v.messageView.setVisibility(View.VISIBLE);
			v.messageView.setText(airmail.message);
		} else {
			v.messageView.setVisibility(View.GONE);
		}

		if (airmail.isPhotoOrGift(config)) {
			v.imageView.setVisibility(View.VISIBLE);
			// Prefers the network URL and falls back to the photo id only when the URL is null or
			// empty.
			if (airmail.imageUrl != null && !airmail.imageUrl.equalsIgnoreCase("")) {

				ImageFileUtil.loadImage(activity, airmail.imageUrl, v.imageView);
			} else if (airmail.photoId != null && !airmail.photoId.equalsIgnoreCase("")) {

				ImageFileUtil.loadImage(activity, airmail.photoId, v.imageView);
			} else {
				v.imageView.setImageDrawable(null);
			}
		} else {
			v.imageView.setVisibility(View.GONE);
		}

		v.photoView.loadProfileImage(activity, airmail.sender, true);
	}

	@Override
	public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v;
		// The view types come from getItemViewType: 0 inflates the layout for the user's own
		// mails, 1 the layout for the other party's.
		switch (viewType) {
		case 0:
			v = LayoutInflater.from(parent.getContext())
			.inflate(R.layout.list_item_airmail_thread_conversation_me, parent, false);

			return new MessageViewHolder(v);
		case 1:
			v = LayoutInflater.from(parent.getContext())
			.inflate(R.layout.list_item_airmail_thread_conversation_them, parent, false);

			return new MessageViewHolder(v);
		}

		return null;
	}

	@Override
	public int getItemViewType(int position) {
		// For example, with currentUser "alice", sender "Alice" gives type 0 and sender "bob"
		// gives type 1.
		if (airmails.get(position).sender.equalsIgnoreCase(currentUser)) 
			return 0;
		else
			return 1;
	}

	@Override
	public void onViewRecycled(MessageViewHolder holder) {
		// After the superclass call, the holder's profile image view is reset.
		super.onViewRecycled(holder);
		holder.photoView.reset();
	}

	@Override
	public int getItemCount() {
		return airmails.size();
	}

}
