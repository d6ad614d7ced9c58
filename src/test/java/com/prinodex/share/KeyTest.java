/*
 * Checks Key on round trips through files, an optional include of a missing file, the section
 * limit, and sorted lookups in a section, plus two small S and Sect helpers.
 */
package com.prinodex.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** An INI file written by Key.write and read again by a new Key gives back the same text. */
public class KeyTest {
	static final String Path = "D:\\data\\uxy";            // a backslash-u that is no escape
	static final String Typed = "\\" + "u0041 typed";        // six characters a user typed, not "A"
	static final String Name = "\u03a9mega \u0141\u00f3d\u017a \u20ac";  // Omega, L-stroke, z-acute: not in Cp1252

	@Rule public TemporaryFolder _tmp = new TemporaryFolder();

	@Test public void roundTrip() throws IOException {
		File dir = _tmp.getRoot();
		File hand = new File(dir, "hand.ini");
		FileOutputStream out = new FileOutputStream(hand);
		// CRLF endings and Cp1252 bytes, as a hand-written file has; the backslash in Path must
		// come back as stored.
		out.write(("[Dir]\r\nDest = " + Path + "\r\nName = caf\u00e9\r\n").getBytes("Cp1252"));
		out.close();

		Key key = new Key(hand.getPath());
		assertEquals(Path, key.f("Dir", "Dest"));
		assertEquals("caf\u00e9", key.f("Dir", "Name"));

		key.rep("Pat", "Name", Name);
		key.rep("Pat", "Typed", Typed);
		String written = new File(dir, "written.ini").getPath();
		key.write(written);
		String text = new String(Files.readAllBytes(new File(written).toPath()), "Cp1252");
		// Characters Cp1252 can hold are written as they are, the others as backslash-u escapes
		// with uppercase hex, while Path keeps its plain backslash.
		assertTrue(text, text.contains("\\u03A9mega \\u0141\u00f3d\\u017A \u20ac"));
		assertTrue(text, text.contains(Path));

		Key back = new Key(written);
		assertEquals(Path, back.f("Dir", "Dest"));
		assertEquals("caf\u00e9", back.f("Dir", "Name"));
		assertEquals(Name, back.f("Pat", "Name"));
		// Read back, the escapes turn into their characters again, but the six typed characters
		// must not be turned into one.
		assertEquals(Typed, back.f("Pat", "Typed"));
	}

	@Test public void aMissingFileIsMissedAgain() throws IOException {
		com.prinodex.back.Work.init();
		String missing = new File(_tmp.getRoot(), "missing.ini").getPath();
		File inc = _tmp.newFile("inc.ini");
		String include = "#include [optional] \"missing.ini\"";
		Files.write(inc.toPath(), (include + "\n").getBytes("Cp1252"));
		// Two rounds show that a second attempt on the missing file acts as the first did, and the
		// include line stays as the section's first line each time.
		for (int i = 0; i < 2; ++i) {
			assertFalse(new Key(missing, Key.Knull).good());
			assertEquals(include, new Key(inc.getPath()).s(0).findFieldLine(0));
		}
	}

	static Key key(String text) {
		return new Key(new ByteArrayInputStream(text.getBytes()), "test.ini");
	}

	@Test public void readingStopsAtTheSectionLimit() {
		// _maxSects is static, so the finally block puts back -1 and the limit of 2 does not reach
		// other tests.
		Key._maxSects = 2;
		try {
			assertEquals(2, key("[A]\n[B]\n[C]\n").length());
		} finally {
			Key._maxSects = -1;
		}
	}

	@Test public void aSortedSectionFindsAndReplacesTheNamedLine() {
		Sect s = key("[S]\nb = 1\na = x\na = y\n").section("S");
		s.sort();
		// Index 1 picks the second of the two a lines; findFieldLine still counts lines in read
		// order after sort, so b's rewritten line comes first.
		assertEquals("y", s.fieldValue("a", Sect.Null, 1));
		s.rep("b", "2");
		assertEquals("b = 2", s.findFieldLine(0));
		assertEquals("a = x", s.findFieldLine(1));
		assertEquals("2", s.fieldValue("b"));
	}

	@Test public void aMenuTextOfOnlyAShortcutHasAnEmptyLabel() {
		assertEquals("", Sect.f2And("Ctrl-O"));
	}

	@Test public void aMissingImageIsNull() {
		com.prinodex.back.Work.init();
		assertNull(S.image(S.dirRes() + "missing.gif", null, false));
	}
}
