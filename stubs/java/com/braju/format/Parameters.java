// Stand-in for the third-party printf library (com.braju.format), which Maven Central does not serve.
// Only what the program calls is here.
package com.braju.format;

import java.util.ArrayList;
import java.util.List;

/** The arguments of one Format.sprintf call, added in order by chained add calls. */
public class Parameters {
   private List<Object> _values = new ArrayList<Object>();

   public Parameters() {
   }

   public Parameters add(int val)    { _values.add(Integer.valueOf(val)); return this; }
   public Parameters add(long val)   { _values.add(Long.valueOf(val)); return this; }
   public Parameters add(double val) { _values.add(Double.valueOf(val)); return this; }
   public Parameters add(String val) { _values.add(val); return this; }

   Object[] values() {
      Object[] Result = _values.toArray();
      return Result;
   }
}
