package app.layout;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The function names a workbook's formulas were written with (Workbook2.getFunctionRegistry): the
 * parser marks each name as it reads it (before alias mapping) when function tracking is on, so the
 * writers can tell which functions the workbook uses. Names compare without regard to case.
 */
class UsedFunctions {

    private final HashSet<String> keys = new HashSet<String>();

    /** The names in the order they were first marked, as written. */
    private final ArrayList<String> names = new ArrayList<String>();

    void markUsed(String name) {
        if (name != null && this.keys.add(name.toUpperCase())) {
            this.names.add(name);
        }
    }

    boolean isUsed(String name) {
        return name != null && this.keys.contains(name.toUpperCase());
    }

    ArrayList<String> getNames() {
        return this.names;
    }
}
