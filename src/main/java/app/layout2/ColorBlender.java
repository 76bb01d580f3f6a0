package app.layout2;

import app.core.Color2;
import app.core.HslColor;

/**
 * Turns a theme colour reference of WordprocessingML (w:themeColor with w:themeTint and
 * w:themeShade, or the w:themeFill trio) into the colour it stands for in a theme.
 */
final class ColorBlender {
    private ColorBlender() {
    }

    /**
     * The colour of the named theme colour, lightened by the tint and darkened by the shade (hex
     * bytes; "FF" or none leaves the colour as it is). Null when no theme colour is named, the name
     * is "none", or the theme does not define the colour.
     */
    static Color2 resolveColor(Object themeColor, Object tint, Object shade, Theme theme) {
        if (theme == null || !(themeColor instanceof String)) {
            return null;
        }
        String name = (String) themeColor;
        if (name.isEmpty() || "none".equals(name)) {
            return null;
        }
        int index = ThemeColors.themeColorIndex(name);
        if (index < 0) {
            return null;
        }
        Color3 schemeColor = theme.getColorScheme().getColor(index);
        if (schemeColor == null) {
            return null;
        }
        Color2 color = schemeColor.getColor(null, null);
        int tintValue = parseByte(tint);
        int shadeValue = parseByte(shade);
        if (tintValue < 255 || shadeValue < 255) {
            // The tint moves the lightness toward white, the shade toward black.
            HslColor hsl = new HslColor(color);
            double lightness = hsl.getLightness();
            if (tintValue < 255) {
                lightness = lightness * tintValue / 255.0 + (1.0 - tintValue / 255.0);
            }
            if (shadeValue < 255) {
                lightness = lightness * shadeValue / 255.0;
            }
            hsl.setLightness(lightness);
            color = hsl.toRgb();
        }
        return color;
    }

    /** A hex byte such as "BF"; 255 (no change) when absent or not a byte. */
    private static int parseByte(Object value) {
        if (!(value instanceof String)) {
            return 255;
        }
        try {
            int parsed = Integer.parseInt(((String) value).trim(), 16);
            return parsed < 0 || parsed > 255 ? 255 : parsed;
        } catch (NumberFormatException e) {
            return 255;
        }
    }
}
