/*
 * Converts between color names, Color2 values and packed Android ARGB ints. Names resolve through
 * a two-entry index map, and toArgb handles transparent and the system window color before packing
 * the channels.
 */
package app.core;

import android.graphics.Color;

final class ColorConverter {
    private static final StringIndexMap2 SYSTEM_COLOR_NAMES = new StringIndexMap2("WINDOW", "WINDOWTEXT");

    static Color2 fromSystemColorName(String name) {
        int color;
        // The lookup ignores ASCII case: "window" gives white, "WindowText" gives black, and any
        // unlisted name gives transparent.
        switch(ColorConverter.SYSTEM_COLOR_NAMES.indexOf(StringUtils2.toUpperAscii(name))) {
            default: {
                color = ColorDefaults.TRANSPARENT;
                break;
            }
            case 0: {
                color = ColorDefaults.WHITE;
                break;
            }
            case 1: {
                color = ColorDefaults.BLACK;
            }
        }

        return new Color2(color);
    }

    static int toArgb(Color2 color) {
        int rgba;
        // Transparency is tested first, so a transparent color yields TRANSPARENT even if it also
        // equals SYSTEM_WINDOW.
        if(color.isTransparent()) {
            rgba = ColorDefaults.TRANSPARENT;
        }
        else if(Color2.equalsColor(color, Color2.SYSTEM_WINDOW)) {
            rgba = ColorDefaults.WHITE;
        }
        else {
            rgba = Color.argb(color.getAlpha(), color.getRed(), color.getGreen(), color.getBlue());
        }

        return rgba;
    }

    static Color2 fromArgb(int rgb) {
        return new Color2(rgb);
    }
}
