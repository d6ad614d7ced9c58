/*
 * Supplies a read-only Swing table of patients, listing either the directories named in a key's
 * Dir section or the zip archives found in the backup destination. refresh() picks the source by
 * mode and fills _goodDir with row names. It fills _data with one row per name, plus a trailing
 * column that holds the row's original position. It then rebuilds the _ind permutation, and
 * getValueAt reads rows through it. Cells come from refreshRow, which reads the fields named by
 * Ini.t._vcols out of each patient's pat file. Sorting reorders only _ind, never _data.
 */
package com.prinodex.back;

import com.prinodex.share.DeprecatedCancelDialog;
import com.prinodex.share.HolterLineNumberReader;
import com.prinodex.share.Key;
import com.prinodex.share.MDate;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.StrList;
import com.prinodex.share.Unzip;
import com.prinodex.share.ZfZe;

import java.awt.FontMetrics;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

@SuppressWarnings("serial")
class T1 extends AbstractTableModel implements Runnable
{
  static final String PatFn  = "pat.001";
  static final String DatacFn  = "datacard.dat";
  static final String Backup  = "backup";
  static final String BackDate = "date";
  static final String BackId   = "id";
  static final String BackTime = "time";
  static final String BackType = "type";
  static final String BackZip = "zip";
  static final String BackDir = "dir";
  static final String ReportFn = "out_01.cmd";

  /**
   * Entries of the Dir section; set only in dir mode and null in backup mode.
   */
  String[]      _dirs;
  /**
   * Set only when not in restore mode and A._reportOnly is on; dirGood then flags only this
   * directory as not backed.
   */
  String        _curPatientDir;
  Object[][]    _data;
  /**
   * Holds positions in _goodDir, not in _dirs; null in backup mode.
   */
  List<Integer> _notBacked; // Does not have section [backup]
  /**
   * Row names: directory paths in dir mode, bare zip file names in backup mode.
   */
  List<String>  _goodDir;
  /**
   * Column keys: "dir" or "zip" first, then the entries of Ini.t._vcols.
   */
  StrList       _cols;
  boolean       _isDir;
  boolean       _isRest; // Pick dir only, ignore out_01.cmd and datacard.dat presence
  Integer[]     _ind;    // Index in _data.
  /**
   * Column currently sorted on; _sortOrd is 1 for ascending and -1 for descending.
   */
  int           _sort;
  int           _sortOrd = 1;
  JLabel        _label;

  public int getColumnCount() { return _cols.size(); }

  public Class<?> getColumnClass(int c) { return getValueAt(0, c).getClass(); }

  public int getRowCount() { return _goodDir.size(); }

  public boolean isCellEditable(int r, int c) { return false; }

  public void setValueAt(Object o, int r, int c) { _data[r][c] = o; }

  /**
   * Header text is looked up in the catalog as "Pat." plus the column key, e.g. "Pat.zip" for
   * column 0 in backup mode.
   */
  public String getColumnName(int c) { return S.expandByCatalogOrDie("Pat." +_cols.getS(c)); }


  /**
   * A non-null key selects dir mode, whose rows come from the key's Dir section; a null key
   * selects backup mode, which scans Ini.t._dest for zip files. Either way the table is filled at
   * once by refresh().
   */
  T1(Key key, boolean isRest)
  {
    _isRest = isRest;
    _isDir = key != null;
    _cols = new StrList(Ini.t._vcols);
    _cols.add(0, _isDir ? BackDir : BackZip);

    if (_isDir)
    {
      Sect sect = key.section("Dir");
      // Blank lines are removed first so that none becomes a directory candidate.
      sect.removeBlankLines(true);
      _dirs = sect.argv();
      _goodDir = new StrList(_dirs.length);
      _notBacked = new ArrayList<Integer>(_dirs.length);
      if (!isRest && A._reportOnly)
        _curPatientDir = key.section("Current").fieldValue("PatDir");
    }
    else _goodDir = new StrList(10);
    refresh();
  } // Ctor


  public Object getValueAt(int r, int c)
  {
    // Before _data and _ind exist (a refresh in progress), or past the end of _data, the row still
    // shows its name in column 0 and blanks elsewhere.
    if (_data != null && _ind != null && r < _data.length) return _data[_ind[r]][c];
    if (c == 0) return _goodDir.get(r);
    return "";
  }


  // ----------------------------------------------------------------------------------------------------------
  // Sort
  // ----------------------------------------------------------------------------------------------------------
  class Comp implements Comparator<Integer>
  {
    /**
     * Column 0 orders by original position, the order in which names were found, rather than by
     * text; other columns compare lower-cased strings, so case is ignored. Example: with _sort 0
     * and _sortOrd -1, positions 2 and 5 give (2-5)*-1 = 3, putting 5 first.
     */
    public int compare(Integer o1, Integer o2)
    {
      int i1 = o1;
      int i2 = o2;
      int Result;
      if (_sort == 0) Result = (i1 - i2) * _sortOrd;
      else
      {
        String v1 = ((String) _data[i1][_sort]).toLowerCase();
        String v2 = ((String) _data[i2][_sort]).toLowerCase();
        Result = _sortOrd * v1.compareTo(v2);
      }
      return Result;
    }
  }


  /**
   * A column of -1 re-sorts with the current column and direction. Choosing the sorted column
   * again flips the direction, and a new column starts ascending. It returns early with no rows,
   * because refresh does not build _ind then.
   */
  void sort(int col)
  {
    if (_goodDir.size() < 1) return;
    if (col > -1)
    {
      if (_sort == col) _sortOrd *= -1;
      else
      {
        _sortOrd = 1;
        _sort = col;
      }
    }
    Arrays.sort(_ind, new Comp());
  } // sort


  // ----------------------------------------------------------------------------------------------------------
  // Update visual column width
  // ----------------------------------------------------------------------------------------------------------
  public void width(TableColumnModel model, FontMetrics fontM)
  {
    int nCols = getColumnCount();
    int w1 = fontM.stringWidth("M"); // Logical width of average letter
    for (int iCol = 0; iCol < nCols; iCol++)
    {
      String name = getColumnName(iCol);
      // Columns whose name S.inStr finds in Ini.t._wide get room for 20 "M" widths, others for 12.
      int w2 = w1 * (S.inStr(name, Ini.t._wide, true) > -1 ? 20 : 12); // number of characters
      model.getColumn(iCol).setPreferredWidth(w2);
    }
  } // width


  public void refresh()
  {
    if (_isDir) refreshDir();
    else refreshBack();

    // With no rows, _ind keeps its previous value and nothing is sorted.
    if (_goodDir.size() < 1) return;
    // _ind starts as the identity so row r maps to _data[r]; sort(-1) then applies the current
    // column and direction.
    _ind = new Integer[_data.length];
    for (int ia = 0; ia < _data.length; ia++) _ind[ia] = new Integer(ia);
    sort(-1); // update _ind no sorting
  } // refresh


  /**
   * Keeps only directories dirGood accepts, then rebuilds _data and fills every row from its pat
   * file.
   */
  private void refreshDir()
  {
    _goodDir.clear();
    _notBacked.clear();
    for (int ia = 0; ia < _dirs.length; ia++)
    {
      boolean[] good = dirGood(_dirs[ia]); // isDir, notBacked
      if (good[0] /* isDir */)
      {
        _goodDir.add(_dirs[ia]);
        // The recorded index is the row just appended, i.e. _goodDir.size() - 1.
        if (good[1] /* notBacked */)
          _notBacked.add(new Integer(_goodDir.size() -1));
      }
    }
    int rowCount = getRowCount();
    // At least one row is allocated even with no good directory, so _data[0] below is valid; the
    // column beyond getColumnCount() holds each row's own number.
    _data = new Object[Math.max(rowCount, 1)][getColumnCount() + 1];
    int last = _data[0].length - 1;
    for (int ia = 0; ia < _data.length; ia++) _data[ia][last] = new Integer(ia);
    for (int iRow = 0; iRow < rowCount; iRow++) refreshDir(iRow);
  } // refreshDir


  void refreshDir(int row)
  {
    // The pat file path is the row's directory, "/", then PatFn.
    refreshRow(new Key(_goodDir.get(row) + "/" + PatFn, Key.KnoZip), row);
  }


  public void refreshRow(Key key, int row)
  {
    // An unreadable pat file still yields a row: column 0 shows the file's parent directory and
    // every other shown column "***"; the trailing index column is left as it was.
    if (!key.good()) // bad file
    {
      _data[row][0] = new File(key.fname()).getParent();
      for (int iCol = 1; iCol < getColumnCount(); iCol++) _data[row][iCol] = "***";
      return;
    }
    // Ordinary columns read from the first section; the backup column reads the backup section,
    // which may be absent.
    Sect sect = key.s(0);
    Sect sectF = key.section(Backup, Key.Snull);
    for (int iCol = 0; iCol < getColumnCount(); iCol++)
    {
      String val = "";
      String col = _cols.getS(iCol);
      if (!col.equalsIgnoreCase(BackZip) && !col.equalsIgnoreCase(BackDir))
      {
        // The backup column becomes the converted date, a space, the time, "/", the id, a space
        // and the type, and stays empty without a backup section. Any other key containing "date",
        // in any case, is passed through MDate.sb2iso.
        if (col.equalsIgnoreCase(Backup))
        {
          if (sectF != null)
            val = MDate.sb2iso(sectF.fieldValue(BackDate, Sect.Fake)) + " " +
                  sectF.fieldValue(BackTime, Sect.Fake) + "/" +
                  sectF.fieldValue(BackId, Sect.Fake) + " " +
                  sectF.fieldValue(BackType, Sect.Fake);
        }
        else if (col.toLowerCase(Locale.US).indexOf("date") > -1)
          val = MDate.sb2iso(sect.fieldValue(col, Sect.Fake));
        else val = sect.fieldValue(col, Sect.Fake);
      }
      else val = _goodDir.get(row);
      _data[row][iCol] = val;
    }
  } // refreshRow


  /**
   * Returns whether the directory becomes a row and whether it counts as not backed. In restore
   * mode every entry is a row and none is flagged. Otherwise the name must not contain "demo" in
   * any case, and the pat and datacard files must exist. When Ini.t.what2save() is 1, the report
   * file must exist too. The row is then not backed when its pat file lacks the backup section,
   * or, in report-only mode with a current directory, when it is that directory.
   */
  public boolean[] dirGood(String dir) // returns isDir, notBacked
  {
    boolean[] Result = new boolean[] { false, false };
    if (_isRest) Result[0] = true;
    else if (dir.toLowerCase(Locale.US).indexOf("demo") < 0 &&
             S.isFile(dir, PatFn) &&
             (S.isFile(dir, DatacFn)) &&
             (Ini.t.what2save() != 1 || S.isFile(dir, ReportFn)))
    {
      Key key = new Key(dir, PatFn, Key.Kfatal);
      Result[0] = true;
      Result[1] = key.section(Backup, Key.Snull) == null; // not backed
      Status.t.textNow(key.fname()); // Visual progress indicator
      if (A._reportOnly && _curPatientDir != null)
        Result[1] = dir.equalsIgnoreCase(_curPatientDir);
    }
    // Status text is cleared on every call, including for rejected directories.
    Status.t.blank();
    return Result;
  } // dirGood




  // ----------------------------------------------------------------------------------------------------------
  // T1 in backup mode
  // ----------------------------------------------------------------------------------------------------------
  public void refreshBack()
  {
    // Backup mode clears the rows and, when Ini.t._dest is a directory, hands this model as the
    // Runnable to a cancel dialog; run() does the scan.
    _goodDir.clear();
    if (!S.isDir(Ini.t._dest)) return;
    new DeprecatedCancelDialog(S.ifAnd("Backup.Cancel"),this);
  } // refreshBack


  /**
   * Reads pat.001 from inside each zip in the destination, keeping keys in pats beside names in
   * _goodDir so both lists share an index, then fills _data from those keys.
   */
  public void run()
  {
    File f = new File(Ini.t._dest);
    String[] list = f.list();
    DeprecatedCancelDialog cancel = DeprecatedCancelDialog.CancelDialogInstance;
    ArrayList<Key> pats = new ArrayList<Key>();
    _label = cancel.getMessageLabel();
    for (int ia = 0; ia < list.length; ia++)
    {
      String fname = list[ia];
      // Only names ending in .zip, in any case, are read; the name is kept and used as found.
      if (fname.toLowerCase(Locale.US).endsWith(".zip"))
      {
        // The archive path is _dest joined to the name with no separator added.
        ZfZe zf = new ZfZe(Ini.t._dest + fname, PatFn, 0);
        if (zf._ze != null)
        {
          try
          {
            InputStream is = zf._zf.getInputStream(zf._ze);
            HolterLineNumberReader lr = HolterLineNumberReader.newReader(is);
            Key key = new Key(lr, PatFn);
            pats.add(key);
            _goodDir.add(fname);
            _label.setText(fname + " (" + (ia + 1) + "/" + list.length + ")");
          }
          catch (IOException e) { S.debug(e.toString()); }
        }
        // The archive is closed whether or not the entry was found or read.
        if (zf._zf != null) try { zf._zf.close(); } catch (Exception e) { S.debug(e.toString()); }
      }
      // Every tenth entry, starting with the first, yields and checks Cancel; cancelling keeps the
      // zips already read.
      if (ia % 10 == 0)
      {
        S.sleep(0);
        if (cancel.shouldCancel()) break;
      }
    }
    if (_goodDir.size() > 0)
    {
      int size = _goodDir.size();
      // Cancel is hidden once row filling starts.
      cancel.getCancelButton().setVisible(false);
      _data = new Object[size][getColumnCount() + 1];
      int last = _data[0].length - 1;
      for (int ia = 0; ia < _data.length; ia++) _data[ia][last] = new Integer(ia);
      for (int iRow = 0; iRow < size; iRow++)
      {
        refreshRow(pats.get(iRow), iRow);
        _label.setText(_goodDir.get(iRow) + " (" + (iRow + 1) + "/" + size + ")");
      }
    }
    cancel.setVisible(false);
    cancel.dispose();
  } // run


  /**
   * Adds only a name; _data does not grow, so getValueAt shows the new row's name in column 0 and
   * blanks elsewhere until a refresh.
   */
  void addBack(String zname)
  {
    File f = new File(zname);
    _goodDir.add(f.getName());
  }


  /**
   * Re-reads one listed zip's pat file and rewrites that row of _data in place; nothing happens
   * when the entry cannot be opened.
   */
  public void refreshBack(int row)
  { // _goodDir
    String zname = _goodDir.get(row);
    HolterLineNumberReader lr = Unzip.lr(Ini.t._dest + zname, PatFn, 0);
    if (lr != null)
    {
      refreshRow(new Key(lr, PatFn), row);
      Unzip.close(null);
    }
  } // refreshBack

} // T1
