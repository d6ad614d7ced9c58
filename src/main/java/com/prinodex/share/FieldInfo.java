/*
 * Turns one whitespace-separated field line into FieldInfo records and appends them to the
 * caller's list. Each record holds textual coordinates, a FieldType, a variable, a text and an
 * option string. parseTo reads tokens through a filter that turns a lone "-" into an empty string.
 * A type written with a leading 'x' expands into a label carrying the text, followed by the real
 * field placed beside it.
 */
package com.prinodex.share;

import java.util.Iterator;
import java.util.List;

public class FieldInfo implements Cloneable {
	public static enum FieldType {
		ZERO,
		border,
		button,
		check,
		color,
		combo,
		comboe,
		combot,
		label,
		list,
		listv,
		pad,
		pass,
		prog,
		radio,
		rest,
		scroll,
		spin,
		tabbed,
		text,
		texta,
		time,
		richtext
	};

	public String X = "";
	public String Y = "";
	public String Xw = "";
	public String Yw = "";
	private FieldType Type;
	public String Var = "";
	public String Txt = "";
	public String Option = "";
	public String Size = "";

	@Override
	public FieldInfo clone() {
		try {
			// The copy is shallow and shares the String fields and the enum value; because the
			// class implements Cloneable, the catch is not reached in practice.
			return (FieldInfo)super.clone();
		}
		catch(CloneNotSupportedException e) {
			S.fatal("Internal programming error", true);
			return null;
		}
	}

	public boolean isXType() {
		return (getTypeString().charAt(0) == 'x');
	}

	/**
	 * The first five tokens (X, Y, Xw, Yw, type) must be present. Var, Txt and Option are read
	 * only while tokens remain, so they default to empty.
	 */
	public static void parseTo(String fld, final List<FieldInfo> list) {
		final QuotedStringTokenizer st = new QuotedStringTokenizer(fld, " \t");
		// maps the placeholder token "-" to an empty string
		Iterator<String> filter = new Iterator<String>() {

			@Override
			public String next() {
				String s = st.next();
				return s.equals("-") ? "" : s;
			}

			@Override
			public boolean hasNext() {
				return st.hasNext();
			}

			@Override
			public void remove() {
				st.remove();
			}

		};
		try {
			String X = filter.next();
			String Y = filter.next();
			String Xw = filter.next();
			String Yw;
			String s = filter.next();
			if (s.equals("-")) Yw = "+0";
			else Yw = s;
			String TypeStr = filter.next();
			String Var = "";
			String Txt = "";
			String Option = "";
			if (st.hasNext()) Var = filter.next();
			if (st.hasNext()) Txt = filter.next();
			if (st.hasNext()) Option = filter.next();

			// A lowercase leading 'x' emits two records: a label with Txt at the given place, then
			// the field one unit to its right on the same row, one unit high, with Var "$". The
			// field's width is Option up to the first comma, else 99. For example, type "xtext"
			// with Option "20,abc" gives a text field of width "20" with Option "abc".
			if (TypeStr.charAt(0) == 'x') {
				list.add(new FieldInfo(X, Y, Xw, Yw, FieldType.label, "", Txt, ""));
				TypeStr = TypeStr.substring(1);
				Var = "$";
				Txt = "";
				X = "+1";
				Y = "+0";
				Yw = "1";
				Xw = "99";
				if (S.isBlank(Option)) {
					Option = "";
				}
				else {
					int ind;
					if ((ind = Option.indexOf(',')) < 0) {
						Xw = Option;
						Option = "";
					}
					else {
						Xw = Option.substring(0, ind);
						Option = Option.substring(ind + 1);
					}
				}
			}
			// The type name is lowercased and must equal an enum constant; an unknown name makes
			// valueOf throw, which lands in the catch and is reported with the whole line.
			list.add(new FieldInfo(X,Y,Xw,Yw,FieldType.valueOf(TypeStr.toLowerCase()),Var,Txt,Option));
		}
		catch(Exception e) {
			e.printStackTrace();
			S.fatal("Error reading field line: " + fld);
		}
	}

	/**
	 * The copy keeps the coordinates and text but becomes a label with no variable and no option.
	 */
	public FieldInfo getXVariant() {
		FieldInfo variant = clone();
		variant.Type = FieldType.label;
		variant.Option = "";
		variant.Var = "";
		return variant;
	}

	public FieldInfo(String X, String Y, String Xw, String Yw, FieldType Type, String Var, String Txt, String Option) {
		this.X = X;
		this.Y = Y;
		this.Xw = Xw;
		this.Yw = Yw;
		this.Type = Type;
		this.Var = Var;
		this.Txt = Txt;
		this.Option = Option;
	}

	/**
	 * @return the option
	 */
	public String getOption() {
		return Option;
	}

	/**
	 * @return the txt
	 */
	public String getTxt() {
		return Txt;
	}

	/**
	 * @return the type
	 */
	public FieldType getType() {
		return Type;
	}

	public String getTypeString() {
		return Type.toString();
	}

	/**
	 * @return the var
	 */
	public String getVar() {
		return Var;
	}

	/**
	 * @return the x
	 */
	public String getX() {
		return X;
	}

	/**
	 * @return the xw
	 */
	public String getXw() {
		return Xw;
	}

	/**
	 * @return the y
	 */
	public String getY() {
		return Y;
	}

	/**
	 * @return the yw
	 */
	public String getYw() {
		return Yw;
	}

}
