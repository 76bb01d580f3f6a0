/*
 * Maps StrokeStyle settings to numeric line cap and join codes and builds dash arrays. Preset dash
 * shapes are kept in units of pen width. getDashArray copies the chosen preset or the style's own
 * dashes, then scales the copy by the pen width; for capped lines it also lengthens each dash and
 * shortens each gap by one unit. Working on a copy keeps the shared presets unchanged across
 * calls.
 */
package app.core;

final class DashPatterns {
    /**
     * Preset patterns in pen-width units, alternating dash and gap lengths.
     */
    private static float[] EMPTY;
    private static float[] DASH_3_1;
    private static float[] DOT_1_1;
    private static float[] DASH_DOT;
    private static float[] DASH_DOT_DOT;

    static {
        DashPatterns.EMPTY = new float[0];
        DashPatterns.DASH_3_1 = new float[]{3f, 1f};
        DashPatterns.DOT_1_1 = new float[]{1f, 1f};
        DashPatterns.DASH_DOT = new float[]{3f, 1f, 1f, 1f};
        DashPatterns.DASH_DOT_DOT = new float[]{3f, 1f, 1f, 1f, 1f, 1f};
    }

    /**
     * True only for the pairs cap 0 with join 0 and cap 2 with join 1.
     */
    static boolean isValidCapStyle(int capStyle, int joinStyle) {
        boolean result;
        switch(joinStyle) {
            case 0: {
                result = (capStyle == 0) ? true : false;
                break;
            }
            case 1: {
                result = (capStyle == 2) ? true : false;
                break;
            }
            default: {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Composite mode 1 maps to code 2, mode 2 maps to code 1, and anything else maps to 0.
     */
    static int getJoinStyle(StrokeStyle style) {
        switch(style.getCompositeMode()) {
            case 1: {
                return 2;
            }
            case 2: {
                return 1;
            }
        }

        return 0;
    }

    /**
     * True only when joinStyle pairs with cap as 0 with 0, 2 with 1, or 1 with 2.
     */
    static boolean isValidJoinStyle(int joinStyle, int cap) {
        boolean result;
        switch (cap) {
            case 0: {
                result = (joinStyle == 0) ? true : false;
                break;
            }
            case 1: {
                result = (joinStyle == 2) ? true : false;
                break;
            }
            case 2: {
                result = (joinStyle == 1) ? true : false;
                break;
            }
            default: {
                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * Hints decide first, then flatness, each mapping 1 to 2 and 2 to 1. If neither decides, a
     * dashed line with join 2 gets code 1 and everything else gets 0.
     */
    static int getCapStyle(StrokeStyle style) {
        switch(style.getHints()) {
            case 1: {
                return 2;
            }
            case 2: {
                return 1;
            }
        }

        switch(style.getFlatness()) {
            case 1: {
                return 2;
            }
            case 2: {
                return 1;
            }
        }

        if((style.getDashStyle() != 0) && (style.getJoin()  == 2)) {
            return 1;
        }

        return 0;
    }

    private static void scaleDashArray(StrokeStyle style, float[] dashArray, boolean hasCap) {
        float penWidth;
        // A zero width counts as 1, so the dashes do not all collapse to zero length.
        if(MathUtil.isZero(style.getWidth())) {
            penWidth = 1f;
        }
        else {
            penWidth = style.getWidth();
        }

        for(int i = 0; i < dashArray.length; ++i) {
            // Even positions are dashes and odd positions are gaps. DASH_3_1 with width 2 gives
            // [6, 2], or [8, 0] with caps.
            if(MathUtil.isEven(i)) {
                float dash = dashArray[i];
                if(hasCap) {
                    ++dash;
                }

                dashArray[i] = dash * penWidth;
            }
            else {
                float gap = dashArray[i];
                if(hasCap) {
                    --gap;
                }

                dashArray[i] = gap * penWidth;
            }
        }
    }

    static float[] getDashArray(StrokeStyle style, boolean hasCap) {
        float[] lineDashes;
        switch(style.getDashStyle()) {
            case 0: {
                lineDashes = DashPatterns.EMPTY;
                break;
            }
            case 1: {
                lineDashes = DashPatterns.DASH_3_1;
                break;
            }
            case 2: {
                lineDashes = DashPatterns.DOT_1_1;
                break;
            }
            case 3: {
                lineDashes = DashPatterns.DASH_DOT;
                break;
            }
            case 4: {
                lineDashes = DashPatterns.DASH_DOT_DOT;
                break;
            }
            case 5: {
                // Style 5 uses the style's own active dash array.
                lineDashes = style.getActiveDashes();
                break;
            }
            default: {
                // Any other dash style code is rejected.
                throw new IllegalStateException("Unknown dash style.");
            }
        }

        // Scaling works on a copy, so the shared presets and the style's array keep their values.
        float[] copy = new float[lineDashes.length];
        System.arraycopy(lineDashes, 0, copy, 0, lineDashes.length);
        DashPatterns.scaleDashArray(style, copy, hasCap);
        return copy;
    }
}
