/*
 * Exercises MText fields built by Res from Field lines: Res.keyRead fills the controls from a Key,
 * typing is filtered, Res.keyWrite stores the values back, and valid reports errors in a dialog.
 * Further tests cover date and time typing, rest-line layout and Grid sizing; MDate's static
 * display settings are restored after the tests that change them.
 */
package com.prinodex.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.ByteArrayInputStream;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.junit.BeforeClass;
import org.junit.Test;

import com.prinodex.back.Work;

/** Typed text fields as a dialog uses them: built by Res, read from and written to a Key, typed into, validated. */
public class MTextTest {
	/**
	 * The option column, as the tests show, starts with a maximum length and may add a type,
	 * default and range: Compress shows 5 when blank and rejects 12 with "(0-9)", and Name cuts
	 * abcdefgh to abcde.
	 */
	static final String[] Lines = {
		"Field = 2 1 10 1 Text Settings.Compress - 2,int,5,0,9",
		"Field = 2 2 12 1 Text Settings.Date     - 10,date",
		"Field = 2 3 20 1 Text Settings.Name     - 5",
	};

	/**
	 * Work.init starts S and its catalogs once, which the catalog error texts below read.
	 */
	@BeforeClass public static void init() {
		Work.init();
	}

	static Key key(String compress, String date) {
		String ini = "[Settings]\nCompress = " + compress + "\nDate = " + date + "\nName = abcdefgh\n";
		return new Key(new ByteArrayInputStream(ini.getBytes()), "test.ini");
	}

	static Res res(Key key) {
		Res Result = new Res(new JPanel(), new UIDescription(Lines), false);
		Result.keyRead(key);
		return Result;
	}

	/** A date in the display form, from the locale pattern. */
	static String loc(String yy, String mm, String dd) {
		// With a pattern yyyy-MM-dd, for example, loc("2024", "01", "15") gives 2024-01-15.
		return MDate.locale().replace("yyyy", yy).replace("MM", mm).replace("dd", dd);
	}

	static String valid(final Res res, final boolean[] ok) {
		// Work.dialog catches the error dialog valid shows, returns its text and presses its first
		// button; null means valid showed none.
		return Work.dialog(new Runnable() {
			public void run() { ok[0] = res.valid(); }
		}, null);
	}

	@Test public void readTypeWrite() throws BadLocationException {
		Key key = key("", "15-Jan-2024");
		Res res = res(key);
		MText compress = (MText)res.findTextControl("settings.compress");
		MText date = (MText)res.findTextControl("settings.date");
		MText name = (MText)res.findTextControl("settings.name");
		// blank integer shows its default, the stored date its display form, a long value is cut
		assertEquals("5", compress.getText());
		assertEquals(loc("2024", "01", "15"), date.getText());
		assertEquals("abcde", name.getText());

		Document doc = compress.getDocument();
		// A letter is refused, so the field stays 5.
		doc.insertString(1, "x", null);
		assertEquals("5", compress.getText());
		doc.remove(0, 1);
		doc.insertString(0, "7", null);
		// Name already holds its 5 characters, so a sixth is refused.
		name.getDocument().insertString(5, "z", null);
		assertEquals("abcde", name.getText());
		// a date field takes digits only and overwrites in place
		date.getDocument().insertString(0, "x", null);
		assertEquals(loc("2024", "01", "15"), date.getText());
		date.setText("");
		date.getDocument().insertString(0, "1", null);
		// The empty field shows the pattern itself, and the first digit overwrites its first
		// character.
		assertEquals("1" + MDate.locale().substring(1), date.getText());
		date.setText(loc("2023", "12", "31"));

		res.keyWrite(key);
		Sect s = key.section("Settings");
		assertEquals("7", s.fieldValue("Compress"));
		// The date is stored in the dd-Mon-yyyy form, whatever the display pattern.
		assertEquals("31-Dec-2023", s.fieldValue("Date"));
		assertEquals("abcde", s.fieldValue("Name"));
	}

	@Test public void aSelectedDateIsTypedOverFieldByField() throws Exception {
		final MText date = (MText)res(key("", "15-Jan-2024")).findTextControl("settings.date");
		final String typed = loc("2023", "12", "31");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				date.selectAll();
				// Only the digits are typed; the field steps over the separators by itself.
				for (char ch : typed.replaceAll("\\D", "").toCharArray())
					date.replaceSelection(String.valueOf(ch));
			}
		});
		assertEquals(typed, date.getText());
	}

	@Test public void aRestLineContinuesBesideTheControlItNames() {
		JPanel p = new JPanel();
		Res res = new Res(p, new UIDescription(new String[] {
			Lines[2],
			"Field = 2 +1 10 1 Text Settings.Date - 10,date",
			"Field = 0 0 0 0 rest settings.name",
			"Field = +1 +0 10 1 Text Settings.Compress - 2",
		}), false);
		res.layoutAndFocus(p);
		p.setSize(p.getPreferredSize());
		p.doLayout();
		Component name = res.findTextControl("settings.name");
		Component compress = res.findTextControl("settings.compress");
		assertEquals(name.getY(), compress.getY());
		assertTrue(compress.getX() > name.getX() + name.getWidth());
	}

	@Test public void aSelectedEndOfATimeIsTypedOver() throws Exception {
		Res res = new Res(new JPanel(), new UIDescription(new String[] {"Field = 2 1 6 1 Time Settings.Time - 5,99"}), false);
		res.keyRead(KeyTest.key("[Settings]\nTime = 12:30:00.000\n"));
		final JTextField time = (JTextField)res.findControl("settings.time", FieldInfo.FieldType.time, true);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				time.select(4, 5);
				// 12:30:00.000 shows as 12:30 with length 5; its last character is selected and
				// replaced, giving 12:39.
				time.replaceSelection("9");
			}
		});
		assertEquals("12:39", time.getText());
	}

	@Test public void aGridKeepsAPreferredWidthAndATabGridHasAPositiveSize() {
		JPanel p = new JPanel(new Grid(10, -100));
		JTextField f = new JTextField("abc");
		// The p in the constraint keeps the field at its preferred width, as the first assertion
		// checks.
		p.add(f, "1,0,p");
		p.setSize(400, 300);
		p.doLayout();
		assertEquals(f.getPreferredSize().width, f.getWidth());
		assertTrue(p.getPreferredSize().height > 0);
	}

	@Test public void aDateWithoutAYearLeavesTheNextDateWhole() {
		MDate.initSetIso();
		try {
			// A date without a year is converted first, and the next full date must still come out
			// whole in ISO form.
			MDate.sb2loc("15-Jan", true);
			assertEquals("2023-10-05", MDate.sb2loc("05-Oct-2023", true));
		} finally {
			MDate.setDMY(false);
		}
	}

	@Test public void dmyDatesShowTheCatalogMonthNames() {
		MDate.setDMY(true);
		try {
			assertEquals("05-Oct-2023", MDate.sb2loc("05-Oct-2023", true));
		} finally {
			MDate.setDMY(false);
		}
	}

	@Test public void validKeepsDialogOpen() {
		boolean[] ok = {true};
		String msg = valid(res(key("12", "")), ok);
		assertFalse(ok[0]);
		// ok starts true, so each case checks that valid set it false; the range message joins the
		// catalog text, the range and the value.
		assertEquals(S.expandByCatalogOrDie("Err.Range") + " (0-9): 12", msg);

		msg = valid(res(key("ab", "")), ok);
		assertFalse(ok[0]);
		assertTrue(msg, msg.startsWith(S.expandByCatalogOrDie("Err.Number")));

		Res res = res(key("3", ""));
		res.findTextControl("settings.date").setText(loc("2024", "13", "01"));
		msg = valid(res, ok);
		assertFalse(ok[0]);
		assertTrue(msg, msg.startsWith(S.expandByCatalogOrDie("Err.Date.MMrange")));

		// February 29 of a leap year passes, so no dialog shows and valid returns true.
		res.findTextControl("settings.date").setText(loc("2024", "02", "29"));
		assertNull(valid(res, ok));
		assertTrue(ok[0]);
	}
}
