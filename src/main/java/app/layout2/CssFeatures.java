/*
 * Classifies integer feature codes 0 to 28 with three parallel switches: supportsFeature,
 * isLegacyFeature and mapFeature. Code 0 throws IllegalStateException in each method, and codes
 * outside 0 to 28 throw IllegalArgumentException. Callers must pass a nonzero code in range. The
 * three tables must be edited together to keep them consistent.
 */
package app.layout2;

final class CssFeatures {

    /**
     * Returns true only for 1, 3, 5, 7, 10, 12, 14, 16 and 17. Every other code from 1 to 28
     * returns false.
     */
    static boolean supportsFeature(int featureMode) {
        switch (featureMode) {
            case 1: case 3: case 5: case 7: case 10: case 12: case 14: case 16:
            case 17: return true;
            case 2: case 4: case 6: case 8: case 9: case 11: case 13: case 15:
            case 18: case 19: case 20: case 21: case 22: case 23: case 24:
            case 25: case 26: case 27: case 28: return false;
            case 0: throw new IllegalStateException("Unexpected 'None' feature.");
            default: throw new IllegalArgumentException("Specified argument was out of the range of valid values." +
                    "\r\nParameter name: feature");
        }
    }

    /**
     * Returns true only for 2, 4, 6, 8, 9, 11, 13, 15, 18, 19 and 20. Codes 21 to 28 are neither
     * supported nor legacy here.
     */
    static boolean isLegacyFeature(int feature) {
        switch (feature) {
            case 1: case 3: case 5: case 7: case 10: case 12: case 14: case 16:
            case 17: case 21: case 22: case 23: case 24: case 25: case 26:
            case 27: case 28: return false;
            case 2: case 4: case 6: case 8: case 9: case 11: case 13: case 15:
            case 18: case 19: case 20: return true;
            case 0: throw new IllegalStateException("Unexpected 'None' feature.");
            default: throw new IllegalArgumentException("Specified argument was out of the range of valid values." +
                    "\r\nParameter name: feature");
        }
    }

    /**
     * Each supported code except 16 maps to its legacy counterpart, for example 10 gives 11 and 17
     * gives 18. Every nonzero result is a code that isLegacyFeature accepts. Code 16 and all
     * unsupported codes give 0.
     */
    static int mapFeature(int featureMode) {
        switch (featureMode) {
            case 1: return 2;
            case 3: return 4;
            case 5: return 6;
            case 7: return 8;
            case 10: return 11;
            case 12: return 13;
            case 14: return 15;
            case 17: return 18;
            case 0: throw new IllegalStateException("Unexpected 'None' feature.");
            case 2: case 4: case 6: case 8: case 9: case 11: case 13: case 15:
            case 16: case 18: case 19: case 20: case 21: case 22: case 23:
            case 24: case 25: case 26: case 27: case 28:
                return 0;
            default: throw new IllegalArgumentException("Specified argument was out of the range of valid values." +
                    "\r\nParameter name: feature");
        }
    }
}
