/*
 * A formatted text field for a time entered as a leading count no larger than max, then a colon
 * and two minute digits, such as 12:45. The constructor sizes a digit mask from max and installs a
 * TimeFormatter. Its value conversion pads and trims the text, and its document filter,
 * TimeFilter, checks each typed edit with isValid before the mask sees it. TimeFilter and isValid
 * read this field's current text and max, so both work through the enclosing instance.
 */
package com.prinodex.share;

import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.DocumentFilter;
import javax.swing.text.MaskFormatter;

public class MTimeField extends JFormattedTextField {
    /**
     * Upper bound for the leading part; stays 99 when the option string holds no comma-separated
     * limit.
     */
    int max = 99;
    public MTimeField(String value, String option) {
        String[] options = option.split(",");
        // The limit is the last comma-separated option, so "x,120" gives max 120 while a lone "x"
        // keeps 99.
        if (options.length > 1) {
            max = Integer.parseInt(options[options.length - 1]);
        }
        // For a positive max, the leading digit count is floor(log10(max))+1: max 99 gives 2 and
        // mask "##:##", max 120 gives 3 and "###:##". The count cannot exceed the length of
        // Formatting.
        int digits = (int)Math.log10(max)+1;
        String fmt = Formatting.substring(0, digits) + ":##";
        setEditable(true);
        setFormatterFactory(new DefaultFormatterFactory(createFormatter(fmt)));
    }

    public MTimeField(int max) {
        this.max = max;
        int digits = (int)Math.log10(max)+1;
        String fmt = Formatting.substring(0, digits) + ":##";
        setEditable(true);
        setFormatterFactory(new DefaultFormatterFactory(createFormatter(fmt)));
    }

    @Override
    public void setValue(Object value) {
        super.setValue(value);
    }

    @Override
    public void setText(String t) {
        super.setText(t);
    }

    @Override
    public String getText() {
        return super.getText();
    }

    /**
     * Sources for the mask's digit slots and for the zeros that valueToString pads with; both are
     * only cut from their start.
     */
    static String Formatting = "#####################################";
    static String zeros =      "00000000000000000000000000000000000000";
    /** The leading part must not exceed max and the minutes must not exceed 59. */
    boolean isValid(String candidate) {
        // A candidate such as "12:70" splits into "12" and "70" and fails on the minutes; a piece
        // that is not a number, such as one holding "X", also fails.
        String[] pieces = candidate.split(":");
        try {
            int value = Integer.parseInt(pieces[0]);
            if (value > max)
                return false;

            if (pieces.length > 1) {
                value = Integer.parseInt(pieces[1]);
                if (value > 59)
                    return false;
            }
        }
        catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    protected MaskFormatter createFormatter(String s) {
        MaskFormatter formatter = null;
        try {
            formatter = new TimeFormatter(s);
        } catch (java.text.ParseException exc) {
            // A mask the formatter cannot parse ends the whole process with status -1 instead of
            // returning null.
            System.err.println("formatter is bad: " + exc.getMessage());
            System.exit(-1);
        }
        return formatter;
    }

    private class TimeFormatter extends MaskFormatter {

        public TimeFormatter(String mask) throws ParseException {
            super(mask);
            // Unfilled slots show '0' rather than spaces, so the text that isValid parses holds
            // digits.
            setPlaceholderCharacter('0');
        }

        @Override
        public String valueToString(Object value) throws ParseException {
            if (value == null)
                return super.valueToString(null);

            // Drop everything from the second ':' on and pad with leading zeros to the mask length.
            String substr, sValue = (String)value;
            substr = sValue;
            int diff;
            int index = sValue.indexOf(':');
            if (index > -1) {
                index = sValue.indexOf(':', index+1);
                if (index > -1) {
                    substr = sValue.substring(0, index);
                }
            }

            // Example for mask "##:##": "5:30:00.000" is cut to "5:30" and padded with one zero to
            // "05:30"; stringToValue adds the seconds back, so the two conversions round-trip.
            if ((diff = getMask().length() - substr.length()) > 0) {
                substr = zeros.substring(0, diff) + substr;
            }

            return super.valueToString(substr);
        }

        public Object stringToValue(String value) throws ParseException {
            if (value == null)
                return super.stringToValue(null);

            // Appends seconds and milliseconds, so an edited "05:30" becomes "05:30:00.000".
            return  super.stringToValue(value) + ":00.000";
        }

        protected DocumentFilter getDocumentFilter() {
            return new TimeFilter(super.getDocumentFilter());
        }
    }

    /** Passes an invalid edit on as "X" so that the mask rejects it. */
    private class TimeFilter extends DocumentFilter {
        private DocumentFilter df;
        public TimeFilter(DocumentFilter df) {
            this.df = df;
        }

        @Override
        public void insertString(FilterBypass fb, int offset,
                                 String string, AttributeSet attr) throws BadLocationException {

            String candidate;
            String current = getText();

            // The mask overwrites in place, so the candidate swaps the one character at offset for
            // the typed text: typing 7 at offset 3 of "12:00" gives "12:70".
            String before = current.substring(0, offset);
            String after = current.substring(offset+1);
            candidate = before + string + after;
            if (isValid(candidate)) {
                df.insertString(fb, offset, string, attr);
            } else {
                df.insertString(fb, offset, "X", attr);
            }
        }

        @Override
        public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
            df.remove(fb, offset, length);
        }

        @Override
        public void replace(FilterBypass fb, int offset, int length,
                            String text, AttributeSet attrs) throws BadLocationException {
            String candidate;
            String current = getText();
            String before = current.substring(0, offset);
            // When the edit reaches the end of the text there is nothing after it to keep.
            if (current.length() <= offset+length) {
                candidate = before + text;
            } else {
                // Otherwise the replaced characters plus one more are dropped from the current
                // text before the rest is appended.
                String after = current.substring(offset+length+1);
                candidate = before + text + after;
            }

            if (isValid(candidate)) {
                df.replace(fb, offset, length, text, attrs);
            } else {
                df.replace(fb, offset, length, "X", attrs);
            }
        }
    }
}
