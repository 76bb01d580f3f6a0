package app.layout;

import app.core.Color2;

/**
 * Darkens a color to 60% of its red, green and blue values, keeping its alpha.
 */
class ColorDimmer extends ColorFilter {

    @Override
    public Color2 dim(Color2 color) {
        double factor = 0.6;
        // The & 0xff reads each channel as 0 to 255. The int cast rounds down, so 255 becomes 153.
        int red = (int) ((color.getRed() & 0xff) * factor);
        int green = (int) ((color.getGreen() & 0xff) * factor);
        int blue = (int) ((color.getBlue() & 0xff) * factor);
        return Color2.fromArgb(((color.getAlpha() & 0xff) << 24) | (red << 16) | (green << 8) | blue);
    }
}
