package app.layout2;

/**
 * RTF \proptype codes of the custom document property types (NamedProperty.getType: 0 Boolean,
 * 1 date, 2 Double, 3 Integer, 4 String and the rest).
 */
final class PropertyTypes {
    private PropertyTypes() {
    }

    /** 3 integer, 5 real, 11 boolean, 64 date, 30 text; types without an RTF code are text. */
    static int toTypeCode(int propertyType) {
        switch (propertyType) {
            case 0:
                return 11;
            case 1:
                return 64;
            case 2:
                return 5;
            case 3:
                return 3;
            default:
                return 30;
        }
    }

    /**
     * The property type of a \proptype code, the reverse of toTypeCode: "11" Boolean (0), "64" or
     * "7" date (1), "5" Double (2), "3" Integer (3), "30" String (4); Integer.MIN_VALUE for any
     * other text.
     */
    static int parseType(String code) {
        if (code == null) {
            return Integer.MIN_VALUE;
        }
        switch (code) {
            case "11":
                return 0;
            case "7":
            case "64":
                return 1;
            case "5":
                return 2;
            case "3":
                return 3;
            case "30":
                return 4;
            default:
                return Integer.MIN_VALUE;
        }
    }
}
