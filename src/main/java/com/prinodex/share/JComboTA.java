/*
 * An editable combo box that completes typed text to the first item starting with it. setEditor
 * captures the editor's text field and attaches KeyA. On each key release, KeyA records the caret
 * and scans the items in order, then calls setSelectedIndex. setSelectedIndex writes the whole
 * item into the field and selects the part after the caret. The popup listener sets _cPos to -1 so
 * that a choice made from the open list skips this rewrite.
 */
package com.prinodex.share;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Locale;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * JComboTA with Text Assist<br>
* When specifying the entries consider that if one entry starts with another,
* the shorter one should be first to avoid  being impossible to select the shorter one.
 */
public class JComboTA extends JComboBox {
	/**
	 * This field is static, so it applies to every instance; both items and typed text are
	 * lowercased with Locale.US before the prefix test.
	 */
	public static boolean _ignoreCase = true;
    public int _cPos = 0;
    public JTextField _tf = null;

    /**
     *
     * @param items entries to display
     * @param maxLen max characters
     */
    public JComboTA(Object[] items, int maxLen) {
        super(items);
        common(maxLen);
    }

    public JComboTA(Vector items, int maxLen) {
        super(items);
        common(maxLen);
    }


    public JComboTA(int maxLen) {
        common(maxLen);
    }

    private void common(int maxLen) {

    	if(Res._smComboEdit) {
			setFont( Res._exampleTextField.getFont() );
			setPreferredSize(Res._exampleTextField.getPreferredSize());
    	}

        addPopupMenuListener(new PopupMenuListener() {

            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                // The negative value tells the next setSelectedIndex to leave the text alone and
                // only reset the position to 0.
                _cPos = -1;
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }
        });
        setEditor(new BCBE(maxLen));
        setEditable(true);
    }

    @Override
    public void setSelectedIndex(int ind) {
        super.setSelectedIndex(ind);
        if(_tf==null) return;
        if(_cPos < 0) _cPos = 0;
        else {
            Object o = getItemAt(ind);
            if(o != null) {
                _tf.setText(o.toString());
                // Writing the full item, then moving the caret back to _cPos, highlights the
                // completed tail. For example, typing "ab" against the item "abc" leaves "c"
                // selected, so the next keystroke replaces it.
                _tf.setSelectionEnd(_tf.getText().length());
                _tf.moveCaretPosition(_cPos);
            }
        }
    }

    @Override
	public void setEditor(ComboBoxEditor anEditor) {
        super.setEditor( anEditor );
        if(anEditor.getEditorComponent() instanceof JTextField) {
            _tf = (JTextField)anEditor.getEditorComponent();
            _tf.addKeyListener(new KeyA());
        }
    }

    public class KeyA extends KeyAdapter {

        @Override
		public void keyReleased(KeyEvent ev) {
            char c = ev.getKeyChar();

            // Keys such as Backspace or the arrows skip completion, so deleting text does not
            // bring the match back.
            if (!Character.isLetterOrDigit(c) && !Character.isSpaceChar(c)) return;
            String text = _tf.getText();
            int ia, cnt = getItemCount();
            if(_ignoreCase) text = text.toLowerCase(Locale.US );
            _cPos =  _tf.getCaretPosition();

            for (ia = 0; ia < cnt; ia++) {
                // Items must be Strings here, and the first match in list order wins, hence the
                // advice to put shorter entries first.
                String buf = (String)getItemAt(ia) ;
                if(_ignoreCase) buf = buf.toLowerCase(Locale.US );
                if (buf.startsWith(text)) {
                    setSelectedIndex(ia);
                    return;
                }
            }
        }
    }

    class BCBE extends   BasicComboBoxEditor {

        public BCBE(int maxLen) {
            editor = new MText( "" ,maxLen );
            if(MText._selectAll) {
	            editor.addFocusListener(new FocusListener() {

					public void focusLost(FocusEvent e) {}

					public void focusGained(FocusEvent e) {
						// _tf is read when focus arrives, not when the listener is added, since
						// setEditor assigns it only after this constructor runs.
						if(e != null && _tf!=null) _tf.selectAll();
					}
	            });
            }
        }
    }
}
