package com.prinodex.share;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.charset.Charset;

/**
 * Line reader for INI files: the bytes are read as Cp1252, the encoding Key.write writes.
 * Escaped characters are undone by the caller (Key.readLine) through UnicodeUtils.
 */
public class HolterLineNumberReader extends LineNumberReader {
    /**
     * Charset.forName throws when the class is loaded on a runtime without windows-1252.
     */
    public static final Charset Cp1252 = Charset.forName("windows-1252");

    public HolterLineNumberReader(InputStream is) {
        // Line numbers count from 0. After the first line is read, getLineNumber gives 1.
        super(new InputStreamReader(is, Cp1252));
    }

    /**
     * A null stream (a resource or zip entry that is not there) gives null, which Key.lrRead takes
     * as an empty file.
     */
    public static HolterLineNumberReader newReader(InputStream is) {
        HolterLineNumberReader Result = null;
        if (is != null)
            Result = new HolterLineNumberReader(is);
        return Result;
    }
}
