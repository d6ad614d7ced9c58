/*
 * Converts dates between three text forms: ISO "yyyy-MM-dd", an internal "dd-Mon-yyyy" form built
 * from DT.Month names (called sb here), and a display form. The display form takes its field order
 * and separator from the default locale, from control-panel settings, or from a fixed dd-MMM-yyyy
 * mode. All state is static: init0, initFromControlPanel, setDMY and initSetIso each rewrite the
 * pattern _loc, the separator and the field map _ymx, then ymxPos derives offsets and a reusable
 * buffer, so every parse or format call follows whichever of these ran last. valid checks a typed
 * display string and keeps its message in _errMsg, and insert filters keystrokes and pastes into a
 * date field, moving the caret over separators.
 */
package com.prinodex.share;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

public class MDate {
	public static final char	SepIso				= '-';
	public static final String	SepIsoStr			= String.valueOf(SepIso);
	public static final String	LocIso				= "yyyy-MM-dd";
	public static final String	LocDMY				= "dd-MMM-yyyy";
	public static final String[] LangMMM;
	public static final SimpleDateFormat SDFiso	= new SimpleDateFormat(LocIso);
	/**
	 * Ten, the ISO pattern length; insert treats text already this long as a full field and
	 * switches to overtyping.
	 */
	public static final int		Len					= LocIso.length();
	public static final int		CountTok			= 3;	// ymd
	/**
	 * Longest length of each month with February at 29; valid rejects February 29 of a non-leap
	 * year by a separate check.
	 */
	public static final int[]	MM					= {31,29,31,30,31,30,31,31,30,31,30,31};
	/**
	 * YYlo and YYhi are the year bounds that valid accepts and that the parsers pass years through
	 * S.range with.
	 */
	public static final int		YYlo					= 1850;
	public static final int		YYhi					= 2100;
	                                    
	private static boolean		_isIso				= false; // support ISO_DATE "yyyy-MM-dd"
	private static boolean		_isDMY				= false; // support LOC_DATE "dd-MMM-yyyy"
	private static String		_errMsg				= null;
	/**
	 * Display pattern in use, such as "MM/dd/yyyy"; ymxPos must run after any change so the
	 * offsets and _sb match it.
	 */
	private static String		_loc					= LocIso;
	private static StringBuffer	_sb					= new StringBuffer(_loc);
	private static char			_sep					= SepIso;	// separator char
	private static char			_mdySep;
	private static String		_sepStr				= SepIsoStr;
	/**
	 * Two separators, returned by sb2loc for an empty date when slashes is requested.
	 */
	private static String		_sep2					= _sepStr + _sepStr;
	/**
	 * Lower-cased field letters from the last initFromControlPanel call with a non-null mdy, for
	 * example "dmy"; setDMY(false) replays them when set.
	 */
	private static String		_mdyCtrl;
	/**
	 * For field 0 year, 1 month and 2 day, the slot that field takes in the display pattern; for
	 * "MM/dd/yyyy" this is {2, 0, 1}.
	 */
	private static int[]			_ymx					= { 0, 1, 2 };
	/**
	 * Offset of each field's first letter in _loc, indexed like _ymx; sb2loc writes digits at
	 * these offsets into _sb.
	 */
	private static int[]			_ymxPos				= { 0, 5, 8 };
	
	static {
		// Runs after the field initializers above, so init0 can overwrite _loc, _sep and _ymx;
		// LangMMM falls back to DT.Month when the lookup returns null.
		StrList mmm = S.iArray("Months.Month", false);
		LangMMM = mmm == null ? DT.Month : mmm.toArrayS();
		init0();
	}

	public static String errMsg()          {return _errMsg;}
	public static String locale()          {return _loc;}
	public static char sep()               {return _sep;}
	
	public static boolean isIso() {
		return _isIso;
	}
	
	public static boolean isDMY() {
		return _isDMY;
	}
	
	public static String iso() {
		return iso(System.currentTimeMillis());
	}
	
	public static String iso(Calendar c) {
		return iso(c.getTime());
	}
	
	public static String iso(long t) {
		return iso(new Date(t));
	}
	
	public static String iso(Date date) {
		return SDFiso.format(date);
	}

	// derive the field order and separator from the default locale's short date format
	private static void init0() {
		Calendar cal      = new GregorianCalendar(1999,Calendar.NOVEMBER,22,0,0,0);	// 11-22-99
		String         buf      = DateFormat.getDateInstance(DateFormat.SHORT).format(cal.getTime());
		StringBuffer   sb       = new StringBuffer();

		// With a US short format the text is "11/22/99": the first '9' at 6 gives year slot 2, the
		// first '1' at 0 gives month slot 0, the first '2' at 3 gives day slot 1, and index 2
		// holds '/'. Dividing by three relies on two-character fields with one separator.
		_ymx[0] = buf.indexOf('9')/3;	// year
		_ymx[1] = buf.indexOf('1')/3;	// month
		_ymx[2] = buf.indexOf('2')/3;	// date
		_sep    = buf.charAt(2);	// separator char

		// Walks the slots in order and appends the letters of the field placed in each, so the
		// example builds "MM/dd/yyyy".
		for (int i=0; i<3; i++) {
			for (int j=0; j<3; j++) {
				if (_ymx[j] != i) {
					continue;
				}

				switch (j) {
				case 0: sb.append("yyyy"); break;
				case 1: sb.append("MM");   break;
				case 2: sb.append("dd");   break;
				}

				if (i < 2) {
					sb.append(_sep);
				}

				break;
			}
		}

		_loc    = sb.toString();
		ymxPos();
	}
	                                    
	/**
	 * Rebuilds the pattern from the order of y, m and d in mdy, joined by sep, and leaves DMY
	 * mode. A null mdy reuses the letters and separator saved by the last call with a non-null
	 * mdy, so such a call must come first.
	 */
	public static void initFromControlPanel(String mdy, char sep) {
		int []        ind = new int[3];
		StringBuffer   sb = new StringBuffer();
		int              j;

		_isDMY = false;

		if (mdy != null) {
			_mdyCtrl = mdy.toLowerCase();
			_mdySep  = sep;
			_sep     = sep;
		} else {
			_sep     = _mdySep;
		}

		mdy = _mdyCtrl;

		ind[0] = mdy.indexOf("y");
		ind[1] = mdy.indexOf("m");
		ind[2] = mdy.indexOf("d");

		// Selection by smallest index: each round picks the field whose letter comes earliest
		// among those left, gives it the next slot and marks it 99. For "dmy", ind starts as {2,
		// 1, 0}, so day takes slot 0, month slot 1 and year slot 2, giving "dd/MM/yyyy" when sep
		// is '/'.
		for (int i=0; i<3; i++) {
			j = 0;
			for (int k=0; k<2; k++) {
				j = (ind[j] < ind[k+1]) ? j : k+1;
			}

			ind[j]  = 99;
			_ymx[j] = i;

			switch (j) {
			case 0: sb.append("yyyy"); break;
			case 1: sb.append("MM");   break;
			case 2: sb.append("dd");   break;
			}

			if (i < 2) {
				sb.append(_sep);
			}
		}

		// A complete pattern needs all of y, m and d in mdy; a field missing from mdy falls back to
		// ISO.
		if (mdy.indexOf("y") < 0 || mdy.indexOf("m") < 0 || mdy.indexOf("d") < 0) {
			_mdySep  = SepIso;
			_sep     = SepIso;
			sb       = new StringBuffer(LocIso);
			_mdyCtrl = sb.toString().toLowerCase();

			_ymx[0]  = 0;
			_ymx[1]  = 1;
			_ymx[2]  = 2;
		}

		_loc    = sb.toString();
		ymxPos();
	}

	/**
	 * Turning DMY on fixes the pattern to dd-MMM-yyyy with '-'. Turning it off restores the
	 * control-panel order if one was set, else the locale order.
	 */
	public static void setDMY(boolean v) {
		_isDMY = v;

		if (_isDMY) {
			_sep       = SepIso;
			_loc       = LocDMY;
			_ymx       = new int[] {2, 1, 0};	// 11/22/99 -> 22-???-1999
			ymxPos();
		} else {
			if (_mdyCtrl != null) {
				initFromControlPanel(null, '/');
			} else {
				init0();
			}
		}
	}

	/**
	 * _isIso is set only here and never cleared in this class; the pattern becomes ISO whatever
	 * the locale.
	 */
	public static void initSetIso() {
		_isIso = true;
		_sep   = SepIso;
		_loc   = LocIso;
		_ymx   = new int[] {0,1,2};	// yyyy-MM-dd
		ymxPos();
	}

	/**
	 * Must follow every change to _sep or _loc: it derives the separator strings, a fresh template
	 * buffer and the field offsets. For "MM/dd/yyyy" the offsets are year 6, month 0 and day 3.
	 */
	private static void ymxPos() {
		_sepStr   = String.valueOf(_sep);
		_sep2     = _sepStr + _sepStr;
		_sb       = new StringBuffer(_loc);
		_ymxPos[0] = _loc.indexOf('y');
		_ymxPos[1] = _loc.indexOf('M');
		_ymxPos[2] = _loc.indexOf('d');
	}

	/**
	 * Takes a 1-based month. Years below 100 are widened: 81 to 99 become 1981 to 1999 and 0 to 80
	 * become 2000 to 2080, so 99 gives 1999 and 5 gives 2005.
	 */
	public static String iso(int yy, int mm, int dd) {
		if (yy < 100) {	// 99 -> 1999
			yy += (yy>80) ? 1900 : 2000;
		}

		return iso(new GregorianCalendar(yy, S.range(0, 11, mm-1), dd));
	}
	
	public static int mon2mm(String mon) {
		return mon2mm(mon, false);
	}
	
	/**
	 * Returns the 1-based month whose name matches mon ignoring case, or 0 when none does.
	 */
	public static int mon2mm(String mon, boolean useForeignMMM) {
		int            Result = 0;
		String[] months = useForeignMMM ? LangMMM : DT.Month;
		
		for (int i=0; i<12; i++) {
			if (mon.equalsIgnoreCase(months[i])) {
				Result = i + 1;
				break;
			}
		}

		return Result;
	}

	/**
	 * Gives an empty string when the sb text lacks three '-' separated parts.
	 */
	public static String sb2iso(String buf) {
		int[] ymd = sb2ymd(buf);
		return (ymd[3] != 0) ? "" : iso(ymd[0], ymd[1], ymd[2]);
	}
                                    
	public static String sb() {
		return sb(-1, -1, -1);
	}

	public static String sb(String yy, String mm, String dd) {
		return sb(S.atoi(yy), S.atoi(mm)-1, S.atoi(dd));
	}

	/**
	 * Takes a 0-based month, unlike the String overload, which subtracts one. All three at -1
	 * means today. Example: (99, 10, 22) widens the year to 1999 and joins 22, DT.Month[10] and
	 * 1999 with '-'.
	 */
	public static String sb(int yy, int mm, int dd) {
		if ((yy == -1) && (mm == -1) && (dd == -1)) {
			Calendar now = Calendar.getInstance();
			yy = now.get(Calendar.YEAR);
			mm = now.get(Calendar.MONTH);
			dd = now.get(Calendar.DATE);
		}

		if (yy < 100) {	// 99 -> 1999
			yy += (yy>80) ? 1900 : 2000;
		}

		String Result = S.ltoa(S.range(1, 31, dd), 2, true) + '-'
							+  DT.Month[S.range(0,11,mm)] + '-'
							+  S.ltoa(yy);
		return Result;
	}

	/**
	 * Parses the sb form day-Mon-year. The result holds the year, the 1-based month (0 for an
	 * unknown name) and the day, then 0 in slot 3 only when all three parts were present, else -1;
	 * parts not reached stay -1.
	 */
	public static int[] sb2ymd(String buf) {
		StringTokenizer st = new StringTokenizer(buf, "-");
		boolean          good = false;
		int                yy   = -1;
		int                mm   = -1;
		int                dd   = -1;

		int[] Result = new int[4];

		if (st.hasMoreElements()) {
			dd = S.range(1, 31, S.atoi(st.nextToken()));

			if (st.hasMoreElements()) {
				String mon = st.nextToken();
				mm = mon2mm(mon);

				if (st.hasMoreElements()) {
					yy = S.atoi(st.nextToken());
					good = true;

					if (yy < 100) {	// 99 --> 1999
						yy += (yy>80) ? 1900 : 2000;
					}

					yy = S.range(YYlo, YYhi, yy);
				}
			}
		}

		Result[0] = yy;
		Result[1] = mm;
		Result[2] = dd;
		Result[3] = good ? 0 : -1;
		return Result;
	}

	/**
	 * In DMY mode the text is built directly with LangMMM names. Otherwise the year, month and day
	 * digits overwrite the template _sb at _ymxPos; all three fields are replaced each call, so
	 * nothing from an earlier call survives.
	 */
	public static String sb2loc(String buf, boolean slashes) {
		if (S.isBlank(buf) || buf.equals("--")) {
			return slashes ? _sep2 : "";
		}

		int[]  ymd = sb2ymd(buf);
		String Result;

		if (isDMY()) {
			Result = S.ltoa(ymd[2], 2, true) + '-' +
			         LangMMM[S.range(0, 11, ymd[1]-1)] + '-' + ymd[0];
		} else {
			_sb.replace(_ymxPos[0], _ymxPos[0]+4, S.ltoa(ymd[0], 4, true));
			_sb.replace(_ymxPos[1], _ymxPos[1]+2, S.ltoa(ymd[1], 2, true));
			_sb.replace(_ymxPos[2], _ymxPos[2]+2, S.ltoa(ymd[2], 2, true));
			Result = _sb.toString();
		}

		return Result;
	}

	/**
	 * Inverse of sb2loc: parses the display text with loc2ymd, whose month is 0-based, and uses it
	 * as the index into DT.Month directly.
	 */
	public static String loc2sb(String buf, boolean slashes) {
		if (isBlank(buf)) {
			return slashes ? "--" : "";
		}

		int[]  ymd = loc2ymd(buf);
		String Result = S.ltoa(ymd[2],2,true) + '-' +
		         DT.Month[ymd[1]] + '-' + ymd[0];
		return Result;
	}

	/**
	 * Tokens are read in display order into val, then Result[i] = val[_ymx[i]] puts them in year,
	 * month, day order. With {2, 0, 1}, "11/22/1999" gives year 1999, month 10 (0-based) and day
	 * 22. Any token count other than three returns {0, 0, 0, -1}.
	 */
	public static int[] loc2ymd(String buf) {	// MM/DD/YYYY
		StringTokenizer st     = new StringTokenizer(buf, _sepStr);
		int[]            val    = new int[3];
		int[]            Result = new int[] {0, 0, 0, -1};
		if (st.countTokens() != CountTok) {
			return Result;
		}

		for (int i=0; i<3; i++) {
			// In DMY mode the middle token is a LangMMM month name, not digits.
			if ((i == 1) && isDMY()) {
				val[i] = mon2mm(st.nextToken(), true);
			} else {
				val[i] = S.atoi(st.nextToken());
			}
		}

		for (int i=0; i<3; i++) {
			Result[i] = val[_ymx[i]];
		}

		Result[0] = S.range(YYlo, YYhi, Result[0]);	// YYYY: 1850-2100
		Result[1] = S.range(0,  11,  Result[1] - 1);	// MM
		Result[2] = S.range(1,  31,  Result[2]);	// Date
		Result[3] = 0;

		return Result;
	}

	public static Calendar loc2cal(String buf) {
		int[]    ymd   = loc2ymd(buf);
		// The month from loc2ymd is already 0-based, as GregorianCalendar expects.
		Calendar Result = new GregorianCalendar(ymd[0], ymd[1], ymd[2]);
		return Result;
	}

	public static java.util.Date loc2date(String buf) {
		return loc2cal(buf).getTime();
	}

	public static long loc2long(String buf) {
		return loc2cal(buf).getTime().getTime();
	}

	/**
	 * Like loc2ymd, but it always splits on '-' in fixed year-month-day order; the month comes
	 * back 0-based.
	 */
	public static int[]	iso2ymd(String buf) {
		StringTokenizer st = new StringTokenizer(buf, SepIsoStr);
		int[]            Result = new int[] {0, 0, 0, -1};
		if (st.countTokens() != CountTok) {
			return Result;
		}

		for (int i=0; i<3; i++) {
			Result[i] = S.atoi(st.nextToken());
		}

		Result[0] = S.range(YYlo, YYhi, Result[0]);	// YYYY: 1850-2100
		Result[1] = S.range(0,  11,  Result[1] - 1);	// MM
		Result[2] = S.range(1,  31,  Result[2]);	// Date
		Result[3] = 0;

		return Result;
	}

	/**
	 * True while the field text still holds pattern letters. In DMY mode only a D at the start or
	 * a remaining "-YYYY" counts, because month names may contain D, M or Y.
	 */
	public static boolean incomplete(String buf) {
		if (buf == null) { // don't enable error msg at init when no buf
			return true;
		}
		boolean Result;
		buf = buf.toUpperCase();

		if (isDMY()) {
			Result = (buf.indexOf('D') == 0) || (buf.indexOf('D') == 1) ||
						(buf.indexOf("-YYYY")          > -1);
		} else {
			Result = (buf.indexOf('Y') > -1) || (buf.indexOf('M') > -1) ||
						(buf.indexOf('D')          > -1);
		}

		return (Result);
	}

	/**
	 * A null buf is caught by incomplete before length is read; two characters or fewer, such as
	 * "--", count as blank.
	 */
	public static boolean isBlank(String buf) {
		return incomplete(buf) || (buf.length() <= 2);
	}

	/**
	 * Returns true for a real date in the display pattern, or, when optional, for a buf that is
	 * empty or still the untouched pattern. The first failed check sets _errMsg. Example in ISO:
	 * "1900-02-29" passes the MM limit of 29, then fails the leap check because 1900 is divisible
	 * by 100 but not by 400.
	 */
	public static boolean valid(String buf, boolean optional, boolean showMsg) {
		int[]           ymd = new int[3];
		StringTokenizer st;
		_errMsg = null;

		if (optional && ((buf.length() <= 2) ||
			buf.equalsIgnoreCase(_loc))) {
			; // optional and empty: nothing to check
		} else {
			st = new StringTokenizer(buf, _sepStr);

			if (!incomplete(buf) && (st.countTokens()==CountTok)) {
				if (isDMY()) {	// dd-MMM-yyyy
					ymd[2] = S.atoi(st.nextToken());
					String mon = st.nextToken();
					ymd[1] = mon2mm(mon, true);
					ymd[0] = S.atoi(st.nextToken());

					if (S.range(YYlo, YYhi, ymd[0]) != ymd[0]) {
						_errMsg = S.expandByCatalogOrDie("Err.Date.YYrange") + ymd[0];
					} else if (S.range(1, 12, ymd[1]) != ymd[1]) {
						_errMsg = S.expandByCatalogOrDie("Err.Date.MMM") + mon;
					} else if ((ymd[2] <    1) || (ymd[2] > MM[ymd[1]-1])) {
						_errMsg = S.expandByCatalogOrDie("Err.Date.DDrange") + MM[ymd[1]-1] + "): " + ymd[2];
					} else if ((ymd[1] == 2) && !isLeapYear(ymd[0]) && (ymd[2] > 28)) {
						_errMsg = S.expandByCatalogOrDie("Err.Date.DDrange") + "28):  29";
					} else
					; // ok
				} else {
					int[] val = new int[3];

					for (int i=0; i<3; i++) {
						val[i] = S.atoi(st.nextToken());
					}

					for (int i=0; i<3; i++) {
						ymd[i] = val[_ymx[i]];
					}

					if (S.range(YYlo, YYhi, ymd[0]) != ymd[0]) {
						_errMsg = S.expandByCatalogOrDie("Err.Date.YYrange") + ymd[0];
					} else if (S.range(1, 12, ymd[1]) != ymd[1]) {
						_errMsg = S.expandByCatalogOrDie("Err.Date.MMrange") + ymd[1];
					} else if ((ymd[2] <    1) || (ymd[2] > MM[ymd[1]-1])) {
						_errMsg = S.expandByCatalogOrDie("Err.Date.DDrange") + MM[ymd[1]-1] + "): " + ymd[2];
					} else if ((ymd[1] == 2) && !isLeapYear(ymd[0]) && (ymd[2] > 28)) {
						_errMsg = S.expandByCatalogOrDie("Err.Date.DDrange") + "28):  29";
					} else
					; // ok
				}
			} else {
				_errMsg = S.expandByCatalogOrDie("Err.Date.Incomplete");
			}
		}

		if ((_errMsg != null) && showMsg) {
			S.err(_errMsg);
		}

		return _errMsg == null;
	}

	// insert text at offset if legal --- moving caret if needed
	// also move / control input
	
	public static void insert(final Doc doc, int off, final String str, final AttributeSet a)
	throws BadLocationException
	{
		// A string longer than one character is treated as a paste: it replaces the whole text
		// when it splits into three parts on the separator and is dropped otherwise. A single
		// character must be a digit unless in DMY mode.
		final int		curLen = doc.getLength();
		final int		strLen = str.length();
		final int		totLen = curLen + strLen;
		String			curBuf = doc.getText(0, curLen);
		boolean				good = true;

		if (strLen > 1) { // paste
			StringTokenizer st = new StringTokenizer(str, _sepStr);
			if (st.countTokens() == CountTok) {
				doc.rm(0, curLen);
				doc.insert(0, str, a);
			}
			return;
		}

		if (!isDMY()) {
			for (int i=0; (i<strLen) && good; i++) {
				good = Character.isDigit(str.charAt(i));
			}
		}

		if (good) {
			boolean moveCaret = false;
			// Once the text already reaches Len, typing overwrites: the character at off is
			// removed first, and if that character is the separator the new one goes one place
			// right instead. Typing at offset 4 of "1999-11-22" replaces the '1' at 5.
			if (totLen > Len) {
				if (off < Len-1 && curBuf.charAt(off) == _sep) {	// not at end of string
					off++;
					moveCaret = true;
				}
				doc.rm(off,1);		// delete current char and insert new one in its place
			}
			doc.insert(off, str, a);
			curBuf = doc.getText(0, doc.getLength());
			final int		posB   = curBuf.indexOf(_sep);
			final int		posL   = curBuf.lastIndexOf(_sep);

			if (isDMY()) {	// dd-MMM-yyyy
				// Offsets 1 and 5 are the last day digit and the last month letter, so the caret
				// jumps past the following '-'.
				if ((off == 1) || (off == 5)) {
					doc.parent().setCaretPosition(off+2);
				}
			} else {	// yyyy-MM-dd
				if (moveCaret && (off+1 < curBuf.length())) {
					doc.parent().setCaretPosition(off+1);
				} else if ((off > 0) && (off < posL)) {	// don't move forward at end of string or beg
					final int		pos = (off < posB) ? 0 : 1;
					// The field at slot pos (the first or second) is 4 characters when it is the
					// year, else 2, so its last digit sits at offset 3 or 1 within it.
					final int		len = (_ymx[0] == pos) ? 3 : 1;
					
					if (((pos == 0) && (off == len)) ||		// move fwd at end of each section
					    ((pos == 1) && (off-len > posB))) {
						doc.parent().setCaretPosition(off+2);
					}
				}
			}
		}
	}

	/**
	 * Gregorian rule: 2000 is a leap year, 1900 is not.
	 */
	public static boolean isLeapYear(int year) {
		return
		((year % 4) == 0)       && // divis by 4
		(((year % 100) != 0) || // not divis by 100
		((year % 400) == 0));	// divis by 400
	}

}
