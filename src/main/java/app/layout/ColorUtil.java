package app.layout;

import app.core.Color2;

/**
 * Colours a chart element holds until it is released.
 */
final class ColorUtil {

    private ColorUtil() {
    }

    /** Lets go of color: what its holder keeps afterwards is the empty colour. */
    static Color2 release(Color2 color) {
        return Color2.empty();
    }
}
