/*
 * Opens the Settings dialog through the menu action, drives it with its buttons and text fields,
 * and checks the columns of all four tables, back.ini on disk and the zip prefix. The first test
 * also checks them again after Work.restart. The second test covers the move buttons at both ends
 * of the list and compress values the dialog rejects while staying open, and it checks that Cancel
 * leaves the file and the settings unchanged.
 */
package com.prinodex.back;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prinodex.share.MText;
import com.prinodex.share.S;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JList;
import javax.swing.JTable;

import org.junit.Test;

public class SettingsDialogTest {
  /** Opens Settings as the menu does and hands it to act; a dialog act leaves open is cancelled. */
  static void settings(final Consumer<Window> act){
    // The lambda gets the dialog window. Pressing "can" when act leaves the dialog showing closes
    // it, so the test does not stay blocked on it.
    Work.dialog(() -> A.t.actionPerformed(new ActionEvent(A.t, ActionEvent.ACTION_PERFORMED, "menu.settings")), w -> {
      act.accept(w);
      if(w.isShowing())
        Work.press(w, "can");
    });
  }
  /** The components of class cls inside c, in layout order. */
  static <T> List<T> all(Container c, Class<T> cls, List<T> Result){
    // The search is depth-first, and each component is added before its children, so a JList
    // inside a scroll pane is also found.
    for(Component o : c.getComponents()){
      if(cls.isInstance(o))
        Result.add(cls.cast(o));
      if(o instanceof Container)
        all((Container)o, cls, Result);
    }
    return Result;
  }
  /** The list of the columns shown (the second list of the dialog). */
  static JList<?> shown(Window w){ return all(w, JList.class, new ArrayList<JList>()).get(1); }
  static String items(JList<?> l){
    StringBuffer Result=new StringBuffer();
    for(int i=0; i<l.getModel().getSize(); ++i)
      Result.append(l.getModel().getElementAt(i)).append(i == l.getSelectedIndex() ? "*," : ",");
    return Result.toString();
  }
  static String [] names(JTable t){
    String [] Result=new String [t.getColumnCount()];
    for(int i=0; i<Result.length; ++i)
      Result[i]=t.getColumnName(i);
    return Result;
  }

  /** The columns after the first (directory or zip) of both tables of both tabs. */
  static void assertColumns(String [] cols){
    for(JTable t : new JTable []{Back.t._from, Back.t._to, Rst.t._from, Rst.t._to}){
      String [] got=names(t);
      // Column 0 is skipped because it holds the directory or zip name.
      assertArrayEquals(cols, Arrays.copyOfRange(got, 1, got.length));
    }
  }

  @Test
  public void okChangesTheColumnsOfBothTabsAndBackIniKeepsThem() throws Exception{
    Work.start();
    settings(w -> {
      JList<?> l=shown(w);
      l.setSelectedValue("Physician", false);
      // Physician is moved to the top and Scan No. is removed, which gives the order checked in
      // cols.
      Work.press(w, "topsel");
      l.setSelectedValue("Scan No.", false);
      Work.press(w, "vardel");
      // The first MText of the dialog is the Prefix field.
      all(w, MText.class, new ArrayList<MText>()).get(0).setText("P"); // Prefix
      Work.press(w, "ok");
    });
    String [] cols={"Physician", "Patient Name", "ID No.", "Date Recorded", "Status Date", "Backup"};
    assertColumns(cols);
    // The settings are saved before the restart so that the restart reads them back from back.ini.
    Ini.t.write(); // as A does at exit
    Work.restart();
    assertColumns(cols);
    // The prefix saved before the restart names the new zip.
    BackTest.backup(0);
    assertTrue(Back.t._tTo._goodDir.contains("P00001.zip"));
  }

  @Test
  public void movesStopAtTheEndsAndABadCompressKeepsTheDialogOpenThenCancelChangesNothing() throws Exception{
    Work.start();
    final File ini=new File(S.dirWork(), Ini.Fname);
    final String before=new String(Files.readAllBytes(ini.toPath()), "UTF-8");
    settings(w -> {
      JList<?> l=shown(w);
      String all="Patient Name,ID No.,Scan No.,Date Recorded,Status Date,Physician,Backup,";
      // At index 0, topsel and upsel leave the list unchanged, and the selection stays on the
      // first item.
      l.setSelectedIndex(0);
      Work.press(w, "topsel");
      Work.press(w, "upsel");
      assertEquals(all.replace("Name,", "Name*,"), items(l));
      // At the last index, 6, dnsel leaves the list unchanged.
      l.setSelectedIndex(6);
      Work.press(w, "dnsel");
      assertEquals(all.replace("Backup,", "Backup*,"), items(l));
      // topsel moves Backup to index 0, while the selection stays at index 6, which now holds
      // Physician.
      Work.press(w, "topsel");
      assertEquals("Backup,Patient Name,ID No.,Scan No.,Date Recorded,Status Date,Physician*,", items(l));
      // Physician moves 6 to 5 to 4 with the two upsel presses, then back to 5 with dnsel; here
      // the selection follows the moved item.
      Work.press(w, "upsel");
      Work.press(w, "upsel");
      Work.press(w, "dnsel");
      assertEquals("Backup,Patient Name,ID No.,Scan No.,Date Recorded,Physician*,Status Date,", items(l));

      // The third MText is the compress field. "12" is refused with Err.Range, "ab" with
      // Err.Number, and the dialog stays open after each.
      MText compress=all(w, MText.class, new ArrayList<MText>()).get(2);
      compress.setText("12");
      assertTrue(Work.dialog(() -> Work.press(w, "ok"), null).startsWith(S.str("Err.Range")));
      assertTrue(w.isShowing());
      compress.setText("ab");
      assertTrue(Work.dialog(() -> Work.press(w, "ok"), null).startsWith(S.str("Err.Number")));
      assertTrue(w.isShowing());
    });
    // After Cancel, back.ini is byte for byte as before, compress is still 5, and column 6 is
    // still Physician in the default order (Zip, Patient Name, ID No., Scan No., Date Recorded,
    // Status Date, Physician).
    assertEquals(before, new String(Files.readAllBytes(ini.toPath()), "UTF-8"));
    assertEquals(5, Ini.t.compress());
    assertEquals("Physician", Back.t._from.getColumnName(6));
  }
}
