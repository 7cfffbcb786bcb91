/*
 * Formats GMT timestamps as relative phrases through a lazily created, unsynchronised singleton
 * whose constructor replaces the static dateFormat with a GMT one; until getInstance runs,
 * dateFormat uses the default zone.
 */
package com.jaldelor.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.jaldelor.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Converts a time string into a human readable relative time string
 *
 */
public class RelativeTimeFormatter {
	
	private static TimeZone gmtZone;
	
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static RelativeTimeFormatter instance;
	protected RelativeTimeFormatter() {
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		gmtZone = TimeZone.getTimeZone("GMT");
		dateFormat.setTimeZone(gmtZone);
	}
	
	public static RelativeTimeFormatter getInstance() {
		if (instance==null) {
			instance = new RelativeTimeFormatter();
		}
		
		return instance;
	}
	
	// The time string is in GMT time
	public String formatRelativeTime(Context context, String time) throws ParseException {
		Date date = dateFormat.parse(time);
		long timeInMilliseconds = date.getTime();
		long now = System.currentTimeMillis();
		
		// Times at least a minute in the past get a minute-resolution span from DateUtils, e.g.
		// one 90 seconds old passes; anything newer, including future times, gets
		// date_less_than_minute.
		if (now >= timeInMilliseconds && now - DateUtils.MINUTE_IN_MILLIS >= timeInMilliseconds) {
			return DateUtils.getRelativeTimeSpanString(timeInMilliseconds, now, DateUtils.MINUTE_IN_MILLIS).toString();
		} else {
			return context.getString(R.string.date_less_than_minute);
		}
	}
	

}
