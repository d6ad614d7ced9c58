/*
 * Loads and keeps the settings for the backup program in a "Settings" section of back.ini, seeded
 * from the default lines in Fx. It also reads the column names and their display texts from
 * fields.ini in the language directory. The constructor publishes the instance in t, fills _dest,
 * _coord, _fields, _names, _wide and _vcols, and then writes the file. write() stores coordinates,
 * destination and the current column list back into the section before writing. nextPat() picks an
 * archive number, and nextPatSave() stores the number it chose.
 */
package com.prinodex.back;

import com.prinodex.share.Coord;
import com.prinodex.share.Key;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.StrList;

import java.io.File;
import java.util.List;

public
class Ini extends Key {
  static Ini t;
  final static String Fname = "back.ini";
  /**
   * Each entry of _names found in this list by S.inStr puts its display text into _wide.
   */
  final static String [] Wides = {"PatientName", "Backup"};
  static String Field = "Field";
  StrList _vcols = new StrList(6); // patient catalog cols to display
  Sect _set;
  String[] _wide; // display names of the columns that need double width
  String[] _fields, _names; // those were in fields.ini
  String    _dir;
  String    _dest;
       int  _curPat;
     Coord  _coord;
  /**
   * These are the default lines for the Settings section, and the index constants below select
   * entries 0 to 6 by position. The constructor overwrites the Dest entry, and because the array
   * is static that change is seen by every later user.
   */
  static String [] Fx        ={
    "Coord    =",
    "Dest     = D:\\",
    "Compress = 5",
    "Prefix   =",
    "Suffix   =",
    "LastPat  = 0",
    "Save     = 0",
    "ClipHdr  = 1",
    "Field0   = PatientName",
    "Field1   = IdNo",
    "Field2   = ScanNo",
    "Field3   = DateRecorded",
    "Field4   = StatusDate",
    "Field5   = Physician",
    "Field6   = Backup",
    "Field7   =",
    "Field8   =",
    "Field9   =",
    "Field10  ="
  };
  final static int Coords=0;
  final static int Dest=1;
  final static int Compress=2;
  final static int Prefix=3;
  final static int Suffix=4;
  final static int LastPat=5;
  final static int Save=6;
  /**
   * Call this after nextPat(), so that the number it settled on becomes the new LastPat.
   */
  void nextPatSave(){
    _set.rep(Fx[LastPat], _curPat);
  }
  int compress(){return _set.intValue(Fx[Compress]);}
  int what2save(){
    // In report-only mode the result is always 1, whatever the Save setting holds.
    return
      A._reportOnly
      ? 1
      : _set.intValue(Fx[Save])
    ;
  }
  boolean clipHdr(){return _set.booleanValue("ClipHdr");}
  Ini(String dir){
    super(dir, Fname, Key.KnoZip);
    final String defBackDir
      = S.buildFileName(new File(S.dirWork()).getParent(), "backup");
    final String settings="Settings";
    StrList wide = new StrList();
    t = this;
    Fx[Dest]="Dest        = "+defBackDir;
    S.mkdir(defBackDir);
    addSect(settings, Fx);
    _dir=dir;
    _set=section(settings);
    // A '/' is appended so that nextPat() can put an archive name straight after _dest.
    _dest=S.normalizePathSeparators(_set.fieldValue(Fx[Dest])+'/');
    _coord=new Coord(_set, "Coord");
    if(File.separatorChar=='\\')
      _dest=_dest.toUpperCase();
    save();
    {// Collect the permissible columns names and their initial default values.
      // Each nonblank line of the first section gives a name (the key without its first four
      // characters) and a display text (its value).
      Sect sect=new Key(A._dirLang, "fields.ini", Key.Kfatal).s(0);
      sect.removeBlankLines(true);
      _fields=new String [sect.length()];
      _names=new String [sect.length()];
      for(int i=0; i<_fields.length; ++i){
        String [] f=Sect.line2Fld(sect.findFieldLine(i));
        _names[i]=f[0].substring(4);
        _fields[i]=f[1];
        if(S.inStr(_names[i], Wides, true)>-1)
          wide.add(_fields[i]);
      }
      _wide=wide.toArrayS();
    }
    {// Configure the columns used to display a list of patients.
      // Reads Field0, Field1 and so on until the first key that is missing. Blank entries are
      // skipped, as is any entry equal to the first field's text.
      for(int i=0; ; ++i){
        String fld=_set.fieldValue(Field+i, Sect.Null);
        if(fld==null)
          break;
        if(!S.isBlank(fld) && !fld.equalsIgnoreCase(_fields[0]))
          _vcols.add(fld);
      }
      // An empty result falls back to "backup", so the patient list always has at least one
      // column.
      if(_vcols.size()==0)
        _vcols.add("backup");
    }
    return;
  }
  public void write(){
    _coord.save();
    _set.rep(Fx[Dest], _dest);
    // Slots below _vcols.size() get the columns, and any later slots that exist are cleared.
    // Example: with 3 columns and Field0 to Field10 present, Field3 to Field10 are cleared and the
    // loop stops at Field11.
    for(int i=0; ; ++i){
      if(i<_vcols.size())
        _set.rep(Field+i, _vcols.get(i));
      else if(_set.fieldValue(Field+i, Sect.Null)==null)
        break;
      else // remove excess fields
        _set.rep(Field+i);
    }
    super.write();
  }
  /**
   * Writes the file without first copying coordinates, destination or columns into the section.
   */
  void save(){ super.write(); }
  /**
   * Looks up the column's entry of _vcols in _names, ignoring case, and returns the matching
   * display text. An index out of range, or a name that is not found, yields _fields[0].
   */
  String col2text(int col){
    String Result = _fields[0];
    if(col < _vcols.size()){
      for(int i=0; i < _names.length; ++i){
        if(_names[i].equalsIgnoreCase(_vcols.get(col))){
          Result = _fields[i];
          break;
        }
      }
    }
    return Result;
  }
  /**
   * Builds Prefix + five-digit number + Suffix + ".zip", starting after LastPat and counting up
   * past any name already in v, ignoring case. Example: with LastPat 41 and "00042.zip" taken, the
   * result is "00043.zip" when the prefix and suffix are empty.
   */
  String nextPat(List<String> v){
    String Result=null;
    _curPat=_set.intValue(Fx[LastPat])+1;
    for(;;){
      Result =
           _set.fieldValue(Fx[Prefix]).trim()
        +  S.ltoa(_curPat, 5, true)
        + _set.fieldValue(Fx[Suffix]).trim()
      + ".zip"
      ;
      if(v != null){
        boolean duplicate=false;
        for(int i=0; !duplicate && i < v.size(); ++i)
          duplicate=v.get(i).equalsIgnoreCase(Result);
        if(duplicate){
          ++_curPat;
          continue;// try again
        }
      }
      break;
    }
    // The result is a full path, because _dest already ends with a separator.
    return _dest+Result;
  }
}
