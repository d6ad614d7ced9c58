/*
 * Checks the main window that Work.start opens: its content pane holds a tabbed pane with the Back
 * and Rst panels, the menu bar has two menus, and the Backup tab lists the patient directories,
 * all of them not yet backed up. Started with "-report", only row 0 is marked.
 */
package com.prinodex.back;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.swing.JTabbedPane;

import org.junit.Test;

public class ATest {
  @Test
  public void startShowsBothTabsAndThePatients(){
    A a=Work.start();
    JTabbedPane tabs=(JTabbedPane)a.getContentPane().getComponent(0);
    assertTrue(a.isShowing());
    assertEquals(2, tabs.getTabCount());
    assertSame(Back.t, tabs.getComponentAt(0));
    assertSame(Rst.t, tabs.getComponentAt(1));
    assertEquals(2, a.getJMenuBar().getMenuCount());
    // p4 has no datacard.dat and is left out.
    assertEquals(Arrays.asList("p1", "p2", "p3"), Back.t._tFrom._goodDir);
    assertEquals(3, Back.t._from.getRowCount());
    // The table has one column more than Ini.t._vcols; the first column holds the directory name.
    assertEquals(Ini.t._vcols.size()+1, Back.t._from.getColumnCount());
    assertEquals(Arrays.asList(0, 1, 2), Back.t._tFrom._notBacked);
  }

  @Test
  public void reportOnlyMarksTheCurrentPatientOnly(){
    Work.start("-report");
    assertEquals(Arrays.asList(0), Back.t._tFrom._notBacked);
  }
}
