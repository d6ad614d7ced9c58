/*
 * Base dialog that builds its content from a UI description through Res, loads and stores values
 * through a Key, and routes button commands. actionPerformed ignores events until the first
 * setVisible(true), then sends the command to action and the source to action1. action handles the
 * Ok, Cancel, Apply and Print commands and passes others to action1(String). Apply validates
 * through _res and saves only on success, Ok also closes, and closing the window or pressing
 * Escape cancels; the static _saved flag records the outcome.
 */
package com.prinodex.share;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class MDialog extends JDialog implements ActionListener
{
	/**
	 * Shared by all instances: set by each apply and cleared by each cancel, so it reflects the
	 * dialog that finished last.
	 */
	private static boolean	_saved = false;
	public  static final KeyStroke _esc = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);	
	/**
	 * False until the first setVisible(true); actionPerformed drops events until then.
	 */
	public	boolean					_ready;
	public	ControlManager			_res;
	public	JPanel					_pane;
	public	Key						_key;	// replaced when defaultPanel() gets a different key
	
	public static boolean saved()                                 {return _saved;}
	public static boolean saved(boolean saved)                    {return _saved = saved;}	// allow clients to override
	
	public	boolean				action1(Object src)         {return false;}
	public	boolean				action1(String cmd)         {return false;}
	public	void				defaultPanel(String s)      {defaultPanel(s, null, null);}
	public	void				defaultPanel(String s1, String s2) {defaultPanel(s1, s2, null);}
	public	void				defaultPanel(UIDescription s)          {defaultPanel(s, null);}
	@Override public Insets 		getInsets()             {return Res.Inset0;}
	public	int 				print1()                    {return 0;}
	public	boolean				wasDirty()                  {return (_key != null) && _key.wasDirty();}

	/**
	 * Only this constructor forces modality, with S.getTopFrame() as owner.
	 */
	public	MDialog()                                      {super(S.getTopFrame()); setModal(true); init();}
	public	MDialog(Frame owner)                           {super(owner);        init();}
	public	MDialog(Frame owner, boolean modal)            {super(owner, modal); init();}
	public	MDialog(Frame owner, String title)             {super(owner, title); init();}
	public	MDialog(Frame owner, String title, boolean modal) {super(owner, title, modal); init();}


	@Override public void setVisible(boolean visible) {
		if (visible) {
			_ready = true;
		}

		super.setVisible(visible);
	}

	@Override public void actionPerformed(ActionEvent e){
		if (_ready) {
			String cmd = e.getActionCommand();
			Object src = e.getSource();
			// When a command is present both action(cmd) and action1(src) run, so a subclass
			// overriding both overloads handles one event twice.
			if (cmd != null)
				action(cmd);
			action1(src);
		}
	}

	public void init() {
		addWindowListener(new WindowAdapter() {
			@Override public void windowClosing(WindowEvent e) {
				doCancel();
			}
		});
		ActionListener	esc = new ActionListener() {
			@Override public void actionPerformed(final ActionEvent e) {
				doCancel();
			}
		};
		// Escape anywhere in the focused window cancels, the same as closing the window.
		getRootPane().registerKeyboardAction(esc,
			_esc, JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	public boolean valid()                                      {return (_res != null) ? _res.valid() : true;}

	public	boolean action(String cmd) {
		boolean Result = true;

		if (cmd.equals(Ok.CmdOk)) {
			ok();
		} else if (cmd.equals(Ok.CmdCan)) {
			doCancel();
		} else if (cmd.equals(Ok.CmdApp)) {
			apply();
		} else if (cmd.equals(Ok.CmdPrint)) {
			print1();
		} else {
			Result = action1(cmd);
		}

		return Result;
	}

	public boolean ok() {
		boolean Result = apply();
		if (Result)
			shutdown();
		return Result;
	}

	public void shutdown() {
		setVisible(false);
		dispose();
	}

	public void doCancel() {
		_saved = false;
		shutdown();
	}

	/**
	 * _saved keeps the validation result even when save is not reached.
	 */
	public boolean apply() {
		_saved = valid();
		if (_saved)
			save();
		return _saved;
	}

	/**
	 * Copies control values into _key through _res.keyWrite, then writes the key; nothing happens
	 * unless both are set.
	 */
	public void save()	{
		if ((_res != null) && (_key != null)) {
			_res.keyWrite(_key);
			_key.write();
		}
	}

	/**
	 * A leading "$app/" is stripped and the rest is passed to S.buildFileName with S.dirAppLang().
	 * A null key keeps the current _key, and controls are filled from _key before layout.
	 */
	public	void				defaultPanel(String s1, String s2, Key key)
 {
		if (s1.startsWith("$app/"))
			s1 = S.buildFileName(S.dirAppLang(), s1.substring(5));

 		_pane = new JPanel(new BorderLayout());

		_res = new Res(this, s1, s2, false);
		if ((key != null) && (key != _key))
			_key = key;

		if (_key != null)
			_res.keyRead(_key);

		_res.layoutAndFocus(_pane);
		_res.center();
		getContentPane().add(_pane, BorderLayout.CENTER);
	}

 	/**
 	 * Same sequence as the String form, built from a UIDescription instead of a file.
 	 */
 	public	void				defaultPanel(UIDescription list, Key key) {
		_pane = new JPanel(new BorderLayout());

		_res = new Res(this, list);
		if ((key != null) && (key != _key))
			_key = key;

		if (_key != null)
			_res.keyRead(_key);

		_res.layoutAndFocus(_pane);
		_res.center();
		getContentPane().add(_pane, BorderLayout.CENTER);
	}

}
