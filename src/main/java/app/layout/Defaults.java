package app.layout;

import app.core.Color2;

/**
 * Default values of the drawing styles.
 */
final class Defaults {

    private Defaults() {
    }

    /** The automatic colour (Office's "Automatic": the window text colour, black). */
    static final Color2 autoColor = Color2.BLACK;
}
