package app.layout2;

import app.core.Color2;

/**
 * A DrawingML color modifier (tint, shade, alpha, hue, ...): it changes a color and can be
 * written back as its element. The order code identifies the kind of modifier.
 */
interface Tolerance {
    /**
     * The code of the modifier kind.
     */
    int getOrder();

    /**
     * The color with the modifier applied.
     */
    Color2 transform(Color2 color);

    Tolerance copy();

    /**
     * Writes the modifier as the named element.
     */
    void apply(String name, AttributeWriter writer);
}
