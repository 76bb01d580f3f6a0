package app.layout;

import app.core.Color2;
import app.core.HslColor;

/**
 * Colour helpers of the drawing styles.
 */
final class StyleUtil {

    private StyleUtil() {
    }

    /**
     * The colour with an Office tint applied to its lightness (ECMA-376 CT_Color tint): a positive
     * tint moves it toward white by that fraction (L * (1 - tint) + tint), a negative one darkens it
     * by that fraction (L * (1 + tint)); 0 leaves it as it is. The alpha is kept.
     */
    static Color2 applyTint(Color2 color, float tint) {
        if (color == null || tint == 0.0f) {
            return color;
        }
        HslColor hsl = new HslColor(color);
        double lightness = hsl.getLightness();
        if (tint > 0) {
            lightness = lightness * (1.0 - tint) + tint;
        } else {
            lightness = lightness * (1.0 + tint);
        }
        hsl.setLightness(Math.max(0.0, Math.min(1.0, lightness)));
        Color2 tinted = hsl.toRgb();
        return Color2.fromArgb((color.getArgb() & 0xFF000000) | (tinted.getArgb() & 0x00FFFFFF));
    }
}
