/*
 * Opens View log through the menu action. The tests check that a volume set with the Volume dialog
 * reaches the log file only when the log dialog is closed with OK, and that Copy puts the selected
 * rows on the system clipboard, with a header line only while ClipHdr is set. They also check that
 * an empty log gives an error instead of the dialog.
 */
package com.prinodex.back;

import static org.junit.Assert.assertEquals;

import com.prinodex.share.MText;
import com.prinodex.share.S;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.Consumer;

import org.junit.Test;

public class ViewLogTest {
  static final Runnable Menu=() -> A.t.actionPerformed(new ActionEvent(A.t, ActionEvent.ACTION_PERFORMED, "menu.viewlog"));

  /** Opens View log as the menu does and hands it to act; a dialog act leaves open is cancelled. */
  static void viewLog(final Consumer<ViewLog> act){
    Work.dialog(Menu, w -> {
      act.accept((ViewLog)w);
      if(w.isShowing())
        Work.press(w, "can");
    });
  }
  static String log() throws Exception{
    return new String(Files.readAllBytes(new File(A.t.csvFn()).toPath()), "UTF-8");
  }
  static String clip(ViewLog v) throws Exception{
    Work.press(v, "cp2clip");
    return (String)Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
  }
  /** Sets the volume of the selected rows through the Volume dialog. */
  static void volume(final ViewLog v, final String name){
    // The first MText of the Volume dialog takes the volume name.
    Work.dialog(() -> Work.press(v, "volume"), d -> {
      SettingsDialogTest.all(d, MText.class, new ArrayList<MText>()).get(0).setText(name);
      Work.press(d, "ok");
    });
  }

  @Test
  public void volumeReachesTheLogOnOkOnly() throws Exception{
    Work.start();
    BackTest.backup(0, 2);
    final String before=log();
    viewLog(v -> {
      // With no row selected, Volume shows an error instead of its dialog.
      assertEquals(S.str("Err.Log.Volume.NoRows"), Work.dialog(() -> Work.press(v, "volume"), null));
      v._table.setRowSelectionInterval(1, 1);
      volume(v, "Disk 1");
      Work.press(v, "ok");
    });
    String [] lines=log().split("\n");
    assertEquals(before.split("\n")[0], lines[0]);
    // Only the second line changes: its empty last field, the volume, becomes "Disk 1".
    assertEquals(before.split("\n")[1].replaceAll("\"\"$", "\"Disk 1\""), lines[1]);
    final String after=log();
    viewLog(v -> {
      v._table.setRowSelectionInterval(0, 0);
      volume(v, "Disk 2");
      Work.press(v, "can");
    });
    // The volume set before Cancel never reaches the file.
    assertEquals(after, log());
  }

  @Test
  public void copyPutsTheSelectedCellsOnTheClipboardWithTheHeaderWhenClipHdrIsSet() throws Exception{
    Work.start();
    BackTest.backup(0, 2);
    final String log=log();
    final String [] got=new String [3];
    viewLog(v -> {
      try{
        // With nothing selected, Copy shows Err.Log.ClipboardEmpty.
        got[0]=Work.dialog(() -> Work.press(v, "cp2clip"), null);
        v._table.selectAll();
        got[1]=clip(v);
        // ClipHdr is turned off, so the next copy has no header line.
        Ini.t._set.rep("ClipHdr", false);
        got[2]=clip(v);
      }catch(Exception e){
        throw new RuntimeException(e);
      }
    });
    assertEquals(S.str("Err.Log.ClipboardEmpty"), got[0]);
    // The header line is quoted and tab-separated like the log lines, one field per column, so a
    // copy of every row is the header followed by the file's text exactly.
    assertEquals("\"Zip\"\t\"Patient Name\"\t\"ID No.\"\t\"Scan No.\"\t\"Date Recorded\"\t\"Status Date\"\t"
      +"\"Physician\"\t\"Backup\"\t\"Volume\"\n"+log, got[1]);
    assertEquals(log, got[2]);
  }

  @Test
  public void anEmptyLogSaysSo(){
    Work.start();
    // No backup has been made yet, so the menu shows Err.log.empty.
    assertEquals(S.str("Err.log.empty"), Work.dialog(Menu, null));
  }
}
