package com.prinodex.share;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

/**
 * Escapes the text of INI files, which are stored as Cp1252 (Key.write), and undoes it on reading.
 * Below, BS stands for the backslash (a backslash followed by u cannot stand in Java source).
 * <p>
 * Rule: a character Cp1252 cannot hold is written as BS, u and four upper-case hex digits
 * (BSu03A9 for the Greek Omega). On reading, BS, u and four hex digits become that character only
 * when the character is one Cp1252 cannot hold, or the backslash itself (BSu005C). All other text,
 * backslashes included, stays as it is, so hand-written Windows paths such as D:BSdataBSuxy or
 * D:BSdataBSu0041 (A is a Cp1252 character) and a literal BSu0041 typed by a user read back
 * unchanged. The one form that would be misread is a backslash followed by u and four hex digits
 * naming a character Cp1252 lacks, or 005C (a folder named u03a9 or u005c): on writing, such a
 * backslash becomes BSu005C, so unescape(escape(s)) equals s for every s.
 * <p>
 * Key.readLine unescapes each line and Sect.fieldValue unescapes the value once more; the second
 * pass changes nothing unless the text holds that one misread form.
 */
public final class UnicodeUtils {
    public static final UnicodeUtils instance = new UnicodeUtils();

    static final char Backslash = '\\';

    /**
     * _cp1252[c] is true for each character below U+0100 that Cp1252 holds; _cp1252High lists
     * those above U+00FF (the 0x80-0x9F byte range, such as the euro sign).
     */
    private final boolean[] _cp1252 = new boolean[256];
    private final String    _cp1252High;

    private UnicodeUtils() {
        StringBuilder high = new StringBuilder();
        byte[] bytes = new byte[256];
        for (int ia = 0; ia < bytes.length; ia++)
            bytes[ia] = (byte) ia;
        CharBuffer chars = Charset.forName("windows-1252").decode(ByteBuffer.wrap(bytes));
        while (chars.hasRemaining()) {
            char ch = chars.get();
            // Undefined bytes decode to the replacement character, which Cp1252 cannot hold.
            if (ch == '\ufffd')
                continue;
            if (ch < 256)
                _cp1252[ch] = true;
            else
                high.append(ch);
        }
        _cp1252High = high.toString();
    }

    /**
     * True when Cp1252 holds ch.
     */
    public boolean isCp1252(char ch) {
        return ch < 256 ? _cp1252[ch] : _cp1252High.indexOf(ch) > -1;
    }

    public String escape(String s) {
        if (s == null)
            return null;
        StringBuilder Result = null;
        int len = s.length();

        for (int ia = 0; ia < len; ia++) {
            char ch = s.charAt(ia);
            String esc = null;
            if (!isCp1252(ch))
                esc = hex(ch);
            else if (ch == Backslash && decoded(s, ia) > -1)
                esc = hex(Backslash);
            if (esc != null && Result == null)
                Result = new StringBuilder(s.substring(0, ia));
            if (Result != null) {
                if (esc != null)
                    Result.append(esc);
                else
                    Result.append(ch);
            }
        }
        return Result == null ? s : Result.toString();
    }

    public String unescape(String s) {
        if (s == null || s.indexOf(Backslash) < 0)
            return s;
        StringBuilder Result = new StringBuilder(s.length());
        int len = s.length();

        for (int ia = 0; ia < len; ia++) {
            char ch = s.charAt(ia);
            int code = (ch == Backslash) ? decoded(s, ia) : -1;
            if (code > -1) {
                Result.append((char) code);
                ia += 5;
            } else
                Result.append(ch);
        }
        return Result.toString();
    }

    /**
     * The character that the escape starting at pos stands for, or -1 when pos does not start
     * backslash-u and four hex digits naming a character Cp1252 lacks or the backslash.
     */
    private int decoded(String s, int pos) {
        if (pos + 6 > s.length())
            return -1;
        if (s.charAt(pos) != Backslash || s.charAt(pos + 1) != 'u')
            return -1;
        int Result = 0;
        for (int ia = pos + 2; ia < pos + 6; ia++) {
            int digit = Character.digit(s.charAt(ia), 16);
            // Character.digit also takes full-width and other Unicode digits; only ASCII counts.
            if (digit < 0 || s.charAt(ia) > 'f')
                return -1;
            Result = Result * 16 + digit;
        }
        if (Result != Backslash && isCp1252((char) Result))
            return -1;
        return Result;
    }

    private static String hex(char ch) {
        String digits = Integer.toHexString(ch).toUpperCase();
        return "\\u0000".substring(0, 6 - digits.length()) + digits;
    }
}
