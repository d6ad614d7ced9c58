/*
 * Wraps a rich text editor in a panel with a row of controls above it: one button per action the
 * editor lists, then its font size selector. Text, document, caret and page calls pass straight
 * through to the wrapped editor.
 */
package com.prinodex.share;

import java.awt.BorderLayout;
import java.io.IOException;
import java.net.URL;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.text.Document;

/**
 * More elaborate rich text editor with a button panel for its actions.
 *
 * @see #getText()
 * @see #getDocument()
 */
public class HolterRichTextEditControl extends JPanel {

	HolterRichTextEditor _editor;
	JPanel _buttonPanel = new JPanel();

	public HolterRichTextEditControl() {
		_editor  = new HolterRichTextEditor();
		setLayout(new BorderLayout());
		configureControlPanel(_editor,_buttonPanel);
		add(_buttonPanel, BorderLayout.NORTH);
		add(_editor, BorderLayout.SOUTH);
	}

	private void configureControlPanel(HolterRichTextEditor textEditor, JPanel controlPanel) {
		// Each button takes its label and handler from the action, so the order of the action list
		// sets the order of the buttons.
		for (Action a : textEditor.getStandardActions())
			controlPanel.add(new JButton(a));

		controlPanel.add(textEditor.getFontSizeControl());
	}

	public void setEditable(boolean b)	{		_editor.setEditable(b);	}

	public void setPage(URL url) throws IOException	{
		_editor.setPage(url);
	}

	public String getText()	{
		return _editor.getText();
	}

	public Document getDocument() {
		return _editor.getDocument();
	}

	public int getCaretPosition() {
		return _editor.getCaretPosition();
	}

}
