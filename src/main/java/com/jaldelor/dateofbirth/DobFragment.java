/*
 * Screen that gates sign-up on a minimum age. Its button opens a DatePickerFragment with a
 * confirmation step. A confirmed date is turned into a whole-year age. If that age meets the limit
 * for the country from RequestManager, the birthday is sent to the server in a request tagged
 * "DateOfBirth" and the age counts as confirmed. updateDobStatus then refreshes the alert label,
 * the button text and the host's title. After confirmation the same button returns the age to the
 * calling activity and finishes it. The host must implement TitleChanger, and the views bound in
 * onCreateView are used by all later UI updates.
 */
package com.jaldelor.dateofbirth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.jaldelor.R;
import com.jaldelor.api.account.SetBirthdayApi;
import com.jaldelor.api.account.SetBirthdayCall;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.api.response.AgeResponse;
import com.jaldelor.common.ui.c.TitleChanger;
import com.jaldelor.logging.Logger;
import com.jaldelor.logging.LoggerFactory;
import com.jaldelor.settings.activity.TandC;
import com.jaldelor.util.AnalyticsHelper;

import java.util.Calendar;

public class DobFragment extends DialogFragment
{
    private static final String[] COUNTRIES_WITH_AGE_LIMIT = {"AU", "NZ", "ZA", "MX", "CO"};

	private TextView dobMessageLabel;
	private TextView alertLabel;
	private TextView tandcLabel;
	/**
	 * Set once an old-enough date is confirmed and its request queued. It switches the confirm
	 * button from opening the picker to returning the result.
	 */
	private boolean ageConfirmed;
	private Button confirmButton;
	/**
	 * Whole years computed by setAgeFromDate; it stays 0 until a date is chosen.
	 */
	private int age;
	private TitleChanger titleChanger;
	private final Logger logger = LoggerFactory.getLogger("DateOfBirth");

    public static boolean isOldEnough(final int age)
    {
        // The limit is looked up on every call, so it follows the current country code.
        return age >= minimumAge();
    }

    // countries in the list require 18, everywhere else 14
    public static int minimumAge()
    {
        final int ageLimit;
        final String countryCode = RequestManager.getCountryCode();

        final boolean isAgeLimited;
        {
            // Each entry is compared case-insensitively and the results are OR-ed, so "au" matches
            // "AU".
            boolean b = false;
            for (String country : COUNTRIES_WITH_AGE_LIMIT)
                b |= countryCode.equalsIgnoreCase(country);
            isAgeLimited = b;
        }

        ageLimit = isAgeLimited ? 18 : 14;
        return ageLimit;
    }

	public static DobFragment newInstance(){
		return new DobFragment();
	}

	private ResultCallback<AgeResponse> createDateCallback(){
		return new ResultCallback<AgeResponse>() {
			@Override
			public Activity getActivity() {
				return DobFragment.this.getActivity();
			}
			@Override
			public Fragment getFragment() {
				return DobFragment.this;
			}

            @Override
            public void onResult( AgeResponse result )
            {
                // The outcome is only logged; ageConfirmed was already set when the request was
                // queued.
                if( result.success )
                {
                    logger.info("did successfully set age for profile");
                }
                else
                {
                    logger.error( "Error code: %d, message: '%s'", result.errorCode, result.message );
                }
            }
        };
	}
    
    @Override
    public void onStop() {
        super.onStop();
        // Cancels every queued request tagged "DateOfBirth", which is the tag showDatePicker puts
        // on the birthday request.
        RequestManager.getInstance( getActivity() ).cancelAll("DateOfBirth");
    }
    
    protected ErrorCallback createErrorCallback()
    {
        return new ErrorCallback() {
            @Override
            public Activity getActivity()
            {
                return DobFragment.this.getActivity();
            }
            
            @Override
            public void onFailure( VolleyError arg0, int arg1 )
            {
                // Only onFailure logs; onError does nothing.
                logger.error("an error has occurred while attempting to set dob");
            }
            
            @Override
            public void onError( VolleyError arg0, int arg1 )
            {
            }
            
            @Override
            public Fragment getFragment() {
                return DobFragment.this;
            }
        };
    }

	public void updateDobStatus() {
		final Resources resources = getActivity().getResources();
		if(ageConfirmed){
			alertLabel.setTextColor(resources.getColor(R.color.color_success));
            final String successDobStr = resources.getString(R.string.labelSuccessDoB);
			alertLabel.setText(successDobStr);
            titleChanger.changeTitle( successDobStr );
			confirmButton.setText(getActivity().getResources().getString(R.string.confirm_successDoB));
		} else {
            // The number of missing years picks the plural form and fills the message: with a
            // limit of 18 and an age of 15, ageDiff is 3.
            final int ageDiff = minimumAge() - age;
			final String dobErrorMessage = resources.getQuantityString(R.plurals.dobErrorToYoung, ageDiff, ageDiff);
			alertLabel.setText(dobErrorMessage);
            titleChanger.changeTitle( dobErrorMessage );
			alertLabel.setTextColor(resources.getColor(R.color.color_error));
			confirmButton.setText(resources.getString(R.string.selectDoB));
		}
	}

	public void showDatePicker(Context context)
    {
		final DatePickerFragment picker = new DatePickerFragment();
		// The picker reads the confirmation text and the listener only when the user sets a date,
		// so setting them right after show still takes effect.
		picker.show(getActivity().getSupportFragmentManager(), "dobPicker");
		picker.setConfirmation(R.string.labelTitleValidateDoB, R.string.labelBodyValidateDoB);
		picker.setListener( new DatePickerFragment.DateSelectedListener()
        {
			@Override
			public void onDateSelected(final int year, final int month, final int day)
            {
				// Updates the age field first, because both the check below and the later result
				// use it.
				setAgeFromDate(year, month, day);

                if( isOldEnough(age) )
                {
                    String date = DatePickerFragment.formatDate(year, month, day);
                    logger.debug("date picker selection confirmed date is: %s", date);

                    // Sends the date as formatted by DatePickerFragment, with a one-based month.
                    final Request request = new SetBirthdayCall( new SetBirthdayApi(date),
                                                    createDateCallback(), createErrorCallback() );
                    request.setTag("DateOfBirth");
                    RequestManager.getInstance( getActivity().getApplicationContext() ).getRequestQueue().add( request );
                    // Set when the request is queued, whatever the server answers later.
                    ageConfirmed = true;
                }
                // Runs for too-young ages as well, which shows how many years are missing and
                // keeps the button on "select".
                updateDobStatus();
			}
		});
	}


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        try {
            // The host activity must implement TitleChanger; otherwise attaching fails with a
            // ClassCastException that names the context.
            titleChanger = (TitleChanger)context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement TitleChangerActivity");
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState )
    {
    	final ViewGroup view = (ViewGroup)inflater.inflate(R.layout.fragment_dob, container, false);
        dobMessageLabel = (TextView) view.findViewById(R.id.msg_dob);
        alertLabel = (TextView) view.findViewById(R.id.msg_alert_dob);
        confirmButton = (Button) view.findViewById(R.id.fire_dob);
        tandcLabel = (TextView) view.findViewById(R.id.dob_tandc);

        // init the verify dob label
        final Resources resources = getActivity().getResources();
        dobMessageLabel.setText(resources.getString(R.string.labelDoB));
        // init the confirm button.
        confirmButton.setText(resources.getString(R.string.selectDoB));

        // init the terms & conditions label
        tandcLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsHelper.trackEvent(getActivity(), R.string.GA_SignUpTandC);
                Intent intent = new Intent(getActivity(), TandC.class);
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        titleChanger.changeTitle(getActivity().getResources().getString(R.string.labelTitleDoB));

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until an old-enough date is confirmed, the button reopens the picker. After that
                // it returns the age under "DOB_RESULT_AGE" with RESULT_OK and closes the
                // activity.
                if (!ageConfirmed)
                {
                    showDatePicker(getActivity());
                }
                else
                {
                    Intent intent = new Intent();
                    intent.putExtra("DOB_RESULT_AGE", age);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Starts from the difference in calendar years and subtracts one if this year's birthday has
     * not yet come. That is when today's month is earlier, or the month is the same and the day is
     * earlier. A year difference of 18 with the birthday still ahead gives 17.
     */
    public void setAgeFromDate(final int year, final int month, final int day){
    	final Calendar dateOfBirth = Calendar.getInstance();
    	dateOfBirth.set(year, month, day);
    	final Calendar today = Calendar.getInstance();
    	age = today.get(Calendar.YEAR) - dateOfBirth.get(Calendar.YEAR);
    	if( today.get(Calendar.MONTH) < dateOfBirth.get(Calendar.MONTH))
        {
    		age--;
    	} else if(today.get(Calendar.MONTH) == dateOfBirth.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) < dateOfBirth.get(Calendar.DAY_OF_MONTH)) {
    		age--;
    	}
    }
}
