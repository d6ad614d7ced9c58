package com.prinodex.share;

import com.prinodex.experimental.CSVReader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTMLEditorKit;

/** Rich Text Editor control with expanded features
 * @see HTMLEditorKit
 */
public class HolterRichTextEditor extends JTextPane {
	private static int FONT_SIZE_CHOICES[] = {8, 10, 12, 14, 16, 18, 20};

	public HolterRichTextEditor() {
		setEditorKit(new HTMLEditorKit());
	}

	//actions currently implemented as StyledTextActions, so
	//they can be used by a toolbar (e.g. as JButtons).
	//Only the actions listed in the action list resource are returned.
	public Action[] getStandardActions() {
		final List<Action> actions = new ArrayList<Action>();
		final CSVReader reader = getActionInfo(getClass());
		for (CSVReader.Line line : reader) {
			actions.add(new HRTAction(line));
		}
		return actions.toArray(new Action[actions.size()]);
	}

	/**
	 * Reads editor-action-list.txt next to the given class. Each line gives the columns name,
	 * class and short desc.
	 */
	static CSVReader getActionInfo(final Class<? extends HolterRichTextEditor> c) {
		try { return new CSVReader( c.getResourceAsStream("editor-action-list.txt"), "action" );  }
		catch (IOException e) {  throw new RuntimeException("Internal program error reading action list", e); }
	}

	/** Creates the StyledEditorKit action named by the action list */
	StyledEditorKit.StyledTextAction getDefaultAction(String name) {
		Class c = null;
		try
		{
			final String longName = StyledEditorKit.class.getName() + "$" + name;
			c = Class.forName(longName);
		}
		catch (ClassNotFoundException e) {
			try {
				c = Class.forName(name);
			} catch (ClassNotFoundException e1) {
				//ignore
				c = null;
			}
		}

		//Todo: maybe implement this in StyledTextActions itself or somehow allowed compatible
		//use w/ default action classes
		if(name.equals("BoldAction")) return new StyledEditorKit.BoldAction();
		if(name.equals("ItalicAction")) return new StyledEditorKit.ItalicAction();

		// Neither name resolved; this fails here instead of in a later actionPerformed.
		if (c == null)  throw new NullPointerException("Couldn't locate javax.swing.text.StyledEditorKit."+name+" or "+ name);
		try {
			return (StyledEditorKit.StyledTextAction) c.newInstance();
		} 
		catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("Error creating base action class",e);
		}
	}

	/** Action described by a line of the action list, delegating to a StyledEditorKit action */
	class HRTAction extends StyledEditorKit.StyledTextAction
	{
		StyledEditorKit.StyledTextAction baseAction;
		CSVReader.Line line;

		public HRTAction(CSVReader.Line line) {
			super(line.getColumn("name"));
			baseAction = getDefaultAction(line.getColumn("class"));
			assert baseAction != null;
			this.line = line;
		}

		@Override
		public Object getValue(String key) {
			// Keys are compared by reference, which matches only callers that pass the Action
			// constants themselves.
			if(key == Action.SHORT_DESCRIPTION) return this.line.getColumn("short desc");
			if(key == Action.NAME) return  this.line.getColumn("name");
			return super.getValue(key);
		}

		public void actionPerformed(ActionEvent e)
		{
			assert baseAction != null;
			baseAction.actionPerformed(e);
		}
	}

	/**
	 * Creates a combo box panel that applies the selected font size.
	 * @return the font size control
	 */
	public JPanel getFontSizeControl() { return new FontSizeControl();  }

	class FontSizeControl extends JPanel implements ActionListener {
		private JComboBox _comboBox;

		public FontSizeControl() {
			final Vector<Integer> ints = new Vector<Integer>();
			for (int i : FONT_SIZE_CHOICES) ints.add(i);
			_comboBox = new JComboBox(ints);
			add(_comboBox);
			_comboBox.addActionListener(this);
		}

		/**
		 * Builds a new FontSizeAction for each choice. The selection change reaches the editor
		 * through the source event, which is the editor itself.
		 */
		public void actionPerformed(ActionEvent e) {
			final int size = (Integer)_comboBox.getSelectedItem();
			final Action fontAction = new StyledEditorKit.FontSizeAction("font-size-" + size, size);
			final ActionEvent event = new ActionEvent(HolterRichTextEditor.this, 0, "font-size-" + size);
			fontAction.actionPerformed(event);
		}
	}
}
