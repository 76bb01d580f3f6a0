/*
 * Holds a name with two int-to-int maps, all fixed at construction. The name passes through
 * StringUtils3.checkNotEmpty first, and both maps are kept and returned by reference, so callers
 * share them.
 */
package app.layout2;

import app.core.IntIntHashMap;
import app.core.StringUtils3;

// a name together with two maps
final class NamedPair2 {
    private String name;
    private IntIntHashMap first;
    private IntIntHashMap second;

    NamedPair2(String name, IntIntHashMap first, IntIntHashMap second) {
        StringUtils3.checkNotEmpty(name);
        this.name = name;
        this.first = first;
        this.second = second;
    }

    IntIntHashMap getFirst() {
        return first;
    }

    IntIntHashMap getSecond() {
        return second;
    }

    String getName() {
        return name;
    }
}
