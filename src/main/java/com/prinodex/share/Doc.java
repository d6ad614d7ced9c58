package com.prinodex.share;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * Document of an MText (and of an MTextArea) that filters what is typed or set by the field's
 * type and cuts it to the maximum length. Dates are handed to MDate.insert, which edits through
 * the raw rm() and insert().
 */
public class Doc extends PlainDocument {
	static final int	Plain		= 0;
	static final int	Int			= 1;	// integer with a default
	static final int	Dec			= 2;
	static final int	Date		= 4;
	static final int	Time		= 8;	// hours and minutes
	static final int	TimeSec		= 16;	// hours, minutes and seconds

	private final JTextComponent	_parent;
	private final int				_type;
	private final int				_maxLen;	// below 1: no limit

	Doc(JTextComponent parent, int type, int maxLen) {
		_parent = parent;
		_type   = type;
		_maxLen = maxLen;
	}

	public int type()                   {return _type;}
	public boolean isTypeTime()         {return _type == Time || _type == TimeSec;}
	public JTextComponent parent()      {return _parent;}

	/** Removes text without any filtering. */
	public void rm(int off, int len) throws BadLocationException {
		// Raw removal, for MDate.insert's field-by-field edits.
		super.remove(off, len);
	}

	/** Inserts text without any filtering. */
	public void insert(int off, String str, AttributeSet a) throws BadLocationException {
		// This must call super.insertString and not insertString, which would filter again and,
		// for dates, go back into MDate.insert.
		super.insertString(off, str, a);
	}

	@Override
	public void insertString(int off, String str, AttributeSet a) throws BadLocationException {
		// A null or empty insert does nothing, so the date pattern is not put back for it.
		if (str == null || str.length() == 0) {
			return;
		}
		if (_type == Date) {
			// An emptied date field gets the locale pattern back, and the caret goes back to where
			// the user typed, so that MDate.insert can type over it field by field.
			if (getLength() == 0) {
				// The pattern goes in through the raw insert, so the filter and length cut never
				// touch it.
				insert(0, MDate.locale(), a);
				_parent.setCaretPosition(off);
			}
			MDate.insert(this, off, str, a);
			return;
		}
		// Any character the type does not allow drops the whole insert, so typing or pasting it
		// does nothing.
		if (!allowed(str)) {
			return;
		}
		// A longer value is cut to what the maximum length leaves room for.
		if (_maxLen >= 1) {
			// room never goes below 0. For example, maxLen 10 with 8 characters keeps 2 of a
			// 5-character paste. A full field takes nothing.
			int room = Math.max(0, _maxLen - getLength());
			if (str.length() > room) {
				str = str.substring(0, room);
			}
		}
		insert(off, str, a);
	}

	private boolean allowed(String str) throws BadLocationException {
		boolean Result = true;
		if (_type == Int) {
			Result = S.isDigits(str);
		} else if (_type == Dec) {
			// Digits and one decimal point in the whole text, the locale's or '.', which is the
			// stored form controlSet puts back.
			int points = 0;
			// The whole text with str added is checked, not str alone. Thus "12.5" plus "." counts
			// two points and is refused. A minus sign is refused too.
			String all = getText(0, getLength()) + str;
			for (int i=0; i<all.length() && Result; i++) {
				char ch = all.charAt(i);
				if (ch == '.' || ch == S.decimalPt()) {
					Result = ++points <= 1;
				} else {
					Result = Character.isDigit(ch);
				}
			}
		} else if (isTypeTime()) {
			// Only the characters are checked here. The count and range of the fields are left to
			// MText.valid.
			for (int i=0; i<str.length() && Result; i++) {
				Result = MTimeUtils.isLocChar(str.charAt(i));
			}
		}
		return Result;
	}
}
