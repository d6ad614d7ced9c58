/*
 * Declares what a dialog offers on its controls. Buttons, labels, text fields, lists, combo boxes,
 * radio buttons, scroll panes and progress bars are created or fetched by a string key. Values are
 * read or written through a Key, and the window can be laid out, centered and sized. Most find
 * methods come in pairs, one with a required flag and one without.
 */
package com.prinodex.share;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Access to the named controls of a dialog.
 * 
 */
public interface ControlManager {
	/**
	 * Access to a dialog's named controls. Methods taking a required flag stop with S.fatal when the
	 * control is missing; the find methods look a control up by its key.
	 */
	public boolean valid(); 
	/**
	 * keyWrite and keyRead form a pair over the same Key type.
	 */
	public void keyWrite(Key k);
	public void layoutAndFocus(JPanel topPanel);
	public void center();
	public void keyRead(Key k);
	public JButton getCancelButton();
	public JButton getOKButton();
	public JButton button(String name, String label, boolean required);
	public JButton findButtonControl(String key, boolean required);
	public JButton findButtonControl(String key);
	public JCheckBox findCheckBoxControl(String key);
	public JScrollPane findScrollPaneControl(String key);
	public JScrollPane scroll(String name, boolean required);
	public JCheckBox findCheckBoxControl(String key, boolean required);
	public JComboBox combo(String name, Object list, String value,
			boolean required);
	public JComboBox findComboBoxControl(String key);
	public JLabel label(String name, JComponent c, boolean required);
	public JTextField text(String key, String value, boolean required);
	public JLabel findLabelControl(String key);
	public JLabel labelO(String key, boolean required);
	public JLabel labelO(String key);
	/**
	 * listV takes either an ArrayList with a selected index or a Vector with a selected string;
	 * list takes an array with a selected string.
	 */
	public JList listV(String name, ArrayList list,
			int select, boolean required);
	public JList list(String name, Object[] content,
			String selected, boolean required);
	public JList listV(String name, Vector content,
			String selected, boolean required);
	public JTextField findTextControl(String key);
	public JTextArea findTextAreaControl(String key);
	/**
	 * This combo overload selects by index; the other selects by a value string.
	 */
	public JComboBox combo(String key, Object[] list, int index,
			boolean required);
	public JProgressBar prog(String key);
	public JRadioButton radio(String key, boolean selected, boolean required);
	public JRadioButton radio(String key);
	public void groupSet(String grpKey, int which);
	/**
	 * Controls can be reached by position with o(int) or by key with o(String, boolean); getO
	 * returns the ResData entry behind a key rather than the component.
	 */
	public JComponent o(int i);
	public JComponent o(String key, boolean required);
	public ResData getO(String key, boolean required);
	public void setFocusComponent(JPanel panel);
	public int winH();
	public int winW();
	public ResData[] getResDataList();

	
}
