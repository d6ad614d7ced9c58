package com.prinodex.share;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Program features shown by the About dialog. ALWAYS_ON stands for what every copy does and is
 * always active; no other feature is known.
 */
public enum Feature {
    ALWAYS_ON("Always on");

    private final String _name;

    Feature(String name) {
        _name = name;
    }

    public String printableName() {
        return _name;
    }

    public boolean isActive() {
        // Only ALWAYS_ON is active; any constant added is inactive until this changes.
        return this == ALWAYS_ON;
    }

    /**
     * Every feature, ordered by printable name.
     */
    public static List<Feature> sortedFeatures() {
        // The sort works on a new modifiable list. Names compare ignoring case.
        List<Feature> Result = new ArrayList<Feature>(Arrays.asList(values()));
        Collections.sort(Result, new Comparator<Feature>() {
            public int compare(Feature f1, Feature f2) {
                return f1.printableName().compareToIgnoreCase(f2.printableName());
            }
        });
        return Result;
    }
}
