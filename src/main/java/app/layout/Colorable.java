package app.layout;

import app.core.Color2;

/**
 * Gives the colour of a palette index.
 */
interface Colorable {

    /**
     * The colour at the index; an index the palette does not hold gives Color2.TRANSPARENT.
     */
    Color2 getColor(int index);
}
