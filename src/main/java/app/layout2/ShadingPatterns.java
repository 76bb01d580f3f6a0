package app.layout2;

import app.core.Color2;

/**
 * Word shading patterns (Ipat): 0 is clear, 1 solid, 14 to 25 the hatches, and the rest a
 * percentage of the foreground colour laid over the background.
 */
final class ShadingPatterns {
    private ShadingPatterns() {
    }

    /** Whether the pattern is one of the twelve hatches (14-25) rather than a percentage. */
    static boolean isShading(int pattern) {
        return pattern >= 14 && pattern <= 25;
    }

    /**
     * The share of the foreground colour, from 0 to 1. Clear, the hatches and unknown codes give
     * 0; solid gives 1. For example pattern 8 (pct50) gives 0.5 and 35 (pct2.5) gives 0.025.
     */
    static double widthOf(int pattern) {
        double percent;
        switch (pattern) {
            case 1: percent = 100.0; break;
            case 2: percent = 5.0; break;
            case 3: percent = 10.0; break;
            case 4: percent = 20.0; break;
            case 5: percent = 25.0; break;
            case 6: percent = 30.0; break;
            case 7: percent = 40.0; break;
            case 8: percent = 50.0; break;
            case 9: percent = 60.0; break;
            case 10: percent = 70.0; break;
            case 11: percent = 75.0; break;
            case 12: percent = 80.0; break;
            case 13: percent = 90.0; break;
            case 35: percent = 2.5; break;
            case 36: percent = 7.5; break;
            case 37: percent = 12.5; break;
            case 38: percent = 15.0; break;
            case 39: percent = 17.5; break;
            case 40: percent = 22.5; break;
            case 41: percent = 27.5; break;
            case 42: percent = 32.5; break;
            case 43: percent = 35.0; break;
            case 44: percent = 37.5; break;
            case 45: percent = 42.5; break;
            case 46: percent = 45.0; break;
            case 47: percent = 47.5; break;
            case 48: percent = 52.5; break;
            case 49: percent = 55.0; break;
            case 50: percent = 57.5; break;
            case 51: percent = 62.5; break;
            case 52: percent = 65.0; break;
            case 53: percent = 67.5; break;
            case 54: percent = 72.5; break;
            case 55: percent = 77.5; break;
            case 56: percent = 82.5; break;
            case 57: percent = 85.0; break;
            case 58: percent = 87.5; break;
            case 59: percent = 92.5; break;
            case 60: percent = 95.0; break;
            case 61: percent = 97.5; break;
            case 62: percent = 97.0; break;
            default: percent = 0.0; break;
        }
        return percent / 100.0;
    }

    /** The opaque colour made of ratio parts fore and (1 - ratio) parts back. */
    static Color2 blend(Color2 fore, Color2 back, double ratio) {
        int red = (int) Math.round(fore.getRed() * ratio + back.getRed() * (1.0 - ratio));
        int green = (int) Math.round(fore.getGreen() * ratio + back.getGreen() * (1.0 - ratio));
        int blue = (int) Math.round(fore.getBlue() * ratio + back.getBlue() * (1.0 - ratio));
        return Color2.fromArgb(0xFF000000 | (red << 16) | (green << 8) | blue);
    }
}
