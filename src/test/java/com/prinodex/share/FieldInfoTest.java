/*
 * Checks that Field lines of a dialog section, read by Key, come out as FieldInfo values,
 * including quoted text with spaces, tab separators, and one line that yields two fields.
 */
package com.prinodex.share;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.Test;

/** Dialog lines read as Res reads them: a Key section turned into a UIDescription. */
public class FieldInfoTest {
	@Test public void quotedFields() throws Exception {
		String ini = "Title = T\n"
			+ "Field = 2 0.5 18 1 Label - \"Two words\" left\n"
			+ "Field =\t2\t1   10 1\txText  $  \"Name: \"  \"14,a b\"\n";
		List<FieldInfo> fields = new Key(new ByteArrayInputStream(ini.getBytes("Cp1252")), "dialog.ini")
			.section(null).getUIDescription().getFields();

		assertEquals(3, fields.size());
		assertField(fields.get(0), "2", "0.5", "18", "1", FieldInfo.FieldType.label, "", "Two words", "left");
		assertField(fields.get(1), "2", "1", "10", "1", FieldInfo.FieldType.label, "", "Name: ", "");
		// The tabbed line gives two fields: a label holding the quoted "Name: ", then a text field
		// at +1 +0 beside it, whose width 14 and option "a b" come from the quoted "14,a b".
		assertField(fields.get(2), "+1", "+0", "14", "1", FieldInfo.FieldType.text, "$", "", "a b");
	}

	static void assertField(FieldInfo f, String x, String y, String xw, String yw, FieldInfo.FieldType type,
		String var, String txt, String option) {
		assertEquals(x + " " + y + " " + xw + " " + yw + " " + type + " [" + var + "] [" + txt + "] [" + option + "]",
			f.X + " " + f.Y + " " + f.Xw + " " + f.Yw + " " + f.getType() + " [" + f.Var + "] [" + f.Txt + "] [" + f.Option + "]");
	}
}
