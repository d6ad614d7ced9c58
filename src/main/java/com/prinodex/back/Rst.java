/*
 * Builds a Swing panel that restores a patient directory from a zip archive. The _to table shows
 * archives at _ini._dest and shares its model with Back; the _from table shows directories.
 * Restore empties the selected directory and extracts the selected archive into it. View extracts
 * a .cmd entry, or a .pdf entry when Nms.acrobat reports Acrobat, to a temporary file and opens
 * it. The _ready flag keeps events from the widgets out while tables and the combo box are
 * rebuilt. Ini.t and Back.t must exist before construction, because the field initializers and
 * fields() read them.
 */
package com.prinodex.back;

import com.prinodex.share.Nms;
import com.prinodex.share.Res;
import com.prinodex.share.S;
import com.prinodex.share.StrList;
import com.prinodex.share.Unzip;
import com.prinodex.share.YesOrNoDialog;
import com.prinodex.share.ZfZe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

public
class Rst extends JPanel implements ActionListener
{
  public
  Rst(){
    super(true);
    t=this;
    _res=new Res(this, A._dirLang+"dialog.ini", "rest", true);
    _res.layoutAndFocus(this);
    _viewB=_res.findButtonControl("rest.view", false);
    _restB=_res.findButtonControl("rest.restore", false);
    _refrB=_res.findButtonControl("back.refresh", false);
    // View stays disabled until viewEnable() finds a viewable entry in the selected archive.
    if(_viewB != null)
      _viewB.setEnabled(false);
    fields();
    _ready=true;
  }
  /**
   * Rebuilds both tables and the combo box for a new column list, and hides the old tables.
   */
  void newCols(){
    _ready=false;
    _vcols=Ini.t._vcols;
    _from.setVisible(false);
    _to.setVisible(false);
    fields();
    _ready=true;
  }
  public void actionPerformed(ActionEvent e){
    if(_ready)
      action1(e.getSource());
    return;
  }
  void action1(Object o){
    if(o == null)
      return;
    if(o == _viewB)
      view();
    else if(o == _restB) restore();
    else if(o == _refrB || o == _drive /* drive changed */){
      // The '/' makes the selected root comparable with _dest, which also ends in '/'.
      String drive=S.normalizePathSeparators(_drive.getSelectedItem().toString()+'/');
      boolean changed = !drive.equals(_ini._dest);
      // A combo change to the current directory is ignored, while Refresh always reloads. After a
      // real change Back's combo box is set to match; otherwise Back.refrDest() is called.
      if(!changed && o == _drive)
        return;
      _drive.setSelectedItem(drive);
      _ini._dest=drive;
      _tFrom.refresh();
      if(changed)
        Back.t._drive.setSelectedItem(_ini._dest);
      else
        Back.t.refrDest();
    }
    return;
  }
  /**
   * Brings this panel in line after _ini._dest was changed from Back.
   */
  void newDrive(){
    _ready=false;
    _drive.setSelectedItem(_ini._dest);
    _tFrom.refresh();
    _tTo.refresh();
    fromToRepaint();
    _ready=true;
  }
  void newTables(){
    _ready=false;
    tableFromTo();
    fromToRepaint();
    _ready=true;
  }
  void fromToRepaint(){
    _from.repaint();
    _from.revalidate();
    _to.repaint();
    _to.revalidate();
  }
  void fields(){
    File [] files=File.listRoots();
    String [] roots=new String [files.length];

    // A fresh model is built for _from, while _to reuses Back's model.
    _tFrom=new T1(A._key, true);
    _tTo=Back.t._tTo;
    tableFromTo();
    TableColumnModel modelF=_from.getColumnModel();
    TableColumnModel modelT=_to.getColumnModel();

    _tFrom.width(modelF, _from.getFontMetrics(_from.getFont()));
    // Copies each displayed column's width from _from to _to, so both tables need at least
    // _vcols.size() columns.
    for(int i=0; i<_vcols.size(); ++i)
      modelT.getColumn(i).setPreferredWidth(modelF.getColumn(i).getPreferredWidth());

    for(int i=0; i<files.length; ++i)
      roots[i]=files[i].getAbsolutePath();
    _drive=_res.combo("rest.source", roots, _ini._dest, true);
    // If _dest is not one of the roots and is not a directory, the first root is selected.
    if(_drive.getSelectedIndex() < 0 && !S.isDir(_ini._dest))
      _drive.setSelectedIndex(0);
    return;
  }
  void tableFromTo(){
    fromToSetup(_tFrom, "Patients");
    fromToSetup(_tTo, "Source");
    _tTo.width(_to.getColumnModel(), _to.getFontMetrics(_to.getFont()));
    // Each rebuild adds a listener to the new _to table, so a change of selection rechecks View.
    _to.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
      public void valueChanged(ListSelectionEvent e){
        viewEnable();
      }
    });
  }
  void fromToSetup(T1 model, String help){
    JTable table=new JTable(model);
    JScrollPane scroll=_res.scroll(help, true);
    table.setGridColor(table.getBackground());
    table.setCellSelectionEnabled(false);
    table.setColumnSelectionAllowed(false);
    table.setRowSelectionAllowed(true);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.getTableHeader().setReorderingAllowed(false);
    table.setToolTipText(S.help(help));
    scroll.setViewportView(table);
    scroll.getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
    scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    // Which field receives the table is decided by whether the model is _tFrom.
    if(model==_tFrom)
      _from=table;
    else
      _to=table;
    Back.setSort(table, model);
  }
  void restore(){
    int from=_from.getSelectedRow();
    int to=_to.getSelectedRow();
    if(from<0 || to<0)
      S.err("Err.NoRowsSelected");
    else if(!S.isDir(_ini._dest))
      S.err(S.str("Err.DirNotFound")+_ini._dest);
    else if(YesOrNoDialog.ask("$YN.Restore", false)){
      // Selected view rows are mapped through _ind to model rows before _goodDir is indexed, which
      // matters whenever the table is sorted.
      to=_tTo._ind[to];
      from=_tFrom._ind[from];
      restore(_tTo._goodDir.get(to), _tFrom._goodDir.get(from));
      _from.clearSelection();
      _to.clearSelection();
    }
  }
  void viewEnable(){
    int row=_to.getSelectedRow();
    _viewB.setEnabled(false);
    if(row<0)
      return;
    row=_tTo._ind[row];
    ZfZe zfze=new ZfZe(
          _ini._dest+_tTo._goodDir.get(row)
        , 0, 0 // index, status
    );
    ZipFile zf=zfze._zf;
    int acro = Nms.acrobat("", 2) == 0 ? 0 : -1;
    if(zf==null)
      return;
    Enumeration list=zf.entries();
    int i=0;
    // Stops at the first .cmd entry, or the first .pdf entry when Acrobat is present. If i ends
    // below zf.size() the loop broke early, so something viewable exists. Example: entries a.txt
    // and b.cmd give i=1 < 2.
    while(list.hasMoreElements()){
      ZipEntry ze=(ZipEntry)list.nextElement();
      String buf=ze.getName().toLowerCase(Locale.US);
      if(buf.endsWith(".cmd")){
        break;
      }
      if(acro == 0) { // acrobat installed
        if(buf.endsWith(".pdf")){
          break;
        }
      }
      ++i;
    }
    if(i < zf.size()) // found a suitable acrobat or hview file
      _viewB.setEnabled(true);
    Unzip.close(zf);
  }
  void view(){
    int row=_to.getSelectedRow();
    if(row<0){
      S.err("Err.NoRowsView");
      return;
    }
    row=_tTo._ind[row];
    ZfZe zfze=new ZfZe(
          _ini._dest+_tTo._goodDir.get(row)
        , 0, 0 // index, status
    );
    ZipFile zf=zfze._zf;
    File tmp=null;
    boolean useAcrobat=false;
    int acro = Nms.acrobat("", 2) == 0 ? 0 : -1;
    if(zf==null)
      return;
    Enumeration list=zf.entries();
    String cmdPdf=null;
    int i;
    // Unlike viewEnable(), a .cmd entry does not end the scan: the last one seen is kept, and a
    // .pdf found with Acrobat present replaces it and stops the scan. Example: x.cmd then y.pdf
    // with Acrobat opens y.pdf in Acrobat.
    for(i=0; list.hasMoreElements(); ++i){
      ZipEntry ze=(ZipEntry)list.nextElement();
      String buf=ze.getName().toLowerCase(Locale.US);
      if(buf.endsWith(".cmd")){
        cmdPdf=ze.getName();
      } else if(acro == 0) { // acrobat installed
        if(buf.endsWith(".pdf")){
          useAcrobat=true;
          cmdPdf=ze.getName();
          break;
        }
      }
    }
    if(cmdPdf==null){// given zf contained no supported file to view
      Unzip.close(zf);
      S.err("$Err.NoViewFile");
      return;
    }
    ZipEntry ze=zf.getEntry(cmdPdf);
    try{
      tmp=File.createTempFile("tmp", null);
      tmp.deleteOnExit();
    }catch(IOException e){
      Unzip.close(zf);
      S.err(e.toString());
      return;
    }
    // A failed extraction clears tmp, which the next check reports as having no file to view.
    if(!Unzip.unz(zf, ze, tmp.getAbsolutePath()))
      tmp=null;
    Unzip.close(zf);
    if(tmp==null){
      Unzip.close(zf);
      S.err("Err.NoViewFile");
      return;
    }
    if(useAcrobat){
      S.working(true);
      S.sleep(250); // give Acrobat a chance
      Nms.acrobat(tmp.getAbsolutePath(), 0);
      S.working(false);
    } else S.exec(S.dirWork()+"hview.exe", false,
      "-file \""+tmp.getAbsolutePath()+'"'
    );
  }
  void restore(String from, String to){
    int i;
    String inUse=S.expandByCatalogOrDie("Err.DirInUse");// Directory in use
    // If beatstr.001 exists and S.rm fails on it, the directory counts as in use and nothing else
    // is touched.
    String beats=S.buildFileName(to, "/beatstr.001");
    // The archive is opened before anything is removed, so one that cannot be opened leaves the
    // directory as it was.
    ZfZe zfze=new ZfZe(
          _ini._dest+from
        , 0, 0 // index, status
    );
    ZipFile zf=zfze._zf;
    if(zf==null)
      return;
    if(S.isFile(beats) && !S.rm(beats)){
      Unzip.close(zf);
      S.err(inUse);
      return;
    }
    File d=new File(to);
    String[] list=d.list();
    // A listed directory that is gone has nothing to remove; extracting creates it.
    for(i=0; list != null && i<list.length; ++i)
      if(!S.rm(to+'/'+list[i])){
        Unzip.close(zf);
        S.err(inUse+" ("+S.buildFileName(to, list[i])+")");
        return;
      }
    Enumeration en=zf.entries();
    S.working(true);
    for(i=0; en.hasMoreElements(); ++i){
      ZipEntry ze=(ZipEntry)en.nextElement();
      // Entries whose path resolves outside the target directory are skipped.
      if(!isWithin(to, ze.getName()))
        continue;
      // The first failed extraction stops the remaining entries, but the refresh below still runs.
      if(!Unzip.unz(zf, ze, to+'/'+ze.getName()))
        break;
    }
    S.working(false);
    Unzip.close(zf);
    // Refreshes this panel through the Refresh path, then reloads Back's directory model.
    action1(_refrB);
    Back.t._tFrom.refresh();
    Back.t._tFrom.fireTableDataChanged();
    fromToRepaint();
  }
  private static boolean isWithin(String dir, String name){
    try{
      String base=new File(dir).getCanonicalPath();
      String path=new File(dir, name).getCanonicalPath();
      // The trailing separator keeps a sibling such as /a/bc from passing as inside /a/b. A name
      // that resolves to the directory itself, or that canonical resolution cannot handle, returns
      // false.
      String prefix=base.endsWith(File.separator) ? base : base+File.separator;
      return path.startsWith(prefix);
    }catch(IOException e){
      return false;
    }
  }
  static Rst t;
  Ini       _ini=Ini.t;
        T1          _tFrom, _tTo; // as drawn in JTable[FT]

  JComboBox             _drive;
  Res                   _res;
  JTable                _from=null;
  JTable                _to=null;
  boolean     _ready=false;
  /**
   * This is the same list object as Ini's until newCols() reassigns it.
   */
  StrList     _vcols= _ini._vcols; // displayed column names
  JButton     _viewB, _restB, _refrB;
}
