package app.layout2;

/**
 * The RTF shading words of characters (\chshdng, \chcbpat, \chcfpat), paragraphs (\shading,
 * \cbpat, \cfpat) and frames: they fill the BorderDescriptor (w:shd) kept under a property key of
 * the formatting being read.
 */
final class BorderControlHelper {
    /**
     * The shading percentages of the pattern codes (in hundredths of a percent): clear 0, solid 1,
     * pct5 to pct90 at 2 to 13, the finer percentages at 35 to 60 (JustifyUtil's shading names).
     */
    private static final int[] CODES = {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13,
        35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57,
        58, 59, 60
    };
    private static final int[] PERCENTS = {
        0, 10000, 500, 1000, 2000, 2500, 3000, 4000, 5000, 6000, 7000, 7500, 8000, 9000,
        250, 750, 1250, 1500, 1750, 2250, 2750, 3250, 3500, 3750, 4250, 4500, 4750, 5250, 5500, 5750,
        6250, 6500, 6750, 7250, 7750, 8250, 8500, 8750, 9250, 9500
    };

    private BorderControlHelper() {
    }

    /**
     * The shading under key, made and stored there on first use so the words write into the
     * formatting itself.
     */
    static BorderDescriptor getDescriptor(PropertySet4 props, int key) {
        Object value = props.containsKey(key) ? props.get(key) : null;
        if (value instanceof BorderDescriptor) {
            return (BorderDescriptor) value;
        }
        BorderDescriptor shading = new BorderDescriptor();
        props.setValue2(key, shading);
        return shading;
    }

    /**
     * \shading N / \chshdng N: the pattern of the shading percentage N (in hundredths of a
     * percent), the nearest one the pattern codes have.
     */
    static void applyShading(BorderDescriptor shading, CssTokenBuffer token) {
        shading.setTexture(toTexture(token.parseNumber()));
    }

    static int toTexture(int percent) {
        int best = 0;
        for (int i = 1; i < PERCENTS.length; i++) {
            if (Math.abs(PERCENTS[i] - percent) < Math.abs(PERCENTS[best] - percent)) {
                best = i;
            }
        }
        return CODES[best];
    }

    /**
     * \cbpat N / \chcbpat N: the background colour, from the colour table.
     */
    static void applyBackgroundColor(DocumentModel document, BorderDescriptor shading, CssTokenBuffer token) {
        shading.setBackgroundColor(document.getColorTable().getColor(token.parseNumber()));
    }

    /**
     * \cfpat N / \chcfpat N: the pattern (foreground) colour, from the colour table.
     */
    static void applyForegroundColor(DocumentModel document, BorderDescriptor shading, CssTokenBuffer token) {
        shading.setForegroundColor(document.getColorTable().getColor(token.parseNumber()));
    }
}
