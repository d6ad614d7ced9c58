/*
 * Formats the current time or a given moment as a date and time pair, or as one string. The ISO
 * parts come from MDate and MTimeUtils, and the day-month-year form is built here. ts gives the
 * current moment as a SQL Timestamp.
 */
package com.prinodex.share;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 *	DT is a utility to translate all our date-time forms into primitive
 *	forms. These forms are fixed as follows [dd-MMM-yyyy]:
 *	<br>1. DT = "dd-MMM-yyyy"/"hh:mm:ss" 		(a String[])
 *	<br>2. iso = "yyyy-mm-dd"/"hh:mm:ss" 		(a String[])
 */
public final class DT	{
		/**
		 * Indexed by Calendar.MONTH, which counts from 0 for January.
		 */
		public static final String[]  Month      = {
		"Jan", "Feb", "Mar", "Apr", "May", "Jun"
		,"Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
		};
  	
	public static String[] dt(){
		return dt(Calendar.getInstance());
	}

	public static String[] iso(){
		return iso(Calendar.getInstance());
	}
 
	public static String[] iso(Calendar cal){
		return iso(cal.getTime());
	}
	
	public static String isoStr(){
		return isoStr(Calendar.getInstance().getTime());
	}

	public static String isoStr(long t){
		return isoStr(new Date(t));
	}
	public static String isoStr(Calendar cal){
		return isoStr(cal.getTime());
	}

	public static  Timestamp ts(){
		return new Timestamp(Calendar.getInstance().getTimeInMillis());
	}
	
	public static String[] iso(Date date){
		String[] Result = new String[2];
			Result[0] = MDate.iso(date); // YYYY-MM-dd
			Result[1] = MTimeUtils.iso(date);
		return Result;
	}

	public static String isoStr(Date date){
		String[] Result = iso(date);
		// Joins the ISO date and time with one space.
		return Result[0]+" "+Result[1];
	}
	
	public static String[]	dt(Calendar cal){
		String [] Result = new String[2];
	 	Date time = cal.getTime(); 
	    SimpleDateFormat fmtDD = new SimpleDateFormat("dd"); 
			// The day is zero-padded to two digits; for example, day 5 of month index 2 gives
			// "05-Mar-" followed by the year as Calendar returns it.
			Result[0] = fmtDD.format(time)+"-"+Month[cal.get(Calendar.MONTH)]+"-"+cal.get(Calendar.YEAR);
			Result[1] = MTimeUtils.iso(cal);
		return Result;
	}
}
