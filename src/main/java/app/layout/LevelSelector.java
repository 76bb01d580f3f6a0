/*
 * Maps a numeric paint policy and a base colour to the colour to paint. The result is a fixed
 * colour, the base colour itself, or the base passed through StyleUtil.applyTint with a signed
 * amount.
 */
package app.layout;

import app.core.Color2;

final class LevelSelector {

    public static Color2 selectTint(int paintPolicy, Color2 baseColor) {
        switch (paintPolicy) {
            case 7:
            case 8:
                // Policies 7 and 8 are first resolved into 3/4 or 5/6 by the base colour's
                // luminance. For example, 7 on a colour of luminance 0.6 becomes 3, a -0.3 tint.
                paintPolicy = pickLevel(baseColor, paintPolicy);
                break;
        }
        switch (paintPolicy) {
            case 0:
                return Color2.empty();
            case 1:
                return Defaults.autoColor;
            case 2:
                return baseColor;
            case 3:
                return StyleUtil.applyTint(baseColor, -0.3f);
            case 4:
                return StyleUtil.applyTint(baseColor, -0.5f);
            case 5:
                return StyleUtil.applyTint(baseColor, 0.3f);
            case 6:
                return StyleUtil.applyTint(baseColor, 0.5f);
            case 9:
                return pickTone(baseColor);
            // Any other policy, including negatives and values above 9, gets a tint amount of 0.
            default:
                return StyleUtil.applyTint(baseColor, 0.0f);
        }
    }

    private static int pickLevel(Color2 baseColor, int value) {
        if (baseColor.getLuminance() > 0.4f) {
            return value == 7 ? 3 : 4;
        } else {
            return value == 7 ? 5 : 6;
        }
    }

    /**
     * Black for a base above the 0.4 luminance threshold, white otherwise; this is the same
     * threshold pickLevel uses.
     */
    private static Color2 pickTone(Color2 baseColor) {
        if (baseColor.getLuminance() > 0.4f) {
            return Color2.BLACK;
        } else {
            return Color2.WHITE;
        }
    }
}
