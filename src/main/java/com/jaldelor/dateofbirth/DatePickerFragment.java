/*
 * Shows a date picker dialog and reports the chosen year, zero-based month and day to a
 * DateSelectedListener. The starting date is read from a configured value fetched through the
 * application, and falls back to today. Callers set the listener and, if they want, a confirmation
 * title and message. With confirmation on, onDateSet opens an alert showing the formatted date:
 * Confirm passes the date on, and Cancel reopens the picker. The confirmed flag stops a second
 * alert while one is pending, and a date chosen with no listener set is dropped.
 */
package com.jaldelor.dateofbirth;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.jaldelor.R;
import com.jaldelor.config.GtmValueHandler;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    /**
     * The picker's current date parts; the month is zero-based as returned by Calendar.MONTH and
     * as DatePickerDialog expects.
     */
    private int pickerYear;
    private int pickerMonth;
    private int pickerDay;
    /**
     * True from the moment a confirmation alert is raised until its Cancel button clears it; while
     * true, showConfirmation raises nothing.
     */
    private boolean confirmed;
    private int titleRes;
    private int messageRes;
    /**
     * Only setConfirmation turns this on, and nothing turns it off, so confirmation stays on for
     * the life of the instance.
     */
    private boolean confirmationRequired;
    private DateSelectedListener dateSelectedListener;
    /**
     * Kept so the Cancel button of the confirmation alert can show the same picker again.
     */
    private DatePickerDialog datePickerDialog;

    /**
     * Both bounds are inclusive: with min 21 and max 22, SDK 21 and 22 give true and SDK 23 gives
     * false.
     */
    private static boolean isSdkVersionInRange(int min, int max)
    {
        int currentVersion = android.os.Build.VERSION.SDK_INT;
        return (currentVersion >= min && currentVersion <= max);
    }

    /**
     * The manufacturer string is compared case-insensitively, so "Samsung" and "SAMSUNG" both
     * match.
     */
    private static boolean needsThemeWorkaround()
    {
        return android.os.Build.MANUFACTURER.equalsIgnoreCase("samsung") && isSdkVersionInRange(21, 22);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        super.onCreateDialog(bundle);

        final Resources resources = getActivity().getResources();
        // A null result means the configured value was missing or unusable, which selects today's
        // date below.
        final int[] defaultDate = getDefaultDate(resources);

        if(defaultDate != null){
            // Elements are read in year, month, day order, and the month is used as-is as the
            // picker's zero-based month.
            pickerYear = defaultDate[0];
            pickerMonth = defaultDate[1];
            pickerDay = defaultDate[2];
        } else {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            pickerYear = c.get(Calendar.YEAR);
            pickerMonth = c.get(Calendar.MONTH);
            pickerDay = c.get(Calendar.DAY_OF_MONTH);
        }

        // Samsung devices on API 21-22 get the picker in a Holo light dialog theme
        Context context = getActivity();
        if (needsThemeWorkaround())
            context = new android.support.v7.view.ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog);

        // Passing this as the callback routes the user's choice to onDateSet.
        datePickerDialog = new DatePickerDialog(context, this, pickerYear, pickerMonth, pickerDay);
        // Create a new instance of DatePickerDialog and return it
        return datePickerDialog;
    }

    public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
        // The listener is copied to a local so the null check and the direct call below use the
        // same reference.
        final DateSelectedListener dateSelectedListener = this.dateSelectedListener;
        if (dateSelectedListener != null) {
            if (confirmationRequired) {
                showConfirmation(view.getContext(), formatDate(year, monthOfYear, dayOfMonth), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Runs only on Confirm, and hands over the values captured when
                                // the date was set, not any later picker state.
                                DatePickerFragment.this.dateSelectedListener.onDateSelected(year, monthOfYear, dayOfMonth);
                                dialog.dismiss();
                                break;

                            default:
                                // Clearing the flag before reopening the picker lets the next
                                // onDateSet raise a fresh confirmation alert.
                                confirmed = false;
                                datePickerDialog.show();
                                break;
                        }
                    }
                });
                // Set after the first prompt, so showConfirmation does nothing until Cancel clears it
                // and reopens the picker.
                confirmed = true;
            } else {
                dateSelectedListener.onDateSelected(year, monthOfYear, dayOfMonth);
            }
        }
    }

    /**
     * A null listener is ignored, so any listener set earlier stays in place.
     */
    public void setListener(final DateSelectedListener listener){
        if(listener != null) {
            this.dateSelectedListener = listener;
        }
    }

    public void setConfirmation(final int titleRes, final int messageRes){
        this.confirmationRequired = true;
        this.titleRes = titleRes;
        this.messageRes = messageRes;
    }

    /**
     * Adds one to the zero-based month and pads nothing: year 2000, month 0, day 5 gives
     * "2000-1-5".
     */
    public static String formatDate(final int year, final int month, final int day){
        return String.format("%d-%d-%d", year, month + 1, day);
    }

    /**
     * Splits the configured string on "-" and parses every part, so the array can hold more than
     * three numbers, though callers read only the first three. Empty text or fewer than three
     * parts returns null. Any exception, such as a non-numeric part or an application that is not
     * a GtmValueHandler, is caught and also gives null.
     */
    protected int[] getDefaultDate(final Resources resources){
        if(resources == null){
            return null;
        }

        try
        {
            final String defaultDateListString = ((GtmValueHandler)getActivity().getApplication()).getValue(resources.getString(R.string.picker_default_date));

            if(defaultDateListString != null && !defaultDateListString.isEmpty()) {

                final String[] defaultDateArray = defaultDateListString.split("-");
                if(defaultDateArray != null && defaultDateArray.length >= 3){
                    final int[] defaultDateIntegerArray = new int[defaultDateArray.length];
                    for(int i = 0; i < defaultDateArray.length; i++){
                        defaultDateIntegerArray[i] = Integer.parseInt(defaultDateArray[i]);
                    }

                    return defaultDateIntegerArray;
                }
            }
        }
        catch( final Exception e )
        {
            // the gtm value could not be read... use defaults
        }
        return null;
    }

    private void showConfirmation(final Context context, final String dateString, final DialogInterface.OnClickListener listener) {
        if (listener != null && !confirmed) {
            final Resources resources = context.getResources();
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);

            // If any of the three string resources is missing, the method returns and no alert is
            // shown.
            try{
                builder.setTitle(resources.getString(titleRes));
                // The alert cannot be dismissed by back or an outside tap, so only the two buttons
                // close it. Both share one listener, which tells them apart by the button id.
                builder.setCancelable(false)
                        .setMessage(resources.getString(messageRes) + " " + dateString)
                        .setPositiveButton(resources.getString(R.string.labelConfirm), listener)
                        .setNegativeButton(resources.getString(R.string.labelCancel), listener);
            } catch (Resources.NotFoundException e){
                return;
            }

            final AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Receives the month zero-based, as it comes from the picker.
     */
    public interface DateSelectedListener {
        void onDateSelected(int year, int month, int day);
    }
}
