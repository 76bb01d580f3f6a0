package app.layout;

import app.core.Color2;

/**
 * Lightens a colour a little, moving its red, green and blue values 20% of the way to white (the
 * "lighten less" face of a bevelled shape), keeping its alpha.
 */
class ShadeFilter extends ColorFilter {

    @Override
    Color2 dim(Color2 color) {
        return Color2.argb(color.getAlpha(), toward(color.getRed()), toward(color.getGreen()), toward(color.getBlue()));
    }

    private static int toward(int channel) {
        return (int) (channel + (255 - channel) * 0.2);
    }
}
