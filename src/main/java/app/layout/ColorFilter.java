package app.layout;

import app.core.Color2;

/**
 * A colour filter that shapes apply to the colours of their fills (ColorDimmer darkens the fill of
 * a shape's shaded side): each colour goes in and its filtered colour comes back.
 */
abstract class ColorFilter {

    /** The filtered colour of color. */
    abstract Color2 dim(Color2 color);
}
