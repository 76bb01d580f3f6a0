/*
 * Tells whether a named font covers a code point by scanning that font's list of ranges in a
 * static table. The table is filled once when the class loads. Names that are not in the table use
 * a shared fallback list.
 */
package app.layout2;

import java.util.HashMap;

final class FontCoverage {
    private static HashMap<String, int[]> ranges = new HashMap<>(5);
    private static int[] fallbackRanges;

    static {
        app.core.MapUtil.add(ranges, "MS Gothic",
                new int[]{});
        app.core.MapUtil.add(ranges, "Calibri Light",
                new int[]{});
        app.core.MapUtil.add(ranges, "Calibri",
                new int[]{});
        app.core.MapUtil.add(ranges, "MS Mincho",
                new int[]{});
        app.core.MapUtil.add(ranges, "",
                new int[]{});
        app.core.MapUtil.add(ranges, "Arial Unicode MS",
                new int[]{});
        fallbackRanges = new int[]{};
    }

    // Each range is stored as a (start, length) pair.
    static boolean covers(String name, int codePoint) {
        int[] bounds;
        // The name must match a key exactly. The empty-string key is an entry of its own, not the
        // fallback.
        if (ranges.containsKey(name)) {
            bounds = ranges.get(name);
        } else {
            bounds = fallbackRanges;
        }

        // With a pair (65, 26), a code point matches from 65 through 90. An empty list matches
        // nothing, so the method returns false.
        for (int index = 0; index < bounds.length; index += 2) {
            if (codePoint >= bounds[index]
                    && codePoint <= bounds[index] + bounds[index + 1] - 1) {
                return true;
            }
        }

        return false;
    }
}
