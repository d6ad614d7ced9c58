/*
 * Gives an ArrayList of strings constructors from a collection, an array or a capacity, plus a
 * string getter and a conversion to a String array.
 */
package com.prinodex.share;

import java.util.ArrayList;
import java.util.Collection;

public class StrList extends ArrayList<String> {
    public StrList() {
        super();
    }

    public StrList(int sz) {
        super(sz);
    }

    public StrList(Collection<String> c) {
        super(c);
    }

    public StrList(String[] c) {
        // Capacity is at least 1 even for an empty array.
        super(Math.max(c.length, 1));
        for (int i = 0, len = c.length; i < len; i++) {
            add(c[i]);
        }
    }

    public String getS(int ind) {
        return get(ind).toString();
    }

    public String[] toArrayS() {
        return toArray(new String[size()]);
    }
}
