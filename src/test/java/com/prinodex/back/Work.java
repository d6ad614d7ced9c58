package com.prinodex.back;

import com.prinodex.share.DeprecatedCancelDialog;
import com.prinodex.share.S;

import java.awt.Container;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Test harness: a fresh copy of the sample data (stubs/work) in the tests' working directory,
 * with the native and viewer stand-ins beside it, and the program started there as a user would.
 */
public final class Work {
  /**
   * The basedir property names the project root when the build sets it; without it the working
   * directory is taken as the root.
   */
  static final File Repo=new File(System.getProperty("basedir", "."));
  static final File Dir=new File(System.getProperty("user.dir"));
  /**
   * The backup folder lies beside the working directory, so fresh empties it along with the sample
   * data.
   */
  static final File Dest=new File(Dir.getParentFile(), "backup");

  /** Fresh sample data, then S and the catalogs started on it; returns S.dirWork(). */
  public static String init(String... args){
    fresh();
    S.init0(argv(args));
    A._dirLang=S.init1("back", "ids.ini", "help.ini");
    return S.dirWork();
  }
  /** Fresh sample data, then the program's own start on it. */
  public static A start(String... args){
    fresh();
    return restart(args);
  }
  /** The program started again on the files as they are. */
  public static A restart(String... args){
    if(A.t != null)
      A.t.dispose();
    A.main(argv(args));
    return A.t;
  }
  static String [] argv(String... args){
    // The resource folder always comes first, and the caller's arguments follow it in their order.
    List<String> Result=new ArrayList<String>(Arrays.asList("-res", new File(Repo, "res").getPath()));
    Result.addAll(Arrays.asList(args));
    return Result.toArray(new String [0]);
  }
  static void fresh(){
    try{
      // clean empties the directory but keeps it, which matters because Dir is the working
      // directory itself.
      clean(Dir);
      clean(Dest);
      copy(new File(Repo, "stubs/work"), Dir);
      File lib=new File(Repo, "target/native/libnms.so");
      // One built library is copied under both names. Files.copy without REPLACE_EXISTING throws
      // if the target exists, so stubs/work must hold no file of either name.
      Files.copy(lib.toPath(), new File(Dir, "unp55.dll").toPath());
      Files.copy(lib.toPath(), new File(Dir, "jnms.dll").toPath());
      copy(new File(Repo, "stubs/hview.exe"), new File(Dir, "hview.exe"));
    }catch(IOException e){
      throw new RuntimeException(e);
    }
  }
  /**
   * Children go before their parent so a directory is empty when it is deleted. A delete that
   * fails is ignored, and a File that is no directory gives a null list and is left alone.
   */
  static void clean(File dir){
    File [] list=dir.listFiles();
    for(int i=0; list != null && i<list.length; ++i){
      clean(list[i]);
      list[i].delete();
    }
  }
  /**
   * COPY_ATTRIBUTES keeps the timestamps. An existing target file makes Files.copy throw.
   */
  static void copy(File from, File to) throws IOException{
    if(from.isDirectory()){
      to.mkdirs();
      for(String name : from.list())
        copy(new File(from, name), new File(to, name));
    }else
      Files.copy(from.toPath(), to.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
  }

  /**
   * Runs job on this thread while another thread waits for the first modal dialog it shows (the
   * cancel dialog of the backup list aside), hands it to act (null: press its first button) and
   * returns its text; null when no dialog showed. A failure in act closes the dialog and is thrown
   * here.
   */
  public static String dialog(Runnable job, final Consumer<Window> act){
    // Windows already open are left out, so an older modal dialog is never taken for the new one.
    final List<Window> before=Arrays.asList(Window.getWindows());
    final String [] Result={null};
    final Throwable [] err={null};
    // Whoever claims first: the watcher for a dialog, or this thread when job ended without one.
    final AtomicBoolean claimed=new AtomicBoolean();
    Thread watch=new Thread(){
      public void run(){
        try{
          // The watcher polls every 50 ms; when several new modal dialogs show, the last one in
          // the list is taken.
          for(Window w=null; ; Thread.sleep(50)){
            for(Window o : Window.getWindows())
              if(o instanceof Dialog && ((Dialog)o).isModal() && o.isShowing()
                && !(o instanceof DeprecatedCancelDialog) && !before.contains(o))
                w=o;
            if(w == null)
              continue;
            // A lost claim means job has already ended, so this thread stops without touching the
            // dialog.
            if(!claimed.compareAndSet(false, true))
              return;
            // The pause gives the dialog time to fill its components before its text is read.
            Thread.sleep(200);
            Result[0]=text(w, new StringBuffer()).toString().trim();
            try{
              if(act != null)
                act.accept(w);
              else
                press(w, null);
            }catch(Throwable e){
              err[0]=e;
              // Closing the dialog lets job, blocked by the modal dialog, return so the failure
              // can be thrown.
              w.dispose();
            }
            return;
          }
        }catch(InterruptedException e){
          return;
        }
      }
    };
    watch.start();
    // A modal dialog shown by job blocks this thread until act or the failure path closes it.
    job.run();
    // Winning the claim here means no dialog was taken, so the interrupt ends the watcher's sleep.
    // Losing it means join waits until act has finished.
    if(claimed.compareAndSet(false, true))
      watch.interrupt();
    try{
      watch.join();
    }catch(InterruptedException e){
      throw new RuntimeException(e);
    }
    if(err[0] != null)
      throw new AssertionError(err[0]);
    return Result[0];
  }
  /**
   * Labels with null text are skipped. Each text is followed by a newline, and nested containers
   * are read depth first.
   */
  static StringBuffer text(Container c, StringBuffer sb){
    for(Component o : c.getComponents()){
      if(o instanceof JLabel && ((JLabel)o).getText() != null)
        sb.append(((JLabel)o).getText()).append('\n');
      else if(o instanceof JTextArea)
        sb.append(((JTextArea)o).getText()).append('\n');
      if(o instanceof Container)
        text((Container)o, sb);
    }
    return sb;
  }
  /** Clicks, on the event thread, the button in c whose text or action command is name (null: the first). */
  public static void press(Container c, String name){
    final AbstractButton b=button(c, name);
    if(b == null)
      throw new IllegalArgumentException("no button "+name);
    try{
      SwingUtilities.invokeAndWait(new Runnable(){
        public void run(){ b.doClick(0); }
      });
    }catch(Exception e){
      throw new RuntimeException(e);
    }
  }
  /**
   * The first match in depth-first order wins. Text and action command are both compared ignoring
   * case.
   */
  static AbstractButton button(Container c, String name){
    for(Component o : c.getComponents()){
      if(o instanceof AbstractButton){
        AbstractButton b=(AbstractButton)o;
        if(name == null || name.equalsIgnoreCase(b.getText()) || name.equalsIgnoreCase(b.getActionCommand()))
          return b;
      }
      if(o instanceof Container){
        AbstractButton b=button((Container)o, name);
        if(b != null)
          return b;
      }
    }
    return null;
  }
}
