package com.prinodex.share;

/**
 * Splits one line into fields at any of the delimiter characters, as the backup log
 * ("f0"\t"f1"\t...) is read by ViewLog.
 */
public class Parse {
    static final char Quote = '"';

    final StrList _fields = new StrList();

    /**
     * keepEmpty: every delimiter ends a field, so an empty field (two delimiters in a row, or one
     * at either end) is kept and columns stay aligned; false takes a run of delimiters as one and
     * drops empty fields. unquote: one pair of surrounding double quotes is removed from each
     * field ("" gives an empty field); false keeps the fields as written.
     */
    public Parse(String line, String delims, boolean keepEmpty, boolean unquote) {
        StringBuilder field = new StringBuilder();
        int len = line.length();

        // The loop runs one step past the end, so the last field is closed as if a delimiter
        // followed it. An empty line gives one empty field when keepEmpty is set, and none
        // otherwise.
        for (int ia = 0; ia <= len; ia++) {
            if (ia < len && delims.indexOf(line.charAt(ia)) < 0) {
                field.append(line.charAt(ia));
                continue;
            }
            String f = field.toString();
            field.setLength(0);
            // A field needs a quote at both ends to be unquoted, so a lone quote character is kept
            // as written.
            if (unquote && f.length() >= 2 && f.charAt(0) == Quote && f.charAt(f.length() - 1) == Quote)
                f = f.substring(1, f.length() - 1);
            // The empty test is made on the field as written, so "" stays a field when empty
            // fields are dropped.
            else if (!keepEmpty && f.length() == 0)
                continue;
            _fields.add(f);
        }
    }

    public int cnt() {
        return _fields.size();
    }

    public String get(int ind) {
        return _fields.getS(ind);
    }
}
