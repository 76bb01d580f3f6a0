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
}
