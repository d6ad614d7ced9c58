/*
 * Checks UIDescription against a resource file read into an array of lines. One test walks
 * LineIterator, expecting comment lines and lines without '=' to be skipped, and the other builds
 * a UIDescription and checks its title.
 */
package com.prinodex.share;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import junit.framework.TestCase;

public class UIDescriptionTest extends TestCase {

    public void testIterator() throws IOException {
        UIDescription.LineIterator iterator = new UIDescription.LineIterator( readLinesFrom( getClass().getResourceAsStream(
                "UIDescriptionTest.testfile.txt" ) ) );
        assertEquals( "Title = Title.Rep", iterator.next() );
        assertEquals(
                "Field =   2  2     10    1 xCombo  $            $h.Settings.MaskStrip     14,$Set.Verbal.MaskStrip",
                iterator.next() );
        // A Java assert statement, checked only when assertions are enabled with -ea, unlike the
        // JUnit checks above.
        assert (iterator.hasNext());
    }

    public void testUIDescription() throws IOException {
        UIDescription uid = new UIDescription( readLinesFrom( getClass().getResourceAsStream(
                "UIDescriptionTest.testfile.txt" ) ) );
        assertEquals( "Title.Rep", uid.getTitle() );
    }

    /**
     * Reads every line from the stream, keeping comment lines, so the filtering is left to the
     * code under test.
     */
    private static String[] readLinesFrom( InputStream resourceAsStream ) throws IOException {
        BufferedReader isr = new BufferedReader( new InputStreamReader( resourceAsStream ) );
        ArrayList<String> lines = new ArrayList<String>();
        String s;
        while ( (s = isr.readLine()) != null ) {
            lines.add( s );
        }
        isr.close();

        return lines.toArray( new String[lines.size()] );
    }

}
