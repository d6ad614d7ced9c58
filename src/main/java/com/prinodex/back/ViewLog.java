/*
 * Shows the tab-separated log file named by A.t.csvFn() in a sortable table. The user can copy
 * selected cells to the clipboard and set a volume name on selected rows, and the file is written
 * back when a volume was set. run() parses the file into equal-width rows and opens the dialog. Tx
 * exposes those rows through an index permutation that header clicks re-sort. Vsave asks for the
 * volume name and keeps it in _prevVolume, and volume() applies it to the last column.
 */
package com.prinodex.back;

import com.prinodex.share.MDialog;
import com.prinodex.share.Parse;
import com.prinodex.share.S;
import com.prinodex.share.StrList;
import com.prinodex.share.TableRow;

import java.awt.FontMetrics;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class ViewLog extends MDialog implements ClipboardOwner
{
  final StrList     _vcols = Ini.t._vcols;
  final Object[][]  _data;
  final int         _colCount;
  final Tx          _tx;
  final JTable      _table;
  final JButton     _clip;
  final JButton     _volume;
  /**
   * Set once the volume command passes its row check, whatever saved() then reports; run()
   * rewrites the file only when this is set.
   */
  boolean           _dirty;
  /**
   * Last volume name entered; it also prefills the next Vsave dialog.
   */
  String            _prevVolume = "";

  public void lostOwnership(Clipboard c, Transferable t) {}


  /**
   * Order matters: _tx needs _data and _table needs _tx before fields() lays out the table.
   */
  private ViewLog(Object[][] data, int colCount) {
    defaultPanel("$app/viewlog.ini");
    setTitle(S.expandByCatalogOrDie("View.Log.Title") + " - " + A.t.csvFn());
    _data = data;
    _colCount = colCount;
    _tx = new Tx();
    _table = new JTable(_tx);
    _clip = _res.findButtonControl("cp2clip", false);
    _volume = _res.findButtonControl("volume", false);
    fields();
    setVisible(true);
  }


  /**
   * Each row is allocated at the widest field count seen so far and padded with ""; the second
   * pass widens rows read before a wider one. Example: rows of 3, 5 and 4 fields get widths 3, 5,
   * 5, then the first is widened to 5. A null or empty read shows an error and no dialog.
   */
  static void run() {
    String rows[] = S.file2array(A.t.csvFn(), true, true);
    int colCount = 0;
    if (rows == null || rows.length == 0) { S.err("$Err.log.empty"); return; }
    Object[][] data = new Object[rows.length][];
    for (int iRow = 0; iRow < rows.length; iRow++) {
      Parse p = new Parse(rows[iRow], "\t", true, true);
      int cnt = p.cnt();
      colCount = Math.max(colCount, cnt);
      data[iRow] = new Object[colCount];
      int ia;

      for (ia = 0; ia < cnt; ia++) data[iRow][ia] = p.get(ia);
      for (ia = cnt; ia < colCount; ia++) data[iRow][ia] = "";
    }
    for (int ia = 0; ia < data.length; ia++) {
      if (data[ia].length != colCount) {
        Object[] d = data[ia];
        Object[] d1 = new Object[colCount];
        int ib;
        for (ib = 0; ib < d.length; ib++) d1[ib] = d[ib];
        for (ib = d.length; ib < colCount; ib++) d1[ib] = "";
        data[ia] = d1;
      }
    }
    ViewLog v = new ViewLog(data, colCount);
    // The file is rewritten only when saved() is true and a volume was set.
    if (saved() && v._dirty)
      v.saveCsv();
  }


  /**
   * Copies the selected cells as lines of double-quoted, tab-separated values, preceded by a line
   * of column names when Ini.t.clipHdr() is true. Selected rows are view rows, which Tx maps
   * through _ind, so the copy follows the displayed order.
   */
  void clip()
  {
    int[] rows = _table.getSelectedRows();
    int[] cols = _table.getSelectedColumns();
    if (rows.length < 1) { S.err("$Err.Log.ClipboardEmpty"); return; }
    Clipboard clip = getToolkit().getSystemClipboard();
    StringBuffer sb = new StringBuffer();
    String q = "\"";

    if (Ini.t.clipHdr()) {
      for (int iCol = 0; iCol < cols.length; iCol++)
        sb.append(q + _table.getColumnName(cols[iCol]) + q + "\t");
      // Drops the tab after the last name; the same is done per data line below.
      sb.deleteCharAt(sb.length() - 1);
      sb.append("\n");
    }

    for (int iRow = 0; iRow < rows.length; iRow++) {
      int row = rows[iRow];
      for (int iCol = 0; iCol < cols.length; iCol++) {
        sb.append(q + _tx.getValueAt(row, cols[iCol]) + q + "\t");
      }
      sb.deleteCharAt(sb.length() - 1);
      sb.append("\n");
    }

    StringSelection ss = new StringSelection(sb.toString());
    clip.setContents(ss, this);
    S.msg(S.expandByCatalogOrDie("back.export"), 250);
  } // clip


  /**
   * Opens Vsave for a name and, if saved() is true, writes it into the last column of each
   * selected row.
   */
  void volume() {
    int[] rows = _table.getSelectedRows();

    if (rows.length < 1) { S.err("$Err.Log.Volume.NoRows"); return; }
    _dirty = true;
    new Vsave();
    if (saved()) {
      for (int ia = 0; ia < rows.length; ia++)
        _tx.setValueAt(_prevVolume, rows[ia], _tx.getColumnCount() - 1);
    }
  } // volume


  /**
   * Routes the copy and volume buttons; other sources do nothing but still return true.
   */
  public boolean action1(Object o) {
    if (o == _clip) clip();
    else if (o == _volume) volume();
    return true;
  }


  private void fields() {
    JScrollPane scroll = _res.scroll("table",true);
    final JTableHeader hdr = _table.getTableHeader();
    final TableColumnModel model = _table.getColumnModel();

    FontMetrics fm = _table.getFontMetrics(_table.getFont());
    int w1 = fm.stringWidth("X");
    int nCols = _table.getColumnCount();

    // With reordering off, view column indices equal model indices, which clip and the header sort
    // rely on.
    _table.getTableHeader().setReorderingAllowed(false);
    _table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    _table.setCellSelectionEnabled(true);
    _table.setColumnSelectionAllowed(true);
    _table.setToolTipText(S.help("Table.Sort"));
    scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    scroll.setViewportView(_table);
    scroll.getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
    for (int iCol = 0; iCol < nCols; iCol++) {
      String name = _tx.getColumnName(iCol);
      // Width is 22 or 14 times the width of "X", the wider for names S.inStr finds in
      // Ini.t._wide.
      int w2 = w1 * (S.inStr(name, Ini.t._wide, true) > -1 ? 22 : 14);
      model.getColumn(iCol).setPreferredWidth(w2);
    }

    TableRow.setColumn(_table, scroll, _table.getRowCount());

    hdr.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // getColumnIndexAtX gives -1 outside any column, so sort keeps the current column; repaint
        // is needed because sort fires no model event.
        _tx.sort(model.getColumnIndexAtX(e.getX()));
        _table.repaint();
        _table.revalidate();
      }
    });
  } // fields




  // ---------------------------------------------------------------------------------------------------
  // Sorting
  // ---------------------------------------------------------------------------------------------------
  class Tx extends AbstractTableModel
  {
    /**
     * Maps each view row to its row in _data; sorting permutes only this array.
     */
    final Integer[]   _ind = new Integer[_data.length];
    final Comp        _comp = new Comp();
    int               _sort = 0;
    boolean           _descend = false;


    public int getColumnCount() { return _colCount; }
    public Class<?> getColumnClass(int c) { return getValueAt(0, c).getClass(); }
    public int getRowCount() { return _data.length; }
    public boolean isCellEditable(int r, int c) { return false; }


    Tx() {
      for (int ia = 0; ia < _ind.length; ia++) _ind[ia] = new Integer(ia);
    }


    /**
     * Column 0 is the zip name, the next _vcols.size() columns come from Ini.t._vcols, and the
     * last is the volume; any other column gets no title. Example: with 3 vcols and 5 columns,
     * column 4 is the volume.
     */
    public String getColumnName(int c) {
      String Result = "";

      if (c == 0) Result = S.expandByCatalogOrDie("Pat.Zip");
      else if (c - 1 < _vcols.size()) Result = S.expandByCatalogOrDie("Pat." + _vcols.getS(c - 1));
      else if (c == _colCount - 1) Result = S.expandByCatalogOrDie("ViewLog.Volume.Col");
      return Result;
    }


    /**
     * The row is mapped through _ind, while the update event carries the view row.
     */
    public void setValueAt(Object v, int r, int c) {
      _data[_ind[r]][c] = v;
      fireTableCellUpdated(r, c);
    }


    public Object getValueAt(int r, int c) {
      r = _ind[r];
      return c < _data[r].length ? _data[r][c] : "";
    } // getValueAt


    /**
     * -1 keeps column and direction; the same column flips direction; a new one starts ascending.
     */
    private void sort(int col) {
      if (col >= 0) {
        if (col == _sort) _descend = !_descend;
        else {
          _sort = col;
          _descend = false;
        }
      }
      Arrays.sort(_ind, _comp);
    }


    class Comp implements Comparator
    {
      /**
       * Compares toString values case-sensitively; a row too short for the column counts as "",
       * which sorts first when ascending.
       */
      public int compare(Object o1, Object o2)
      {
        int i1 = (Integer) o1;
        int i2 = (Integer) o2;
        int sort = _sort;
        Object[] d1 = _data[i1];
        Object[] d2 = _data[i2];
        String s1 = sort < d1.length ? d1[sort].toString() : "";
        String s2 = sort < d2.length ? d2[sort].toString() : "";
        int Result = s1.compareTo(s2);
        if (_descend) Result *= -1;
        return Result;
      } // compare
    } // class Comp

  } // class Tx


  class Vsave extends MDialog
  {
    final JTextField _text;

    /**
     * Keeps the entered name; volume() reads _prevVolume after the dialog.
     */
    public void save() { _prevVolume = _text.getText(); }


    Vsave()
    {
      defaultPanel("$app/viewlog.ini", "volume");
      _text = _res.text("ViewLog.Volume.Name", _prevVolume, true);
      setVisible(true);
    }
    
    
  } // Vsave
  
  
  /**
   * Each row is written with every value in double quotes and tabs between them; the trailing tab
   * is cut before println. Exceptions are reported through S.stackTrace.
   */
  void saveCsv() {
    try {
      FileOutputStream out = S.fos(A.t.csvFn(), false);
      PrintWriter pw = new PrintWriter(out);
      StringBuffer sb = new StringBuffer();
      String q = "\"", t = "\t";
      for (int ia = 0; ia < _data.length; ia++) {
        Object[] d = _data[ia];
        sb.setLength(0);
        for (int ib = 0; ib < d.length; ib++) sb.append(q + d[ib] + q + t);
        sb.setLength(sb.length() - 1);
        pw.println(sb.toString());
      }
      pw.close();
    }
    catch (Exception e) { S.stackTrace(e,1); }
  }

} // ViewLog
