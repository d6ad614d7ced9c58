package com.prinodex.share;

import javax.swing.JTextArea;

/**
 * Text area of a dialog "texta" line. Option: the maximum length (empty or below 1: no limit);
 * typing and set values are cut to it.
 */
public class MTextArea extends JTextArea {
	private final int	_maxLen;

	public MTextArea(String text, String option) {
		// Only the first comma item is used; the rest is ignored.
		_maxLen = S.atoi((option == null ? "" : option).split(",")[0].trim());
		// The document is set before the text, so the first text is cut too.
		setDocument(new Doc(this, Doc.Plain, _maxLen));
		setText(text);
	}

	public int maxLen()                 {return _maxLen;}

	/** Height of one row, which Grid multiplies by the row count. */
	public int getRowH()                {return getRowHeight();}
}
