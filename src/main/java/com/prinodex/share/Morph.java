package com.prinodex.share;

import java.awt.Color;

// ----------------------------------------- Morph -----------------------------------------
/**
<B>Purpose:</B> Keeps track of morphology designations for each beat in the ECG (Norm, Vent, etc).
Each morphology has an enum value, a label, a catalog text, a one letter code and a display color.
*/
public class Morph{
/**
 * Eight slots, and every one must be filled by the constants below or the static block and
 * setColor fail on a null entry.
 */
private static Morph[]       _m               = new Morph[8];                                   // all morphologies, in creation order
public  static final Morph   Norm             = new Morph(0, "Normal"  , 40 , null);
public  static final Morph   Svent            = new Morph(1, "Svent"   , 9  , null);
public  static final Morph   Paced            = new Morph(2, "Paced"   , 64 , null);
public  static final Morph   Artifact         = new Morph(3, "Artifact", 41 , null);
public  static final Morph   Aberrant         = new Morph(4, "Aberrant", 11 , "Svent");
public  static final Morph   Twave            = new Morph(5, "Twave"   , 40 , "Normal");
/**
 * The color comes from "Normal", but the text and letter still come from Unknown's own id.
 */
public  static final Morph   Unknown          = new Morph(6, "Unknown" , 58 , "Normal");        // letter color for Unknown is as for Normal
/**
 * Enum value 8 follows 6; no morph has 7, so enum2morph(7) returns null.
 */
public  static final Morph   Vent             = new Morph(8, "Vent"    , 17 , null);
public  static final int     High             = 8;
public static boolean       _isBW;
public static boolean       _noStatic;

private static int _cnt;
private  final short         _enum;   // enum value of the morphological designation
private  final short         _label;  // label number of the morphology
private  final String        _id;
private  final String        _idColor; // id whose color is used for this morphology
private  char                _and;
private  char                _oneCh;
private  String              _text;
private  String              _oneStr;
private  Color               _color;

public static Morph[]    m(){return _m;}
public static void       setBW(boolean v){_isBW = v;}
public        short      enumValue(){return _enum;}
public        short      label()    {return _label;}
public        Color      color()    {return _isBW ? Color.black : _color;}
public        char       oneCh()    {return _oneCh;}
public        String     oneStr()   {return _oneStr;}
public        String     text()     {return _text;}
public        String     id()       {return _id;}
public        char       and()      {return _and;}

static{
    // Runs after all constants are created, because static initializers run in textual order; with
    // no id0, text and letters stay unset.
    if(S.getId0() != null)for(int i=0; i<_m.length; i++){
        _m[i]._text  = S.expandByCatalogOrDie(_m[i]._id+".text");
        _m[i]._oneStr  = S.ifAnd(_m[i]._id);
        _m[i]._and     = Sect._and;
        // An empty code gives character 0, which char2morph never matches for any letter.
        _m[i]._oneCh   = _m[i]._oneStr.length() > 0 ? Character.toUpperCase(_m[i]._oneStr.charAt(0)) : 0;
    }
}// --------- static ---------

/**
 * Registers a morphology with its enum value, id, label and the id whose color it uses.
 * The color is black until setColor is called.
 */
private Morph(int enumValue, String id, int label, String idColor){
    // This only reports the error; if S.fatal returned, the next store would go past the end of
    // the array.
    if(_cnt >= _m.length)S.fatal("Too many morphs added");
    _enum     = (short)enumValue;
    _id       =  "Morph."+id;
    _label    = (short)label;
    // ids are stored without the "Morph." prefix, as they are passed to sect.color.
    _idColor  = (idColor == null) ? id : idColor;
    _color    = Color.black;
    _m[_cnt++] = this;
}// --------------------- Morph --------------------------------

/** Sets the morphology color from the sect color file. */
public static void setColor(Sect sect){
for(int i=0; i<_m.length; i++)_m[i]._color = sect.color(_m[i]._idColor);
}// --------------------- setColor --------------------------------

/** Converts the enum value to the associated morphology, or null if there is none. */
public static Morph enum2morph(int enumValue){
    Morph Result = null;
    for(int i=0; i<_m.length; i++)
        if(_m[i].enumValue() == enumValue){Result = _m[i]; break;}
    return Result;
}// ---------------------------------- enum2morph -----------------------------

/** Converts the one letter code (V->Vent...) to the associated morphology, or null if there is none. */
public static Morph char2morph(char ch){
    Morph Result = null;
    ch = Character.toUpperCase(ch);
    // Only the first morph with a given letter is found, so two morphs sharing a letter make the
    // second unreachable this way.
    for(int i=0; i<_m.length; i++) if(_m[i]._oneCh == ch){Result = _m[i]; break;}
    return Result;
}// ---------------------------------- char2morph -----------------------------
}// ---------------------------------------------------- class Morph ---------------------------------------
