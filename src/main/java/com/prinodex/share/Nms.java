package com.prinodex.share;

import com.braju.format.Format;
import com.braju.format.Parameters;

import java.io.File;

/** Native bindings. */
public class Nms{
private static String _lockFname;
private static int          _lockFh;
private static boolean _isMagicVortex;
private static boolean _isDriveFound;

// ---------------------------------- native ----------------------------------------
public static native int    acrobat(String fspec, int show);
public static native void   analCancel();
public static native void tickCount();
public static native void   analInit(String recordSpec, String logSpec, int logLevel);
public static native int    analRun();
public static native int    analStatus(byte[] buf);
public static native int    bfDecrypt(byte[] s, int len);
public static native int    bfEncrypt(byte[] s, int len);
public static native void   bfInit(byte[] key, int len);
public static native void   chdir(String pathTo);
public static native int    chmod(String fname, String mode);
public static native int    close();
public static native void   dateFormat(byte[] dst, byte[] sep);
public static native int   dr180regBits(String idm, String pass);
public static native int    erase1();
public static native int    erase360(String drive, byte[] in, byte[] out, int passes, int start, int v);
public static native void   eraseClose();
public static native int    eraseInit(String drive, byte[] in);
public static native int             exit();
public static native int    formatDrive(String rootPath, int quickFormat);
private static native void   freeSpace(String drive, double[] res);
public static native void   getSingleEvent(byte[] eventDetail, int max);
public static native int    isFAT(String driveLetter);
public static native int getTickCount();
public static native void       init(String pathTo, String fname);
public static native void       invert(int[] buf);
private static native int        lock(String fspec);
public static native int magicVortex(String pass1, int error);
public static native void       open(String fspec, String name, int[] rwsize);
public static native void     procfl(String pathname);
public static native int           read(byte[] buf, int offset, int num);
public static native void        reg(String keysRead, int flags, int load);
public static native void     rgb(int[] buf);
public static native int       templateOverflow();
public static native int         unlock(int h);
public static native int timeFormat(byte[] am, byte[] pm, byte[] sep);	// am,pm >= 8,	sep >= 2
public static int getTickXOR() {
return ~getTickCount();
}
public static boolean isMagicVortex(){return _isMagicVortex;}
public static boolean isDriveFound()  {return _isDriveFound;}

/**
 * Returns true when isFAT reports 1 for the drive.
 */
public static boolean isFATb(String drive){return isFAT(drive) == 1;}

/**
 * Locks the given file in the work directory.
 * <BR>Exits the process if the file cannot be locked.
 */
public static void lockFile(String fname){
_lockFname = S.dirWork(fname);
// A negative handle means the lock failed; the process exits with status 1.
if((_lockFh = lock(_lockFname))<0)System.exit(1);
}// ------------------------ lockFile -------------------------

/**
 * Gets the free space of the drive into value (when given) and records whether the drive was found.
 */
public static void freeSpace(String path, long[] value){
double[] valued = new double[2];
freeSpace(path, valued);
if(value != null){
                     value[0] = (long)valued[0];
                     value[1] = (long)valued[1];
}
// The drive counts as found when either reported value is positive, even if the caller passed no
// array.
_isDriveFound = valued[0] > 0 || valued[1] > 0;
}// ------------------------ freeSpace -------------------------

public static void unlock(){
// The lock file is removed after it is unlocked; this expects lockFile to have been called first.
unlock(_lockFh);
S.rm(_lockFname);
}

/** Updates the date formatting information from the control panel */
public static void date(){
byte[] date = new byte[32];
byte[] sep  = new byte[2];
Nms.dateFormat(date, sep);
MDate.initFromControlPanel(S.c2str(date), (char)sep[0]);
}// ------------ date ----------

/** Updates the time formatting information from the control panel */
public static void time(String o24){
byte[] am   = new byte[8];
byte[] pm   = new byte[8];
byte[] sep  = new byte[2];
// A native result of 1 means 24-hour time; a non-null o24 overrides what the control panel
// reports.
boolean is24 = Nms.timeFormat(am, pm, sep) == 1;
if(o24 != null)is24 = S.atob(o24);
MTimeUtils.initFromControlPanel(S.c2str(am), S.c2str(pm), (char)sep[0], is24);
}// ------------ time ----------

/**
 * Calls magicVortex and reports a non-zero status as an error message; returns the status.
 */
public static int magicVortex1(String pass1, int error){
int Result = magicVortex(pass1, error);
// Status 0 is success and shows no message.
if(Result == 0)return Result;
String msg = S.expandByCatalog(   "Err.MagicVortex."+Result, false);
// A status with no catalog entry falls back to the generic message; the status number is always
// appended.
if(S.isBlank(msg))msg = S.expandByCatalogOrDie("Err.MagicVortex.Unknown");
                  msg = msg+Format.sprintf(S.expandByCatalogOrDie( "Err.MagicVortex.Status"), new Parameters().add(Result));
S.err(msg);
return Result;
}// -------------- magicVortex1

static{
String[] dlls = new String[]{"unp55", "jnms"};
for(String dll : dlls){
        // A DLL in the work directory is loaded by full path; otherwise the name is looked up on
        // the library path.
        File f = new File(S.dirWork(), dll+".dll"); // a copy in the work directory is preferred over the library path.
        if(f.exists())System.load(f.getPath());
        else          System.loadLibrary(dll);
}
// Runs once, when the class loads, after both libraries are loaded; status 0 means it is present.
_isMagicVortex = Nms.magicVortex("", 1) == 0;
}// ------------ static ----------
}//---------------- class Nms ----------------
