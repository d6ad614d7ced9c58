/*
 * Pairs an open ZipFile with one selected entry and the entry's uncompressed size. The
 * constructors open the archive and pick an entry either by name, through setZname, or by
 * position. On any failure _zf, _ze or both stay null, and good() shows whether an entry was
 * found. Unzip keeps one instance as its cache and calls setZname again to switch entries in the
 * same archive.
 */
package com.prinodex.share;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * ZipFile/ZipEntry
 */
public final class ZfZe {
    public boolean	good()   { return _ze!=null; }
    /**
     * _len comes from getSize cast to int, so an unknown size of -1 makes this false.
     */
    public boolean	nonZero(){ return _len>0; }
    public final String _zfile;
    public ZipFile _zf;
    public ZipEntry _ze;
    public int _len;

    public ZfZe(String zfile, String zname) {
        this(zfile, zname, 0);
    }

    public ZfZe(String zfile, String zname, int status) {
        _zfile = S.normalizePathSeparators(zfile);
        // A missing file leaves _zf and _ze null.
        if (!S.isFile(_zfile, status))
            return;

        try {
            _zf = new ZipFile(_zfile);
        } catch (Exception e) {
            // Only a status exactly equal to Ufatal is fatal; Ufatal combined with other bits only
            // returns.
            if (status == Unzip.Ufatal)
                S.fatal(e.toString());
            return;
        }

        setZname(zname, status);
    }

    /**
     * Selects the entry by its position in the enumeration order; an out-of-range index closes the
     * archive and leaves _zf null.
     */
    public ZfZe(String zfile, int index, int status) {
        ZipFile zf = null;
        _zfile = S.normalizePathSeparators(zfile);
        if (!S.isFile(_zfile, status))
            return;

        try {
            zf = new ZipFile(_zfile);
        } catch (Exception e) {
            if (status == Unzip.Ufatal)
                S.fatal(e.toString());
            return;
        }

        Enumeration list = zf.entries();
        for (int ia = 0; list.hasMoreElements(); ia++) {
            ZipEntry ze = (ZipEntry) list.nextElement();
            if (ia == index) {
                _zf = zf;
                _ze = ze;
                _len = (int) _ze.getSize();
                return;
            }
        }
        // Falling off the loop means index was negative or not less than the entry count.
        Unzip.close(zf);
        if (status > 0)
            S.fErr(status, S.expandByCatalogOrDie("Err.Unzip.FileNotFound")
                   + _zfile + ": " + index);
    }

    /**
     * Needs a non-null _zf. Tries the exact name with forward slashes, then, once, the name
     * normalized by S.fnameNormalize, then a case-insensitive scan of all entries, and otherwise
     * reports through S.fErr with the given status.
     */
    public void setZname(String zname, int status) {
        zname = S.slashFwd(zname); // just go with /
        for (int ia = 0; ia < 2; ia++) {
            try {
                if ((_ze = _zf.getEntry(zname)) != null)
                    _len = (int) _ze.getSize();
            } catch (Exception e) {
                S.debug(e.toString());
            }
            if (_ze != null)
                break;
            // Normalizing is tried only when ".." occurs after position 0: "a/../b.txt" is
            // retried, while "../b.txt" is not.
            if (ia == 1 || zname.indexOf("..") <= 0)
                break;
            zname = S.fnameNormalize(zname);// try again
        }
        if (_ze == null) { // try a match ignoring case
            Enumeration list = _zf.entries();
            while (list.hasMoreElements()) {
                ZipEntry ze = (ZipEntry) list.nextElement();
                if (S.slashFwd(ze.getName()).equalsIgnoreCase(zname)){
                    _ze = ze;
                    _len = (int) _ze.getSize();
                    return;
                }
            }
        }
        if (_ze == null) {
            // Without S.getId0 the plain English text is used in place of the catalog message.
            String msg = S.getId0()==null
                       ?  "Not found in "
                       :  S.expandByCatalogOrDie("Err.Unzip.FileNotFound");
            S.fErr(status,msg + _zfile + ": " + zname);
        }
    }
}
