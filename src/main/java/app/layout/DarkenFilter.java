package app.layout;

import app.core.Color2;

/**
 * Darkens a colour a little, to 80% of its red, green and blue values (the "darken less" face of
 * a bevelled shape; ColorDimmer darkens to 60%), keeping its alpha.
 */
class DarkenFilter extends ColorFilter {

    @Override
    Color2 dim(Color2 color) {
        return Color2.argb(color.getAlpha(), (int) (color.getRed() * 0.8), (int) (color.getGreen() * 0.8),
                (int) (color.getBlue() * 0.8));
    }

    /** The darkened colour (dim). */
    Color2 darken(Color2 color) {
        return dim(color);
    }
}
