/*
 * Maps alignment keyword strings, compared case-insensitively, to integer codes. parseDirection
 * yields a direction code and toAlignmentFlags yields a flag value, and both look the lowered
 * string up in one shared keyword index.
 */
package app.layout;


class AlignmentMapper {

    private static final AttributeIndex alignmentKeywords =
        new AttributeIndex("ltr", "rtl", "left", "right",
                              "center", "justify", "middle",
                              "top", "bottom");

    static int parseDirection(String alignment) {
        // Lowering first makes "RTL" give 2 just as "rtl" does. Any other string, including
        // "left", yields 0, and a null argument throws NullPointerException here.
        alignment = alignment.toLowerCase();
        byte val = 0;
        switch (alignmentKeywords.indexOf(alignment)) {
            case 0: // "ltr"
                val = 1;
                break;
            case 1: // "rtl"
                val = 2;
                break;
        }
        return val;
    }

    static int toAlignmentFlags(String alignment) {
        alignment = alignment.toLowerCase();
        int val = 0;
        switch (alignmentKeywords.indexOf(alignment)) {
            case 2: // "left"
                val  =  257;
                break;
            case 4: // "center"
                val  =  1802;
                break;
            case 5: // "justify"
                val  =  1821;
                break;
            case 6: // "middle"
                val  =  1802;
                break;
            case 7: // "top"
                val  =  512;
                break;
            case 8: // "bottom"
                val  =  528;
                break;
            // "right", "ltr", "rtl" and any unmatched string all land here, so "right" gets the
            // same 259 as unknown input. "center" and "middle" share 1802 above.
            default:
                val  =  259;
                break;
        }
        return val;
    }

}
