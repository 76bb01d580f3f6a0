/*
 * Decides which of two indexed colour entries wins. Each index maps to a fixed rank and the higher
 * rank wins; on equal ranks a luminance comparison of the two colours decides. An index missing
 * from the rank table never wins.
 */
package app.layout;

import app.core.Color2;

import java.util.HashMap;

class ColorPriority {
    /**
     * Raw map from entry index to rank, looked up with the autoboxed getIndex() result. Only the
     * fourteen listed indices have a rank.
     */
    private static final HashMap PRIORITY_MAP;

    static {
        PRIORITY_MAP = new HashMap();
        ColorPriority.PRIORITY_MAP.put(0, 0);
        ColorPriority.PRIORITY_MAP.put(7, 1);
        ColorPriority.PRIORITY_MAP.put(11, 2);
        ColorPriority.PRIORITY_MAP.put(9, 3);
        ColorPriority.PRIORITY_MAP.put(4, 4);
        ColorPriority.PRIORITY_MAP.put(3, 5);
        ColorPriority.PRIORITY_MAP.put(1, 6);
        ColorPriority.PRIORITY_MAP.put(12, 7);
        ColorPriority.PRIORITY_MAP.put(13, 8);
        ColorPriority.PRIORITY_MAP.put(10, 9);
        ColorPriority.PRIORITY_MAP.put(8, 10);
        ColorPriority.PRIORITY_MAP.put(2, 11);
        ColorPriority.PRIORITY_MAP.put(5, 12);
        ColorPriority.PRIORITY_MAP.put(6, 13);
    }

    private Color2 color;
    private int index;

    ColorPriority(final int index, final Color2 color) {
        this.index = index;
        this.color = color;
    }

    /**
     * Brightness is the square root of the weighted squared channels, each masked to 0..255. White
     * gives 255 and pure red about 139.4.
     */
    private static double luminance(final Color2 color3) {
        return Math.sqrt((color3.getRed() & 0xFF) * (color3.getRed() & 0xFF) * 0.299 + (color3.getGreen() & 0xFF) * (color3.getGreen() & 0xFF) * 0.587 + (color3.getBlue() & 0xFF) * (color3.getBlue() & 0xFF) * 0.114);
    }

    /**
     * Colours with identical red, green and blue are never brighter than each other, whatever
     * their luminance, so equal colours cannot break a tie.
     */
    private static boolean isBrighter(final Color2 color3, final Color2 color4) {
        return (color3.getRed() != color4.getRed() || color3.getGreen() != color4.getGreen() || color3.getBlue() != color4.getBlue()) && luminance(color3) > luminance(color4);
    }

    /**
     * True when the second entry's rank is greater than the first's, or the ranks tie and the
     * first entry's colour is brighter. Example: index 11 (rank 2) as second and index 7 (rank 1)
     * as first gives true.
     */
    static boolean isHigherPriority(final ColorPriority colorPriority, final ColorPriority colorPriority2) {
        final Object value = ColorPriority.PRIORITY_MAP.get(colorPriority2.getIndex());
        final Object value2 = ColorPriority.PRIORITY_MAP.get(colorPriority.getIndex());
        if (value == null || value2 == null) {
            return false;
        }
        final int intValue = (int) value;
        if (intValue < (int) value2) {
            return false;
        }
        if (intValue != (int) value2) {
            return true;
        }
        return isBrighter(colorPriority.getColor(), colorPriority2.getColor());
    }

    int getIndex() {
        return this.index;
    }

    /**
     * This entry is passed as the second argument, so it outranks any entry with a lower rank; on
     * a tie it wins only when the other entry's colour is brighter.
     */
    boolean outranks(final ColorPriority colorPriority) {
        return isHigherPriority(colorPriority, this);
    }

    Color2 getColor() {
        return this.color;
    }
}
