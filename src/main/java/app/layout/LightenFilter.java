package app.layout;

import app.core.Color2;

/**
 * Lightens a colour, moving its red, green and blue values 40% of the way to white (the "lighten"
 * face of a bevelled shape), keeping its alpha.
 */
class LightenFilter extends ColorFilter {

    @Override
    Color2 dim(Color2 color) {
        return Color2.argb(color.getAlpha(), toward(color.getRed()), toward(color.getGreen()), toward(color.getBlue()));
    }

    private static int toward(int channel) {
        return (int) (channel + (255 - channel) * 0.4);
    }
}
