package com.prinodex.share;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Locale;

import javax.swing.JTextField;

/**
 * Text field of a dialog "text" line; its Doc filters what is typed by type and maximum length.
 * <p>
 * Option (the last item of the line), comma-separated like the combo and time options:
 * <pre>
 *   maxLen[,type[,default[,min[,max]]]]
 * </pre>
 * maxLen: the maximum length; empty or below 1 is no limit. type, case ignored:
 * <br>(none) plain text
 * <br>int   integer: digits only; default (0 if left out) shows when the stored value is blank;
 *           min and max (each may be left out) bound the value, e.g. "2,int,5,0,9"
 * <br>dec   decimal: digits and one decimal point; may be left empty
 * <br>date  date in MDate's display form; may be left empty
 * <br>time  time of day, hours and minutes in MTimeUtils' display form; may be left empty
 * <br>times as time, with seconds
 * <br>Examples: "" (plain, no limit), "40" (plain, at most 40 characters). On an "xText" line the
 * first item is taken first as the width, e.g. "4,2,int,5,0,9".
 */
public class MText extends JTextField {
	/**
	 * When set, a field selects all its text when it gains focus.
	 */
	public static boolean		_selectAll			= false;

	private final Doc			_doc;
	private final int			_maxLen;
	private long				_def				= 0;
	private long				_min				= Long.MIN_VALUE;
	private long				_max				= Long.MAX_VALUE;

	public MText(String text, String option) {
		// split never returns an empty array, so opt[0] always exists. It drops trailing empty
		// items, so "2,int,," gives two items, and the length checks below guard for that.
		String[] opt = (option == null ? "" : option).split(",");
		int type = Doc.Plain;

		_maxLen = S.atoi(opt[0].trim());
		if (opt.length > 1 && !S.isBlank(opt[1])) {
			// Locale.US keeps "INT" lowercasing to "int" in every default locale.
			String t = opt[1].trim().toLowerCase(Locale.US);
			if (t.equals("int")) {
				type = Doc.Int;
				// A blank or left-out item keeps the default: 0, Long.MIN_VALUE or Long.MAX_VALUE.
				if (opt.length > 2 && !S.isBlank(opt[2])) _def = S.atol(opt[2].trim());
				if (opt.length > 3 && !S.isBlank(opt[3])) _min = S.atol(opt[3].trim());
				if (opt.length > 4 && !S.isBlank(opt[4])) _max = S.atol(opt[4].trim());
			} else if (t.equals("dec")) {
				type = Doc.Dec;
			} else if (t.equals("date")) {
				type = Doc.Date;
			} else if (t.equals("time")) {
				type = Doc.Time;
			} else if (t.equals("times")) {
				type = Doc.TimeSec;
			} else {
				// Any other type name is fatal.
				S.fatal("Bad syntax with Text: " + option);
			}
		}
		_doc = new Doc(this, type, _maxLen);
		init(text);
	}

	public MText(String text, int maxLen) {
		_maxLen = maxLen;
		_doc    = new Doc(this, Doc.Plain, _maxLen);
		init(text);
	}

	private void init(String text) {
		// The document is set before the text, so the first text is filtered and cut too. With
		// maxLen 4, "12345" shows as "1234", and an int field given letters comes up empty.
		setDocument(_doc);
		// An empty date field shows the locale pattern, which typing then overwrites.
		setText(type() == Doc.Date && S.isBlank(text) ? MDate.locale() : text);
		addFocusListener(new FocusAdapter() {
			@Override public void focusGained(FocusEvent e) {
				// _selectAll is static and read at each focus gain, so setting it affects every
				// field at once.
				if (_selectAll) {
					selectAll();
				}
			}
		});
	}

	public Doc doc()                    {return _doc;}
	public int maxLen()                 {return _maxLen;}
	public int type()                   {return _doc.type();}
	public long def()                   {return _def;}

	/**
	 * Checks the text against the type and the range; shows the error when showMsg is set.
	 */
	public boolean valid(boolean showMsg) {
		String text = getText();
		String msg = null;
		int type = type();

		if (type == Doc.Date) {
			return MDate.valid(text, true, showMsg);
		}
		// An int field may not be blank, whatever its default. The range is inclusive: with
		// "2,int,5,0,9", 0 and 9 pass and 10 fails.
		if (type == Doc.Int) {
			long val = S.atol(text.trim());
			if (S.isBlank(text) || S.atoErr()) {
				msg = S.expandByCatalogOrDie("Err.Number") + ": " + text;
			} else if (val < _min || val > _max) {
				msg = S.expandByCatalogOrDie("Err.Range") + " (" + _min + "-" + _max + "): " + text;
			}
		} else if (type == Doc.Dec) {
			S.atod(text.trim());
			if (!S.isBlank(text) && S.atoErr()) {
				msg = S.expandByCatalogOrDie("Err.Number") + ": " + text;
			}
		} else if (_doc.isTypeTime()) {
			if (!validTime(MTimeUtils.loc2sb(text), type)) {
				msg = S.expandByCatalogOrDie("Err.Time") + ": " + text;
			}
		}
		if (msg != null && showMsg) {
			S.err(msg);
		}
		return msg == null;
	}

	/** A blank time passes; else hours, minutes (and seconds for TimeSec) within a day. */
	private static boolean validTime(String sb, int type) {
		if (sb.length() == 0) {
			return true;
		}
		String[] f = sb.split(String.valueOf(MTimeUtils.SepIso));
		int[] top = {24, 60, 60};
		// The field count must match the type: "13:05:00" fails on a time field, and a lone "7"
		// fails everywhere. Each field must stay below 24, 60 and 60, so "24:00" fails.
		boolean Result = f.length == (type == Doc.TimeSec ? 3 : 2);
		for (int i=0; i<f.length && Result; i++) {
			Result = S.atoi(f[i]) < top[i];
		}
		return Result;
	}
}
