package app.layout;

import java.util.HashMap;

/**
 * The values SvgRenderer gives the attributes an element leaves out (the names come from the
 * element's list, SvgElementFactory): the initial values of SVG 1.1 -- 0 for coordinates, lengths
 * and offsets, none for the markers.
 */
final class DefaultAttributes {

    private static final String[] ZERO = { "x", "y", "width", "height", "cx", "cy", "r", "rx", "ry",
            "x1", "y1", "x2", "y2", "startOffset" };

    private static final String[] NONE = { "marker-start", "marker-mid", "marker-end" };

    private DefaultAttributes() {
    }

    /** A new map of attribute name to default value; the caller may change it. */
    static HashMap defaults() {
        HashMap map = new HashMap();
        for (String name : ZERO) {
            map.put(name, "0");
        }
        for (String name : NONE) {
            map.put(name, "none");
        }
        return map;
    }
}
