/*
 * Converts theme color indexes 0 to 15 to and from names. themeColorName gives the short names and
 * schemeColorName the long ones, while themeColorIndex accepts either spelling and maps both back
 * to the same index.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.StringUtils3;

final class ThemeColors {
    /**
     * Order matters: themeColorIndex switches on a name's position in this list, so inserting or
     * reordering entries changes its results. The short and long forms of one color sit at
     * adjacent positions, except "dk1" at position 6 and "dark2" appended at 24.
     */
    private static final StringIndexMap2 themeAliases = new StringIndexMap2("accent1", "accent2", "accent3", "accent4", "accent5", "accent6", "dk1", "dk2", "folHlink", "followedHyperlink", "hlink", "hyperlink", "lt1", "light1", "lt2", "light2", "tx1", "text1", "text2", "tx2", "bg1", "background1", "bg2", "background2", "dark2");

    static String themeColorName(int color) {
        switch (color) {
            case -1 -> {
                // -1 is the only index without a name and yields an empty string; any value
                // outside -1 to 15 throws.
                return "";
            }
            case 0 -> {
                return "dk1";
            }
            case 1 -> {
                return "lt1";
            }
            case 2 -> {
                return "dk2";
            }
            case 3 -> {
                return "lt2";
            }
            case 4 -> {
                return "accent1";
            }
            case 5 -> {
                return "accent2";
            }
            case 6 -> {
                return "accent3";
            }
            case 7 -> {
                return "accent4";
            }
            case 8 -> {
                return "accent5";
            }
            case 9 -> {
                return "accent6";
            }
            case 10 -> {
                return "hlink";
            }
            case 11 -> {
                return "folHlink";
            }
            case 12 -> {
                return "tx1";
            }
            case 13 -> {
                return "tx2";
            }
            case 14 -> {
                return "bg1";
            }
            case 15 -> {
                return "bg2";
            }
            default -> throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: color");
        }
    }

    static int themeColorIndex(String name) {
        // Names that StringUtils3.isNotEmpty rejects give -1 without a lookup.
        if (!StringUtils3.isNotEmpty(name)) {
            return -1;
        }
        return switch (themeAliases.indexOf(name)) {
            // Example: "light2" sits at position 15 and maps to 3, which themeColorName turns into
            // "lt2".
            case 0 -> 4;
            case 1 -> 5;
            case 2 -> 6;
            case 3 -> 7;
            case 4 -> 8;
            case 5 -> 9;
            // "dk2" at 7 and "dark2" at 24 both give index 2.
            case 7, 24 -> 2;
            case 8, 9 -> 11;
            case 10, 11 -> 10;
            case 12, 13 -> 1;
            case 14, 15 -> 3;
            case 16, 17 -> 12;
            case 18, 19 -> 13;
            case 20, 21 -> 14;
            case 22, 23 -> 15;
            // Position 6 ("dk1") has no case and lands here, giving 0, which is its index; any
            // other position without a case also gives 0.
            default -> 0;
        };
    }

    static String schemeColorName(int color) {
        switch (color) {
            // Uses the same index order as themeColorName, but -1 is not accepted and throws like
            // any value outside 0 to 15.
            case 0 -> {
                return "dark1";
            }
            case 1 -> {
                return "light1";
            }
            case 2 -> {
                return "dark2";
            }
            case 3 -> {
                return "light2";
            }
            case 4 -> {
                return "accent1";
            }
            case 5 -> {
                return "accent2";
            }
            case 6 -> {
                return "accent3";
            }
            case 7 -> {
                return "accent4";
            }
            case 8 -> {
                return "accent5";
            }
            case 9 -> {
                return "accent6";
            }
            case 10 -> {
                return "hyperlink";
            }
            case 11 -> {
                return "followedHyperlink";
            }
            case 12 -> {
                return "text1";
            }
            case 13 -> {
                return "text2";
            }
            case 14 -> {
                return "background1";
            }
            case 15 -> {
                return "background2";
            }
            default -> throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: color");
        }
    }
}
