/*
 * Drives the Backup tab: rows of Back.t._from are selected and the "back.backup" action runs. The
 * tests then check the zips in Ini.t._dest, the backup section of pat.001 inside a zip, the
 * tab-separated log at A.t.csvFn() and the lists on both tabs. Each test starts afresh with
 * Work.start, some with "-report".
 */
package com.prinodex.back;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prinodex.share.DT;
import com.prinodex.share.Key;
import com.prinodex.share.MDate;
import com.prinodex.share.S;
import com.prinodex.share.Sect;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipFile;

import org.junit.Test;

public class BackTest {
  /**
   * The selection is cleared first, and addRowSelectionInterval then adds each row to it, so
   * exactly the given rows are backed up.
   */
  static void backup(int... rows){
    Back.t._from.clearSelection();
    for(int row : rows)
      Back.t._from.addRowSelectionInterval(row, row);
    Back.t.actionPerformed("back.backup");
  }
  /**
   * Only these four names are looked up, so the set shows which of them the zip holds and ignores
   * every other entry; "x" is never expected in it.
   */
  static Set<String> entries(String zip) throws IOException{
    Set<String> Result=new HashSet<String>();
    ZipFile z=new ZipFile(Ini.t._dest+zip);
    for(String name : Arrays.asList("pat.001", "datacard.dat", "out_01.cmd", "x"))
      if(z.getEntry(name) != null)
        Result.add(name);
    z.close();
    return Result;
  }

  @Test
  public void backupZipsTheSelectedDirectoriesAndLogsThem() throws IOException{
    Work.start();
    backup(0, 1);
    // Rows 0 and 1 give one zip each, numbered in order: 00001.zip for row 0 and 00002.zip for row
    // 1.
    assertEquals(new HashSet<String>(Arrays.asList("pat.001", "datacard.dat", "out_01.cmd")), entries("00001.zip"));
    ZipFile z=new ZipFile(Ini.t._dest+"00001.zip");
    Sect sect=new Key(z.getInputStream(z.getEntry("pat.001")), "pat.001").section("backup");
    z.close();
    assertEquals("00001.zip", sect.fieldValue("zip"));
    assertEquals("1", sect.fieldValue("id"));
    assertEquals(DT.dt()[0], sect.fieldValue("date"));
    assertEquals(S.str("Backup.Type.0"), sect.fieldValue("type"));
    assertTrue(new File(Ini.t._dest, "00002.zip").isFile());
    String [] log=S.file2array(A.t.csvFn(), true, true);
    assertEquals(2, log.length);
    assertTrue(log[0].startsWith("\"00001.zip\"\t\"Ann Example\"\t\"100231\""));
    assertTrue(log[1].startsWith("\"00002.zip\"\t\"Carl Sample\""));
    // The log line ends with the Backup column, ".../1" and the type, then an empty last field,
    // which is the Volume field that ViewLogTest fills.
    assertTrue(log[0].endsWith("/1 "+S.str("Backup.Type.0")+"\"\t\"\""));
    assertEquals(2, Back.t._to.getRowCount());
    assertEquals(2, Rst.t._to.getRowCount());
    assertTrue(Back.t._tTo.getValueAt(0, Ini.t._vcols.indexOf("Backup")+1).toString().startsWith(MDate.sb2iso(DT.dt()[0])));
    // After two backups, the next name is the third number.
    assertEquals("00003.zip", new File(Ini.t.nextPat(null)).getName());
  }

  @Test
  public void reportOnlySavesThePatientFileAndTheReport() throws IOException{
    Work.start("-report");
    // No row is selected, yet one zip is written, and it lacks datacard.dat.
    Back.t.actionPerformed("back.backup");
    assertEquals(Arrays.asList("00001.zip"), Arrays.asList(new File(Ini.t._dest).list()));
    assertEquals(new HashSet<String>(Arrays.asList("pat.001", "out_01.cmd")), entries("00001.zip"));
  }

  @Test
  public void withoutSelectionThoseNotBackedUpThenTheError(){
    Work.start();
    // Row 1 is backed up first; the call with no selection then backs up the two rows still not
    // backed up, which makes 3 zips, and the third call finds none left, shows Err.NoRowsSelected
    // and writes nothing.
    backup(1);
    Back.t._from.clearSelection();
    Back.t.actionPerformed("back.backup");
    assertEquals(3, new File(Ini.t._dest).list().length);
    assertTrue(Back.t._tFrom._notBacked.isEmpty());
    assertEquals(S.str("Err.NoRowsSelected"), Work.dialog(new Runnable(){
      public void run(){ Back.t.actionPerformed("back.backup"); }
    }, null));
    assertEquals(3, new File(Ini.t._dest).list().length);
  }

  @Test
  public void aCapitalPrefixBackupIsListed(){
    Work.start();
    // The prefix "P" is put before the number in the zip name.
    Ini.t._set.rep("Prefix", "P");
    backup(0);
    assertEquals("P00001.zip", Back.t._tTo.getValueAt(0, 0));
  }
}
