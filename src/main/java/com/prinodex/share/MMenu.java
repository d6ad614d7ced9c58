/*
 * Builds a menu bar from a menu file in the application language directory. Each section becomes a
 * top-level menu titled by its Name field, and each following line up to the first blank one
 * becomes an item, a separator or a nested submenu. Every item's action command is its lower-cased
 * name, and all items report to the one listener. A section with no items makes the menu itself
 * the trigger when the listener is a MenuListener. The static t holds the most recently built bar.
 */
package com.prinodex.share;

import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.event.MenuListener;

public class MMenu extends JMenuBar {
	public	static MMenu t;

	public boolean removeItem(String action) { return S.menuRemoveItem(this, action);}
	public boolean removeMenu(String action) { return S.menuRemoveMenu(this, action);}
	public MMenu(ActionListener listener) {this(listener, "menu.ini");}
	public MMenu(ActionListener listener, String menu) {
		Key            key = new Key(S.dirAppLang() + menu, Key.Kfatal);
		Sect           sect;
		JMenu          jm;
		String         txt = null;
		t = this;

		for (int i=0; (sect = key.s(i)) != null; i++) {
			txt = sect.fAnd("Name");

			// A leading '$' sends the rest of the title to S.ifAnd instead of using it as written.
			if (txt.charAt(0) == '$') {
				txt = S.ifAnd(txt.substring(1));
			}
			
			jm  = new JMenu(txt);
			jm.setMnemonic(Sect._and);
			jmAdd(listener, jm, sect, 0, sect.length());

			// Here the menu's command is the lower-cased section name without its '$'.
			if ((jm.getItemCount()==0) && (listener instanceof MenuListener)) {	// subwin.ini -- no sub
				txt = sect.fAnd("Name").toLowerCase(Locale.US);
				if (txt.charAt(0) == '$')
					txt = txt.substring(1);
				jm.addMenuListener((MenuListener)listener);		// subwin checkbox
				jm.setActionCommand(txt);
			}
			add(jm);
		}
	}

	// fill jm with items

	private void jmAdd(ActionListener listener, JMenu jm, Sect sect, int iBeg, int iEnd) {
		JMenuItem		item;
		String			txt = null;
		String			fld;
		String			name;
		boolean			subst;

		// Covers field lines iBeg up to iEnd exclusive and stops early at the first blank one. A
		// '$' line gets its text from S.ifAnd; otherwise the first word is the field name and its
		// text comes from the section.
		for (int i=iBeg; (i<iEnd) && !S.isBlank(fld = sect.findFieldLine(i)); i++) {
			if (subst = (fld.charAt(0) == '$')) {
				name   = fld.substring(1);
				txt    = S.ifAnd(name);
			} else {
				StringTokenizer	p = new StringTokenizer(fld);
				name = p.nextToken();
			}
			if ((name.charAt(0) == ';') || name.equalsIgnoreCase("Name")) {
				; // skip
			} else if (name.startsWith("Nest.")) {	// nested submenu up to the matching closing line
				JMenu		jm1;
				int			j;

				for (j=i+1; (j<iEnd) && !sect.findFieldLine(j).equals(name); j++)
					;
				if (j >= iEnd)
					S.fatal("Bad nesting: "+name);
				txt = sect.fAnd(name);
				if (txt.charAt(0) == '$')	// used to extract text from elsewhere (control panel)
					txt = S.ifAnd(txt.substring(1));
				jm1 = new JMenu(txt);
				jm1.setMnemonic(Sect._and);
				jmAdd(listener, jm1, sect, i+1, j);
				jm.add(jm1);
				i = j;
			} else if (name.equalsIgnoreCase("separator")) {
				jm.addSeparator();
			} else {
				if (!subst)
					txt = sect.fAnd(name);		// from sect
				String	action    = name.toLowerCase(Locale.US);
				// Any name containing ".check" yields a checkbox item.
				if (action.indexOf(".check") > -1)
					item = new JCheckBoxMenuItem(txt);		// foo.check in subwinsect
				else
					item = new JMenuItem(txt);
				Sect.setAcceleratorMnemonic(item);
				item.setActionCommand(action);
				item.setToolTipText(S.help(action));
				item.addActionListener(listener);
				jm.add(item);
			}
		}
	}

}
