package app.layout2;

/**
 * The WordprocessingML names of frameset settings and the codes a Config keeps for them: the
 * border of the split bars (0 none, 1 three-dimensional, the default, 2 flat) and the frame
 * layout (0 rows, 1 columns, 2 none).
 */
final class FramesetValues {
    private static final String[] LAYOUT_NAMES = {"rows", "cols", "none"};

    private FramesetValues() {
    }

    /**
     * The border mode set by a true framesetSplitbar flag: "noBorder" gives 0, "flatBorders" 2,
     * anything else the default 1.
     */
    static int borderModeOf(String attributeName) {
        if ("noBorder".equals(attributeName)) {
            return 0;
        }
        if ("flatBorders".equals(attributeName)) {
            return 2;
        }
        return 1;
    }

    /**
     * The flag written for a border mode, or "" for the default three-dimensional border.
     */
    static String getSplitbarStyle(int mode) {
        switch (mode) {
            case 0:
                return "noBorder";
            case 2:
                return "flatBorders";
            default:
                return "";
        }
    }

    /**
     * The layout code of a frameLayout value; an unknown or missing value gives rows (0).
     */
    static int parseFrameLayout(String value) {
        for (int i = 0; i < LAYOUT_NAMES.length; i++) {
            if (LAYOUT_NAMES[i].equals(value)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The frameLayout value of a layout code, or null for a code outside 0 to 2.
     */
    static String getLayoutName(int layout) {
        return layout >= 0 && layout < LAYOUT_NAMES.length ? LAYOUT_NAMES[layout] : null;
    }
}
