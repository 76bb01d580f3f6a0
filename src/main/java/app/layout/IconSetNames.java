package app.layout;

/**
 * The names of the conditional-format icon sets (ECMA-376 ST_IconSetType, with the three sets
 * Excel 2010 added), by this library's icon set number: 0-16 follow the standard's order (0-7 the
 * three-icon sets, 8-12 the four-icon sets, 13-16 the five-icon sets), then 17 3Stars, 18 5Boxes and
 * 19 3Triangles -- the numbering Node.getIconSetSize sizes (17 and 19 three icons, 18 five).
 */
final class IconSetNames {
    private static final String[] NAMES = {
        "3Arrows", "3ArrowsGray", "3Flags", "3TrafficLights1", "3TrafficLights2", "3Signs", "3Symbols",
        "3Symbols2", "4Arrows", "4ArrowsGray", "4RedToBlack", "4Rating", "4TrafficLights", "5Arrows",
        "5ArrowsGray", "5Rating", "5Quarters", "3Stars", "5Boxes", "3Triangles"
    };

    private IconSetNames() {
    }

    /** The name of icon set type, or null for a number outside 0..19. */
    static String getName(int type) {
        return type >= 0 && type < NAMES.length ? NAMES[type] : null;
    }

    /** The number of the icon set named name (exact spelling), or -1. */
    static int getType(String name) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }
}
