package app.layout;

import app.core.Color2;

/**
 * The fill of a shape's text (BorderSpec2.getProperties): its kind (0 solid, 1 no fill) and colour.
 */
class TextFill {

    int kind;

    Color2 color = Color2.BLACK;
}
