package com.prinodex.experimental;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads a comma-separated table: the first non-blank line names the columns, each further
 * non-blank line is one Line. Fields are trimmed; a field in double quotes may hold commas, and
 * "" inside it stands for one quote. The text is read as UTF-8.
 */
public class CSVReader implements Iterable<CSVReader.Line> {
    static final char Delim = ',';
    static final char Quote = '"';

    final String       _name;
    final List<String> _header;
    final List<Line>   _lines = new ArrayList<Line>();

    /**
     * Reads the whole stream and closes it. name says what is read, for messages; a null stream
     * (a resource that is not there) throws.
     */
    public CSVReader(InputStream is, String name) throws IOException {
        _name = name;
        if (is == null)
            throw new IOException(name + ": not found");
        BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        List<String> header = null;
        try {
            String line;
            while ((line = br.readLine()) != null) {
                // Blank lines are skipped everywhere, before the header too.
                if (line.trim().length() == 0)
                    continue;
                if (header == null)
                    header = split(line);
                else
                    _lines.add(new Line(this, split(line)));
            }
        } finally {
            // The stream is closed even when reading throws.
            br.close();
        }
        // An empty stream, or one of only blank lines, has no header and throws.
        if (header == null)
            throw new IOException(name + ": no header line");
        _header = header;
    }

    public Iterator<Line> iterator() {
        return _lines.iterator();
    }

    /**
     * Splits one line into trimmed fields. For example, a, "b,""c""" ,d gives a, then b,"c" (comma
     * and quotes kept), then d.
     */
    static List<String> split(String line) {
        List<String> Result = new ArrayList<String>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        int len = line.length();

        for (int ia = 0; ia < len; ia++) {
            char ch = line.charAt(ia);
            if (quoted) {
                if (ch != Quote)
                    field.append(ch);
                else if (ia + 1 < len && line.charAt(ia + 1) == Quote)
                    field.append(line.charAt(++ia));
                else
                    quoted = false;
            } else if (ch == Quote && field.toString().trim().length() == 0) {
                field.setLength(0);
                quoted = true;
            } else if (ch == Delim) {
                Result.add(field.toString().trim());
                field.setLength(0);
            } else
                field.append(ch);
        }
        // The last field is always added. A line with no comma gives one field, and "a," gives "a"
        // and "".
        Result.add(field.toString().trim());
        return Result;
    }

    /**
     * One row; its fields are found by column name.
     */
    public static class Line {
        final CSVReader    _reader;
        final List<String> _fields;

        Line(CSVReader reader, List<String> fields) {
            _reader = reader;
            _fields = fields;
        }

        /**
         * The field under the named column; a column this row leaves out gives "". A name the
         * header lacks throws.
         */
        public String getColumn(String column) {
            // With a repeated column name, the first one wins.
            int ind = _reader._header.indexOf(column);
            if (ind < 0)
                throw new IllegalArgumentException(_reader._name + ": no column " + column);
            // Fields beyond the header's columns are never reached by name.
            return ind < _fields.size() ? _fields.get(ind) : "";
        }
    }
}
