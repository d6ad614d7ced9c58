/*
 * Checks that HolterRichTextEditor builds its style actions from a list, finds kit actions by
 * short class name, and applies style and font size to the selection in its own document.
 */
package com.prinodex.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;

import org.junit.Test;

/** The editor's buttons come from editor-action-list.txt and act on the selected text. */
public class HolterRichTextEditorTest {
	@Test public void actionsFromList() {
		HolterRichTextEditor editor = new HolterRichTextEditor();
		Action[] actions = editor.getStandardActions();
		StringBuilder names = new StringBuilder();
		for (Action a : actions)
			names.append(a.getValue(Action.NAME)).append('/').append(a.getValue(Action.SHORT_DESCRIPTION)).append(';');
		assertEquals("Bold/Bold text;Italic/Italic text;Underline/Underlined text;", names.toString());

		editor.setText("<html><body>abcdef</body></html>");
		// Offsets 2 to 4 select "cd"; each action then sets its style on that range, so the start
		// of the selection must carry all three.
		editor.select(2, 4);
		for (Action a : actions)
			a.actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, ""));
		StyledDocument doc = editor.getStyledDocument();
		javax.swing.text.AttributeSet attr = doc.getCharacterElement(editor.getSelectionStart()).getAttributes();
		assertTrue(StyleConstants.isBold(attr) && StyleConstants.isItalic(attr) && StyleConstants.isUnderline(attr));
	}

	@Test public void aKitActionIsFoundByItsShortName() {
		// Only the simple class name is given, and the kit's UnderlineAction must come back.
		assertTrue(new HolterRichTextEditor().getDefaultAction("UnderlineAction") instanceof StyledEditorKit.UnderlineAction);
	}

	@Test public void theChosenFontSizeIsSetInThisEditor() {
		HolterRichTextEditor editor = new HolterRichTextEditor();
		editor.setText("<html><body>abcdef</body></html>");
		editor.select(2, 4);
		int before = StyleConstants.getFontSize(editor.getStyledDocument().getCharacterElement(3).getAttributes());
		((JComboBox)editor.getFontSizeControl().getComponent(0)).setSelectedItem(20);
		assertTrue(StyleConstants.getFontSize(editor.getStyledDocument().getCharacterElement(3).getAttributes()) > before);
	}
}
