/*
 * Parses bracket-sectioned text into an ordered list of Sect objects and writes them back out. A
 * line that starts with the begin character and ends with the end character opens a section, and
 * every other line becomes an entry of the current section. Input comes from a path, a stream or a
 * reader; when S.isFile rejects a path, the lookup goes through Unzip into a jar, retrying with an
 * "en" directory in place of the language directory. readLine feeds read and expands "#include"
 * lines by stacking the current reader, then resumes the outer reader when the included input
 * ends. Name lookups go through section, which stores the matching index in the static _lastSect
 * that removeSect relies on.
 */
package com.prinodex.share;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

public class Key {
    /**
     * Only identity matters, because the constructor discards its int. In open, KnoZip returns
     * null for a missing file without trying the jar, and KnoZipFatal first calls S.fileNotFound.
     * In openZip, Knull maps to status 0 and the other values to 1.
     */
    public static final KST Knull        = new KST(0);
    public static final KST Kfatal       = new KST(1);
    public static final KST KnoZip       = new KST(2);
    public static final KST KnoZipFatal  = new KST(3);

    /**
     * These choose what section does when no name matches: Sfatal calls S.fatal, Sadd appends an
     * empty section and looks it up again, and Snull returns null.
     */
    public static final SST Snull        = new SST(0);
    public static final SST Sfatal       = new SST(1);
    public static final SST Sadd         = new SST(2);

    public static final char ChBeg = '[';
    public static final char ChEnd = ']';
    public static final char ChComment = ';';
    public static final char ChDelim = '=';

    /**
     * Holds the sections in input order. Lookups scan it linearly, and _lastSect stores indices
     * into it.
     */
    List<Sect> _sects = new ArrayList<Sect>(64);

    // for include
    Stack<HolterLineNumberReader> _lrs = new Stack<HolterLineNumberReader>();
    /**
     * This is the reader in use; while an include is open, the readers that enclose it wait on
     * _lrs.
     */
    HolterLineNumberReader _lr = null;

    String _fname;

    boolean _dirty;
    /**
     * Set when input comes from a reader, a stream or a jar entry. It makes a write to the same
     * file name return without writing.
     */
    boolean _readOnly;
    boolean _dollar;
    /**
     * Records the dirty flag passed to the last write call, whether or not anything was written.
     */
    boolean _wasDirty;

    char _sectChBeg;
    char _sectChEnd;
    char _commentCh;
    char _delimCh;

    /**
     * These flags are static, so they affect every instance. init clears _trimL whenever _raw is
     * set, and defs restores both.
     */
    public static boolean _trimL = true;
    public static boolean _raw = false;

    /**
     * A value of zero or below means no limit on the number of sections read.
     */
    public static int _maxSects = -1;

    /**
     * Shared by all instances: section and s set it to the index they return, or to -1 on a miss.
     */
    public static int _lastSect;

    /**
     * When set, openZip1 tries this jar before S.jarFname(). While an include is open and
     * Unzip._z._zfile exists, only that zip is searched.
     */
    public static String _jarFname = null;

    public int length() { return _sects.size(); }

    public boolean good() { return length() >= 1; }

    public boolean empty() { return length() < 1; }

    public boolean dirty() { return _dirty; }
    public boolean dirty(boolean d) {
        _dirty = d;
        return _dirty;
    }

    public boolean readOnly() { return _readOnly; }

    public boolean raw() { return _raw; }

    public String fname() { return _fname; }

    public Sect section(String name) { return section(name, Sfatal); }

    public boolean wasDirty() { return _wasDirty; }

    public List<Sect> sects() { return _sects; }

    public char commentCh() { return _commentCh; }
    public char delimCh() { return _delimCh; }

    /**
     * Uses Sadd, so reading a field from a missing section creates the section and marks the key
     * dirty.
     */
    public String f(String sect, String field) {
        return section(sect, Sadd).fieldValue(field, Sect.Fake);
    }
    public void rep(String sect, String field, String val) {
        section(sect, Sadd).rep(field, val);
    }

    public Key(String fname) { this(fname, Kfatal); }

    public Key(String dir, String fname) { this(dir, fname, Kfatal); }

    /**
     * Joins the two parts with '/'; init then passes the result through S.normalizePathSeparators.
     */
    public Key(String dir, String fname, KST status) {
        this(dir + "/" + fname, ChBeg, ChEnd, ChComment, ChDelim, status);
    }

    public Key(String fname, KST status) {
        this(fname, ChBeg, ChEnd, ChComment, ChDelim, status);
    }

    public Key(HolterLineNumberReader lr, String fname) {
        this(lr, fname, ChBeg, ChEnd, ChComment, ChDelim);
    }

    public Key(InputStream stream, String fname) {
        this(HolterLineNumberReader.newReader(stream), fname, ChBeg, ChEnd, ChComment, ChDelim);
    }

    /**
     * Keys built from a reader are read-only, because lrRead sets _readOnly.
     */
    public Key(HolterLineNumberReader lr, String fname, char sectChBeg, char sectChEnd,
        char commentCh, char delimCh) {
        init(fname, sectChBeg, sectChEnd, commentCh, delimCh);
        lrRead(lr);
    }

    public Key(String fname, char sectChBeg, char sectChEnd, char commentCh,
        char delimCh, KST status) {
        init(fname, sectChBeg, sectChEnd, commentCh, delimCh);
        reread(status);
    }

    /**
     * Sections are cleared first, so when open returns null the key is left empty.
     */
    public void reread(KST status) {
        _sects.clear();
        if ((_lr = open(_fname, status)) == null)
            return;
        read();
    }

    private void init(String fname, char sectChBeg, char sectChEnd, char commentCh, char delimCh) {
        _fname = S.normalizePathSeparators(fname);
        _sectChBeg = sectChBeg;
        _sectChEnd = sectChEnd;
        _commentCh = commentCh;
        _delimCh = delimCh;

        _dirty = false;
        _readOnly = false;
        // Raw mode turns left trimming off for this key and for later ones, until defs runs.
        if (_raw)
            _trimL = false;
    }

    public void defs() {
        _trimL = true;
        _raw = false;
    }

    /**
     * A null reader leaves the key unchanged and writable.
     */
    public void lrRead(HolterLineNumberReader lr) {
        if (lr == null)
            return;
        _lr = lr;
        _readOnly = true;
        read();
    }

    /**
     * Handles missing files per KST. KnoZip returns null at once, and every other status falls
     * through to openZip, which marks the key read-only when it succeeds. A regular file is read
     * through a 16 KB buffer; on IOException the error goes to S.fatal and null is returned.
     */
    private HolterLineNumberReader open(String fname, KST st) {
        HolterLineNumberReader Result = null;

        if (!S.isFile(fname, 0)) {
            if (st == KnoZipFatal)
                S.fileNotFound(fname, 1);
            else if (st == KnoZip)
                return Result;
            if ((Result = openZip(fname, st)) != null)
                _readOnly = true;
            return Result;
        }
        try {
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(fname), 16384);
            Result = new HolterLineNumberReader(bis);
        } catch(IOException err) {
            S.fatal(err.toString());
        }
        return Result;
    }

    private HolterLineNumberReader openZip(String fname, KST st) {
        HolterLineNumberReader Result = null;
        // For resource paths the S.dirRes() prefix is stripped, so the rest is used as the entry
        // name inside the jar.
        boolean isRes = fname.startsWith(S.dirRes());
        int status = (st == Knull) ? 0 : 1;

        if (isRes)
            fname = fname.substring(S.dirRes().length());
        // Non-resource paths always try the jar; resource paths try it only when S.useJar() holds.
        if (isRes && S.useJar() || !isRes) {
            // A non-English resource path passes status 0 here, and the KST-derived status is kept
            // for the English retry below.
            int status1 = (!S.isEnglish() && isRes) ? 0 : status;
            Result = openZip1(fname, status1, status1);
        }

        if (Result == null && !S.isEnglish()) {
            int ind;
            // Worked example with lang "de" and fname "res/de/help.txt": ind is 3, so fn becomes
            // "res/" + "en" + fname.substring(6), which gives "res/en/help.txt".
            if ((ind = S.slashFwd(fname).toLowerCase().lastIndexOf("/" + S.lang() + "/")) > -1) {
                String fn = fname.substring(0, ind + 1) + "en" + fname.substring(ind + S.lang().length() + 1);
                // If the English file exists on disk under S.dirRes(), it is opened as a regular
                // file through open with the same KST.
                if (isRes && S.isFile(S.dirRes(), fn)) {
                    return open(S.buildFileName(S.dirRes(), fn), st);
                } else {
                    Result = openZip1(fn, status, status);
                }
            }
        }
        return Result;
    }

    private HolterLineNumberReader openZip1(String fname, int status1, int status2) {
        HolterLineNumberReader Result = null;
        // A non-empty _lrs means an include is being opened, so the zip that is already open is
        // searched with status1. Otherwise the code tries _jarFname with status 0, then
        // S.jarFname() with status2.
        if (_jarFname != null && _lrs.size() > 0 && Unzip._z != null && Unzip._z._zfile != null) {
            Result = Unzip.lr(Unzip._z._zfile, fname, status1);
        } else {
            if (_jarFname != null)
                Result = Unzip.lr(_jarFname, fname, 0);
            if (Result == null)
                Result = Unzip.lr(S.jarFname(), fname, status2);
        }

        return Result;
    }

    /**
     * The first line is handled before the loop so that a leading header names the first section.
     * Without one, the leading entries go to a section named "". Each later header stores the
     * section gathered so far.
     */
    public void read() {
        String line;
        StringBuffer sectName = new StringBuffer();
        StringBuffer sectNameNew = new StringBuffer();
        StrList argv = new StrList();

        // Empty input adds no sections.
        if ((line = readLine()) == null) {
            return;
        }

        StringBuffer buf = new StringBuffer(line);
        if (!isLineASection(buf, sectName))
            argv.add(buf.toString());

        while ((line = readLine()) != null) {
            // These substitutions and the Ctrl-Z handling below apply only to lines after the
            // first.
            line = line.replace('\u00ae', '\030');
            line = line.replace('\u00af', '\031');
            int ctrlZ = 0;
            while ((ctrlZ = line.indexOf(26)) > -1) {
                if (ctrlZ < line.length() - 1) {
                    line = line.substring(0, ctrlZ) + " " + line.substring(ctrlZ + 1);
                } else {
                    if (line.length() == 1) {
                        line = " ";
                    } else {
                        line = line.substring(0, ctrlZ);
                    }
                }
            }

            buf = new StringBuffer(line);
            if (!isLineASection(buf, sectNameNew)) {
                argv.add(buf.toString());
            } else {
                // The section stored here is the previous one: its name is sectName and its
                // entries are those read before this header.
                _sects.add(new Sect(this, sectName.toString(), argv));
                // With _maxSects > 0, reading stops once that many sections exist; the rest of the
                // input is skipped and its readers, includes too, are closed.
                if (_maxSects > 0 && _sects.size() == _maxSects) {
                    // The current reader is pushed so that it is closed together with every
                    // enclosing include reader.
                    for (_lrs.push(_lr); !_lrs.empty(); )
                        try { _lrs.pop().close(); } catch (IOException e) { S.debug(e.toString()); }
                    return;
                }
                argv = new StrList();
                // The name is copied because sectNameNew is reused for the next line.
                sectName.setLength(0);
                sectName.append(sectNameNew);
            }
        }
        // sectName is never null, so this always adds a final section, even an empty one.
        if (argv.size() > 0 || sectName != null) {
            _sects.add(new Sect(this, sectName.toString(), argv));
        }
    }

    /**
     * At the end of a reader, it is closed and the enclosing reader is popped, and the recursion
     * continues reading from that reader. Null comes back only when the outermost input ends.
     * Lines are unescaped before the "#include " test. When an include opens, its directive line
     * is consumed; when an optional include fails, the directive is returned as an ordinary line.
     */
    public String readLine() {
        String Result = null;
        try {
            if ((Result = _lr.readLine()) == null) {
                _lr.close();
                if (_lrs.empty()) {
                    // Raw mode ends with the outermost input, so later keys start with default
                    // flags.
                    if (_raw)
                        defs();
                    return Result;
                } else {
                    _lr = _lrs.pop();
                    return readLine();
                }
            }

            Result = UnicodeUtils.instance.unescape(Result);
            if (Result.startsWith("#include ")) {
                if (openInclude(Result))
                    return readLine();
            }
        } catch(IOException err) {
            S.fatal(err.toString());
        }
        return Result;
    }

    /**
     * Accepts "name", <name> or a bare name. A bare name is treated as quoted. A "[optional]"
     * marker found after index 1 is removed and opens the file with Knull instead of Kfatal.
     * Quoted names resolve against the directory of _fname, so "sub.ini" included from
     * "cfg/main.ini" opens "cfg/sub.ini". Angle-bracket names are used as given.
     */
    public boolean openInclude(String inc) {
        String Optional = "[optional]";
        boolean optional = false;
        char ch;
        String lang = "$lang";
        String parent;

        int pos = inc.indexOf(Optional);
        if (optional = pos > 1) {
            inc = inc.substring(0, pos) + inc.substring(pos + Optional.length());
        }
        // 9 is the length of "#include ".
        String buf = inc.substring(9).trim();
        if (buf.length() < 1)
            S.fatal("Include bad: " + inc);
        if ((ch = buf.charAt(0)) != '\"' && ch != '<')
            ch = '\"';
        else {
            if (buf.length() < 3)
                S.fatal("Include bad: " + inc);
            buf = buf.substring(1, buf.length() - 1); // removing the enclosing delimiters
            int ind;
            if ((ind = buf.indexOf(lang)) > -1) {
                // "$lang" is replaced by S.lang() only in delimited names.
                buf = buf.substring(0, ind) + S.lang() + buf.substring(ind + lang.length());
            }
        }
        String fname;
        if (ch == '\"') {
            parent = new File(_fname).getParent();
            fname = ((parent == null) ? buf : S.normalizePathSeparators(parent + "/" + buf));
        } else
            fname = buf;
        // The push happens before open, so openZip1 sees a non-empty _lrs and searches the zip
        // that is already open.
        _lrs.push(_lr);
        _lr = open(fname, optional ? Knull : Kfatal);
        boolean Result = _lr != null;
        // On failure the enclosing reader is restored and reading continues there.
        if (!Result)
            _lr = _lrs.pop();
        return Result;
    }

    /**
     * Trims buf in place, so the caller stores trimmed entries. Example: "[Main]" has len 6;
     * substring(1) gives "Main]", and setLength(4) leaves "Main". When _sectChEnd is 0, any line
     * starting with the begin character is a header and keeps its full tail as the name.
     */
    public boolean isLineASection(StringBuffer buf, StringBuffer sectName) {
        boolean Result = false;

        S.trimR(buf);
        if (_trimL)
            S.trimL(buf);
        int len = buf.length();
        sectName.setLength(0);
        if (!_raw && len > 0 &&
            buf.charAt(0) == _sectChBeg &&
            (_sectChEnd == 0 || buf.charAt(len - 1) == _sectChEnd)) {
            Result = true;
            sectName.append(buf.toString().substring(1));
            if (_sectChEnd != 0)
                sectName.setLength(len - 2);
        }
        return Result;
    }

    public void dump(PrintWriter pw) {
        int len = length();
        for (int ia = 0; ia < len; ia++) {
            _sects.get(ia).dump(pw);
        }
    }

    /**
     * The name is trimmed and matched without regard to case. A blank name returns the first
     * section. With Sadd, the new section is appended and then found by a second lookup with
     * Sfatal.
     */
    public Sect section(String name, SST status) {
        Sect Result = null;

        if (name != null) name = name.trim();
        if (!empty()) {
            if (S.isBlank(name)) {
                _lastSect = 0;
                return _sects.get(0);
            }
            int len = length();
            for (int ia = 0; ia < len; ia++) {
                Sect s = _sects.get(ia);
                if (s._name != null) {
                    if (s._name.equalsIgnoreCase(name)) {
                        _lastSect = ia;
                        return s;
                    }
                }
            }
        }

        if (Result == null) {
            _lastSect = -1;
            if (status == Sfatal)
                S.fatal(S.str("Err.Sect.SectNotFound") + _fname + ": [" + name + "]");
            else if (status == Sadd) {
                addSect(name, (StrList)null);
                Result = section(name, Sfatal);
            }
        }

        return Result;
    }

    /**
     * Past the end this returns null and sets _lastSect to -1; removeAllBlanks stops its loop on
     * that null.
     */
    public Sect s(int sectIndex) {
        if (sectIndex < length()) {
            _lastSect = sectIndex;
            return _sects.get(sectIndex);
        }
        _lastSect = -1;
        return null;
    }

    /**
     * A new file name always writes, even when the key is clean or read-only. The same name writes
     * only when dirty is true and the key is not read-only. The names are compared by reference
     * first, then by equals.
     */
    public void write(boolean dirty, String fname) {
        int ia;

        _wasDirty = dirty;
        if (_fname != fname && !fname.equals(_fname)) {
            fname = S.normalizePathSeparators(fname);
        } else if (!dirty || _readOnly)
            return;

        if (S.isFile(fname)) {
            boolean failed = true;

            // An existing file gets up to 10 delete attempts, with S.sleep(1000) after each
            // failure.
            for (ia = 0; ia < 10 && failed; ++ia) {
                if (!S.rm(fname))
                    S.sleep(1000);
                else
                    failed = false;
            }
            if (failed && S.isFile(fname))
                S.fatal(S.expandByCatalogOrDie("Err.FileReadOnly") +
                                                            fname);
        }

        try {
            FileOutputStream out = new FileOutputStream(fname);
            BufferedOutputStream bos = new BufferedOutputStream(out, 8192);
            // Text is encoded as Cp1252 (windows-1252).
            OutputStreamWriter osw = new OutputStreamWriter(out, "Cp1252");
            PrintWriter pw = new PrintWriter(osw);
            dump(pw);
            bos.flush();
            pw.close();
        } catch(IOException err) {
            S.fatal(err.toString());
        }
        // The dirty flag is cleared after any write, including a write to another name.
        dirty(false);
    }

    public void write(boolean dirty) {
        write(dirty, _fname);
    }

    public void write() { write(dirty()); }

    /**
     * Forces dirty to true, so a same-name write happens unless the key is read-only.
     */
    public void write(String fname) {
        write(true, fname);
    }

    // Remove the named section, if present.
    public boolean removeSect(String sectName) {
        // Relies on section setting _lastSect to the matched index, which is then used for
        // removal.
        Sect sect = section(sectName, Snull);
        boolean Result = sect != null;
        if (Result) {
            _sects.remove(_lastSect);
            dirty(true);
        }
        return Result;
    }

    public void addSect(Sect sect) {
        _sects.add(sect);
        dirty(true);
    }

    public void addSect(String sectName) {
        addSect(sectName, (StrList) null);
    }

    public void addSect(String sectName, Sect sect) {
        if (sect == null)
            addSect(sectName, (StrList)null);
        else
            addSect(sectName, sect.v());
    }

    public void addSect(String sectName, String[] argv) {
        if (argv == null)
            addSect(sectName, (List<String>) null);
        else
            addSect(sectName, Arrays.asList(argv));
    }

    /**
     * Blank entries are dropped, and an entry without the delimiter gets " =" appended, so "width"
     * becomes "width =". A new section keeps every remaining entry, duplicates included. An
     * existing section gains only entries for which fieldValue with Sect.Null returns null. The
     * key turns dirty only when something is added.
     */
    public void addSect(String sectName, List<String> v) {
        Sect sect = section(sectName, Snull);

        if (v == null) {
            if (sect == null) {
                dirty(true);
                _sects.add(new Sect(this, sectName, (StrList)null));
            }
        } else {
            if (sect == null) {
                dirty(true);
                StrList v1 = new StrList(v.size());
                for (int ia = 0; ia < v.size(); ++ia) {
                    String arg = v.get(ia).toString();
                    if (!S.isBlank(arg))
                        v1.add((arg.indexOf(_delimCh) > -1) ? arg : arg + " " + _delimCh);
                }
                _sects.add(new Sect(this, sectName, v1));
            } else {
                boolean dirty = false;
                for (int ia = 0; ia < v.size(); ++ia) {
                    String arg = v.get(ia).toString();
                    if (!S.isBlank(arg) && sect.fieldValue(arg, Sect.Null) == null) {
                        dirty = true;
                        sect.append((arg.indexOf(_delimCh) > -1) ? arg : arg + " " + _delimCh);
                    }
                }
                if (dirty)
                    dirty(true);
            }
        }
    }

    public boolean sorted() {
        // Sort state is judged by the first section alone.
        return length() > 0 && _sects.get(0).sorted();
    }

    public void sort() {
        if (sorted())
            return;
        int len = length();
        for (int ia = 0; ia < len; ++ia) {
            _sects.get(ia).sort();
        }
    }

    public String f(String sectField) {
        return f(sectField, '/');
    }

    public void rep(String sectField, String val) {
        rep(sectField, val, '/');
    }

    /**
     * With '.', the split is at the last dot: "a.b.c" gives section "a.b" and field "c". Other
     * delimiters split at the first one: "Main/Font/Size" gives section "Main" and field
     * "Font/Size".
     */
    public String f(String sectField, char delim) {
        int pos = (delim == '.') ?
            sectField.lastIndexOf(delim) : sectField.indexOf(delim);
        return f(sectField.substring(0, pos),
            sectField.substring(pos + 1));
    }

    public void rep(String sectField, String val, char delim) {
        int pos = (delim == '.') ?
            sectField.lastIndexOf(delim) : sectField.indexOf(delim);
        // A missing delimiter passes the whole string to S.fatal.
        if (pos < 0)
            S.fatal(sectField);
        rep(sectField.substring(0, pos), sectField.substring(pos + 1), val);
    }

    public void removeAllBlanks() {
        Sect sect;
        // Walks the sections through s until it returns null, replacing each section's contents
        // with v(false).
        for (int ia = 0; (sect = s(ia)) != null; ++ia) {
            sect.rep(sect.v(false));
        }
    }

    /**
     * The int argument is ignored; instances are compared only by identity.
     */
    static final class KST { private KST(int value) {} }
    public static final class SST { private SST(int value) {} }
}
