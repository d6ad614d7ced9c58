/*
 * Keeps the lines of one named section of a key file and reads, writes and prints its "name =
 * value" fields. Lookups go through fieldValue. Before sort has run, it scans the lines in order
 * and passes each through findFieldLine for back-quote escapes and the LangMap character table.
 * After sort, it binary-searches _argvS, a name-ordered list of parsed ArgInd entries. fieldValue
 * leaves its position in _lastI and, for a negative index, every match in _ff; rep, ff and
 * lastIndex read these right after it. The static fields are shared by every instance. LangMap is
 * loaded once when the class initializes, and f2And and keyCode leave mnemonic and shortcut data
 * that setAcceleratorMnemonic reads, so those calls must come first for the same label.
 */
package com.prinodex.share;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

/**
 * One section in a formatted file
 */

public final class Sect {

    /**
     * Statuses choose what fieldValue does when a field is missing: Null returns null and Fake
     * returns "". Warn returns "", passes a warning to S.warn and adds the field as "0". Fatal
     * passes a message to S.fatal. They are compared by reference.
     */
    static public final ST Null = new ST(0);
    static public final ST Fatal = new ST(1);
    static public final ST Warn = new ST(2);
    static public final ST Fake = new ST(3);

    /**
     * Back-quote escape character
     */
    static public final char Esc = '`';

    /**
     * Message key passed to S.str for the text of the missing-field warning and fatal message.
     */
    static public final String ErrFieldNotFound = "Err.Sect.FieldNotFound";

    /* Sort/compare args */

    static public final CmpArgInd CmpArg = new CmpArgInd();
    /**
     * CmpArg compares names only and drives the binary search; SortArg breaks ties by line order,
     * so lines of one name stay in file order after sorting.
     */
    static public final SortArgInd SortArg = new SortArgInd();

    /**
     * Character pairs, each mapping its first character to its second, applied by stripBQ; null
     * when the language file gives no pairs.
     */
    static public final char[][] LangMap;

    static {
        char[][] map = null;
        // The language file is read from the ini folder under S.dirWork, named after S.lang.
        String fname = S.dirWork() + "/ini/" + S.lang() + ".ini";
        String[] lines = S.file2array(fname, true, true);
        ArrayList<char[]> list = new ArrayList<>();

        if (lines != null) {
            boolean found = false;

            // Lines before "[Map]" are skipped, and the next line starting with "[" ends the
            // block; inside it only lines starting with "Map" count.
            for (int i = 0; i < lines.length; i++) {
                if (!found) {
                    found = lines[i].trim().equals("[Map]");
                }
                else {
                    if (lines[i].startsWith("[")) {
                        break;
                    }
                    if (lines[i].startsWith("Map")) {
                        int pos = lines[i].indexOf("=");
                        // The '=' must have text after it, and that text must hold exactly two
                        // whitespace-separated tokens, each passed to S.atoi and cast to char;
                        // other lines are ignored.
                        if (pos > -1 && pos < lines[i].length() - 1) {
                            StringTokenizer st = new StringTokenizer(lines[i].substring(pos + 1));
                            if (st.countTokens() == 2) {
                                char[] pair = new char[2];

                                pair[0] = (char) S.atoi(st.nextToken().trim());
                                pair[1] = (char) S.atoi(st.nextToken().trim());
                                list.add(pair);
                            }
                        }
                    }
                }
            }
        }

        // An empty list leaves LangMap null, which lets findFieldLine and search skip stripBQ for
        // lines holding no back quote.
        if (list.size() > 0) {
            map = list.toArray(new char[list.size()][2]);
        }

        LangMap = map;

    }

    /**
     * The private constructor limits instances to the four constants above.
     */
    static public final class ST {
        final short _enumValue;

        private ST(int enumValue) {
            _enumValue = (short) enumValue;
        }
    }

    /**
     * Default status for field lookups
     */

    static public ST _default = Fatal;

    static public ST _f = _default;

    /**
     * Results of the last keyCode or f2And call, read by setAcceleratorMnemonic; static, so one
     * label's data overwrites the previous one's.
     */
    static public int _keyCode, _keyMask, _andPos;
    static public char _and;
    static public boolean _andFound;

    /**
     * Track to see if field was not found.
     */

    static public boolean _faked;

    /**
     * True when the latest fieldValue call on any Sect found no value, whatever status it used.
     */
    static public boolean faked() {
        return _faked;
    }

    public void dump(PrintWriter pw) {
        dump(_argv, pw);
    }

    public int length() {
        return _argv.size();
    }

    public Key key() {
        return _key;
    }

    public String name() {
        return _name;
    }

    public boolean sorted() {
        return _sorted;
    }

    /**
     * Clearing the flag first is needed because sort returns at once when the section is already
     * sorted; this rebuilds _argvS from the current lines.
     */
    public void resort() {
        _sorted = false;
        sort();
    }

    /**
     * Index from last looked for value
     */

    public int lastIndex() {
        // After a scan this is the index in _argv of the matched line; after a sorted search it
        // indexes _argvS instead.
        return _lastI;
    }

    public String fieldValue(String name) {
        // Short overloads use status _default and index 0, the first line with that name.
        return fieldValue(name, _default, 0);
    }

    public String fieldValue(String name, ST stat) {
        return fieldValue(name, stat, 0);
    }

    public Color color(String name) {
        return color(name, _default, 0);
    }

    public Color color(String name, ST stat) {
        return color(name, stat, 0);
    }

    public long longValue(String name, ST stat) {
        return longValue(name, stat, 0);
    }

    public long longValue(String name) {
        return longValue(name, _default, 0);
    }

    public long longValue(String name, ST stat, int ind) {
        // Numeric and boolean forms convert the found string with S.atol, S.atoi, S.atob or
        // S.atod, so how a missing field converts depends on the status chosen.
        return S.atol(fieldValue(name, stat, ind));
    }

    public int intValue(String name, ST stat) {
        return intValue(name, stat, 0);
    }

    public int intValue(String name) {
        return intValue(name, _default, 0);
    }

    public int intValue(String name, ST stat, int ind) {
        return S.atoi(fieldValue(name, stat, ind));
    }

    public boolean booleanValue(String name, ST stat) {
        return booleanValue(name, stat, 0);
    }

    public boolean booleanValue(String name) {
        return booleanValue(name, _default, 0);
    }

    public boolean booleanValue(String name, ST stat, int ind) {
        return S.atob(fieldValue(name, stat, ind));
    }

    public double doubleValue(String name, ST stat) {
        return doubleValue(name, stat, 0);
    }

    public double doubleValue(String name) {
        return doubleValue(name, _default, 0);
    }

    public double doubleValue(String name, ST stat, int ind) {
        return S.atod(fieldValue(name, stat, ind));
    }

    public StringTokenizer st(String name) {
        return st(name, _default, 0);
    }

    public StringTokenizer st(String name, ST stat) {
        return st(name, stat, 0);
    }

    public StrList ff(String name) {
        return ff(name, _default);
    }

    public void rep(StrList v) {
        // Keeps the given list itself, not a copy, so later changes to v change this section.
        _argv = v;
        _key.dirty(true);
    }

    public void rep(List<String> v) {
        // Copies the given list into a new StrList.
        _argv = new StrList(v);
        _key.dirty(true);
    }

    public void rep(String name) {
        // A blank value writes the line as the name followed by the delimiter only.
        rep(name, "");
    }

    public void rep(String name, long val) {
        rep(name, Long.toString(val));
    }

    public void rep(String name, boolean v) {
        // Booleans are stored as "1" or "0", the same form rep(String, JToggleButton) writes.
        rep(name, v ? "1" : "0");
    }

    public void rep(String name, JTextComponent v) {
        if (v != null) {
            rep(name, v.getText());
        }
    }

    public void rep(String name, JComboBox v) {
        if (v != null) {
            // The selected item is cast to String, so the combo box must hold strings.
            rep(name, (String) v.getSelectedItem());
        }
    }

    public void rep(String name, JToggleButton v) {
        if (v != null) {
            rep(name, v.isSelected() ? "1" : "0");
        }
    }

    public void rep(Object o, long v) {
        // These overloads take the field name from toString of the given object.
        rep(o.toString(), v);
    }

    public void rep(Object o, boolean v) {
        rep(o.toString(), v);
    }

    public void rep(Object o, JTextComponent v) {
        rep(o.toString(), v);
    }

    public void rep(Object o, JToggleButton v) {
        rep(o.toString(), v);
    }

    public void rep(Object o, JComboBox v) {
        rep(o.toString(), v);
    }

    public StrList v() {
        // A shallow copy: adding or removing lines in it does not touch this section.
        return (StrList)_argv.clone();
    }

    public StrList v(StrList v) {
        // Stores a copy but returns the argument itself.
        _argv = (StrList)v.clone();
        _key.dirty(true);
        return v;
    }

    public StrList vargv() {
        // Unlike v(), this is the live list; changes through it do not mark the key dirty.
        return _argv;
    }

    public String[] toArray() {
        return _argv.toArrayS();
    }

    public UIDescription getUIDescription() {
        // Built from the raw lines, without escape or language processing.
        return new UIDescription(toArray());
    }

    public Sect(Key key, String name, StrList argv) {
        _key = key;
        // Never null
        _name = (name == null ? "" : name);
        // A null list is replaced by an empty one, so _argv is never null.
        _argv = (argv == null ? new StrList(4) : argv);
    }

    public Sect(Key key, String name, String[] argv) {
        // A null array maps to null so the main constructor supplies the empty list.
        this(key, name, (argv == null) ? null : new StrList(Arrays.asList(argv)));
    }

    /**
     * Return the fieldname at this index.
     */

    public String namef(int index) {
        // Reads the raw line, not the escaped one. The text before the key's first delimiter,
        // right-trimmed, is the name; a line without a delimiter is returned whole. Example with
        // '=': "Width = 10" gives "Width". An out-of-range index gives null.
        String Result = null;

        if (index >= 0 && index < length()) {
            Result = _argv.get(index).toString();

            int pos = Result.indexOf(_key._delimCh);

            if (pos > -1) {
                Result = S.trimR(Result.substring(0, pos));
            }
        }

        return Result;
    }

    /**
     * Return the line at index with back-quote escapes and language mapping applied.
     */

    public String findFieldLine(int index) {
        String Result = null;

        if (index >= 0 && index < length()) {
            Result = _argv.get(index).toString();

            // Lines with no back quote are returned unchanged when there is no language table.
            if ((Result.indexOf(Esc) > -1) || (LangMap != null)) {
                Result = stripBQ(Result);
            }
        }

        return Result;
    }

    /**
     * Search section for a given fieldName.
     * <p>
     * WARNING - lastIndex will have been set.
     * </p><br>
     */

    public String fieldValue(String fName, ST fst, int index) {
        // Lower-casing in Locale.US keeps name matching the same under any default locale; the
        // scan then compares ignoring case.
        String Result = null, fldN = fName.trim().toLowerCase(Locale.US), buf;
        int pos;
        int iIndex;
        char commentCh = _key._commentCh;
        char delimCh = _key._delimCh;

        // A name passed with its delimiter and value, such as "Width = 5" with '=' as delimiter,
        // is cut to "width".
        if ((pos = fldN.indexOf(delimCh)) > -1) {
            fldN = S.trimR(fldN.substring(0, pos));
        }

        // Only a negative index resets _ff; other calls leave its previous contents alone.
        if (index < 0) {
            if (_ff == null) {
                _ff = new StrList(4);
            }
            else {
                _ff.clear();
            }
        }

        if (sorted()) {
            // search already applies escapes and language mapping, and fills _ff for a negative
            // index.
            Result = UnicodeUtils.instance.unescape(search(fldN, index));
        }
        else {
            // _lastI doubles as the loop counter, so it stays on the matched line for rep, or ends
            // at the line count when nothing matches. iIndex counts matches, so index n skips the
            // first n. With lines "a=1", "b=2", "a=3", index 1 returns "3" with _lastI 2.
            for (_lastI = 0, iIndex = 0; _lastI < _argv.size(); _lastI++) {
                buf = findFieldLine(_lastI);
                if ((pos = buf.indexOf(delimCh)) > -1 && buf.substring(0, pos).trim()
                    .equalsIgnoreCase(fldN)) {
                    if (iIndex++ < index) {
                        continue;
                    }

                    Result = buf.substring(pos + 1).trim();

                    Result = UnicodeUtils.instance.unescape(Result);

                    // A value starting with the comment character becomes empty; otherwise a
                    // comment character after the last double quote cuts off the rest. With ';' as
                    // comment character, the value "a;b" ; note keeps "a;b" with its quotes, which
                    // are removed below to give a;b.
                    if (commentCh != '\0' && Result.indexOf(commentCh) > -1) {
                        if (Result.charAt(0) == commentCh) {
                            Result = "";
                        }
                        else if ((pos = Result.lastIndexOf(commentCh)) > Result
                            .lastIndexOf('"')) { // Strip comments (after the close-quote)
                            Result = Result.substring(0, pos).trim();
                        }
                    }

                    // Surrounding quotes are removed; a pair of quotes alone becomes empty.
                    if (Result.length() > 1 && Result.charAt(0) == '\"' && Result
                        .charAt(Result.length() - 1) == '\"') {
                        if (Result.length() < 3) {
                            Result = "";
                        }
                        else {
                            Result = Result.substring(1, Result.length() - 1);
                        }
                    }

                    // Only a negative index collects every match.
                    if (index > -1) {
                        break;
                    }

                    // Reached only when collecting every match, because a single lookup has
                    // already broken out; "$other" is replaced by the first value of field other.
                    // The recursive call reuses _lastI as its loop counter, so it is saved and
                    // restored, or the outer scan would resume at the wrong line.
                    if (_key._dollar && Result.length() > 1 && Result.charAt(0) == '$') {
                        int tmpLast = _lastI;
                        Result = fieldValue(Result.substring(1), fst, 0);
                        _lastI = tmpLast;
                    }

                    _ff.add(Result);
                }
            }
        }

        // _faked is set on every call, found or not.
        if (_faked = (Result == null)) {
            if (fst == Fake || fst == Warn) {
                Result = "";

                if (fst == Warn) {
                    // The warning names the key file, the section and the lower-cased field name;
                    // the added line also uses that lower-cased name.
                    S.warn("Sect.f " + _key._fname + " [" + _name + "] " + S.str(ErrFieldNotFound) + fldN);

                    // Add the missing field
                    rep(fldN, "0");
                }
            }
            else if (fst == Fatal) {
                S.fatal(_key._fname + " [" + _name + "] " + S.str(ErrFieldNotFound) + fldN);
            }
        }

        return Result;
    }

    /**
     * Strip out back quote escapes from string
     */

    static public String stripBQ(String buf) {
        StringBuffer sb = new StringBuffer(buf);
        char ch;

        // An escape is two back quotes and a letter, matched without regard to case; the bound
        // keeps i + 2 inside the buffer. The two back quotes are deleted and the letter, now at i,
        // is overwritten by the control character. Example: "a``nb" becomes "a", newline, "b".
        for (int i = 0; i < sb.length() - 2; i++) {
            if (sb.charAt(i) == Esc && sb.charAt(i + 1) == Esc) {
                ch = Character.toLowerCase(sb.charAt(i + 2));
                sb.delete(i, i + 2);
                switch (ch) {
                case 'b':
                    ch = '\b';
                    break;
                case 'f':
                    ch = '\f';
                    break;
                case 'n':
                    ch = '\n';
                    break;
                case 'r':
                    ch = '\r';
                    break;
                case 't':
                    ch = '\t';
                    break;
                case 'u':
                    // The four characters after 'u' are read as a hexadecimal number via S.atoi
                    // and removed, leaving the resulting character at i.
                    ch = (char) S.atoi("0x" + sb.substring(i + 1, i + 5));
                    sb.delete(i + 1, i + 5);
                    break;
                default:
                    // For any other letter only the back quotes go, so "``x" becomes "x".
                    ch = '\0';
                    break;
                }

                if (ch != '\0') {
                    sb.setCharAt(i, ch);
                }
            }
        }

        // Check for any language based translation.
        if (LangMap != null) {
            // Each character is replaced by the first pair whose first character matches and is
            // not looked at again, so mappings do not chain.
            for (int i = 0; i < sb.length(); i++) {
                ch = sb.charAt(i);
                for (int j = 0; j < LangMap.length; j++) {
                    if (ch == LangMap[j][0]) {
                        sb.setCharAt(i, LangMap[j][1]);
                        break;
                    }
                }
            }
        }

        return sb.toString();
    }

    /**
     * Returned string array is null, or the 2-size array.
     */

    static public String[] line2Fld(String line) {
        if (line == null) {
            return null;
        }

        String[] Result = null;
        char commentCh;
        char delimCh;
        String buf;
        int pos;

        // This static form uses the Key class constants, not a key's own characters, and strips no
        // trailing comment from the value.
        commentCh = Key.ChComment;
        delimCh = Key.ChDelim;

        line = line.trim();

        if (!S.isBlank(line) && (line.charAt(0) != commentCh)) {
            // This static form always uses ';' and '=' rather than the key's characters. The
            // delimiter must sit at position 2 or later, so the text before it has at least two
            // characters.
            if ((pos = line.indexOf(delimCh)) >= 2) {
                Result = new String[2];
                Result[0] = line.substring(0, pos).trim();
                buf = line.substring(pos + 1).trim();
                // A quoted value loses its quotes; a lone '"' both starts and ends with '"', so it
                // becomes "".
                if (buf.length() > 0 && buf.charAt(0) == '\"' && buf
                    .charAt(buf.length() - 1) == '\"') {
                    if (buf.length() < 3) {
                        buf = "";
                    }
                    else {
                        buf = buf.substring(1, buf.length() - 1);
                    }
                }
                Result[1] = buf;
            }
        }

        return Result;
    }

    public String[] line2Fld(int index) {
        // Goes through findFieldLine, so escapes and the language table are applied before
        // splitting.
        return line2Fld(findFieldLine(index));
    }

    /**
     * Find field and parse tokens if any.
     */

    public StringTokenizer st(String fName, ST fst, int index) {
        String buf;
        // Null only when the field is missing under status Null; otherwise the value is split on
        // whitespace.
        StringTokenizer Result = (buf = fieldValue(fName, fst, index)) == null ? null
            : new StringTokenizer(buf);
        return Result;
    }

    public Color color(String fName, ST fst, int index) {
        StringTokenizer st = st(fName, fst, index);
        Color Result = null;

        if (st != null) {
            // Up to three tokens are read as red, green and blue; missing ones stay 0 and extras
            // are ignored, so "255 128" gives (255, 128, 0). Values outside 0 to 255 make the
            // Color constructor throw IllegalArgumentException.
            int[] rgb = {0, 0, 0};

            for (int i = 0; i < rgb.length && st.hasMoreElements(); i++) {
                rgb[i] = S.atoi(st.nextToken().trim());
            }

            Result = new Color(rgb[0], rgb[1], rgb[2]);
        }

        return Result;
    }

    /**
     * Find the field, strip the mnemonic '&' and parse out key codes.
     */

    public String fAnd(String fName) {
        String Result = null;

        // Always looks up with status Fatal.
        String buf = fieldValue(fName, Fatal, 0);

        _keyCode = 0; // Default

        Result = f2And(buf);

        return Result;
    }

    static public String f2And(String buf) {
        String Result = buf;

        // Reset first so a blank label leaves no mnemonic from the previous call.
        _and = '\0';
        _andFound = false;

        if (!S.isBlank(buf)) {
            int pos = buf.indexOf('&');

            // '&&' at the first '&' means no mnemonic
            if (pos > -1 && pos < buf.length() - 1 && buf.charAt(pos + 1) == '&') {
                pos = -1;
            }

            // With no mnemonic, pos is -1 and this reads the first character. Example: "Sa&ve"
            // gives pos 2, mnemonic 'V', _andPos 2 and text "Save"; "&Open" gives pos 0, 'O' and
            // "Open".
            _and = Character.toUpperCase(buf.charAt(pos + 1));

            _andFound = (pos > -1);

            _andPos = Math.max(0, pos);

            // pos 0 or -1 both take the text after pos, which drops a leading '&' or keeps the
            // whole string.
            if (pos <= 0) {
                Result = buf.substring(pos + 1);
            }
            else {
                Result = buf.substring(0, pos) + buf.substring(pos + 1);
            }

            // Any shortcut suffix is then parsed and cut off.
            Result = keyCode(Result);
        }

        return Result;
    }

    /**
     * Find and set key code and return rest of string, 0 if none.
     */

    static public String keyCode(String in) {
        // Markers are found in the upper-cased copy, so "ctrl-" matches too.
        String up = in.trim().toUpperCase();
        int indC = up.indexOf("CTRL-");
        int indS = up.indexOf("SHIFT-");
        int indF = up.indexOf("FN-");
        int indA = up.indexOf("ALT-");

        _keyCode = _keyMask = 0;

        // With no marker the key code stays 0, so setAcceleratorMnemonic sets no accelerator.
        if (indC < 0 && indS < 0 && indA < 0 && indF < 0) {
            return in;
        }

        if (indF > -1) {
            int[] fn = {KeyEvent.VK_F1, KeyEvent.VK_F2, KeyEvent.VK_F3, KeyEvent.VK_F4,
                KeyEvent.VK_F5, KeyEvent.VK_F6, KeyEvent.VK_F7, KeyEvent.VK_F8, KeyEvent.VK_F9,
                KeyEvent.VK_F10, KeyEvent.VK_F11, KeyEvent.VK_F12
            };
            // The number after the last '-' picks an F key: "Fn-3" gives 3 - 1 = 2, which is
            // passed to S.range with 0 and the table length before indexing.
            int val = S.atoi(up.substring(up.lastIndexOf('-') + 1)) - 1;

            _keyCode = fn[S.range(0, fn.length, val)];
        }
        else {
            // Otherwise the key is the last character, upper-cased, which for letters and digits
            // equals its KeyEvent VK_ code: "Open Ctrl-O" gives 'O' with the control mask.
            _keyCode = up.charAt(up.length() - 1);
        }

        if (indC > -1) {
            _keyMask |= InputEvent.CTRL_MASK;
        }
        if (indS > -1) {
            _keyMask |= InputEvent.SHIFT_MASK;
        }
        if (indA > -1) {
            _keyMask |= InputEvent.ALT_MASK;
        }

        // The label is the text before the last space or tab, so "Open\tCtrl-O" returns "Open"; a
        // shortcut alone leaves no label.
        return in.substring(0, Math.max(0, Math.max(up.lastIndexOf(' '), up.lastIndexOf('\t')))).trim();
    }

    static public void setAcceleratorMnemonic(JMenuItem j) {
        // Reads the static data left by the latest f2And and keyCode calls.
        j.setMnemonic(_and);

        try {
            // Swing rejects an index outside the item's text; that exception is ignored so the
            // accelerator still gets set.
            j.setDisplayedMnemonicIndex(_andPos);
        }
        catch (Exception e) {
        }

        // A zero key code means no shortcut was parsed.
        if (_keyCode > 0) {
            j.setAccelerator(KeyStroke.getKeyStroke(_keyCode, _keyMask));
        }
    }

    /**
     * Replace a value in the buffer.
     */

    public void rep(String fName, String val) {
        String fld;
        boolean blank = S.isBlank(val);
        int ind;
        // A sorted section is looked up and changed by its lines, so _lastI is a line index, and
        // is sorted again afterwards, so later lookups see the change.
        boolean sorted = _sorted;
        _sorted = false;

        // Keep only the field name
        if ((ind = fName.indexOf(_key._delimCh)) > -1) {
            fName = fName.substring(0, ind).trim();
        }

        // First try for existence
        if ((fld = fieldValue(fName, Null, 0)) == null) {
            _key.dirty(true);
            if (blank) {
                // An empty value appends the name and delimiter only, e.g. "Width =".
                append(fName + " " + _key._delimCh);
            }
            else {
                append(fName + " " + _key._delimCh + " " + val);
            }
        }
        else if ((val != null && !fld.equals(val)) || (val == null && fld.length() > 0)) {
            // Replace
            _key.dirty(true);
            // The line is rebuilt from its text up to and including the delimiter, plus the new
            // value, so a trailing comment is dropped: "Width = 10 ; px" with "20" becomes "Width
            // = 20".
            fld = findFieldLine(_lastI);
            ind = fld.indexOf(_key._delimCh);

            if (blank) {
                fld = fld.substring(0, ind + 1);
            }
            else {
                fld = fld.substring(0, ind + 1) + " " + val;
            }

            _argv.set(_lastI, fld);
        }
        if (sorted) {
            resort();
        }
    }

    public void rep(int index, String val) {
        // Replaces the whole line at index as given; nothing is parsed or resorted.
        _argv.set(index, val);
        _key.dirty(true);
    }

    public void append(String fld) {
        _key.dirty(true);

        // When the last line is blank the new line goes before it, so a trailing blank line stays
        // last.
        if (length() == 0 || !S.isBlank(findFieldLine(length() - 1))) {
            _argv.add(fld);
        }
        else {
            _argv.add(length() - 1, fld);
        }
    }

    public void append(String[] flds) {
        for (int i = 0; i < flds.length; i++) {
            append(flds[i]);
        }
    }

    /**
     * Remove blank lines at the beginning and end; if removeEmbedded is true remove every blank line.
     */

    public void removeBlankLines(boolean removeEmbedded) {
        while (length() > 0 && S.isBlank(findFieldLine(0))) {
            _argv.remove(0);
        }
        while (length() > 0 && S.isBlank(findFieldLine(length() - 1))) {
            _argv.remove(length() - 1);
        }
        if (!removeEmbedded) {
            return;
        }

        // i advances only when a line is kept, because removal shifts the following lines down.
        int i = 0;
        while (i < length()) {
            if (S.isBlank(findFieldLine(i))) {
                _argv.remove(i);
            }
            else {
                i++;
            }
        }
    }

    /**
     * Send a formatted section to pw. If pw null, then goes through S.debug.
     */

    public void dump(List<?> list, PrintWriter pw) {
        // Without a writer, lines go to S.debug unescaped; with one, each line is escaped by
        // UnicodeUtils before printing.
        boolean deb = (pw == null);
        // A list whose first element is an ArgInd, such as _argvS, is printed as name, order
        // number and value per entry.
        final boolean sortedList = list.size() > 0 && (list.get(0) instanceof ArgInd);
        String fld;
        ArgInd ai;

        // A blank name prints no header line.
        if (!S.isBlank(_name)) {
            fld = _key._sectChBeg + _name + _key._sectChEnd;
            if (deb) {
                S.debug(fld);
            }
            else {
                pw.println(UnicodeUtils.instance.escape(fld));
            }
        }

        for (int i = 0; i < list.size(); i++) {
            if (sortedList) {
                ai = (ArgInd) list.get(i);
                fld = ai._fName + " " + ai._index + " " + ai._value;
            }
            else {
                fld = list.get(i).toString();
            }

            if (deb) {
                S.debug(fld);
            }
            else {
                pw.println(UnicodeUtils.instance.escape(fld));
            }
        }
    }

    public String[] argv() {
        // Lines are returned after escape and language processing.
        String[] Result = new String[length()];

        for (int i = 0; i < length(); i++) {
            Result[i] = findFieldLine(i);
        }

        return Result;
    }

    public String[] argv(boolean keepBlank) {
        if (keepBlank) {
            return argv();
        }

        StrList v = new StrList();
        String fld;

        for (int i = 0; i < length(); i++) {
            if (!S.isBlank(fld = findFieldLine(i))) {
                v.add(fld);
            }
        }

        // Unlike v(false), this returns null rather than an empty array when every line is blank.
        if (v.size() < 1) {
            return null;
        }

        String[] Result = new String[v.size()];

        for (int i = 0; i < Result.length; i++) {
            Result[i] = v.get(i).toString();
        }

        return Result;
    }

    public StrList ff(String name, ST stat) {
        StrList Result = null;
        // Index -1 makes fieldValue collect every match into _ff, and a copy is returned. Under
        // Fake or Warn a missing field returns "" rather than null, so the result is an empty
        // list.
        String f = fieldValue(name, stat, -1);
        if (f != null) {
            Result = new StrList(_ff);
        }
        return Result;
    }

    public StrList v(boolean keepBlank) {
        if (keepBlank) {
            return v();
        }

        // Always returns a list, empty when every line is blank.
        StrList Result = new StrList();

        int len = length();
        String fld;

        for (int i = 0; i < len; i++) {
            if (!S.isBlank(fld = findFieldLine(i))) {
                Result.add(fld);
            }
        }

        return Result;
    }

    /**
     * If keepBlank, return argv().length, otherwise, do not count blanks.
     */

    public int length(boolean keepBlank) {
        int len = length();
        if (keepBlank) {
            return len;
        }

        int Result = 0;

        for (int i = 0; i < len; i++) {
            // Counts raw lines, so it can differ from v(false), which tests processed lines.
            if (!S.isBlank(_argv.get(i).toString())) {
                Result++;
            }
        }

        return Result;
    }

    /**
     * Sorted. Search for the first instance of the field. If index < 0, all instances are collected into _ff.
     */

    public String search(String fldN, int index) {
        String Result = null;
        // A probe without a delimiter keeps fldN whole as its name; fldN is already lower-cased by
        // fieldValue.
        ArgInd arg = new ArgInd(fldN, -1);

        // Find the first one.
        if ((_lastI = Collections.binarySearch(_argvS, arg, CmpArg)) < 0) {
            return null;
        }

        // Go to the first one
        while (_lastI > 0 && fldN.equals(_argvS.get(_lastI - 1)._fName)) {
            _lastI--;
        }

        if (index < 0) {
            // Entries run in file order from the first match; _ff was created by fieldValue for a
            // negative index.
            for (int ind = _lastI; ind < _argvS.size(); ind++) {
                arg = _argvS.get(ind);
                if (!arg._fName.equals(fldN)) {
                    break;
                }
                if (arg._value == null) {
                    continue;
                }
                if ((arg._value.indexOf(Esc) > -1) || (LangMap != null)) {
                    _ff.add(stripBQ(arg._value));
                }
                else {
                    _ff.add(arg._value);
                }
            }

            Result = _ff.size() > 0 ? _ff.get(0).toString() : null;
        }
        else {
            // index counts the lines of this name from the first one.
            if (_lastI + index >= _argvS.size() || !fldN.equals(_argvS.get(_lastI + index)._fName)) {
                return null;
            }
            arg = _argvS.get(_lastI += index);
            Result = arg._value;
        }

        // A line without a delimiter has no value, so it matches no field, as in the unsorted scan.
        if (Result == null) {
            return null;
        }

        if ((Result.indexOf(Esc) > -1) || (LangMap != null)) {
            Result = stripBQ(Result);
        }

        return Result;
    }

    /**
     * Transfer all filed names to an array. To sort, and subsequent searches.
     */

    public void sort() {
        if (sorted()) {
            return;
        }

        // Blank and comment lines are left out; n numbers the kept lines in order so SortArg keeps
        // equal names in file order.
        _argvS = new ArrayList<>(length());

        String buf;
        int n = 0;

        for (int i = 0; i < length(); i++) {
            buf = _argv.get(i).toString().trim();
            if (buf.length() > 0 && buf.charAt(0) != _key._commentCh) {
                _argvS.add(new ArgInd(buf, n++));
            }
        }

        // ArgInd resolves '$' values while the list is built, before the flag is set, so those
        // lookups read the unsorted lines.
        _sorted = true;

        Collections.sort(_argvS, SortArg);
    }

    /**
     * Holding field ref and value
     */

    class ArgInd {
        /**
         * _fName is the search key, _value the processed value or null, _index the line's order
         * among kept lines.
         */
        String _fName, _value;
        int _index;

        ArgInd(String buf, int index) {
            int pos = buf.indexOf(_key._delimCh);

            _index = index;

            _value = null;

            if (pos > -1) {
                char commentCh = _key._commentCh;

                // Names are lower-cased to match the lowered search name built by fieldValue.
                _fName = buf.substring(0, pos).trim().toLowerCase(Locale.US);
                _value = buf.substring(pos + 1).trim();

                // Strip out comments
                if (commentCh != '\0' && _value.indexOf(commentCh) > -1) {
                    if (_value.charAt(0) == commentCh) {
                        _value = "";
                    }
                    else if ((pos = _value.lastIndexOf(commentCh)) > _value.lastIndexOf('"')) { // Strip comments (after the close-quote)
                        _value = _value.substring(0, pos).trim();
                    }
                }

                if (_value.length() > 1 && _value.charAt(0) == '\"' && _value
                    .charAt(_value.length() - 1) == '\"') {
                    if (_value.length() < 3) {
                        _value = "";
                    }
                    else {
                        _value = _value.substring(1, _value.length() - 1);
                    }
                }

                // '$' values are resolved here for every entry, with status Fake, so a missing
                // target becomes "".
                if (_key._dollar && _value.length() > 1 && _value.charAt(0) == '$') {
                    _value = fieldValue(_value.substring(1), Fake, 0);
                }
            }
            else {
                // A line without the delimiter keeps its whole trimmed text as name, not
                // lower-cased, with a null value that search treats as no value.
                _fName = buf;
            }
        }
    }

    /* Comparators */

    static private class CmpArgInd implements Comparator<ArgInd> {
        @Override
        public int compare(ArgInd left, ArgInd right) {
            // Names only, so every entry of one name compares equal in the binary search.
            int Result = left._fName.compareTo(right._fName);
            return Result;
        }
    }

    static private class SortArgInd implements Comparator<ArgInd> {
        @Override
        public int compare(ArgInd left, ArgInd right) {
            int Result = left._fName.compareTo(right._fName);
            if (Result == 0) {
                // Both indexes are small and non-negative, so the subtraction cannot overflow.
                Result = left._index - right._index;
            }
            return Result;
        }
    }

    /**
     * Current target in sect
     */

    public int _lastI;
    /**
     * All values of the last field looked up with index < 0
     */
    public StrList _ff;
    /**
     * The key file holding the section.
     */
    public Key _key;
    /**
     * Name of section
     */
    public String _name;
    /**
     * Lines of the section
     */
    public StrList _argv;
    /**
     * Whether the sorted field list is built.
     */
    public boolean _sorted;
    /**
     * Name-ordered entries built by sort from the non-blank, non-comment lines; read only while
     * _sorted is true.
     */
    ArrayList<ArgInd> _argvS;
}
