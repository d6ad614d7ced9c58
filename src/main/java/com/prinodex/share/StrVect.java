package com.prinodex.share;

import java.util.Collection;
import java.util.Vector;

/**
 * Vector of strings, for Swing lists that take a Vector; the twin of StrList.
 */
public class StrVect extends Vector<String> {
    public StrVect() {
        super();
    }

    public StrVect(Collection<String> c) {
        super(c);
    }

    /**
     * A null array throws. The capacity is at least 1 even for an empty array.
     */
    public StrVect(String[] c) {
        super(Math.max(c.length, 1));
        for (int i = 0, len = c.length; i < len; i++) {
            add(c[i]);
        }
    }

    public String getS(int ind) {
        // A null element throws NullPointerException here instead of returning null.
        return get(ind).toString();
    }
}
