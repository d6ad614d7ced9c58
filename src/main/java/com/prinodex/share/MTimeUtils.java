package com.prinodex.share;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Static time helper, the time half of MDate: converts between the stored form "HH:mm:ss" (24
 * hours, ':' separated; "HH:mm" for fields without seconds) and the display form of the control
 * panel (12 or 24 hours, its separator and its am/pm markers). All state is static and shared.
 */
public class MTimeUtils {
	public static final char	SepIso				= ':';
	/**
	 * SDFiso is one shared SimpleDateFormat, which is not thread-safe, so iso() serves one thread
	 * at a time.
	 */
	public static final SimpleDateFormat SDFiso	= new SimpleDateFormat("HH:mm:ss");

	private static boolean		_isIso				= true;	// display form is the stored form
	private static boolean		_is24				= true;
	private static char			_sep				= SepIso;
	private static String		_am					= "AM";
	private static String		_pm					= "PM";

	public static boolean isIso() {
		return _isIso;
	}

	public static String iso(Calendar c) {
		return iso(c.getTime());
	}

	public static String iso(Date date) {
		return SDFiso.format(date);
	}

	/**
	 * Takes the control panel's time format. Blank markers keep the previous ones; the display
	 * form is the stored form only for 24 hours with ':' as separator.
	 */
	public static void initFromControlPanel(String am, String pm, char sep, boolean is24) {
		if (!S.isBlank(am)) {
			_am = am.trim();
		}
		if (!S.isBlank(pm)) {
			_pm = pm.trim();
		}
		// A separator of 0 means none was given, and ':' is used.
		_sep   = (sep == 0) ? SepIso : sep;
		_is24  = is24;
		_isIso = _is24 && (_sep == SepIso);
	}

	/**
	 * Display form to stored form, e.g. "1:05 PM" to "13:05". Each run of digits is one field; the
	 * hour is moved by the am/pm marker in 12-hour mode. No digits at all gives "".
	 */
	public static String loc2sb(String buf) {
		List<Integer> val = digits(buf);
		String Result = "";

		if (val.size() > 0) {
			int hh = val.get(0);
			if (!_is24) {
				String up = buf.toUpperCase();
				// PM is looked for first, so a text holding both markers counts as PM. "1:05 PM"
				// gives 13 and "12:30 PM" stays 12. "12:10 AM" gives hour 0.
				if (up.indexOf(_pm.toUpperCase()) > -1) {
					hh += (hh < 12) ? 12 : 0;
				} else if (up.indexOf(_am.toUpperCase()) > -1 && hh == 12) {
					hh = 0;
				}
			}
			// Each field is padded to two digits, e.g. "7:5" gives "07:05".
			Result = S.ltoa(hh, 2, true);
			for (int i=1; i<val.size(); i++) {
				Result += SepIso + S.ltoa(val.get(i), 2, true);
			}
		}
		return Result;
	}

	/**
	 * Stored form to display form; a time field of type Doc.TimeSec shows seconds. A blank value
	 * gives the bare separators when seps is set, else "".
	 */
	public static String sb2loc(String sb, int type, boolean seps) {
		boolean sec = type == Doc.TimeSec;
		List<Integer> val = digits(sb);
		String Result;

		if (val.size() == 0) {
			// A blank value shows the current separator alone, ":" or "::" with seconds.
			Result = !seps ? "" : sec ? "" + _sep + _sep : String.valueOf(_sep);
		} else {
			// Missing minutes and seconds count as 0, so "13" shows as "13:00".
			while (val.size() < 3) {
				val.add(0);
			}
			int hh = val.get(0);
			if (!_is24) {
				// 0 is 12 AM and 12 is 12 PM.
				hh = (hh % 12 == 0) ? 12 : hh % 12;
			}
			Result = S.ltoa(hh, 2, true) + _sep + S.ltoa(val.get(1), 2, true);
			if (sec) {
				Result += _sep + S.ltoa(val.get(2), 2, true);
			}
			if (!_is24) {
				// The marker follows the stored hour: 0 to 11 is AM, 12 to 23 is PM.
				Result += " " + (val.get(0) < 12 ? _am : _pm);
			}
		}
		return Result;
	}

	/**
	 * Whether ch may be typed into a time field: a digit, the separator, or in 12-hour mode a
	 * space or a letter of the markers.
	 */
	static boolean isLocChar(char ch) {
		// A letter of either marker passes anywhere and in any case, so with AM and PM the letters
		// A, M and P are all allowed.
		return Character.isDigit(ch) || ch == _sep ||
			(!_is24 && (ch == ' ' || (_am + _pm).toUpperCase().indexOf(Character.toUpperCase(ch)) > -1));
	}

	/**
	 * Each run of digits is one number, e.g. "1:05 PM" gives 1 and 5.
	 */
	private static List<Integer> digits(String buf) {
		List<Integer> Result = new ArrayList<Integer>();
		int i = 0;
		int len = (buf == null) ? 0 : buf.length();

		while (i < len) {
			if (!Character.isDigit(buf.charAt(i))) {
				i++;
				continue;
			}
			int beg = i;
			while (i < len && Character.isDigit(buf.charAt(i))) {
				i++;
			}
			Result.add(S.atoi(buf.substring(beg, i)));
		}
		return Result;
	}
}
