package app.text.codec;

/**
 * Numbers as the XML parts write them: invariant decimal text without grouping, so a drawing's
 * coordinates in EMU (ECMA-376 ST_Coordinate) come out as plain integers ("-914400").
 */
public final class ValueFormat {

    private ValueFormat() {
    }

    /** The decimal text of value: a minus sign when negative, no grouping. */
    public static String format(long value) {
        return Long.toString(value);
    }
}
