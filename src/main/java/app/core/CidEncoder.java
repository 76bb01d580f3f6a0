package app.core;

import java.util.Arrays;

/**
 * Builds the code and glyph lists written into CMaps and Type 42 CharStrings, and the PostScript
 * glyph names used for codes that have no single-byte form.
 */
final class CidEncoder {
    private CidEncoder() {
    }

    /**
     * One entry per code point of the map (index = code point, priority = the glyph id it maps
     * to), ordered by glyph id.
     */
    static PriorityEntry[] toEntries(SparseArray<Integer> codeMap) {
        return buildMappings(codeMap);
    }

    /**
     * One entry per key of the map (index = key, priority = value), ordered by value.
     */
    static PriorityEntry[] buildMappings(SparseArray<Integer> map) {
        PriorityEntry[] entries = new PriorityEntry[map.size()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new PriorityEntry(map.keyAt(i), map.valueAt(i));
        }
        Arrays.sort(entries);
        return entries;
    }

    /**
     * The glyph name of a Unicode code point after the Adobe Glyph List conventions: ".notdef"
     * for 0, "uniXXXX" in the Basic Multilingual Plane and "uXXXXX" beyond it.
     */
    static String glyphName(int code) {
        if (code == 0) {
            return ".notdef";
        }
        if (code <= 0xFFFF) {
            return String.format("uni%04X", code);
        }
        return String.format("u%05X", code);
    }
}
