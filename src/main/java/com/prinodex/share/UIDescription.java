/*
 * Builds a list of form-field descriptions and an optional title from text lines of the form "key
 * = value". The nested LineIterator filters raw lines, and the private parse splits each remaining
 * line at its first '='. It then stores a "title" value in the title field and hands a "field"
 * value to FieldInfo.parseTo, which appends to the list being built. Parsing from an array
 * replaces the fields list, while addControl appends to the current one; standardOKCancel uses
 * addControl to build a fixed three-control description.
 */
package com.prinodex.share;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Describes UI form fields.
 * 
 */
public class UIDescription {

    List<FieldInfo> fields;

    String title;

    public UIDescription() {
        fields = new ArrayList<FieldInfo>();
    }

    /**
     * Add FieldInfo to this UIDescription
     * 
     * @param string
     */
    public void addControl(String string) {
        // Appends to the current fields list, so controls added after parse go after the parsed
        // ones.
        parseField( string, fields );
    }

    public UIDescription( String[] argv ) {
        parse( argv );
    }

    /**
     * parse lines, skipping comments and lines without an assignment,
     * locating form information within the input.
     * 
     * @param lines
     * @return a List of FieldInfo objects containing the Field declarations
     */
    public List<FieldInfo> parse( String[] lines ) {
        // Fields is assigned only here for this constructor path, so getFields returns null until
        // parse has run.
        List<FieldInfo> fields = parse( new LineIterator( lines ) );
        this.fields = fields;
        return fields;
    }

    /**
     * Keeps one filtered line read ahead in nextLine, so hasNext is only a null check; iterator()
     * returns this object, so it can be walked once only.
     */
    static class LineIterator implements Iterator<String>, Iterable<String> {

        String lines[];

        int length, index = 0;

        String nextLine;

        public LineIterator( String[] lines ) {
            this.lines = lines;
            this.length = lines.length;
            nextLine = nextLine();
        }

        private String nextLine() {
            String result;
            while ( true ) {
                if ( index == length ) {
                    result = null;
                    break;
                }
                result = lines[index++];
                // The pattern is anchored at column 0, so an indented "; note" is not treated as a
                // comment and is kept if it contains '='.
                if ( commentPattern.matcher( result )
                        .matches() )
                    continue;
                if ( !result.contains( "=" ) )
                    continue;
                break;
            }
            return result;
        }

        @Override
        public boolean hasNext() {
            return nextLine != null;
        }

        @Override
        public String next() {
            String result = nextLine;
            nextLine = nextLine();
            return result;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException( "Can't remove" );
        }

        @Override
        public Iterator<String> iterator() {
            return this;
        }
    }

    /**
     * Split with a limit of 2, so a later '=' stays in the value: "Field = a=b" gives ["Field",
     * "a=b"].
     */
    static Pattern equalsPattern = Pattern.compile( "\\s*=\\s*" );

    static Pattern whitespacePattern = Pattern.compile( "\\s+" );

    static Pattern commentPattern = Pattern.compile( "^(;|#).*$" );

    private List<FieldInfo> parse( LineIterator iterator ) {
        List<FieldInfo> list = new ArrayList<FieldInfo>();

        for ( String line : iterator ) {
            String assign[] = equalsPattern.split( line, 2 );
            // Keys are compared case-insensitively; any key other than title or field throws,
            // which stops the whole parse.
            if ( "title".equals( assign[0].toLowerCase() ) ) {
                // "Title = Title.Rep" yields "Title.Rep"; whitespace after the value is kept.
                title = assign[1];
            } else if ( "field".equals( assign[0].toLowerCase() ) ) {
                parseField( assign[1], list );
            } else {
                throw new RuntimeException( "Internal programming error" );
            }
        }

        return list;
    }

    private void parseField( String string, List<FieldInfo> list ) {
        FieldInfo.parseTo( string, list );

    }

    public String getTitle() {
        return title;
    }

    public List<FieldInfo> getFields() {
        return fields;
    }

    public boolean hasTitle() {
        // False when title is null or when S.isBlank judges it blank.
        return !S.isBlank( title );
    }

    /**
     * @return suitable description for simple OK or cancel dialogs
     */
    public static UIDescription standardOKCancel() {
        UIDescription uid = new UIDescription();
        uid.addControl( "2    0 40 1   Label  msg - left" );
        uid.addControl( "0 +1.5  e 2.5 Border - -" );
        uid.addControl( "16 --.2 12 1   Button Can "
                + S.expandByCatalogOrDie( "Text.Cancel" ) );
        return uid;
    }
}
