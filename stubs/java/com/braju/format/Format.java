// Stand-in for the third-party printf library (com.braju.format), which Maven Central does not serve.
// Only what the program calls is here; the work is handed on to String.format.
package com.braju.format;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** C-style printf formatting. */
public class Format {
   // A conversion whose width is all zeros with no digit after them, e.g. "%0.2f": in C the '0' is a
   // zero-pad flag with no width and has no effect; String.format rejects it. "%%" is matched so that
   // it is skipped.
   private static final Pattern _zeroWidth = Pattern.compile("%%|%([-#+ ,(]*)0+(?=[.a-zA-Z])");

   /**
    * Formats the parameters as C printf would. A width of 0 means no width; the decimal point is
    * always '.', whatever the default locale.
    */
   public static String sprintf(String fmt, Parameters par) {
      Matcher m = _zeroWidth.matcher(fmt);
      StringBuffer sb = new StringBuffer();
      while (m.find()) {
         String rep = m.group().equals("%%") ? "%%" : "%" + m.group(1);
         m.appendReplacement(sb, Matcher.quoteReplacement(rep));
      }
      m.appendTail(sb);
      String Result = String.format(Locale.ROOT, sb.toString(), par.values());
      return Result;
   }
}
