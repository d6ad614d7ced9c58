package com.prinodex.back;

import com.prinodex.share.AboutDialog;
import com.prinodex.share.BuildInfo;
import com.prinodex.share.Key;
import com.prinodex.share.MMenu;
import com.prinodex.share.S;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

/**
 * The program's start and main window: the Backup and Restore tabs, the status bar under them and
 * the menu.
 */
public
class A extends JFrame implements ActionListener {
  static boolean _reportOnly; // started with -report: back up the current patient's report only
  static String  _dirLang;    // res/back/<lang>/
  static Key     _key;        // the suite's INI file: [Dir] patient directories, [Current] PatDir
  static A       t;
  final static String CsvFn = "back.csv";

  public static void main(String[] argv){
    S.init0(argv);
    _dirLang=S.init1("back", "ids.ini", "help.ini");
    // -report may stand anywhere among the arguments.
    _reportOnly=S.inStr("-report", argv) > -1;
    _key=new Key(S.iniFname());
    new A();
  }
  A(){
    super(S.expandByCatalogOrDie("Title.App"));
    t=this;
    S.setTopFrame(this);
    // Ini is built first because Back's constructor reads Ini.t._dest for its destination combo.
    new Ini(S.dirWork());
    new Status();
    new Back();
    new Rst();
    JTabbedPane tabs=new JTabbedPane();
    tabs.addTab(S.ifAnd("Tab.Backup"), Back.t);
    tabs.addTab(S.ifAnd("Tab.Restore"), Rst.t);
    getContentPane().add(tabs, BorderLayout.CENTER);
    getContentPane().add(Status.t, BorderLayout.SOUTH);
    setJMenuBar(new MMenu(this));
    // The close box must go through exit(), so that Ini.t is written there too.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter(){
      public void windowClosing(WindowEvent e){
        exit();
      }
    });
    // The bounds saved at the last exit, or when none 100 letters by 40 lines, clipped to the screen.
    setBounds(Ini.t._coord.isEmpty() ? Ini.t._coord.test(new Rectangle(S.wl(100), S.hl(40))) : Ini.t._coord);
    setVisible(true);
  }
  public void actionPerformed(ActionEvent e){
    String cmd=e.getActionCommand();
    if(cmd.equals("menu.settings"))
      new SettingsDialog();
    else if(cmd.equals("menu.viewlog"))
      ViewLog.run();
    else if(cmd.equals("menu.exit"))
      exit();
    else if(cmd.equals("menu.about"))
      new AboutDialog(getTitle(), BuildInfo.getInstance().getInfoString()).setVisible(true);
  }
  /**
   * Ini.t is written before S.saveAndExit on both ways out, the Exit menu item and the close box.
   */
  void exit(){
    Ini.t.write();
    S.saveAndExit();
  }
  /** The backup log, tab-separated, one line a backup. */
  String csvFn(){ return S.dirWork(CsvFn); }
}
