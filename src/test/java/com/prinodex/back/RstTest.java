/*
 * Drives the Restore tab: a patient directory is picked in Rst.t._from and a backup in Rst.t._to,
 * "rest.restore" is pressed and the confirmation is answered with "Yes". The tests check the
 * directory against the zip's entries and the rows of both tabs. They also cover a damaged zip, a
 * directory that is gone or not listed on the Backup tab, the View button, and restore with no
 * backup selected. open() reads /proc/self/fd, so that check needs Linux.
 */
package com.prinodex.back;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prinodex.share.S;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class RstTest {
  /** Selects the backup named zip in the Restore tab's Source list. */
  static void selectBackup(String zip){
    // _ind maps a shown row to its index in _goodDir, so the right row is found even when the
    // table is sorted. setRowSelectionInterval replaces the selection on each match.
    T1 m=Rst.t._tTo;
    for(int r=0; r<m.getRowCount(); ++r)
      if(m._goodDir.get(m._ind[r]).equals(zip))
        Rst.t._to.setRowSelectionInterval(r, r);
  }
  /** How many of this process's open files are path. */
  static int open(File path) throws Exception{
    int Result=0;
    // Each entry in /proc/self/fd is a symbolic link to an open file. Entries that cannot be read
    // are skipped by the empty catch, and the canonical path is compared because the links point
    // at resolved paths.
    for(File fd : new File("/proc/self/fd").listFiles())
      try{
        if(Files.readSymbolicLink(fd.toPath()).equals(path.getCanonicalFile().toPath()))
          ++Result;
      }catch(Exception e){
      }
    return Result;
  }
  static String read(File f) throws Exception{
    // A missing file reads as "", so the contains checks fail as assertions instead of throwing.
    return f.isFile() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
  }

  @Test
  public void restoreEmptiesTheDirectoryWritesTheZipAndRefreshesBothTabs() throws Exception{
    Work.start();
    BackTest.backup(0); // p1 -> 00001.zip
    File dir=new File(S.dirWork(), "p1");
    File pat=new File(dir, T1.PatFn);
    // The physician is changed and extra.txt is added, so the checks below show that restore puts
    // the zipped text back and removes files the zip does not hold.
    Files.write(pat.toPath(), read(pat).replace("Dr. B. Grant", "Dr. Changed").getBytes("UTF-8"));
    Files.write(new File(dir, "extra.txt").toPath(), "x".getBytes("UTF-8"));
    Back.t.actionPerformed("back.refresh");
    Rst.t._from.setRowSelectionInterval(0, 0); // p1
    selectBackup("00001.zip");

    // Work.dialog returns the text that q is compared with below; the second lambda answers the
    // dialog with "Yes".
    String q=Work.dialog(() -> Work.press(Rst.t, "rest.restore"), w -> Work.press(w, "Yes"));

    assertEquals(S.str("YN.Restore"), q);
    assertTrue(read(pat).contains("Dr. B. Grant") && !read(pat).contains("Dr. Changed"));
    Set<String> entries=new HashSet<String>();
    ZipFile zf=new ZipFile(Ini.t._dest+"00001.zip");
    for(Enumeration<? extends ZipEntry> e=zf.entries(); e.hasMoreElements(); )
      entries.add(e.nextElement().getName());
    zf.close();
    // The directory now holds exactly the zip's entries, so extra.txt is gone.
    assertEquals(entries, new HashSet<String>(Arrays.asList(dir.list())));
    // Both patient lists show p1 as restored: its physician back and its backup.
    String row=Arrays.toString(Rst.t._tFrom._data[0]);
    // The physician is back, and the Backup column shows the restore.
    assertTrue(row, row.contains("Dr. B. Grant") && row.contains("/1 Directory"));
    assertArrayEquals(Rst.t._tFrom._data[0], Back.t._tFrom._data[0]);
  }

  @Test
  public void restoreFromAnArchiveThatCannotBeOpenedKeepsTheDirectory() throws Exception{
    Work.start();
    BackTest.backup(0); // p1 -> 00001.zip
    // The zip is overwritten with plain text so that it cannot be opened as an archive; the p2
    // directory must keep every file it had.
    Files.write(new File(Ini.t._dest, "00001.zip").toPath(), "damaged".getBytes("UTF-8"));
    Rst.t._from.setRowSelectionInterval(1, 1); // p2
    selectBackup("00001.zip");
    File dir=new File(S.dirWork(), "p2");
    Set<String> before=new HashSet<String>(Arrays.asList(dir.list()));

    Work.dialog(() -> Work.press(Rst.t, "rest.restore"), w -> Work.press(w, "Yes"));

    assertEquals(before, new HashSet<String>(Arrays.asList(dir.list())));
  }

  @Test
  public void restoreIntoAListedDirectoryThatIsGoneCreatesIt() throws Exception{
    Work.start();
    BackTest.backup(0); // p1 -> 00001.zip
    File dir=new File(S.dirWork(), "p3");
    // The directory is emptied and deleted, but row 2 still lists p3.
    Work.clean(dir);
    dir.delete();
    Rst.t._from.setRowSelectionInterval(2, 2); // p3
    selectBackup("00001.zip");

    Work.dialog(() -> Work.press(Rst.t, "rest.restore"), w -> Work.press(w, "Yes"));

    assertTrue(read(new File(dir, T1.PatFn)).contains("Dr. B. Grant"));
  }

  @Test
  public void restoreIntoAnUnlistedDirectoryListsItOnTheBackupTab() throws Exception{
    Work.start();
    BackTest.backup(0); // p1 -> 00001.zip
    // The row count is taken from the table's height divided by its row height, that is, the rows
    // laid out. p4 lacks datacard.dat, so the Backup tab shows 3 rows while the Restore tab has p4
    // as row 3.
    assertEquals(3, Back.t._from.getHeight()/Back.t._from.getRowHeight()); // p4 lacks datacard.dat
    Rst.t._from.setRowSelectionInterval(3, 3); // p4
    selectBackup("00001.zip");

    Work.dialog(() -> Work.press(Rst.t, "rest.restore"), w -> Work.press(w, "Yes"));

    // An empty task run with invokeAndWait returns only after the events already queued on the
    // Swing thread have run, so the Backup tab's update is laid out before its height is read.
    SwingUtilities.invokeAndWait(() -> {});
    assertEquals(4, Back.t._from.getHeight()/Back.t._from.getRowHeight());
  }

  @Test
  public void viewStartsTheViewerWithTheReportOfABackupThatHoldsOne() throws Exception{
    Work.start();
    // p1 holds a report and p3 does not, so the View button is enabled only for 00001.zip.
    BackTest.backup(0, 2); // p1 with its report -> 00001.zip, p3 without -> 00002.zip
    selectBackup("00002.zip");
    assertFalse(Rst.t._viewB.isEnabled());
    selectBackup("00001.zip");
    assertTrue(Rst.t._viewB.isEnabled());
    // Selecting 00002.zip leaves no open handle on that file.
    assertEquals(0, open(new File(Ini.t._dest, "00002.zip")));

    Work.press(Rst.t, "rest.view");

    File out=new File(S.dirWork(), "hview.out");
    String report=read(new File(S.dirWork(), "p1/"+T1.ReportFn));
    // Waits up to 50 × 100 ms = 5 s for the viewer to write the report into hview.out.
    for(int i=0; i<50 && !read(out).contains(report); ++i)
      Thread.sleep(100);
    assertTrue(read(out), read(out).contains(report));
  }

  @Test
  public void restoreWithoutABackupSelectedSaysNoRowsSelected() throws Exception{
    Work.start();
    Rst.t._from.setRowSelectionInterval(0, 0);
    File pat=new File(S.dirWork(), "p1/"+T1.PatFn);
    String before=read(pat);

    // With a directory selected but no backup, the error is shown and the patient file stays as it
    // was.
    assertEquals(S.str("Err.NoRowsSelected"), Work.dialog(() -> Work.press(Rst.t, "rest.restore"), null));
    assertEquals(before, read(pat));
  }
}
