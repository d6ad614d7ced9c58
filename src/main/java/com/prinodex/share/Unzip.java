/*
 * Extracts zip archives to disk, reads single entries as line readers, streams or byte arrays,
 * shows an archive listing in a dialog, and deletes files that were extracted. Single-entry calls
 * (lr, bis, buf and the four-argument u) go through newz, which keeps one ZfZe in the static _z
 * and reuses its open ZipFile when the same archive is asked for again. After newz returns,
 * callers read _z._zf, _z._ze and _z._len. Whole-archive extraction opens its own ZipFile and
 * closes it when the walk ends, leaving _z untouched. The static _z and _buf are shared by every
 * call.
 */
package com.prinodex.share;

import com.braju.format.Format;
import com.braju.format.Parameters;

import java.awt.Font;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public final class Unzip {
    /**
     * Bit flags combined with '|'; Ufatal is also passed on as a plain status value.
     */
    static public final int Unull = 0, Ufatal = 1, UshowErr = 2,
            UlistOnly = 4;

    public final static int BufSz = 1024;

    /**
     * Archive and entry selected by the last newz call; close(null) closes it and sets it to null.
     */
    static public ZfZe _z;

    public static byte[] _buf = new byte[BufSz];

    /**
     * Copies one entry to oname, or creates the directory for a directory entry; any exception is
     * reported as a warning and turns into false.
     */
    public static boolean unz( ZipFile zf, ZipEntry ze, String oname ) {
        try {
            if ( ze.isDirectory() ) {
                S.mkdir( oname );
                return true;
            }
            InputStream istr = zf.getInputStream( ze );
            FileOutputStream fos = null;
            // If the output cannot be opened, a missing parent directory is created, or, when the
            // parent exists, oname is deleted; then the open is retried once, and a second failure
            // goes to the outer catch.
            try {
                fos = new FileOutputStream( oname );
            } catch ( Exception e ) {
                String parent = new File( oname ).getParent();
                if ( !S.isDir( parent ) )
                    S.mkdir( parent );
                else
                    S.rm( oname );
                fos = new FileOutputStream( oname );
            }
            try {
                int len = 0;
                while ( (len = istr.read( _buf )) > 0 )
                    fos.write( _buf, 0, len );
            } finally {
                // Both streams are closed even when the copy throws.
                istr.close();
                fos.close();
            }
        } catch ( Exception e ) {
            S.warn( "Unzip.unz bad: " + oname + "\n" + ze.getName()
                    + "\n" + e.toString() );
            return false;
        }
        return true;
    }

    /**
     * Reuses _z when its archive is open and either zname or the normalized zfile matches its
     * archive path; otherwise closes an open _z and opens zfile, so a miss is looked up anew.
     */
    public static void newz( String zfile, String zname, int status ) {
        boolean newZ = true;
        if ( _z != null && _z._zf != null ) {
            boolean equals = S.normalizePathSeparators( zname )
                    .equalsIgnoreCase( _z._zfile );

            if ( !equals ) {
                File f1 = new File( S.normalizePathSeparators( zfile ) );
                File f2 = new File( _z._zfile );
                // File.equals compares abstract paths, not canonical ones, so "a/../b.zip" and
                // "b.zip" count as different archives.
                equals = f1.equals( f2 );
            }

            if ( equals ) {
                newZ = false;
                // Only the entry is reselected, so _z._ze becomes null if the name is not in this
                // archive.
                _z.setZname( zname, status );
            } else
                close( null );
        }
        if ( newZ )
            _z = new ZfZe( zfile, zname, status );
    }

    /**
     * With null, the cached _z is closed and dropped; with a given ZipFile only that one is closed
     * and _z is kept. Close errors are only warned about.
     */
    public static void close( ZipFile zf ) {
        if ( zf == null ) {
            if ( _z != null && _z._zf != null ) {
                zf = _z._zf;
                _z = null;
            } else
                return;
        }
        try {
            zf.close();
        } catch ( Exception e ) {
            S.warn( "Unzip.close: " + e.toString() );
        }
    }

    /**
     * Returns null when the entry is not found or its stream cannot be opened; the archive stays
     * open in _z for later calls.
     */
    public static HolterLineNumberReader lr( String zfile, String zname,
            int status ) {
        HolterLineNumberReader Result = null;

        newz( zfile, zname, status );
        if ( _z._ze == null )
            return null;
        try {
            InputStream is = _z._zf.getInputStream( _z._ze );
            Result = HolterLineNumberReader.newReader( is );
        } catch ( IOException e ) {
            return null;
        }

        return Result;
    }

    public static BufferedInputStream bis( String zfile, String zname,
            int status ) {
        BufferedInputStream Result = null;

        newz( zfile, zname, status );
        if ( _z._ze == null )
            return null;
        try {
            InputStream is = _z._zf.getInputStream( _z._ze );
            // Reads through a 32 KiB buffer.
            Result = new BufferedInputStream( is, 32 * 1024 );
        } catch ( IOException e ) {
            return null;
        }

        return Result;
    }

    /**
     * @param zfile
     * @param zname
     * @return uncompressed bytes
     */
    public static byte[] buf( String zfile, String zname, int status ) {
        BufferedInputStream bis = bis( zfile, zname, status );
        if ( bis == null )
            return null;

        // Sized from the entry's reported length and read until it is full.
        byte Result[] = new byte[_z._len];
        try {
            // readFully throws EOFException if the entry yields fewer than _len bytes; errors are
            // reported through S.fErr with the caller's status.
            new DataInputStream( bis ).readFully( Result );
            bis.close();
        } catch ( IOException e ) {
            S.fErr( status, zname + e.toString() );
            return null;
        }

        return Result;
    }

    /**
     * uncompress a zipped file out to another disk file
     * 
     * @param zfile
     *            the name of the zip file
     * @param zname
     *            the name of the file to unzip, stored inside the zip file
     * @param oname
     *            name of file to create on disk
     * @return status
     */
    public static boolean u( String zfile, String zname, String oname,
            int status ) {
        // All three paths are normalized before newz, so the archive-path comparison there sees
        // separators in one form.
        zfile = S.normalizePathSeparators( zfile );
        zname = S.normalizePathSeparators( zname );
        oname = S.normalizePathSeparators( oname );
        newz( zfile, zname, status );
        if ( _z._ze == null ) {
            return false;
        }
        boolean Result = unz( _z._zf, _z._ze, oname );
        // unz has already warned; the catalog error is added only for a positive status.
        if ( !Result && status > 0 )
            S.fErr( status, S.expandByCatalogOrDie( "Err.Unzip.Read" )
                    + zfile + ": " + zname + ", : " + oname );
        return Result;
    }

    /**
     * unzip a zip file
     * 
     * @param zfile
     *            the name of the zip file
     * @param dir
     *            the root directory for unzipping
     * @param uopt
     *            unzip option, limited to : Ufatal | UshowErr | UlistOnly
     *            semantics
     * @return null or the ZipEntries for the zip file
     */
    public static ZipEntry[] u( String zfile, String dir, int uopt ) {
        // Returns every entry in archive order, or null when the file is missing or cannot be
        // opened. When extracting, each entry is resolved under dir and skipped with a warning if
        // its canonical path lies outside dir.
        ZipFile zf;
        // A null dir forces listing only, so no path is ever built from a null root.
        boolean listOnly = (uopt & UlistOnly) != 0 || dir == null;
        zfile = S.normalizePathSeparators( zfile );
        if ( !S.isFile( zfile, uopt & Ufatal ) ) {
            if ( (uopt & UshowErr) != 0 )
                S.err( S.expandByCatalogOrDie( "Err.FileNotFound" )
                        + zfile );
            return null;
        }

        try {
            zf = new ZipFile( zfile );
        } catch ( Exception e ) {
            // Both flags can apply, so a fatal report may be followed by an error report.
            if ( (uopt & Ufatal) != 0 )
                S.fatal( e.toString() );
            if ( (uopt & UshowErr) != 0 )
                S.err( e.toString() );
            return null;
        }

        Enumeration list = zf.entries();
        List<ZipEntry> array = new ArrayList<ZipEntry>();
        while ( list.hasMoreElements() ) {
            ZipEntry ze = (ZipEntry) list.nextElement();
            array.add( ze );
            if ( !listOnly ) {
                String src = S.normalizePathSeparators( ze.getName() );
                String dst = S.buildFileName( dir, src );
                File f = new File( dst );
                if ( !isWithin( dir, dst ) ) {
                    S.warn( "Unzip.u skipped: " + ze.getName() );
                } else if ( f.isDirectory() ) {
                    f.getParentFile()
                            .mkdirs();
                } else {
                    unz( zf, ze, dst );
                }
            }
        }
        // Closes only this archive; the cached _z is not affected.
        close( zf );
        return array.toArray( new ZipEntry[array.size()] );
    }

    /**
     * Canonical paths resolve ".." and links before the prefix test. With base "/out",
     * "/out/../etc/x" becomes "/etc/x" and is rejected. Appending the separator keeps "/out2/x"
     * from matching "/out". An IOException counts as outside.
     */
    private static boolean isWithin( String dir, String path ) {
        try {
            String base = new File( dir ).getCanonicalPath();
            String target = new File( path ).getCanonicalPath();
            String prefix = base.endsWith( File.separator ) ? base
                    : base + File.separator;
            return target.equals( base ) || target.startsWith( prefix );
        } catch ( IOException e ) {
            return false;
        }
    }

    /**
     * utility to list a ZipEntry listing onto the screen.
     */
    public static void uOk( ZipEntry[] ze, String title ) {
        // Columns are the name left-aligned in 40, the first two strings from DT.iso, and the size
        // right-aligned in 8.
        String fmt = "%-40s %10s %8s %8d";
        String[] argv = new String[ze.length];
        JLabel head = new JLabel( S.expandByCatalogOrDie( "Text.Unzip.Ok.Heading" ) );
        Font f = new Font( "monospaced", Font.PLAIN, 12 );
        S.working( true );
        for ( int ia = 0; ia < ze.length; ia++ ) {
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime( new Date( ze[ia].getTime() ) );
            String dt[] = DT.iso( cal );
            argv[ia] = Format.sprintf( fmt, new Parameters().add(
                    ze[ia].getName() )
                    .add( dt[0] )
                    .add( dt[1] )
                    .add( ze[ia].getSize() ) );
        }
        JList list = new JList( argv );
        JScrollPane sp = new JScrollPane( list );
        Object[] o = { head, sp };
        Object[] options = { S.expandByCatalogOrDie( "Text.Ok" ) };
        head.setFont( f );
        list.setFont( f );
        S.working( false );
        // Modal dialog with one OK button; the return value is not used.
        JOptionPane.showOptionDialog( null, o, title,
                JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null,
                options, options[0] );
    }

    /**
     * Deletes each entry's file under dst, then, if removeDirs is set, tries to remove the
     * directories those files were in, deepest level first.
     */
    public static void rm( String dst, ZipEntry[] ze, boolean removeDirs ) {
        StrList dirs = new StrList();
        String prev = null;
        for ( int ia = 0; ia < ze.length; ia++ ) {
            String fname = ze[ia].getName();
            // Entries whose path falls outside dst are left on disk.
            if ( !isWithin( dst, dst + "/" + fname ) )
                continue;
            S.rm( dst + "/" + fname );
            int pos;
            // A backslash is looked for only when no '/' lies past position 0. prev only drops
            // consecutive repeats, so the same directory can be listed twice.
            if ( removeDirs && ((pos = fname.lastIndexOf( '/' )) > 0
                    || (pos = fname.lastIndexOf( '\\' )) > 0) ) {
                String dir = fname.substring( 0, pos );
                if ( prev == null || !prev.equals( dir ) ) {
                    dirs.add( dir );
                    prev = dir;
                }
            }
        }
        // Each pass removes every listed directory and then replaces it by its parent, dropping
        // top-level ones. For "a/b/c.txt": pass 1 removes dst/a/b and keeps "a", pass 2 removes
        // dst/a and empties the list.
        while ( dirs.size() > 0 ) {
            for ( int ia = 0; ia < dirs.size(); ia++ ) {
                String dir = dirs.getS( ia );
                S.rmdir( S.buildFileName( dst, dir ), 2 );
                int pos;
                if ( (pos = dir.lastIndexOf( '/' )) > 0
                        || (pos = dir.lastIndexOf( '\\' )) > 0 ) {
                    dirs.set( ia, dir.substring( 0, pos ) );
                } else
                    dirs.remove( ia-- );
            }
        }
    }

}
