/*
 * Builds one Date from separately entered date and time strings and widens two-digit years. The
 * strings are parsed with the default locale's DateFormat instances in a chosen style. The nine
 * public formats are created once when the class loads and are shared by every caller.
 */
package com.ibm.socnet.client.base.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class DateHelper {

	/**
	 * When converting dates, certain formats just have a 2-digit year.  Strip this off
	 * and determine whether this indicates 19xx or 20xx.  If the final 2-digit-year is
	 * greater than or equal to TwoDigitYearBalancePoint, add 1900 to it, otherwise add 2000 to it.
	 */
	public final static int TwoDigitYearBalancePoint = 30;

	public static DateFormat dateFormatShort = DateFormat.getDateInstance(DateFormat.SHORT);
	public static DateFormat dateTimeFormatShort = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
	public static DateFormat timeFormatShort = DateFormat.getTimeInstance(DateFormat.SHORT);
	
	public static DateFormat dateFormatMed = DateFormat.getDateInstance(DateFormat.MEDIUM);
	public static DateFormat dateTimeFormatMed = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
	public static DateFormat timeFormatMed = DateFormat.getTimeInstance(DateFormat.MEDIUM);
	
	public static DateFormat dateFormatLong = DateFormat.getDateInstance(DateFormat.LONG);
	public static DateFormat dateTimeFormatLong = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
	public static DateFormat timeFormatLong = DateFormat.getTimeInstance(DateFormat.LONG);

	public static DateHelper _dateHelper = new DateHelper();

	public static Date combineDates(String date, String time) {
		// Defaults to the SHORT style, so both strings must match the locale's short date and
		// short time formats.
		return combineDates(date, time, DateFormat.SHORT);
	}
		
	public static Date combineDates(String date, String time, int formatStyle) {
		Date rc = null;
		Date datDate = null;
		Date datTime = null;

		// The date is parsed first; if it throws, the time is never parsed, both stay null and the
		// method returns null. A style other than SHORT, MEDIUM or LONG also leaves both null.
		try {
			if(formatStyle == DateFormat.SHORT) {
				datDate = dateFormatShort.parse(date);
			datTime = timeFormatShort.parse(time);
			}
			else if(formatStyle == DateFormat.MEDIUM) {
				datDate = dateFormatMed.parse(date);
				datTime = timeFormatMed.parse(time);
			}
			else if(formatStyle == DateFormat.LONG) {
				datDate = dateFormatLong.parse(date);
				datTime = timeFormatLong.parse(time);
			}
			
		} catch (ParseException pe) {
		}
		
		if (datDate != null || datTime != null) {
			// Starts from the current moment, but setTime below replaces it whenever a date was
			// parsed.
			Calendar calDate = Calendar.getInstance();
			if (datDate != null) {
				calDate.setTime(datDate);
				// A parsed year of 25 becomes 2025, 45 becomes 1945, and a four-digit year such as
				// 2024 is left alone.
				int year = calDate.get(Calendar.YEAR);
				//Account for parsing dates with only a two digit year
				if(year < DateHelper.TwoDigitYearBalancePoint)
					calDate.set(Calendar.YEAR, year + 2000);
				else if(year < 100)
					calDate.set(Calendar.YEAR, year + 1900);
					
			}
			if (datTime != null) {
				Calendar calTime = Calendar.getInstance();
				calTime.setTime(datTime);
				// Only hour and minute are copied; seconds and milliseconds keep the date's
				// values, and a time that fails to parse keeps the date's own time of day.
				calDate.set(Calendar.HOUR_OF_DAY, calTime.get(Calendar.HOUR_OF_DAY));
				calDate.set(Calendar.MINUTE, calTime.get(Calendar.MINUTE));
			}
			rc = calDate.getTime();
		}

		return rc;
	}

}
