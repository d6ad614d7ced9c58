/*
 * Static helper class shared by the whole program. It resolves the work, resource and share
 * directories from the command line, and loads the language string catalogs and help catalogs. It
 * also provides catalog lookups, message and error dialogs, log files, file and number helpers,
 * window placement and menu searches. Startup must call init0 first: it parses options through
 * initDir, picks a language and loads the shared catalog into _id0. init1 then sets the
 * application name and loads the application catalog into _id1. expandByCatalog, err, fatal and
 * help all read these catalogs, so they depend on that order. Every field is static, so all
 * callers share one configuration.
 */
package com.prinodex.share;

import com.braju.format.Format;
import com.braju.format.Parameters;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;
import java.util.zip.CRC32;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

/**
 * Has only static members; the private constructor below keeps it from being instantiated.
 */
public final class S {
   private S() {}

   public static final Logger logger = Logger.getLogger(S.class.getName());

   /**
    * Digits is the set ad2d scans to find the first non-digit character. ErrTitle, TextWorking,
    * ErrFileNotFound and ErrDirNotFound are catalog keys that go through expandByCatalog, not
    * display text.
    */
   public static final String
   Digits = "01234567890",
   SP     = " \t\n\r\f",            // Whitespace

   NEM        = "Sample Medical Co.\nThe creators of \"Recorder Suite\"",

   // Common strings
   ErrTitle        = "Title.Err",
   TextWorking     = "Text.Working",
   ErrFileNotFound = "Err.FileNotFound",
   ErrDirNotFound  = "Err.DirNotFound",
   English         = Locale.ENGLISH.getLanguage();

   /**
    * init0 looks for this file in the work directory. If it holds at least two characters after
    * trimming, its content becomes the language.
    */
   public static final String
   LangFname = ".language";

   /**
    * When true, initDir replaces the work directory with user.dir. fatal and warn append to log
    * files and debug prints to standard output; when false those writes are skipped.
    */
   private static boolean
   _local          = true;

   /**
    * Thresholds for isHidpi and isHiW: screen resolution in dots per inch and screen width in
    * pixels.
    */
   public static final int
   HiDPI           = 120,
   HiW             = 1024;

   /**
    * _argv stays null until init0 rebuilds it as an option string. init1 starts output capture
    * only when it is non-null, that is, after init0.
    */
   private static String
   _app            = "",
   _argv;
   private static String[]
   _argv0;
   /**
    * Cleared at the start of every atoi, atol and atod call and set when parsing fails. Those
    * methods return 0 on failure, so this flag is the only way to tell a real 0 from a bad input.
    */
   private static boolean
   _atoErr         = false;
   /**
    * Side results of isFile. init0, isFile0 and fileLength read _lastIsFile right after their own
    * isFile call, so any other isFile call in between would replace it.
    */
   private static File
   _lastIsFile;
   private static String
   _lastIsFname;
   /**
    * _keyIds is the shared ids catalog and _id0 its first section. _id1 comes from the application
    * catalog loaded by init1. The help pairs hold the optional shared and application help
    * catalogs.
    */
   private static Key
   _keyIds         = null,
   _keyHelp0       = null,
   _keyHelp1       = null;
   private static Sect
   _id0            = null,
   _id1            = null,
   _idHelp0        = null,
   _idHelp1        = null;
   /**
    * After initDir, each directory string here ends with a separator. Later code relies on that
    * and concatenates file names directly, as in dirWork() + "error.txt".
    */
   private static String
   _lang           = null,
   _dirWork        = ".",
   _dirRes         = "res",
   _dirShare       = null,
   _dirShareAll    = null,
   _dirShareLang   = null,
   _dirApp         = null,
   _dirAppLang     = null,
   _iniFname       = "h4w.ini",
   _jarFname       = "res.jar",
   _errLast        = null;
   /**
    * Set by the -debug option; at level 99, exec echoes each command line. _warnCnt counts warn
    * calls so the header line is written once.
    */
   private static int
   _debug          = 0,
   _warnCnt        = 0;

   /**
    * log10(e), used by log10 to turn a natural logarithm into base 10.
    */
   public static final double
   Log10e = 0.434294481903252;

   // Initialization
   private static int
   _hB,                    // Button height
   _hL,                    // Label height
   _wL;                    // Label width

   static {
      // Measures a one-character label and button once, when the class loads. wl, hl and hb
      // multiply these sizes to size windows by text rows and columns. A later look-and-feel
      // change through lookJava or lookNative does not re-measure them.
      Dimension
      dL  = new JLabel("M").getPreferredSize();

      _wL    = dL.width;
      _hL    = dL.height;
      _hB    = new JButton("M").getPreferredSize().height;
   }

   private static JFrame
   _top      = null;
   private static Toolkit
   _tk     = Toolkit.getDefaultToolkit();
   /**
    * Single instances managed by working and msgSaved; a non-null value means that dialog is
    * currently shown.
    */
   private static JDialog
   _working  = null,
   _saved    = null;
   /**
    * _useJar is decided in initDir. _fatalRecurse is set by the first fatal call and never
    * cleared, because fatal ends the process. _isResOpt records that -res was given.
    */
   private static boolean
   _useJar         = true,        // Use jar file
   _fatalRecurse   = false,
   _isResOpt       = false;
   private static String
   _workingStr    = null;

   /**
    * Component that gets focus back when the working dialog is closed.
    */
   private static Component _workingParent = null;
   private static long      _timer0        = 0;
   private static String    _langRead      = null;
   /**
    * One-shot text for the next working(true) call; that call clears it.
    */
   private static String    _workingStrOverride  = null;

   /**
    * When null, saveOutput(true) builds a default name under the work directory's tmp folder.
    */
   private static String
   _saveOutputFname = null;

   /**
    * Taken from the default locale when the class loads; dbl2loc, loc2dec and dectoa use it.
    */
   public static final char  DecimalPt = (new DecimalFormatSymbols()).getDecimalSeparator();
   public static final String DecimalPtStr = String.valueOf(DecimalPt);
   /**
    * Compares the version strings as text, character by character. For example, "1.8.0" sorts
    * after "1.4", so this is true.
    */
   public static final boolean Is1P4 = javaVersion().compareTo("1.4") >= 0;

   // getxxx() functions
   public static String    app()         { return _app; }
   public static String    argv()        { return _argv; }
   public static String[]  argv0()       { return _argv0; }
   /**
    * Turns the characters into a string and parses it with the same rules and error flag as
    * atoi(String).
    */
   public static int       atoi(char[] buf) { return atoi(String.valueOf(buf)); }
   public static boolean   atoErr()      { return _atoErr; }
   public static void      beep()        { Toolkit.getDefaultToolkit().beep(); }
   public static char      decimalPt()   { return DecimalPt; }
   public static String    decimalPtStr(){ return DecimalPtStr; }
   /**
    * Two decimal places, using the locale's decimal separator.
    */
   public static String    dectoa(long val) { return dectoa(val, 2, false); }
   public static String    dirApp()      { return _dirApp; }
   public static String    dirAppLang(){ return _dirAppLang; }
   public static String    dirRes()      { return _dirRes; }
   public static String    dirShare()    { return _dirShare; }
   public static String    dirShareAll() { return _dirShareAll; }
   public static String    dirJars()     { return dirWork("jars"); }
   public static String    dirWork()     { return _dirWork; }
   /**
    * Joins through buildFileName, so the trailing separator on _dirWork does not produce a doubled
    * separator.
    */
   public static String    dirWork(String fname) { return buildFileName(_dirWork, fname); }
   public static int       dpi()         { return _tk.getScreenResolution(); }
   public static String    dtoa(double val) { return dtoa(val, 2, 0); }
   public static String    dtoa(double val, int dec)  { return dtoa(val, dec, 0); }
   public static String    dump(PrintStream pw, byte[] bytes) { return dump(pw, bytes, 0, bytes.length); }
   public static String    dump(byte[] bytes) { return dump(bytes, 0, bytes.length);  }
   public static String    dump(byte[] bytes, int beg, int len) { return dump(System.out, bytes, beg, len); }
   /**
    * The catalog text for Err.FileCantOpen comes first, then the file name, then the optional
    * detail; a null detail adds nothing.
    */
   public static void      errFileOpen(String fname, String e) { err(str("Err.FileCantOpen") +  fname + (e == null ? "" : e)); }
   public static String    errLast()     { return _errLast; }
   public static int       exec(String exe, boolean wait) { return exec(exe, wait, null); }
   public static Sect      getId0()      { return _id0; }
   public static Sect      getId1()      { return _id1; }
   public static int       h()           { return _tk.getScreenSize().height; }
   public static int       hb()          { return _hB; }
   public static int       hb(int rows)  { return _hB * rows; }
   public static int       hl()          { return _hL; }
   /**
    * The product is truncated toward zero; for example, 1.5 rows of a 16-pixel label gives 24.
    */
   public static int       hl(double rows)   { return (int)(rows * _hL); }
   public static int       hl(int rows)  { return _hL * rows; }
   public static String    htoa(long val) { return htoa(val, 0, false); }
   public static String    htoa(long val, int width) { return htoa(val, width, false); }
   public static String    str(String fld){ return expandByCatalog(fld, false); }
   public static String    expandByCatalogOrDie(String fld) { return expandByCatalog(fld, true); }
   public static StrList   iArray(String fld){ return iArray(fld, false); }
   public static void      id1(Sect id1) { _id1 = id1; }
   public static StrList   ifArray(String fld){ return iArray(fld, true); }
   public static String    iniFname()    { return _iniFname; }
   /**
    * Case-insensitive by default; the three-argument form below can compare exactly.
    */
   public static int       inStr(String val, String[] array) { return inStr(val, array, true); }
   public static boolean   isBlank(String src){ return (src == null || src.trim().length() == 0); }
   /**
    * True while no language has been set, as well as when the language is English.
    */
   public static boolean   isEnglish()     { return _lang == null || _lang.equalsIgnoreCase(English); }
   public static boolean   isDir(String dname) { return isDir(dname, 0); }
   public static boolean   isFile(String fname) { return isFile(fname, 0); }
   /**
    * Joins with '/', which isFile converts to the platform separator. If the file is missing, no
    * message is shown.
    */
   public static boolean   isFile(String dir, String name) { return isFile(dir + "/" + name, 0); }
   public static boolean   isFile(String dir, String name, int isF) { return isFile(dir + "/" + name, isF); }
   /**
    * isFile0 is true when the file is missing or has zero length.
    */
   public static boolean   isFile0(String f) { return isFile0(f, 0); }
   public static boolean   isFile0(String dir, String name) { return isFile0(dir + "/" + name, 0); }
   public static boolean   isFile0(String dir, String name, int isF) { return isFile0(dir + "/" + name, isF); }
   public static boolean   isHiW()       { return w() >= HiW; }
   public static boolean   isHidpi()     { return dpi() >= HiDPI; }
   public static boolean   isNumber(char[] val) { return isNumber(String.valueOf(val)); }
   public static boolean   isResOpt()    { return _isResOpt; }
   /**
    * True only when h4j.jar is present in the work directory.
    */
   public static boolean   is5x()        { return isFile(dirWork(), "h4j.jar"); }
   public static String    jarFname()    { return _jarFname; }
   public static String    javaExtDir()  { return System.getProperty("java.ext.dirs"); }
   public static String    javaVersion() { return System.getProperty("java.version"); }
   public static String    lang()        { return _lang; }
   /**
    * Stores the value without checking it; init0 and init1 may later reset it to English if no
    * matching directory or jar entry exists.
    */
   public static String    lang(String lang) { _lang = lang; return _lang; }
   public static String    langRead()    { return _langRead; }
   public static void      langReadSet(String v) { _langRead = v; }
   public static File      lastIsFile()  { return _lastIsFile; }
   public static String    lastIsFname() { return _lastIsFname; }
   public static boolean   local()       { return _local; }
   public static boolean   local(boolean v)  { _local = v; return _local; }
   public static String    ltoa(long val){ return ltoa(val, 0, false); }
   public static String    ltoa(long val, int width) { return ltoa(val, width, false); }
   public static long      memFree()     { return Runtime.getRuntime().freeMemory(); }
   public static long      memTotal()    { return Runtime.getRuntime().totalMemory(); }
   public static boolean   mkdir(String dname) { return mkdir(dname, false); }

   /**
    * Clamps v into [min, max]: range(0, 10, 15) gives 10 and range(0, 10, -3) gives 0. If min is
    * greater than max, the result is min.
    */
   public static int      range(int min, int max, int v)  {
      return Math.max(min, Math.min(max, v));
   }

   public static long range(long min, long max, long v)  {
      return Math.max(min, Math.min(max, v));
   }

   public static double range(double min, double max, double v)  {
      return Math.max(min, Math.min(max, v));
   }

   public static float range(float min, float max, float v)  {
      return Math.max(min, Math.min(max, v));
   }

   // Remove a file/directory
   public static boolean rm(String dir, String fname) {
      // The directory and name are joined before a single delete attempt.
      return rm(buildFileName(dir, fname));
   }

   /**
    * One attempt with no wait; a path that does not exist counts as removed.
    */
   public static boolean rm(String fname) { return rm(fname, 1, 0); }

   public static void    setDirRes(String dir) { _dirRes = dir; }
   public static String  setErrLast(String err) { _errLast = err; return _errLast; }
   public static void    setIniFname(String fname) { _iniFname = fname; }

   /**
    * Joins with '/' and normalizes. Doubled separators collapse, so "a/" plus "b" becomes "a/b".
    */
   public static String  buildFileName(String dir, String fname) { return normalizePathSeparators(dir + '/' + fname); }

   public static void    stackTrace()    { stackTrace(null, 0); }
   /**
    * Whole seconds, truncated, from the millisecond clock.
    */
   public static long    time()          { return (S.timeMs() / 1000); }
   public static long    timeMs()        { return System.currentTimeMillis(); }
   public static Toolkit tk()            { return _tk; }
   public static JFrame  getTopFrame()   { return _top; }
   public static JFrame  setTopFrame(JFrame p)   { _top = p; return p; }
   public static boolean useJar()        { return _useJar; }
   public static int     w()             { return _tk.getScreenSize().width; }
   public static int     wl()            { return _wL; }
   public static int     wl(double cols) { return (int)(_wL * cols); }
   public static int     wl(int cols)    { return _wL * cols; }

   public static void      working(boolean set)       { working(set, getTopFrame()); }
   public static String    workingStr()               { return _workingStr; }
   public static void      workingStrOverride(String v) { _workingStrOverride = v; }
   public static JDialog   workingDlg()               { return _working; }
   /**
    * The object must be a String, or the cast throws ClassCastException.
    */
   public static int       otoi(Object o)             { return S.atoi((String)o);  }
   public static void      setSaveOutputFname(String v) { _saveOutputFname = v; }

   /**
    * Prints to standard output. Mode 1 also shows the exception text in an error dialog through
    * err. Any other mode only prints.
    */
   public static void stackTrace(Exception e, int mode) {
      if (e != null) {
         e.printStackTrace(System.out);
         if (mode == 1)
            err(e.toString());
      } else {
         // Generate an exception to get a stack trace
         try {
            // A new Throwable records the current call stack, so callers can print where they were
            // called from without a real error.
            Throwable d = new Throwable();
            d.printStackTrace(System.out);
         } catch (Exception e1) {
            debug(e1.toString());
         }
      }
   }

   public static String tmpDir() {
      return dirWork("tmp");
   }

   /**
    * The tmp folder is not created here; saveOutput creates it when needed.
    */
   public static String tmpFname(String fname) { return buildFileName(tmpDir(), fname); }

   public static void fatal(String msg) {
      fatal(msg, true);
   }

   /**
    * The name is stored as given; initDir normalizes it later. If the file exists, the resource
    * directory becomes the base name up to its first dot, for example "res" for "lib/res.jar".
    */
   public static void setJarFname(String fname) {
      File f = new File(normalizePathSeparators(fname));
      _jarFname = fname;
      if (f.isFile()) {
         String base = f.getName();
         _dirRes = base.substring(0, base.indexOf(".")); // dir name w/o trailing slash
      }
   }

   /**
    * The jar and ini names are applied before the arguments are parsed, so -jfn and -ini on the
    * command line still override them.
    */
   static public void init0(String[] argv, String jarFname, String iniFname) {
      if (jarFname != null) setJarFname(jarFname); // Normal name = "res.jar"
      if (iniFname != null) setIniFname(iniFname); // No Normal name
      init0(argv);
   }


   // See if we have a language file
   static public void init0(String[] argv) {
      // Stops the program when the runtime is older than 1.5.
      testJavaVersion("1.5", true);
      // A null argument array is replaced by a single blank argument, which matches no option in
      // initDir.
      _argv0 = (argv != null ? argv : new String[] { " " });

      // The directories must be resolved first: the language file and the share folders below are
      // looked up under them.
      initDir(_argv0);

      // Language precedence: a -lang option, then the .language file in the work directory, then
      // the default locale's language.
      if (isBlank(_lang)) {
         // The length check reads _lastIsFile set by the isFile call just before it. The && stops
         // evaluation when the file is missing.
         if (isFile(_dirWork, LangFname) && _lastIsFile.length() >= 2) {
            String l = file2str(buildFileName(_dirWork, LangFname), true, true);
            if (l != null && l.length() >= 2) {
               _langRead = l;
               lang(l);
            }
         }
         if (isBlank(_lang)) {
            lang(Locale.getDefault().getLanguage());
         }
      }

      // Records the resolved settings in the same option syntax that initDir parses.
      _argv = "-work " + _dirWork + " " + "-res " + _dirRes + " " + "-jfn "  + _jarFname + " " + "-ini "  + _iniFname + " " + "-lang " + _lang  + " ";

      // See if we have a directory for the specified language
      if (!isDir(_dirShare+lang())) {
         // If there is no share folder for the language, it may still exist inside the jar. The
         // language falls back to English when neither the folder nor a share/<lang>/ids.ini entry
         // exists.
         boolean found = false; // Set if the dir is inside the jar file
         if (_jarFname != null)
            found = new ZfZe(jarFname(), "share/" + lang() + "/ids.ini").nonZero();

         if (!found) {
            lang(English);
         }
      }
      // _dirShare already ends with a separator, so the language name is appended directly. Both
      // results end with a separator.
      _dirShareLang = normalizePathSeparators(_dirShare + lang() + '/');
      _dirShareAll  = normalizePathSeparators(_dirShare + "all" + '/');

      // The shared ids catalog is opened with Key.Kfatal. The first section becomes _id0, which
      // every expandByCatalog call falls back to.
      _keyIds = new Key(_dirShareLang, "ids.ini", Key.Kfatal);
      _keyIds._dollar = true;
      _id0    = _keyIds.s(0);

      // The help catalog is opened with Key.Knull, and _idHelp0 is set only when good() reports it
      // loaded.
      _keyHelp0 = new Key(_dirShareLang, "help.ini", Key.Knull);

      Unzip.close(null);
      if (_keyHelp0.good()) {
         _keyHelp0._dollar = true;
         _idHelp0 = _keyHelp0.s(0);
      }

      // Make sure we've got a sorted copy of the keys
      _keyIds.sort();
      // The key list and the sections are sorted after loading, once _idHelp0 may also have been
      // set.
      _id0.sort();
      if (_idHelp0 != null)
         _idHelp0.sort();
   }

   // Parse the command line options and set up the work, resource and share directories
   private static void initDir(String[] argv) {
      // Only local mode replaces the default "." with the process's current directory; -work below
      // can still override it.
      if (_local) {
         _dirWork = System.getProperty("user.dir");   // Get working dir
      }
      if (argv != null) {
         // Each value option takes the next argument through ++ia, and unknown options are
         // skipped. -debug takes a level only when the next argument does not start with '-'. So
         // "-debug 3" sets 3, while "-debug -lang de" sets 1 and still reads -lang.
         for (int ia = 0; ia < argv.length; ia++) {
            if (argv[ia].equals("-work")) {
               _dirWork = argv[++ia];
            } else if (argv[ia].equals("-jfn")) {
               _jarFname = argv[++ia];
            } else if (argv[ia].equals("-ini")) {
               _iniFname = argv[++ia];
            } else if (argv[ia].equals("-lang")) {
               lang(argv[++ia]);
            } else if (argv[ia].equals("-res")) {
               _dirRes = argv[++ia];
               _isResOpt = true;
            } else if (argv[ia].equals("-debug")) {
               // Debug can come with or without a level
               if (ia + 1 < argv.length && argv[ia + 1].charAt(0) != '-')
                  _debug = Integer.parseInt(argv[++ia]);
               else
                  _debug = 1;
            }
         }
      }

      // A trailing separator is added so later concatenation works. A relative resource directory
      // is then placed under the work directory. isDirAbs treats a leading '.' as absolute, so
      // "./res" is not prefixed.
      _dirWork = normalizePathSeparators(_dirWork + '/');
      _jarFname = normalizePathSeparators(_jarFname);
      if (!isDirAbs(_dirRes)) {
         _dirRes = _dirWork + _dirRes;
      }
      _dirRes   = normalizePathSeparators(_dirRes + '/');
      _dirShare = normalizePathSeparators(_dirRes + "share/");

      // The starting guess is that the jar is needed whenever the resource or share folder is
      // missing. When the jar is found below, this value stays as it is.
      _useJar = !isDir(_dirRes) || !isDir(_dirShare);

      // A missing work directory ends the program, because every log, tmp and ini path is built
      // under it.
      if (!isDir(_dirWork)) {
         fatal("Work dir not found: " + _dirWork);
      }
      // A relative ini name is placed under the work directory.
      if (!isDirAbs(_iniFname)) {
         _iniFname = S.buildFileName(_dirWork, _iniFname);
      }

      // The jar is looked for as given, then under the work directory. If both fail, the resource
      // and share folders must exist, or the program stops, and the jar is not used.
      if (!isFile(_jarFname)) {
         if (isFile(_dirWork + _jarFname)) {
            _jarFname = normalizePathSeparators(_dirWork + _jarFname);
         }

         // Now if not found, set the resource dir
         if (!isFile(_jarFname)) {
            if (!isDir(_dirRes)) {
               fatal("Resource dir not found: " + _dirRes);
            }
            if (!isDir(_dirShare)) {
               fatal("Share dir not found: " + _dirShare);
            }
            _useJar = false;
         }
      }
   }


   /**
    * Stops output capture before exiting so the captured text is kept.
    */
   public static void saveAndExit(int code) {
      saveOutput(false);
      System.exit(code);
   }

   public static void saveAndExit() {
      saveAndExit(0);
   }

   /**
    * Calls that match the current state do nothing: starting while started, or stopping while
    * stopped. Capture is started only when SaveOutput.isStart is false, so repeated starts are
    * ignored.
    */
   public static void saveOutput(boolean begin) {
      if (begin && SaveOutput.isStart || (!begin && !SaveOutput.isStart))
         return;
      if (begin) {
         try {
            // The default name is tmp/debug_<app>.txt under the work directory; the tmp folder is
            // created if missing. init1 sets _app before calling this, so the name includes the
            // application.
            if (_saveOutputFname == null) {
               String dir = buildFileName(dirWork(), "tmp");

               if (!isDir(dir))
                  mkdir(dir);
               _saveOutputFname = normalizePathSeparators(dir + '/' + "debug_" + _app + ".txt");
            }

            SaveOutput.start(_saveOutputFname);
         } catch (Exception e) {
            err(e.toString());
         }
      } else {
         SaveOutput.stop();
      }
   }


   // Set up the application's resource directories and catalogs
   public static String init1(String app, String idsFname, String helpFname) {
      // The jar entry path is built with the language in effect before any fallback below.
      String path = app + '/' + lang() + '/';
      // Set up the application directory
      _app = app;
      // The application folder sits under the resource directory, with one subfolder per language.
      _dirApp = normalizePathSeparators(S.dirRes() + app);
      _dirAppLang = normalizePathSeparators(_dirApp + '/' + lang() + '/');

      // Capture starts only after init0 has set _argv.
      if (_argv != null) {
         saveOutput(true);
      }
      // _dirAppLang does not exist; the resources may be only in the jar file
      if (!isDir(_dirAppLang)) {
         // If the language folder is missing, a jar entry named <app>/<lang>/<idsFname> is
         // accepted instead. Without either, the global language becomes English, which also
         // changes later lookups everywhere.
         boolean found = false;   // Set if the dir is inside the jar file
         if (useJar()) {
            // See if path, lang is inside the resource jar file
            found  = new ZfZe(jarFname(), path + idsFname).nonZero();
         }
         if (!found) {
            // Directory doesn't exist, check the English version
            lang(S.English);
            _dirAppLang = normalizePathSeparators(_dirApp + '/' + lang() + '/');
         }
      }

      if (idsFname != null) {
         // The first section of the application ids file becomes _id1. expandByCatalog checks it
         // before the shared _id0, so application strings override shared ones.
         _id1 = new Key(_dirAppLang, idsFname, Key.Kfatal).s(0);
         _id1._key._dollar = true;
         _id1.sort();
      }

      if (helpFname != null) {
         _keyHelp1 = new Key(_dirAppLang, helpFname, Key.Knull);
      }

      // Resolved after _id1 is loaded so the application catalog can supply the working text.
      _workingStr = expandByCatalog(TextWorking, false);
      if (_keyHelp1 != null && _keyHelp1.good()) {
         _keyHelp1.sort();
         _idHelp1 = _keyHelp1.s(0);
      }
      // Returns the language folder actually chosen, which is the English one after a fallback.
      return _dirAppLang;
   }

   /**
    * A blank name is not absolute.
    */
   public static boolean isDirAbs(String dir) {
      if (S.isBlank(dir)) return false;
      char ch = dir.charAt(0);

      // A leading '/', '\\' or '.', or a drive letter form such as "C:x", counts as absolute. So
      // "res" is relative while "./res" and "C:res" are not.
      return ch == '/' || ch == '\\' || ch == '.' || (dir.length() >= 2 && dir.charAt(1) == ':');
   }


   /**
    * Looks in _id1 first with Sect.Null, then in _id0 with Sect.Fatal or Sect.Fake depending on
    * isFatal. A value longer than one character that starts with '$' is a reference. For example,
    * if "A" holds "$B", the result is whatever "B" expands to.
    */
   public static String expandByCatalog(String fld, boolean isFatal) {
      Sect.ST status = (isFatal ? Sect.Fatal : Sect.Fake);
      String   Result = (_id1 == null ? null : _id1.fieldValue(fld, Sect.Null, 0));

      if (Result == null) {
         // Throws when the key is not in _id1 and the shared catalog has not been loaded yet, for
         // example before init0.
         if (_id0 == null)
            throw new NullPointerException("Error expanding " + fld);

         Result = _id0.fieldValue(fld, status, 0);
      }
      if (Result.length() > 1 && Result.charAt(0) == '$') {
         Result = expandByCatalog(Result.substring(1), isFatal);
      }
      return Result;
   }

   /**
    * Blank names give null. One leading '$' is dropped so a reference string can be passed
    * directly. Lookup order is the same as expandByCatalog: application catalog, then shared
    * catalog.
    */
   public static StrList iArray(String fld, boolean isFatal) {
      if (S.isBlank(fld)) return null;
      if (fld.startsWith("$")) fld = fld.substring(1);
      Sect.ST status = (isFatal ? Sect.Fatal : Sect.Fake);
      StrList Result = (_id1 == null ? null : _id1.ff(fld, Sect.Null));
      if (Result == null) {
         Result = _id0.ff(fld, status);
      }
      return Result;
   }


   /**
    * Expands with isFatal set, then passes the text to Sect.f2And.
    */
   public static String ifAnd(String fld) {
      String Result = expandByCatalogOrDie(fld);
      return Sect.f2And(Result);
   }


   public static String iAnd(String fld) {
      String Result = expandByCatalog(fld, false);
      // A null expansion gives an empty string instead of calling Sect.f2And.
      return Result == null ? "" : Sect.f2And(Result);
   }



   /**
    * Lookup order: shared help, application help, then the catalog key "Help." plus fld. A blank
    * result becomes a visible marker such as "*** Save ***". A '$' value is resolved through help
    * again, so references can point at other help entries.
    */
   public static String help(String fld) {
      String Result = null;

      if (_idHelp0 != null) {
         Result = _idHelp0.fieldValue(fld, Sect.Null, 0);
      }
      if (Result == null && _idHelp1 != null) {
         Result = _idHelp1.fieldValue(fld, Sect.Null, 0);
      }
      if (Result == null) {
         Result = str("Help." + fld);
      }

      if (S.isBlank(Result)) {
         Result = "*** " + fld + " ***";
      } else if (Result.length() > 1 && Result.charAt(0) == '$') {
         Result = help(Result.substring(1));
      }
      return Result;
   }


   // Make path separators right for the OS
   public static String normalizePathSeparators(String src) {
      // Null and empty input are returned unchanged.
      if (src == null || src.length() == 0)
         return src;
      StringBuffer buf = new StringBuffer(src);
      StringBuffer Result = new StringBuffer();

      // The separator from the other platform is converted first; on Unix that is the backslash.
      final char   goodB = File.separatorChar;
      final char   badB  = (goodB == '/' ? '\\' : '/');

      // Set stuff to forward slash on Linux/Unix and back slash on Windoze
      for (int ia = 0; ia < buf.length(); ia++) {
         if (buf.charAt(ia) == badB)
            buf.setCharAt(ia, goodB);
      }

      // The first two characters are copied as they are so a leading double separator, such as a
      // network share prefix, survives. After them a separator that follows another is dropped. On
      // Unix "a\b//c" becomes "a/b/c" and "//x//y" becomes "//x/y".
      Result.append(buf.charAt(0));
      if (src.length() >= 2) {
         Result.append(buf.charAt(1));

         for (int ia = 2; ia < buf.length(); ia++) {
            if (buf.charAt(ia) != goodB || buf.charAt(ia - 1) != goodB) {
               Result.append(buf.charAt(ia));
            }
         }
      }

      return Result.toString();
   }


   public static String slashFwd(String src) {
      if (src == null || src.length() == 0)
         return src;
      // Normalizes first, so doubled separators are collapsed, then forces forward slashes on
      // every platform.
      StringBuffer Result = new StringBuffer(normalizePathSeparators(src));

      final char   goodB = '/';
      final char   badB  = '\\';

      // Convert all back slashes to forward slashes
      for (int ia = 0; ia < Result.length(); ia++) {
         if (Result.charAt(ia) == badB)
            Result.setCharAt(ia, goodB);
      }

      return Result.toString();
   }



   /**
    * status 0 checks silently, 1 ends the program and 2 shows an error dialog, through fErr. A
    * blank name counts as missing.
    */
   public static boolean isFile(String fname, int status) {
      File f = (S.isBlank(fname) ? null : new File(normalizePathSeparators(fname)));
      boolean Result = f == null ? false : f.isFile();

      // On a reported failure this returns before updating _lastIsFile, so the previous value
      // stays.
      if (!Result && status > 0) {
         fileNotFound(f.toString(), status);
         return false;
      }

      // For a silent check, the File is recorded even when missing. The absolute name is recorded
      // only on success.
      _lastIsFile  = f;
      _lastIsFname = (Result ? f.getAbsolutePath() : null);

      return Result;
   }

   public static boolean isFile0(String fname, int status) {
      // Short-circuit order matters: the length is read from _lastIsFile only after isFile
      // succeeded, so it refers to this file.
      return !isFile(fname, status) || _lastIsFile.length() < 1;
   }

   /**
    * Returns -1 when the name is not a regular file, which keeps it apart from an empty file at 0.
    */
   public static long fileLength(String fname) {
      long Result = isFile(fname, 0) ? _lastIsFile.length() : -1;
      return Result;
   }


   public static void fileNotFound(String fname, int status) {
      // Before the shared catalog is loaded, a fixed English prefix is used so the message can
      // still be built.
      String msg = (_id0 == null ? "File not found: " : expandByCatalogOrDie(S.ErrFileNotFound));
      fErr(status, msg + fname);
   }

   /**
    * Unlike fileNotFound, this only builds the text and needs the catalog to be loaded.
    */
   public static String fileNotFoundStr(String fname) {
      return str(S.ErrFileNotFound) + fname;
   }


   public static boolean isDir(String dname, int status) {
      // A null name is checked as the fixed name "_null_file" instead of throwing.
      String name = normalizePathSeparators(dname == null ? "_null_file" : dname);
      // "." and "./" are accepted without touching the file system.
      if (name.equals(".") || name.equals(normalizePathSeparators("./"))) return true;  // Current dir always exists
      File f = new File(name);

      boolean Result = f.isDirectory();
      if (!Result && status > 0) {
         fErr(status, str(ErrDirNotFound) + name);
      }

      return Result;
   }

   /**
    * 1 is fatal and 2 shows an error dialog; any other status does nothing.
    */
   public static void fErr(int status, String msg) {
      if (status == 1)
         fatal(msg);
      else if (status == 2)
         err(msg);
   }


   // Display and log fatal error
   public static void fatal(String msg, boolean showStack) {
      // The message as passed, before any '$' expansion, is also given to the dialog.
      String origMsg = msg;

      // Prevent recursive calls
      if (_fatalRecurse) return;
      // Set before any step that could fail. If catalog expansion or the dialog calls fatal again,
      // that inner call returns at once and this one still reaches exit.
      _fatalRecurse = true;

      // Write log file
      if (_local) {
         try {
            // Appends to error.txt in the work directory. dirWork() ends with a separator, so
            // plain concatenation gives a valid path.
            FileOutputStream out = new FileOutputStream(S.dirWork() + "error.txt", true);
            PrintStream pw = new PrintStream(out);

            String[] dt = DT.dt();
            pw.println(dt[0] + " " + dt[1] + " ");
            pw.println(msg);
            // The stack trace shows how fatal was reached, not the cause of any exception.
            if (showStack) {
               Throwable d = new Throwable();
               d.printStackTrace(pw);
            }
            pw.close();
         } catch (IOException e) {
            ErrorDialog.showDialog(getTopFrame(), "Internal Error", e);
         }
      }

      // Display error message
      if (msg == null) {
         // A null message skips the dialog and goes straight to stopping capture and exiting.
         msg = "No Msg";
      } else {
         if (msg.startsWith("$")) {
            msg = expandByCatalogOrDie(msg.substring(1));
         }
         ErrorDialog.showDialog(getTopFrame(), msg, origMsg);
      }
      // Capture is stopped before exit so the captured text is kept; exit code 1 marks the
      // failure.
      S.saveOutput(false);
      System.exit(1);
   }

   public static void warn(String msg) {
      // Outside local mode nothing is printed or written.
      if (_local) {
         // A null message becomes empty and is written to the file but not printed.
         if (msg == null) {
            msg = "";
         } else {
            System.out.println(msg);
         }

         try {
            // Appends to warning.txt in the work directory, opening and closing the file on every
            // call.
            FileOutputStream out = new FileOutputStream(S.dirWork() + "warning.txt", true);
            PrintStream pw = new PrintStream(out);

            Calendar now = Calendar.getInstance();
            // Seconds and milliseconds are zero-padded; 7 s and 45 ms give "07.045".
            String ms = (ltoa(now.get(Calendar.SECOND), 2, true) + '.' + ltoa(now.get(Calendar.MILLISECOND), 3, true));
            // The header line, built from DT.dt() and the application name, is written only for
            // the first warning in the process.
            if (_warnCnt++ == 0) {
               String dt[] = DT.dt();
               pw.println(dt[0] + " " + dt[1] + ' ' + _app);
            }

            pw.println(ms + ' ' + _app + ' ' + msg);
            pw.close();
         } catch (IOException e) {
            JOptionPane.showMessageDialog(getTopFrame(), e.toString(), "Error", JOptionPane.WARNING_MESSAGE);
         }
      }
   }


   /**
    * Always passes the message to the logger at FINE level. Printing also needs local mode and a
    * non-null message.
    */
   public static void debug(String msg) {
      logger.fine(msg);

      if (local() && msg != null) {
         // A trailing '\r' is stripped and no newline is printed, so the next message continues on
         // the same console line.
         if (msg.endsWith("\r")) {
            System.out.print(msg.substring(0, msg.length() - 1));
         } else {
            System.out.println(msg);
         }
      }
   }


   /**
    * The buffer is changed in place, and only when trimming removed something.
    */
   public static void trim(StringBuffer src) {
      // Remove leading and trailing whitespace
      String tmp = src.toString().trim();

      if (tmp.length() != src.length()) {
         src.setLength(0);
         src.append(tmp);
      }
   }

   public static void trimL(StringBuffer src) {
      int pos;
      for (pos = 0; pos < src.length() && Character.isWhitespace(src.charAt(pos)); pos++)
         ;

      // pos is the count of leading whitespace characters; the buffer is rebuilt without them.
      if (pos > 0) {
         String tmp = src.toString();
         src.setLength(0);
         src.append(tmp.substring(pos));
      }
   }

   public static void trimR(StringBuffer src) {
      int len;

      // Cutting the length drops trailing whitespace in place, without copying.
      for (len = src.length(); len > 0 && Character.isWhitespace(src.charAt(len - 1)); len--)
         ;
      src.setLength(len);
   }

   /**
    * Looks at the whole string.
    */
   public static String trimR(String src)             { return trimR(src, src.length()); }

   /**
    * Looks only at the first len characters, limited to the string's length. trimR("ab  cd", 4)
    * gives "ab". The same string object comes back only when nothing was removed and len covered
    * the whole string.
    */
   public static String trimR(String src, int len) {
      int len1, len0;
      len0 = len1 = Math.min(len, src.length());


      for (; len1 > 0 && Character.isWhitespace(src.charAt(len1 - 1)); len1--)
         ;

      return (len1 == len0 && len == src.length()) ? src : src.substring(0, len1);
   }

   /**
    * Switches to the cross-platform look and feel and refreshes the tree under c. A failure ends
    * the program. Sizes measured at class load are not updated.
    */
   public static void lookJava(Component c) {
      try {
         UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
         SwingUtilities.updateComponentTreeUI(c);
      } catch (Exception e) {
         fatal("Could not load Java look and Feel.");
      }
   }

   /**
    * Same as lookJava but with the platform look and feel; the exception text is added to the
    * fatal message.
    */
   public static void lookNative(Component c) {
      try {
         UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
         SwingUtilities.updateComponentTreeUI(c);
      } catch (Exception e) {
         fatal("Couldn't load local Look and Feel." + e);
      }
   }

   /**
    * Returns the parent path, or null when the name has no parent part.
    */
   public static String dir(String fname) {
      File file = new File(S.normalizePathSeparators(fname));
      return (file.getParent());
   }


   /**
    * Zero or negative values give up the thread's turn instead of sleeping. Interruption is only
    * logged through debug.
    */
   public static void sleep(int ms) {
      try {
         if (ms <= 0) {
            Thread.yield();  // Only gives up the rest of the timeslice
         }
         else {
            Thread.sleep(ms);
         }
      } catch (Exception e) {
         debug(e.toString());
      }
   }

   /**
    * Negative sizes are made positive, and the size is capped at the screen. The window is centred
    * and raised 20 pixels, never past the top-left corner. On a 1024x768 screen, 400x300 gives x =
    * 312 and y = 214.
    */
   public static void centerWin(Window win, int w, int h) {
      int sw = S.w();
      int sh = S.h();

      w = Math.min(sw, Math.abs(w));
      h = Math.min(sh, Math.abs(h));
      sw = Math.max(0, (sw - w) / 2);
      sh = Math.max(0, ((sh - h) / 2) - 20);
      win.setBounds(sw, sh, w, h);
   }

   public static void centerWinFrame(Window win) {
      centerWinFrame(win, win.getWidth(), win.getHeight());
   }

   /**
    * With no top frame this falls back to centring on the screen.
    */
   public static void centerWinFrame(Window win, int w, int h) {
      if (_top == null) {
         centerWin(win, w, h);
      } else {
         Rectangle r  = _top.getBounds();
         int       sw = S.w();
         int       sh = S.h();

         w = Math.min(sw, Math.abs(w));
         h = Math.min(sh, Math.abs(h));
         // The window is centred on the top frame, then clamped to stay on screen. With a frame at
         // x 900 and width 400, a 300-wide window would start at 950 and is clamped to 1024 - 300
         // = 724.
         sw = S.range(0, sw - w, r.x + r.width / 2 - w / 2);
         sh = S.range(0, sh - h, r.y + r.height / 2 - h / 2 - 20);
         win.setBounds(sw, sh, w, h);
      }
   }


   public static void centerWinRowCol(Window win, int rows, int cols)  {
      int sw = S.w();
      int sh = S.h();
      // The size comes from the label metrics measured at class load, capped at the screen size.
      int w  = Math.min(sw, wl(cols));
      int h  = Math.min(sh, hl(rows));

      sw = Math.max(0, (sw - w) / 2);
      sh = Math.max(0, (sh - h) / 2 - 20);
      win.setBounds(sw, sh, w, h);
   }


   /**
    * Sets the text for the five supported component types, then paints at once instead of waiting
    * for a queued repaint. Any other type with a non-null message is fatal. A null message only
    * repaints.
    */
   public static void paintNow(JComponent j, String msg) {
      Dimension d = j.getSize();

      if (msg != null) {
         if (j instanceof JTextArea)
            ((JTextArea) j).setText(msg);
         else if (j instanceof JLabel)
            ((JLabel) j).setText(msg);
         else if (j instanceof JButton)
            ((JButton) j).setText(msg);
         else if (j instanceof JTextField)
            ((JTextField) j).setText(msg);
         else if (j instanceof JProgressBar) {
            ((JProgressBar) j).setString(msg);
         } else
            S.fatal("paintNow: "  + j.toString());
      }
      j.paintImmediately(0, 0, d.width, d.height);
   }


   public static void ok(String id)  {
      ok(id, null);
   }

   public static void err(String id)  {
      err(id, null);
   }

   /**
    * A '$' id is expanded through the catalog, and carriage returns are removed. The message
    * dialog is modal, so focus is given to jc only after the user closes it.
    */
   public static void ok(String id, Object jc) {
      if (id.startsWith("$"))
         id = expandByCatalogOrDie(id.substring(1));
      if (id.indexOf('\r') > -1)
         id = delSlashR(id);
      JOptionPane.showMessageDialog(getTopFrame(), id);

      if (jc != null) {
         if (jc instanceof JComponent) {
            ((JComponent)jc).requestFocus();
         } else if (jc instanceof Window) {
            ((Window)jc).requestFocus();
         }
      }
   }

   /**
    * Like ok, but ids starting with "Err." are also treated as catalog keys. The final text is
    * stored in _errLast, and the dialog title comes from the ErrTitle entry.
    */
   public static void err(String id, Object jc) {
      if (id.startsWith("$")) {
         id = expandByCatalogOrDie(id.substring(1));
      } else if (id.startsWith("Err.")) {
         id = expandByCatalogOrDie(id);
      }
      if (id.indexOf('\r') > -1) {
         id = delSlashR(id);
      }
      _errLast = id;
      JOptionPane.showMessageDialog(getTopFrame(), id, expandByCatalogOrDie(S.ErrTitle), JOptionPane.WARNING_MESSAGE);

      if (jc != null) {
         if (jc instanceof JComponent) {
            ((JComponent)jc).requestFocus();
         } else if (jc instanceof Window) {
            ((Window)jc).requestFocus();
         }
      }
   }

   public static String delSlashR(String msg) {
      int ind = 0;

      // Removes every '\r'; "a\r\nb\r" becomes "a\nb".
      while ((ind = msg.indexOf('\r')) > -1) {
         if (ind == 0) {
            msg = msg.substring(1);
         } else if (ind == msg.length() - 1) {
            msg = msg.substring(0, ind);
         } else {
            msg = msg.substring(0, ind) + msg.substring(ind + 1);
         }
      }
      return msg;
   }


   /**
    * A path that does not exist counts as deleted. With more than one try, a failed attempt waits
    * interval milliseconds and tries again. A failure on the last try returns true only if the
    * path is no longer a regular file. For example, with 3 tries: fail, wait, fail, wait, then a
    * final check.
    */
   public static boolean rm(String fname, int tries, int interval) {
      // Returns true if file/dir is deleted.  Repeat tries if needed
      boolean Result = true;

      for (int ia = 0; ia < tries; ia++) {
         File f = new File(S.normalizePathSeparators(fname));
         if (f.isFile() || f.isDirectory()) {  // Do nothing if not exist
            Result = f.delete();
         }
         // With only one try, the result of that single delete is returned as it is.
         if (Result || tries <= 1) {
            break;
         } else {       // Failed to delete
            if (ia < tries - 1) {
               // Setting true here lets a path that disappears before the next try count as
               // deleted, because no delete runs when nothing exists.
               Result = true;  // Assume will delete on last try
               sleep(interval);
            } else {
               Result = !f.isFile();  // If still exists, it didn't get deleted
            }
         }
      }
      return Result;
   }


   public static boolean rmdir(String dirName, int options) {
      // Remove a directory.  If dirName is a directory, return true if
      // it was deleted, false otherwise.  If it is not a directory
      // (e.g. is a file), return false
      // If options == 0, delete all contents, but not directory.
      // If options == 1, do the above and delete directory if empty.
      //             == 2, do the above and delete all contents of non-empty
      //                   subdirectories.
      //                   ** DANGEROUS **

      File f = new File(S.normalizePathSeparators(dirName));
      boolean Result = true;
      boolean removeDir = (options == 1 || options == 2);
      boolean recurse   = (options == 2);

      // Anything that is not a directory, including a plain file, returns false without deleting.
      if (!f.isDirectory()) return false;

      String[] list = f.list();

      // Recursive mode deletes files and subfolders, then the folder itself. It ignores each
      // failure and returns true once dirName was a directory.
      if (recurse) {
         for (int ia = 0; ia < list.length; ia++) {
            File f1 = new File(S.buildFileName(dirName, list[ia]));
            String name = f1.getAbsolutePath();

            if (f1.isDirectory()) {
               rmdir(name, options);
            } else {
               rm(name);
            }
         }
         f.delete();
      } else {
         // Non-recursive mode deletes entries one at a time. A non-empty subfolder cannot be
         // deleted this way, which makes the result false.
         for (int ia = 0; ia < list.length; ia++) {
            if (!rm(S.buildFileName(dirName, list[ia])))
               Result = false;
         }
         // The folder itself is removed only in option 1 and only when every entry was removed.
         if (removeDir && Result && !rm(dirName)) {
            Result = false;  // Couldn't delete the directory
         }
      }

      return Result;
   }


   /**
    * strSet('-', 3) gives "---".
    */
   public static String strSet(char ch, int cnt) {
      char[] buf = new char[cnt];

      Arrays.fill(buf, ch);
      return String.valueOf(buf);
   }

   /**
    * Strings already at or beyond the width come back unchanged, never cut. format("ab", -5) gives
    * "   ab" and format("ab", 5) gives "ab   ".
    */
   public static String format(String buf, int width) {
      // Format a string to a field width.
      //   width < 0 -- right justify
      //   width > 0 -- left justify
      // Pad with spaces
      StringBuffer s  = new StringBuffer(buf);
      int w = Math.abs(width);

      if (buf.length() < w) {
         if (width < 0) {
            for (int ia = buf.length(); ia < w; ia++) {
               s.insert(0, ' ');
            }
         } else {
            // Lengthening the buffer adds NUL characters, which the loop then replaces with
            // spaces.
            s.setLength(w);
            for (int ia = buf.length(); ia < w; ia++) {
               s.setCharAt(ia, ' ');
            }
         }
      }
      return s.toString();
   }


   public static JFrame getFrame(Container par) {
      JFrame Result = null;

      // Walk up the parent tree until we find the frame
      if (par instanceof JApplet) {
         Result = (JFrame)par;
      } else {
         while (par != null && !(par instanceof JFrame)) par = par.getParent();
         // Parents are followed up to the first JFrame; null means none was found.
         Result = (par == null ? null : (JFrame)par);
      }

      return Result;
   }


   /**
    * Intermediate folders are created as needed, and an existing folder counts as success. A
    * failure is fatal only when isFatal is set.
    */
   public static boolean mkdir(String dname, boolean isFatal) {
      File f = new File(S.normalizePathSeparators(dname));
      boolean Result = f.isDirectory();

      if (!Result)
         Result = f.mkdirs();

      if (!Result && isFatal)
         fatal(str("Err.mkdir") + dname);
      return Result;
   }

   // long to decimal
   public static String ltoa(long val, int width, boolean zeros) {
      // Values already as wide as the width come back unchanged.
      String Result = Long.toString(val);

      if (width > Result.length()) {
         String tmp;
         // For a negative value the sign takes one column. ltoa(-42, 5, true) pads "42" to "0042"
         // and gives "-0042".
         if (val < 0) {
            Result = Long.toString(Math.abs(val));
            width--;   // Room for neg sign
         }
         // Padding is added four characters at a time until long enough, then the rightmost width
         // characters are kept.
         for (tmp = (zeros ? "0000" : "    ") + Result; tmp.length() < width; tmp = (zeros ? "0000" : "    ") + tmp)
            ;
         Result = tmp.substring(tmp.length() - width);
         if (val < 0) {
            Result = "-" + Result;   // Put neg sign on front
         }
      }

      return Result;
   }

   // long to hexadecimal
   public static String htoa(long val, int width, boolean zeros) {
      // Uppercase hex. Negative values show their 16-digit two's-complement form, as
      // Long.toHexString gives it.
      String Result = Long.toHexString(val).toUpperCase();

      if (width > Result.length()) {
         String tmp;

         // Same padding as ltoa; htoa(255, 4, true) gives "00FF".
         for (tmp = (zeros ? "0000" : "    ") + Result; tmp.length() < width; tmp = (zeros ? "0000" : "    ") + tmp)
            ;
         Result = tmp.substring(tmp.length() - width);
      }

      return Result;
   }


   // Convert a byte to hexadecimal
   public static String btoa(byte val) {
      // Masking with 0xff treats the byte as unsigned, so -1 gives "FF". Single digits get a
      // leading zero, so 10 gives "0A".
      String Result = Integer.toHexString(0xff & val).toUpperCase();
      return (Result.length() == 1 ? "0" + Result : Result);
   }


   public static String dtoa(double val, int ndec, int width) {
      // Builds a printf pattern such as "%8.3f" for width 8 and 3 decimals, formatted by the
      // com.braju.format library.
      String Result = Format.sprintf("%" + width + '.' + ndec + 'f', new Parameters().add(val));
      return Result;
   }

   /**
    * Multiplies expVal times, so lExp(10, 3) is 1000. A zero or negative exponent gives 1, and
    * results past the long range wrap around.
    */
   public static long lExp(long value, int expVal) {
      // Calculate value ^ expVal as long int
      long Result = 1;

      for (; expVal > 0; expVal--)
         Result *= value;

      return Result;
   }


   public static String dectoa(long val, int decPlaces, boolean overDec) {
      /*
      Convert a long integer to a decimal for numeric entry.
         val       long to convert
         decPlaces number of decimal places
         overDec   Use '.' instead of the locale specific decimal separator

      Examples:
      S.dectoa(0, 2, f) ==> '0.00'
      S.dectoa(1, 3, f) ==> '0.001'
      S.dectoa(-101, 4, f) ==> '-0.0101'
      S.dectoa(101010, 5, f) ==> '1.01010'
      Works for negatives
      */
      if (decPlaces < 1)
         return Long.toString(val);
      // The digits of the absolute value get the separator inserted decPlaces from the right.
      // dectoa(12345, 2, true) gives "123.45". Shorter values are left-padded with zeros and
      // prefixed with "0" and the separator.
      char chDec = (overDec ? '.' : decimalPt());
      StringBuffer Result = new StringBuffer(Long.toString(Math.abs(val)));
      int len = Result.length();

      if (len > decPlaces) {
         Result.insert(len - decPlaces, chDec);
      } else {
         while (Result.length() < decPlaces)
            Result.insert(0, "0");
         Result.insert(0, "0" + chDec);
      }
      // The sign is added last, so padding never lands between the sign and the digits.
      if (val < 0)
         Result.insert(0, "-");
      return Result.toString();
   }


   // Return int from a string.  Handles leading 0x and 0X
   // Sets atoErr flag if number is impossible to represent
   public static int atoi(String val) {
      int Result = 0;
      // The flag is reset on every call, so atoErr reports only the latest parse.
      _atoErr = false;

      // A blank string gives 0 without setting the error flag.
      if (!isBlank(val)) {
         try {
            // Only a second character of x or X selects Integer.decode, so "0x1F" gives 31.
            // Everything else is read in base 10, so "010" gives 10, not octal.
            if (val.length() >= 2 && (val.charAt(1) == 'x' || val.charAt(1) == 'X')) {
               Result = Integer.decode(val).intValue();
            } else {
               Result = Integer.parseInt(val, 10);
            }
         } catch (NumberFormatException e) {
            // Values out of range or malformed give 0 with the error flag set.
            _atoErr = true;
            return 0;
         }
      }

      return Result;
   }

   // Return long from a string.  Handles leading 0x and 0X
   // Sets atoErr flag if number is impossible to represent
   public static long atol(String val) {
      // Same rules as atoi but with long range; "0x7FFFFFFFFF" fits here but not in atoi.
      long Result = 0;
      _atoErr = false;

      if (!isBlank(val)) {
         try {
            if (val.length() >= 2 && (val.charAt(1) == 'x' || val.charAt(1) == 'X')) {
               Result = Long.decode(val);
            } else {
               Result = Long.parseLong(val, 10);
            }
         } catch (NumberFormatException e) {
            _atoErr = true;
            return 0;
         }
      }

      return Result;
   }


   /**
    * Finds the first character not in Digits. A '.' leaves the string as it is; any other
    * character is replaced with '.', so "3,14" becomes "3.14".
    */
   public static String ad2d(String val) {
      // Replace the first non-digit character with a decimal point
      // (e.g. a locale specific decimal separator)

      for (int ind = 0; ind < val.length(); ind++) {
         if (Digits.indexOf(val.charAt(ind)) < 0) {
            if (val.charAt(ind) == '.') {
               return val;
            } else {
               return val.substring(0, ind) + "." + val.substring(ind + 1);
            }
         }
      }
      return val;
   }



   // See atoErr
   public static double atod(String val) {
      double Result = 0.;
      _atoErr = false;

      if (!isBlank(val)) {
         try {
            // The string is parsed as it is first. If that fails it is retried after ad2d, so
            // input with a comma as decimal mark such as "2,5" gives 2.5.
            Result = Double.parseDouble(val);
         } catch (NumberFormatException e) {
            try {
               Result = Double.parseDouble(ad2d(val));
            } catch (NumberFormatException e1) {
               _atoErr = true;
               return 0.;
            }
         }
      }

      return Result;
   }


   /**
    * Blank and "0" are false; any other text, including "false", is true.
    */
   public static boolean atob(String val) {
      return (!isBlank(val) && !val.equals("0"));
   }

   public static boolean isNumber(String val) {
      boolean Result = false;

      if (!isBlank(val)) {
         try {
            // Long.decode accepts 0x, # and leading-zero octal forms. "08" fails there as octal
            // and is then accepted in base 10.
            Long.decode(val);
            Result = true;
         } catch (NumberFormatException e) {
            try {
               Long.parseLong(val, 10);
               Result = true;
            } catch (NumberFormatException e1) {
               return false;
            }
         }
      }

      return Result;
   }


   /**
    * Blank is false. Character.isDigit also accepts non-ASCII digit characters.
    */
   public static boolean isDigits(String val) {
      int  ia;

      if (isBlank(val)) return false;
      for (ia = 0; ia < val.length(); ia++) {
         if (!Character.isDigit(val.charAt(ia))) {
            return false;
         }
      }
      return true;
   }


   /**
    * Base 10 only, so "0x10" is false here but true for isNumber.
    */
   public static boolean isNumber10(String val) {
      boolean Result = false;

      if (!isBlank(val)) {
         try {
            Long.parseLong(val, 10);
            Result = true;
         } catch (NumberFormatException e) {
            return false;
         }
      }

      return Result;
   }


   /**
    * Uses the same two-step parse as atod, so "2,5" counts as a number.
    */
   public static boolean isNumberD(String val) {
      boolean Result = false;

      if (!isBlank(val)) {
         try {
            Double.parseDouble(val);
            Result = true;
         } catch (NumberFormatException e) {
            try {
               Double.parseDouble(ad2d(val));
               Result = true;
            } catch (NumberFormatException e1) {
               return false;
            }
         }
      }

      return Result;
   }


   public static void msgSaved(int state) {
      // State 2 shows the saved message for 250 ms, blocking the caller. State 1 shows it and
      // keeps it until a call with another state, creating it only once. Any other state hides it.
      if (state == 2) {
         S.msg(expandByCatalogOrDie("Text.Saved"), 250);  // Show save message and erase
      } else if (state == 1) {
         if (_saved == null)
            _saved = msg(expandByCatalogOrDie("Text.Saved"), 0);   // Show save message and leave it displayed
      } else {
         // If saved message is displayed, erase it
         if (_saved != null) {
            _saved.setVisible(false);
            _saved = null;
         }
      }
   }

   // Put up a working message
   public static void working(boolean set, Component c) {
      if (set) {
         // While the dialog is up, further set calls change nothing.
         if (_working == null) {
            // Without an override, the catalog text is padded with six spaces on each side to
            // widen the dialog. The override is used once and then cleared.
            String text = (_workingStrOverride == null ? "      " + _workingStr + "      " : _workingStrOverride);
            _workingStrOverride = null;
            _workingParent = c;
            _working = msg(text, 0);
            _working.setTitle(_workingStr);
         }
      } else {
         if (_working != null) {
            _working.setVisible(false);
            _working = null;

            // Focus is requested at once and again after pending events, because the first request
            // can be lost while the dialog is closing.
            if (_workingParent != null) {
               // Invoke later, because maybe focus will work then.
               SwingUtilities.invokeLater(new Runnable() {
                  public void  run() {
                     _workingParent.requestFocus();
                  }
               });

               _workingParent.requestFocus();
            }
         }
      }
   }


   /**
    * Works only on dialogs built by msg: first component of the content pane is a panel whose
    * first component is the label. Other layouts throw ClassCastException.
    */
   public static JLabel msg2label(JDialog dlg) {
      JPanel  panel = (JPanel)dlg.getContentPane().getComponent(0);
      JLabel Result = (JLabel)panel.getComponent(0);
      return Result;
   }


   // Throw up a message window (usually busy working/saving message)
   // sleep > 0 means show for sleep millisec and then erase
   public static JDialog msg(String msg, int sleep) {
      // Owned by the top frame.
      return msg(msg, sleep, getTopFrame());
   }

   public static JDialog msg(String msg, int sleep, Component c) {
      JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
      JDialog dlg;
      // The owner is c when it is a Frame or Dialog, otherwise the top frame. The dialog is
      // non-modal, so the caller keeps running while it is shown.
      if (c instanceof Frame) {
         dlg = new JDialog((Frame)c, msg, false);
      } else if (c instanceof Dialog) {
         dlg = new JDialog((Dialog)c, msg, false);
      } else {
         dlg = new JDialog(getTopFrame(), msg, false);
      }
      panel.add(new JLabel(msg));
      dlg.getContentPane().add(panel, "Center");
      dlg.setCursor(new Cursor(Cursor.WAIT_CURSOR));

      // Sized at 4 label rows and the message length plus 10 label columns, or 80 columns for a
      // null message.
      centerWinRowCol(dlg, 4, msg == null ? 80 : msg.length() + 10);

      dlg.setVisible(true);

      Rectangle r = dlg.getBounds();
      // Paints the panel immediately instead of waiting for a queued repaint.
      panel.paintImmediately(0, 0, r.width, r.height);

      // A positive sleep blocks the caller for that many milliseconds, then hides and disposes the
      // dialog. The returned dialog is then already closed.
      if (sleep > 0) {
         S.sleep(sleep);
         dlg.setVisible(false);
         dlg.dispose();
      }
      return dlg;   // Caller may need to change text
   }


   public static void touch(String fname) {
      File f = new File(S.normalizePathSeparators(fname));

      try {
         // Creates the file if missing; an error is only logged, and the timestamp is still set to
         // now.
         f.createNewFile();
      } catch (Exception e) {
         debug(e.toString());
      }
      f.setLastModified(System.currentTimeMillis());
   }


   public static ImageIcon imageIcon(String fname) {
      return imageIcon(fname, true);
   }

   public static ImageIcon imageIcon(String fname, boolean isFatal) {
      ImageIcon Result = null;

      // A missing plain file is fatal only when isFatal is set and the jar is not in use.
      // Otherwise the lookup goes on to the jar.
      if (isFile(fname, !useJar() && isFatal ? 1 : 0)) {
         Result = new ImageIcon(fname);
      } else {
         // Inside jar file.  Drop the resource dir
         if (fname.startsWith(S.dirRes())) {
            // Jar entries are named relative to the resource directory, so that prefix is removed.
            // "<res>/app/x.gif" becomes "app/x.gif".
            fname = fname.substring(S.dirRes().length());
         }
         // A null buffer from the jar lookup gives a null icon.
         byte[] buf = Unzip.buf(jarFname(), fname, isFatal ? 1 : 0);
         Result = buf == null ? null : new ImageIcon(buf);
      }
      return Result;
   }



   public static Image image(String fname, Component c) {
      return image(fname, c, true);
   }

   public static Image image(String fname, Component c, boolean isFatal) {
      Image Result = null;

      // Same file-then-jar lookup as imageIcon, but returns an Image.
      if (S.isFile(fname, !S.useJar() && isFatal ? 1 : 0)) {
         Result = S.tk().getImage(fname);
      } else {
         // Inside jar file.  Drop the resource dir
         if (fname.startsWith(S.dirRes())) {
            fname = fname.substring(S.dirRes().length());
         }
         byte[] buf = Unzip.buf(S.jarFname(), fname, isFatal ? 1 : 0);
         // A jar lookup that returns null gives a null image, as in imageIcon.
         Result = buf == null ? null : S.tk().createImage(buf, 0, buf.length);
      }

      // Blocks until the image has loaded, so callers can read its size right away.
      imageWait(Result, c);
      return Result;
   }


   /**
    * Does nothing when either the image or the component is null. Otherwise a MediaTracker on c
    * waits for the image, and interruption only prints a stack trace.
    */
   public static void imageWait(Image image, Component c) {
      if (image != null && c != null) {
         MediaTracker tracker = new MediaTracker(c);
         tracker.addImage(image, 0);

         try {
            tracker.waitForID(0);
         } catch (InterruptedException e) {
            e.printStackTrace(System.out);
         }
      }
   }


   public static int exec(String exe, boolean wait, String args) {
      // exe is the full executable path
      // args are the command line arguments
      exe = normalizePathSeparators(exe);
      // The executable and arguments are joined into one command line. Runtime.exec(String) splits
      // it at whitespace, so a path containing spaces becomes several tokens.
      if (args != null) exe += " " + args;

      if (_debug == 99) debug(exe);
      Process p;

      try {
         logger.fine("Launching process: '" + exe + "'" + (!wait ? " fire and forget" : ""));
         // With wait, returns the process exit code. Without wait, returns 0 and clears _errLast.
         // On any launch failure, returns -100 with the exception text in _errLast.
         p = Runtime.getRuntime().exec(exe);
         if (wait) {
            p.waitFor();
            int exitValue = p.exitValue();
            logger.fine("--Waited for process.  Exit value " + exitValue);
            return exitValue;
         } else {
            _errLast = null;
            return 0;   // Fire and forget
         }
      } catch (Exception e) {
         logger.warning("Error launching process " + exe);
         _errLast = e.toString();
         debug(_errLast);
         return -100;
      }
   }

   public static int jexec(String jar, boolean wait, String args, int mx) {
      String cmd = "javaw ";
      // Both candidates sit in the work directory: <jar>.jar and <jar>.exe.
      String jar1 = buildFileName(dirWork(), jar + ".jar");
      String exe = buildFileName(dirWork(), jar + ".exe");
      int Result = -1;

      if (isFile(jar1)) {
         // The sign of mx is dropped for the jar case. jexec("tool", true, null, -256) runs "javaw
         // -Xmx256m -jar <work>/tool.jar -work <work>". A zero mx omits -Xmx.
         if (mx < 0)
            mx *= -1;  // Max memory in MB
         if (mx > 0)
            cmd += "-Xmx" + mx + "m ";
         cmd += ("-jar " + jar1 + " -work " + dirWork());
         Result = exec(cmd, wait, args);
      } else if (exe != null && isFile(exe) && mx > 0) {
         // The exe is tried only when mx is positive, so a negative mx rules it out.
         Result = exec(exe, wait, args);
      } else {
         // When neither runs, the missing jar is reported in an error dialog and -1 is returned.
         fileNotFound(jar1, 2);
      }

      return Result;
   }


   /**
    * Uses a 512 MB heap limit.
    */
   public static int jexec(String jar, boolean wait, String args) {
      return jexec(jar, wait, args, 512);
   }



   /**
    * Accepts 0-9 and A-F in either case.
    */
   public static boolean isHex(char ch) {
      return (Character.isDigit(ch) || (ch >= 'A' && ch <= 'F') || (ch >= 'a' && ch <= 'f'));
   }


   // Move a file.  Return 0 if successful, non-zero otherwise
   public static int mv(String fsrc, String fdst, boolean isFatal) {
      // Returns 0 on success, -1 for a missing source and -2 when the rename fails. With isFatal
      // set, either failure ends the program instead.
      File src = new File(S.normalizePathSeparators(fsrc));
      File dst = new File(S.normalizePathSeparators(fdst));
      boolean Result = false;

      if (!src.isFile()) {
         if (isFatal)
            fatal(expandByCatalogOrDie("Err.MvSrcNotFound") + src.getAbsolutePath());
         else
            return -1;
      }
      // Any existing destination file is deleted before the rename.
      if (dst.isFile()) dst.delete();   // Rename fails if the destination exists
      Result = src.renameTo(dst);
      if (!Result) {
         if (isFatal)
            fatal(expandByCatalogOrDie("Err.MvFailed") + src.getAbsolutePath() + '/' + dst.getAbsolutePath());
         else
            return -2;
      }

      return 0;
   }


   public static boolean isM2() {
      boolean Result = false;
      // Reads the Settings section of the ini file directly.
      Key key = new Key(iniFname(), Key.KnoZip);
      Sect s = (key == null ? null : key.section("Settings", Key.Snull));
      if (s != null) {
         String reg = s.fieldValue("Registration", Sect.Fake);
         int mask = s.intValue("Network", Sect.Fake);
         // True only when Network is 16 or 2 and Registration equals "noboards", ignoring case.
         Result = (mask == 16 || mask == 2) && reg.equalsIgnoreCase("noboards");
      }
      return Result;
   }


   // Hex dump of a range of bytes, 16 per line
   public static String dump(PrintStream pw, byte[] bytes, int beg, int len) {
      char[] asc   = new char[16];
      StringBuffer sb = new StringBuffer(len * 3 + 32);
      // len is cut to the bytes available after beg. Output goes to pw when it is non-null and is
      // also returned.
      len = Math.min(len, bytes.length - beg);
      int  end = beg + len - 1;

      // The header lists the column numbers, then beg, end and len in hex.
      sb.append("      0  1  2  3  4  5  6  7  8  9  A  B  C  D  E  F (beg/end/len = " + S.htoa(beg) + '/' + S.htoa(end) + '/' + S.htoa(len) + ")\n");

      for (int ia = beg; ia <= end; ia++) {
         // A row starts at each multiple of 16 and at beg. Its label is the hex offset rounded
         // down to 16. The first row is indented three columns per byte before beg.
         if (ia % 16 == 0 || ia == beg) {
            sb.append(S.htoa(ia & 0xfffff0, 4, true));
            if (ia == beg)   // First line
               sb.append(S.strSet(' ', (beg % 16) * 3));
         }
         sb.append(" " + btoa(bytes[ia]));

         // For beg 0 and len 20, the second row holds bytes 16 to 19 and is padded with 12 empty
         // columns. ia is then moved to 31 so the text column below starts at 16.
         if ((ia + 1) % 16 == 0 || ia == end) {
            if (ia == end) {
               for (int ib = 0; (ib + ia + 1) % 16 != 0; ib++)
                  sb.append("   ");
               ia += (15 - end % 16);
            }

            // The text column is refilled with spaces for each row so a short last row does not
            // show bytes left from the row before.
            Arrays.fill(asc, ' ');

            int  ic, ib;
            // The ASCII column reads bytes from the row start ic = ia - 15 up to end.
            for (ic = ia - 15, ib = 0; ib < asc.length && ic <= end; ib++, ic++) {
               char ch = (char)bytes[ic];
               // Characters outside space to tilde are replaced: '\n' and '\r' with char 2,
               // anything else with char 250.
               if (ch < ' ' || ch > '~') {
                  switch (ch) {
                    case '\n':
                       ch = 2;
                       break;
                    case '\r':
                       ch = 2;
                       break;
                    default:
                       ch = 250;
                       break;
                  }
               }
               asc[ib] = ch;
            }
            sb.append(" " + new String(asc) + '\n');
         }
      }
      sb.append("\n");
      String Result = sb.toString();

      if (pw != null) pw.print(sb);
      return Result;
   }


   // Return largest integral multiple of div that is <= val
   public static long divMult(long val, long div) {
      // Integer division truncates; divMult(17, 5) is 15. A zero div throws ArithmeticException.
      return (val / div) * div ;
   }

   public static int divMult(int val, int div) {
      return (val / div) * div ;
   }

   public static short divMult(short val, short div) {
      return (short)((val / div) * div) ;
   }

   public static byte divMult(byte val, byte div) {
      return (byte)((val / div) * div) ;
   }


   // Return file name excluding ../
   public static String fnameNormalize(String fname) {
      int ind;
      // Each ".." after the start removes the path part before it. Its separator is taken from the
      // character just before the dots. "a/b/../c" becomes "a/c" and "b/../c" becomes "c". A ".."
      // at index 0 is kept.
      while ((ind = fname.indexOf("..")) > 0) {
         char slash = fname.charAt(ind-1);
         int  indSlash = fname.substring(0, ind-1).lastIndexOf(slash);
         String right = fname.substring(ind + 2);

         // If the text after the dots starts with another '.', a separator and '.' are put in
         // front of it.
         if (right.charAt(0) == '.')
            right = slash + "." + right;
         if (indSlash > -1) {
            fname = fname.substring(0, indSlash) + right;   // a/../b   ==> b
         } else {
            fname = right.substring(1);
         }
      }

      return fname;
   }

   /**   * Read a text file into an array of lines     */
   public static String[] file2array(String fname, boolean skipBlankLines, boolean trim) {
      String[] Result = null;
      try {
         // Reads with the platform's default character set. Any failure, including a missing file,
         // gives null instead of an exception.
         BufferedReader in = new BufferedReader(new FileReader(fname), 32768);
         List<String> list = new ArrayList<String>(64);

         String line;
         while ((line = in.readLine()) != null) {
            if (skipBlankLines && S.isBlank(line)) continue;
            list.add(trim ? line.trim() : line);
         }
         in.close();
         Result = list.toArray(new String[list.size()]);
      } catch (Exception e) {
         // IO exceptions can almost always be ignored.  Return null
         Result = null;
      }
      return Result;
   }

   /**
     Return a string array from a file read as bytes.  Non-ASCII bytes
      are mapped to the chars 128 - 255.
   */
   public static String[] file2arrayByte(String fname, boolean skipBlankLines, boolean trim) {
      // A missing or unreadable file gives null.
      byte[] bytes  = file2byte(fname);
      if (bytes == null) return null;
      StrList v = new StrList(64);
      // wasR records that a '\r' appeared in the current line. One character is then dropped from
      // its end, so "ab\r\n" gives "ab".
      boolean wasR  = false;
      int ib = 0;

      for (int ia = 0; ia < bytes.length; ia++) {
         byte ch = bytes[ia];
         if (ch == '\r') {
            wasR = true;
         } else if (ch == '\n' || ia == bytes.length - 1) {
            // A last line with no newline includes its final byte: for "ab\r\ncd" the second line
            // is "cd".
            if (ch != '\n') ia++;
            int len = ia - ib - (wasR ? 1 : 0);
            StringBuffer sb = new StringBuffer(new String(bytes, ib, len));
            for (int ix = 0; ix < len; ix++) {
               // Negative byte values are rewritten as chars 128 to 255, so each byte maps to
               // exactly one char.
               if (bytes[ib + ix] < 0) {  // Handle non-ascii bytes
                  int val = 256 + bytes[ib + ix];
                  sb.setCharAt(ix, (char)val);
               }
            }
            String line = new String(sb);
            wasR = false;
            ib = ia + 1;
            if (skipBlankLines && S.isBlank(line)) continue;
            v.add(trim ? line.trim() : line);
         }
      }
      return v.toArrayS();
   }

   /**
     Read a flat text file into a string.
   */
   public static String file2str(String fname, boolean skipBlanks, boolean trim) {
      // Lines are joined with no separator. init0 uses this to read the language code with blank
      // lines dropped and text trimmed.
      String[] res = file2array(fname, skipBlanks, trim);
      if (res == null) return null;
      StringBuffer sb = new StringBuffer();

      for (int ia = 0; ia < res.length; ia++) sb.append(res[ia]);
      return  sb.toString();
   }


   public static byte[] file2byte(String fname) {
      byte[] Result = null;
      File f = new File(S.normalizePathSeparators(fname));
      // Returns null when the name is not a regular file or reading fails. The buffer is sized
      // from the file length.
      if (!f.isFile()) return null;

      try {
         FileInputStream in  = new FileInputStream(f);
         Result = new byte[(int)f.length()];
         in.read(Result);
         in.close();
      } catch (Exception e) {
         Result = null;
      }
      return Result;
   }


   public static Object[] menuGet(JMenuBar bar, String action) {
      int menuCnt = bar.getMenuCount();

      for (int ia = 0; ia < menuCnt; ia++) {
         JMenu menu = bar.getMenu(ia);
         // Menus are searched in bar order, and the first match wins.
         Object Result[] = getMenuAndItem(menu, action);
         if (Result != null) return Result;
      }

      return null;
   }


   @Deprecated
   public static Object[]  getMenuAndItem(JMenu menu, String action) {
      int itemCnt = menu.getItemCount();

      for (int ia = 0; ia < itemCnt; ia++) {
         JMenuItem item = menu.getItem(ia);
         if (item != null) {
            String cmd = item.getActionCommand();
            // Matches the action command ignoring case. Only the menu's direct items are checked,
            // not items inside submenus. The result array holds the menu, then the item.
            if (cmd != null && cmd.equalsIgnoreCase(action)) {
               Object[] Result = new Object[2];
               Result[0] = menu;
               Result[1] = item;
               return Result;
            }
         }
      }
      return null;
   }


   /**
    * Gives the menu that contains the matching item, not the item.
    */
   public static JMenu menuGetMenu(JMenuBar bar, String action) {
      Object m[] = menuGet(bar, action);
      JMenu Result = (m == null ? null : (JMenu)m[0]);
      return Result;
   }


   public static JMenuItem menuGetItem(JMenu menu, String action) {
      Object m[] = getMenuAndItem(menu, action);
      JMenuItem Result = (m == null ? null : (JMenuItem)m[1]);
      return Result;
   }


   public static JMenuItem menuGetItem(JMenuBar bar, String action) {
      Object m[] = menuGet(bar, action);
      JMenuItem Result = (m == null ? null : (JMenuItem)m[1]);
      return Result;
   }


   /**
    * Removes the whole menu that holds the matching item.
    */
   public static boolean menuRemoveMenu(JMenuBar bar, String action) {
      JMenu m = menuGetMenu(bar, action);
      if (m != null) bar.remove(m);
      return m != null;
   }


   /**
    * Removes only the matching item from its menu.
    */
   public static boolean menuRemoveItem(JMenuBar bar, String action) {
      Object m[] = menuGet(bar, action);
      boolean Result = (m != null);
      if (Result) ((JMenu)m[0]).remove((JMenuItem)m[1]);
      return Result;
   }


   public static void testJavaVersion(String goodVersion, boolean isFatal) {
      String current = javaVersion();
      // Compares as text, like Is1P4. The message is built from two catalog entries; with isFatal
      // the program stops, otherwise an information dialog is shown.
      if (current.compareTo(goodVersion) < 0) {
         String msg = expandByCatalogOrDie("Err.JavaOld1") + goodVersion +
         '\n' + expandByCatalogOrDie("Err.JavaOld2") + current;
         if (isFatal)
            S.fatal(msg);
         else
            S.ok(msg);
      }
   }


   /**
    * Replaces the first '.' with the locale separator; a lone "." gives the separator alone.
    */
   public static String dbl2loc(String buf) {
      int ind = buf.indexOf('.');
      int len = buf.length();

      if (ind < 0) return buf;
      if (len == 1) return DecimalPtStr;
      StringBuffer sb = new StringBuffer(buf);
      sb.setCharAt(ind, DecimalPt);
      return sb.toString();
   }


   public static String dbl2loc(double val) {
      // Double.toString may give exponent form, so 1.0E10 in a comma locale becomes "1,0E10".
      String buf = Double.toString(val);
      int ind = buf.indexOf('.');
      int len = buf.length();

      if (ind < 0) return buf;
      if (len == 1) return DecimalPtStr;
      StringBuffer sb = new StringBuffer(buf);
      sb.setCharAt(ind, DecimalPt);
      return sb.toString();
   }


   /**
    * Reverse of dbl2loc: the first locale separator becomes '.'.
    */
   public static String loc2dec(String buf) {
      int ind = buf.indexOf(DecimalPt);
      int len = buf.length();

      if (ind < 0) return buf;
      if (len == 1) return ".";
      StringBuffer sb = new StringBuffer(buf);
      sb.setCharAt(ind, '.');
      return sb.toString();
   }


   // Find first occurrence of any character from pattern in str
   public static String strpbrk(String str, String pattern) {
      // Returns the rest of str from the first character found in pattern: strpbrk("a=b", "=:")
      // gives "=b". Null input or no match gives null.
      if (str == null || pattern == null) return null;

      for (int ia = 0; ia < str.length(); ia++) {
         if (pattern.indexOf(str.charAt(ia)) > -1)
            return str.substring(ia);
      }

      return null;
   }


   // Return index of an integer in array, -1 if not found
   public static int inInt(int val, int[] array) {
      // Returns the first matching index.
      for (int ia = 0; ia < array.length; ia++) {
         if (val == array[ia])  return ia;
      }
      return -1;
   }


   /**
    * A null array or value gives -1; null entries in the array never match.
    */
   public static int inStr(String val, String[] array, boolean ignoreCase) {
      if (array == null || val == null) return -1;

      for (int ia = 0; ia < array.length; ia++) {
         if (ignoreCase) {
            if (val.equalsIgnoreCase(array[ia])) return ia;
         } else if (val.equals(array[ia])) {
            return ia;
         }
      }
      return -1;  // Not found
   }


   public static String c2str(byte[] buf) {
      return c2str(buf, 0, buf.length);
   }

   public static String c2str(byte[] buf, int offset, int len) {
      // Convert a full array of character bytes which is NUL terminated;
      int pos = offset;
      while (pos < offset + len && buf[pos] != 0) ++pos;
      // Stops at the first zero byte within the range and decodes with the default character set.
      // A range starting with zero gives "".
      return (pos == offset ? "" : new String(buf, offset, pos - offset));
   }

   /**
    * Uses the default character set's bytes for the string.
    */
   public static void str2c(String str, byte[] buf) {
      str2c(str.getBytes(), buf);
   }

   public static void str2c(char[] from, byte[] to) {
      str2c(new String(from), to);
   }

   public static void str2c(byte[] from, byte[] to) {
      // Copy a String to a NUL terminated C array.
      int len = Math.min(from.length, to.length - 1);
      // At most to.length - 1 bytes are copied and the rest is filled with zeros, so the result
      // ends in a zero. Copying "hello" into a 4-byte array gives h, e, l, 0.
      System.arraycopy(from, 0, to, 0, len);
      Arrays.fill(to, len, to.length, (byte)0);
   }

   public static int numDigits(long value) {
      // Zero is counted as one digit. The sign is ignored because division truncates toward zero:
      // -1234 gives 4.
      if (value == 0) ++value;  // Zero has one digit
      int  Result = 0;

      while (value != 0) {
         value /= 10;
         ++Result;
      }

      return Result;
   }


   // Set focus some time in the future.  Some components require this
   // in order to work (JFileChooser).
   public static void focus(final Component c) {
      // The focus request is queued on the event thread instead of running now.
      SwingUtilities.invokeLater(new Runnable() {
         public void  run() { c.requestFocus(); }
      } );
   }


   // v == 0, start timer
   // otherwise, get the time elapsed since the start
   public static long timer(int v) {
      // With v 0, records the start and returns the current time. Otherwise returns the
      // milliseconds since the last start; there is only one shared start time.
      long Result = timeMs();

      if (v == 0) {
         _timer0 = Result;
      } else {
         Result = timeMs() - _timer0;
      }
      return Result;
   }

   /**
    * Little-endian: bytes 0x34, 0x12 give 0x1234.
    */
   public static short le2short(byte[] b, int off) {
      return (short)(((b[off + 1] & 0xff) << 8) | (b[off + 0] & 0x00ff));
   }

   /**
    * The top byte needs no mask because shifting by 24 pushes its sign-extended bits out of the
    * int.
    */
   public static int le2int(byte[] b, int off) {
      return (b[off + 3] << 24) | ((b[off + 2] & 0xff) << 16) | ((b[off + 1] & 0xff) << 8)  | (b[off + 0] & 0x00ff);
   }


   public static PrintStream stream(String fn) throws IOException {
      return stream(fn, false, 1024 * 64);
   }

   public static PrintStream stream(String fn, boolean append) throws IOException {
      return stream(fn, append, 1024 * 64);
   }


   /**
    * Buffers writes in bufSize bytes; the two shorter forms use 64 KiB.
    */
   public static PrintStream stream(String fn, boolean append, int bufSize) throws IOException {
      BufferedOutputStream bos = new BufferedOutputStream(fos(fn, append), bufSize);
      PrintStream Result = new PrintStream(bos);

      return Result;
   }


   public static FileOutputStream fos(String fn) throws IOException {
      return fos(fn, false);
   }


   /**
    * Without append, any existing file is deleted first.
    */
   public static FileOutputStream fos(String fn, boolean append) throws IOException {
      final String fname = normalizePathSeparators(fn);

      // Remove if don't want to append.
      if (!append) rm(fname);
      // Closing the returned stream deletes the file if it ended up empty. The valid-descriptor
      // check makes a second close do nothing.
      FileOutputStream Result  = new FileOutputStream(fname, append) {
         public void  close() throws IOException {
            if (getFD().valid()) {
               super.close();
               finalize();
               // If there was not anything written, then delete the file
               if (S.fileLength(fname) == 0) {
                  S.rm(fname);
               }
            }
         }
      };

      return Result;
   }

   public static Color toColor(String buf) {
      Color Result = null;
      // Names are trimmed and matched ignoring case; unknown names give null. "brown" is RGB 128,
      // 0, 0.
      buf = buf.trim().toLowerCase();

      if (buf.equals("black"))     Result = Color.black;
      else if (buf.equals("blue")) Result = Color.blue;
      else if (buf.equals("brown")) Result = new Color(128, 0, 0);
      else if (buf.equals("cyan")) Result = Color.cyan;
      else if (buf.equals("dkgray")) Result = Color.darkGray;
      else if (buf.equals("gray")) Result = Color.gray;
      else if (buf.equals("green")) Result = Color.green;
      else if (buf.equals("ltgray")) Result = Color.lightGray;
      else if (buf.equals("magenta")) Result = Color.magenta;
      else if (buf.equals("orange")) Result = Color.orange;
      else if (buf.equals("pink")) Result = Color.pink;
      else if (buf.equals("red")) Result = Color.red;
      else if (buf.equals("white")) Result = Color.white;
      else if (buf.equals("yellow")) Result = Color.yellow;

      return Result;
   }

   /**
    * If a cell editor is active, copies its text into the selected cell without ending the edit,
    * and only for text editors. Returns whether editing was in progress.
    */
   public static boolean tableEditSave(JTable table) {
      boolean Result = table.isEditing();
      if (Result) {
         int  row = table.getSelectedRow();
         int  col = table.getSelectedColumn();
         Component comp = table.getEditorComponent();
         if (comp instanceof JTextComponent) {
            String val = ((JTextComponent)comp).getText();
            table.setValueAt(val, row, col);
         }
      }
      return Result;
   }

   // Base-10 logarithm
   public static double log10(double v) {
      // ln(v raised to Log10e) equals Log10e times ln v, which is log10 v. For v 100, 100 to the
      // power 0.4343 is about 7.389, and its natural log is 2.
      return Math.log(Math.pow(v, Log10e));
   }


   // Calculate CRC of file using ZIP library
   public static long getCRC(String fname)  throws IOException {
      // The read size follows the buffer from LEio.buf(). Read and open errors reach the caller as
      // IOException.
      byte[] buf = LEio.buf();
      CRC32 c32  = new CRC32();

      FileInputStream   is = new FileInputStream(fname);
      BufferedInputStream in = new BufferedInputStream(is, buf.length);

      int len = 0;
      while ((len = in.read(buf)) > 0)
         c32.update(buf, 0, len);

      in.close();

      return c32.getValue();
   }

   public static void jar2res() {
      String dir = dirRes();

      // Deletes the resource folder with all contents, recreates it, and stops the program if that
      // fails. The jar is then unpacked into it.
      S.rmdir(dir, 2);
      S.mkdir(dir, true);
      Unzip.u(jarFname(), dir, 1);
   }

   public static String baseFname(String fname) {
      int last1 = fname.lastIndexOf('/');    // First slash going backward
      int last2 = fname.lastIndexOf('\\');   // First slash going backward
      int max = Math.max(last1, last2);

      // Takes the part after the last '/' or '\\', so "a\\b/c.txt" gives "c.txt". A name with
      // neither comes back whole.
      String Result = (max < 0 ? fname : fname.substring(max + 1));
      return Result;
   }
}
