package app.layout;

import app.core.Color2;

/**
 * Lighter and darker versions of a colour for the shaded faces of 3-D chart parts (PieSlice).
 */
final class ColorShades {

    private ColorShades() {
    }

    /**
     * The colour with its brightness changed by factor, -1 to 1: a negative factor darkens each
     * channel toward 0 (-0.3 keeps 70 %), a positive one lightens it toward 255 by that share
     * (0.3 covers 30 % of the distance). The alpha is kept.
     */
    static Color2 shade(Color2 color, float factor) {
        int r = color.getRed() & 0xFF;
        int g = color.getGreen() & 0xFF;
        int b = color.getBlue() & 0xFF;
        if (factor < 0.0f) {
            float keep = 1.0f + factor;
            r = (int) (r * keep);
            g = (int) (g * keep);
            b = (int) (b * keep);
        } else {
            r = (int) ((255 - r) * factor + r);
            g = (int) ((255 - g) * factor + g);
            b = (int) ((255 - b) * factor + b);
        }
        return Color2.argb(color.getAlpha(), clamp(r), clamp(g), clamp(b));
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : (c > 255 ? 255 : c);
    }
}
