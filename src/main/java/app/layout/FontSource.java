package app.layout;

import app.core.Color2;

/**
 * A font group and a colour (a legend entry's source, or a text style of one), as
 * CachedPaintSource reads them for its bounds and its colour.
 */
interface FontSource {

    DrawingFont getGroup();

    Color2 getColor();
}
