package app.layout;

import app.core.Color2;
import java.util.ArrayList;

/**
 * The line properties of a graphic style (StyleDef): the dash, the width in points, the cap ("flat",
 * "round", "square") and the color when the style sets one.
 */
class StrokeSpec {

    /** A dash of a line: its name ("none" for a solid line) and its dash and gap lengths. */
    static class Dash {
        String name;
        /** The dash and gap lengths in order; null or empty for a named pattern without values. */
        ArrayList values;
    }

    /** The dash; null for a solid line. */
    Dash dash;

    /** The width in points. */
    double width;

    /** The cap of the line ends; null for the default (flat). */
    String cap;

    /** Whether the style sets a color (color is then the line's color). */
    boolean colored;

    Color2 color;

    Color2 getColor() {
        return this.color;
    }
}
