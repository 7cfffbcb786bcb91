/*
 * Lets the user name a new chat room, mark it private and submit it from the toolbar's done item.
 * createRoom hides the keyboard and queues a create request. A successful result opens the invite
 * screen for the new room and closes this one. A failed result maps the server's error code to a
 * snackbar message and records a failure event in analytics. Request errors show a generic toast,
 * while the error-code hook only records analytics.
 */
package com.jaldelor.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.volley.VolleyError;

import com.jaldelor.R;
import com.jaldelor.api.ass.chat.CreateRoomNetRequest;
import com.jaldelor.api.ass.chat.CreateRoomRequest;
import com.jaldelor.api.ass.chat.CreateRoomResponse;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.util.AnalyticsHelper;
import com.jaldelor.util.ToastUtil;

import java.util.HashMap;

public class ChatCreateRoom extends AppCompatActivity
{

	private EditText roomNameInput;
	private CheckBox privateCheckBox;
	private ViewGroup snackbarParent;

	/**
	 * Factory for error callback
	 * 
	 * @return ErrorCallback
	 */
	private ErrorCallback createErrorCallback()
	{
		return new ErrorCallback()
		{
			@Override
			public void onError(VolleyError error, int code)
			{
				// Unlike failures reported inside a result, these errors show a toast rather than
				// a snackbar.
				ToastUtil.showToast(getActivity(), getString(R.string.error));
			}

			@Override
			public void onFailure(VolleyError error, int errorCode)
			{
				// The numeric code is stored as a string under "errorCode", e.g. 1211 becomes
				// "1211".
				HashMap<String, String> params = new HashMap<>();
				params.put("errorCode", Integer.toString(errorCode));
				AnalyticsHelper.trackEventWithParams(getActivity(), R.string.GA_ChatRoomCreateFailed, params);
			}

			@Override
			public Activity getActivity()
			{
				return ChatCreateRoom.this;
			}
		};
	}

	/**
	 * Factory to create result callback for chat room creation
	 * 
	 * @return ResultCallback
	 */
	private ResultCallback<CreateRoomResponse> createResultCallback()
	{
		return new ResultCallback<CreateRoomResponse>()
		{
			@Override
			public Activity getActivity()
			{
				return ChatCreateRoom.this;
			}

			@Override
			public void onResult(CreateRoomResponse result)
			{
				if (result.success)
				{
					AnalyticsHelper.trackEvent(ChatCreateRoom.this, R.string.GA_ChatRoomCreateSuccess);
					// go on to inviting users into the new room
					Intent intent = ChatInvite.createIntent(ChatCreateRoom.this, result.room.name, result.room.id);
					// finish runs after startActivity, so pressing back on the invite screen does
					// not return to this form.
					startActivity(intent);
					finish();
				}
				else
				{
					// Any code not listed keeps the generic R.string.error; e.g. 1119 selects the
					// empty-name message, while an unlisted code such as 500 leaves the default.
					int resid = R.string.error;
					switch (result.errorCode)
					{
					case 1006:
						resid = R.string.chat_room_create_error_bad_name;
						break;
					case -1062:
						resid = R.string.chat_room_create_error_already_exists;
						break;
					case 1119:
						resid = R.string.chat_room_create_error_empty_name;
						break;
					case 1211:
						resid = R.string.chat_room_create_error_max_rooms;
						break;
					}
					// Every failed result is tracked with its raw code, whichever message was
					// chosen.
					HashMap<String, String> params = new HashMap<>();
					params.put("errorCode", Integer.toString(result.errorCode));
					AnalyticsHelper.trackEventWithParams(ChatCreateRoom.this, R.string.GA_ChatRoomCreateFailed, params);
					// Reuses ChatInvite's snackbar helper, with the app bar's parent from onCreate
					// as the anchor.
					ChatInvite.showSnackbar(ChatCreateRoom.this, snackbarParent, getString(resid));
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_create);
		AnalyticsHelper.trackScreen(this, null);
		roomNameInput = (EditText) findViewById(R.id.chat_create_room_name);
		privateCheckBox = (CheckBox) findViewById(R.id.char_room_create_private);
		snackbarParent = (ViewGroup) ((AppBarLayout) findViewById(R.id.appbar)).getParent();
		ToastUtil.addToolbarShadow(this);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null)
		{
			this.setSupportActionBar(toolbar);
			ActionBar sab = getSupportActionBar();
			if (sab != null)
			{
				sab.setDisplayHomeAsUpEnabled(true);
				sab.setDisplayShowHomeEnabled(true);
				sab.setDisplayShowTitleEnabled(true);
				sab.setDisplayUseLogoEnabled(false);

				sab.setHomeButtonEnabled(true);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.chat_room_create, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:

			finish();
			return true;
		case R.id.chat_room_create_done:
			// The text is sent as typed, with no trimming or local check, so an empty name still
			// produces a request.
			createRoom(roomNameInput.getText().toString(), privateCheckBox.isChecked());
		}
		return super.onOptionsItemSelected(item);
	}

	public static Intent createIntent(Context context)
	{
		return new Intent(context, ChatCreateRoom.class);
	}

	private void createRoom(String roomName, boolean privateRoom)
	{

		// The keyboard is hidden using snackbarParent as the view reference, so onCreate must
		// already have set that field.
		ToastUtil.hideKeyboard(this, this.snackbarParent);

		CreateRoomRequest req = new CreateRoomRequest(roomName, privateRoom);
		CreateRoomNetRequest reqNet = new CreateRoomNetRequest(req, createResultCallback(), createErrorCallback());
		// The tag marks this request as coming from this screen when it is handed to the shared
		// RequestManager.
		reqNet.setTag("ChatCreateRoom");
		RequestManager.getInstance(getApplicationContext()).add(reqNet);
	}

}
