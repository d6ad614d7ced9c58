package com.prinodex.back;

import com.prinodex.share.DT;
import com.prinodex.share.Key;
import com.prinodex.share.LEio;
import com.prinodex.share.Res;
import com.prinodex.share.S;
import com.prinodex.share.Sect;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;

/**
 * The Backup tab: the patient directories, the backups in the destination, and the backup of
 * patient directories into numbered zip files there, each one logged in A.t.csvFn().
 */
public
class Back extends JPanel implements ActionListener
{
  public
  Back(){
    // The argument turns on double buffering for the panel.
    super(true);
    t=this;
    _res=new Res(this, A._dirLang+"dialog.ini", "back", true);
    _res.layoutAndFocus(this);
    File [] files=File.listRoots();
    String [] roots=new String [files.length];
    for(int i=0; i<files.length; ++i)
      roots[i]=files[i].getAbsolutePath();
    _drive=_res.combo("back.dest", roots, Ini.t._dest, true);
    newCols();
  }
  /**
   * While _ready is false, events are ignored. That covers the tables being rebuilt, and newDest's
   * own setSelectedItem, which would otherwise fire "back.dest" again and re-enter newDest.
   */
  public void actionPerformed(ActionEvent e){
    if(_ready)
      actionPerformed(e.getActionCommand());
  }
  void actionPerformed(String cmd){
    if(cmd.equals("back.backup"))
      backup();
    else if(cmd.equals("back.refresh"))
      refresh();
    else if(cmd.equals("back.dest"))
      newDest();
  }
  /** Both tables are built anew for the columns in Ini.t._vcols. */
  void newCols(){
    _ready=false;
    _tFrom=new T1(A._key, false);
    _tTo=new T1(null, false);
    _from=table(_tFrom, "Dirs");
    _from.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    _to=table(_tTo, "Backups");
    _ready=true;
  }
  JTable table(T1 model, String help){
    JTable table=new JTable(model);
    JScrollPane scroll=_res.scroll(help, true);
    // A grid in the background colour hides the grid lines.
    table.setGridColor(table.getBackground());
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Reordering is off so the view column index from the header click stays equal to the model
    // column that model.sort receives.
    table.getTableHeader().setReorderingAllowed(false);
    table.setToolTipText(S.help(help));
    // Columns keep the widths model.width sets, and the always-present horizontal bar scrolls past
    // them.
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    model.width(table.getColumnModel(), table.getFontMetrics(table.getFont()));
    scroll.setViewportView(table);
    scroll.getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
    scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    setSort(table, model);
    return table;
  }
  /** A click on a column header sorts the table by that column; a second click reverses it. */
  static void setSort(final JTable table, final T1 model){
    final TableColumnModel cols=table.getColumnModel();
    table.getTableHeader().addMouseListener(new MouseAdapter(){
      public void mouseClicked(MouseEvent e){
        model.sort(cols.getColumnIndexAtX(e.getX()));
        table.repaint();
        table.revalidate();
      }
    });
  }
  /** Another destination chosen or typed: the backups there are listed on both tabs. */
  void newDest(){
    _ready=false;
    // A separator is appended so the destination always ends as a directory path. The normalized
    // text is then put back into the combo.
    Ini.t._dest=S.normalizePathSeparators(_drive.getSelectedItem().toString()+'/');
    _drive.setSelectedItem(Ini.t._dest);
    // newDrive reloads _tTo, which both tabs show.
    Rst.t.newDrive();
    _tTo.fireTableDataChanged();
    _ready=true;
  }
  void refrDest(){
    _tTo.refresh();
    _tTo.fireTableDataChanged();
  }
  void refresh(){
    _tFrom.refresh();
    _tFrom.fireTableDataChanged();
    // newDrive reloads the Restore tab's lists, _tTo among them.
    Rst.t.newDrive();
    _tTo.fireTableDataChanged();
  }
  /**
   * Backs up the selected patient directories, or when none is selected those not backed up yet
   * (in report-only mode the current patient).
   */
  void backup(){
    // Selected view rows are mapped through _ind to the row numbers that _goodDir and _data are
    // indexed by.
    int [] sel=_from.getSelectedRows();
    List<Integer> rows=new ArrayList<Integer>();
    for(int i=0; i<sel.length; ++i)
      rows.add(_tFrom._ind[sel[i]]);
    // With nothing selected, the rows not yet backed up are taken. If there are none either,
    // nothing is done.
    if(rows.size() == 0)
      rows.addAll(_tFrom._notBacked);
    if(rows.size() == 0){
      S.err("Err.NoRowsSelected");
      return;
    }
    if(!S.isDir(Ini.t._dest)){
      S.err(S.str("Err.DirNotFound")+Ini.t._dest);
      return;
    }
    // The destination is listed once. Each new zip is then added to names, so nextPat never hands
    // out a name this run already used. The isDir check above keeps list() from running on a
    // non-directory.
    List<String> names=new ArrayList<String>(Arrays.asList(new File(Ini.t._dest).list()));
    int cnt=0;
    for(int i=0; i<rows.size(); ++i){
      String dir=_tFrom._goodDir.get(rows.get(i));
      Status.t.textNow(S.expandByCatalogOrDie("Text.BackingUp")+" "+dir);
      String zname=Ini.t.nextPat(names);
      String zip=new File(zname).getName();
      // A failed zip stops the run. Those finished before it stay saved and logged, and cnt counts
      // only them.
      if(!backup(dir, zname, zip))
        break;
      names.add(zip);
      // The counter is saved and the INI written after every zip that succeeded, so a run broken
      // off later keeps the numbers already used.
      Ini.t.nextPatSave();
      Ini.t.write();
      // refreshDir comes before log, so the logged row shows the directory with its new [backup]
      // section.
      _tFrom.refreshDir(rows.get(i));
      log(zip, _tFrom._data[rows.get(i)]);
      ++cnt;
    }
    refresh();
    Status.t.blank();
    Status.t.perm(S.expandByCatalogOrDie("Text.BackupDone")+" "+cnt);
  }
  /**
   * Writes the [backup] section into the directory's patient file, then zips the directory: every
   * file, or with what2save() 1 the patient file and the report only.
   */
  boolean backup(String dir, String zname, String zip){
    int what=Ini.t.what2save();
    String [] dt=DT.dt();
    // The [backup] section is written before zipping, so the zip holds the patient file with the
    // record of this very backup.
    Key pat=new Key(dir, T1.PatFn, Key.Kfatal);
    Sect sect=pat.section(T1.Backup, Key.Sadd);
    sect.rep(T1.BackDate, dt[0]);
    sect.rep(T1.BackTime, dt[1]);
    sect.rep(T1.BackId, Ini.t._curPat);
    sect.rep(T1.BackType, S.expandByCatalogOrDie("Backup.Type."+what));
    sect.rep(T1.BackZip, zip);
    pat.write();
    // With type 1 the two names are fixed. Either may be missing; the isFile check below skips it.
    String [] list=what == 1 ? new String []{T1.PatFn, T1.ReportFn} : new File(dir).list();
    byte [] buf=LEio.buf();
    try{
      ZipOutputStream zos=new ZipOutputStream(new FileOutputStream(zname));
      zos.setLevel(Ini.t.compress());
      for(int i=0; i<list.length; ++i){
        File f=new File(dir, list[i]);
        // Subdirectories are not descended into, and entries are stored flat under the file name.
        if(!f.isFile())
          continue;
        zos.putNextEntry(new ZipEntry(list[i]));
        InputStream in=new FileInputStream(f);
        // read gives -1 at the end of the file. It gives 0 only for an empty buffer, which
        // LEio.buf never is.
        for(int n; (n=in.read(buf)) > 0; )
          zos.write(buf, 0, n);
        in.close();
        zos.closeEntry();
      }
      zos.close();
    }catch(IOException e){
      S.err(e.toString());
      // false makes the caller stop the run.
      return false;
    }
    return true;
  }
  /** Appends the backup's line to the log: the zip, the displayed columns, an empty volume. */
  void log(String zip, Object [] row){
    // Fields are tab-separated and quoted. Column 0 is left out and 1 through _vcols.size()
    // follow. With 3 displayed columns a line has 5 fields: the zip, 3 columns and the empty
    // volume.
    StringBuffer sb=new StringBuffer("\""+zip+"\"");
    for(int i=1; i<=Ini.t._vcols.size(); ++i)
      sb.append("\t\""+row[i]+"\"");
    sb.append("\t\"\"");
    try{
      // The log file is opened for appending.
      PrintWriter pw=new PrintWriter(S.fos(A.t.csvFn(), true));
      pw.println(sb.toString());
      pw.close();
    }catch(IOException e){
      S.err(e.toString());
    }
  }
  static Back t;
  T1          _tFrom, _tTo; // patient directories, backups in the destination
  JTable      _from, _to;
  JComboBox   _drive;
  Res         _res;
  boolean     _ready=false;
}
