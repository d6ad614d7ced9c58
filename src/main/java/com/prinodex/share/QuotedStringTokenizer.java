package com.prinodex.share;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Splits a line into tokens at any of the delimiter characters; a run of delimiters counts as one.
 * A token opening with '"' runs to the closing '"', may hold delimiters, and is returned without
 * the quotes: 2 0.5 18 1 Label - "Two words" left gives 8 tokens. Text right after the closing
 * quote, up to the next delimiter, belongs to the same token; an unclosed quote runs to the end.
 */
public class QuotedStringTokenizer implements Iterator<String> {
    static final char Quote = '"';

    final String _text;
    final String _delims;
    int          _pos;

    public QuotedStringTokenizer(String text, String delims) {
        _text = text;
        _delims = delims;
        _pos = 0;
        // Leading delimiters are skipped here, so a line that is empty or holds only delimiters
        // gives no tokens at all.
        skipDelims();
    }

    private boolean isDelim(char ch) {
        return _delims.indexOf(ch) > -1;
    }

    private void skipDelims() {
        while (_pos < _text.length() && isDelim(_text.charAt(_pos)))
            _pos++;
    }

    public boolean hasNext() {
        return _pos < _text.length();
    }

    public String next() {
        if (!hasNext())
            throw new NoSuchElementException();
        StringBuilder Result = new StringBuilder();
        int len = _text.length();
        int start = _pos;
        boolean quoted = false;

        for (; _pos < len; _pos++) {
            char ch = _text.charAt(_pos);
            // Inside quotes a delimiter is plain text and the next quote closes the token. A later
            // quote can never reopen quoting, because _pos is then past start and the quote is
            // kept as text.
            if (quoted) {
                if (ch == Quote)
                    quoted = false;
                else
                    Result.append(ch);
            } else if (ch == Quote && _pos == start) {
                quoted = true;
            } else if (isDelim(ch))
                break;
            else
                Result.append(ch);
        }
        // Skipping the delimiters that follow the token makes hasNext false when only delimiters
        // remain, so a trailing delimiter never yields an empty token. A bare "" still yields an
        // empty token.
        skipDelims();
        return Result.toString();
    }

    public void remove() {
        throw new UnsupportedOperationException("QuotedStringTokenizer.remove");
    }
}
