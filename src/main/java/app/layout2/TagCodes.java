package app.layout2;

/**
 * Kinds of span tag codes. The high byte of a code names its kind (see
 * CharClassifier2.mapCharToSymbol): 0x24 text (9217 plain text, 9244/9245 separators),
 * 0x26 non-breaking and bidi marks (9747 no-break space, 9752/9753 joiners, 9754 bidi marks),
 * 0x2A breaking spaces (10754 space, 10768-10770 em/en spaces, 10782 ideographic, 10783
 * zero-width space), 0x2C dashes (11284 em dash, 11285 en dash), 0x32 character style runs
 * (12803), 0x54/0x55 breaks (paragraph, line, page, column and section breaks) and 0x64
 * inline shapes (25604).
 * <p>
 * Font alignment classes: 1024 text, 2048 invisible marks (skipped in revision ranges),
 * 4096 break-after characters (dashes), 5121 neutral (collapsible, joins any class).
 */
final class TagCodes {
    private static final int TEXT = 0x24;
    private static final int MARK = 0x26;
    private static final int SPACE = 0x2A;
    private static final int DASH = 0x2C;
    private static final int STYLE = 0x32;
    private static final int SHAPE = 0x64;

    private TagCodes() {
    }

    private static int kindOf(int code) {
        return (code >> 8) & 0xFF;
    }

    /**
     * Text, spaces and dashes are drawn inside a run border; marks, breaks and shapes are not.
     */
    static boolean hasBorder(int code) {
        int kind = kindOf(code);
        return kind == TEXT || kind == SPACE || kind == DASH;
    }

    /**
     * The alignment class a span has when its layout data sets none; 0 for breaks and
     * unknown codes.
     */
    static int defaultFontAlign(int code) {
        switch (kindOf(code)) {
            case TEXT:
            case SHAPE:
                return 1024;
            case MARK:
                return 2048;
            case DASH:
                return 4096;
            case SPACE:
            case STYLE:
                return 5121;
            default:
                return 0;
        }
    }

    /**
     * Word content: text and dashes (inline shapes count through Span.isBlockTag).
     */
    static boolean isSpanLike(int code) {
        int kind = kindOf(code);
        return kind == TEXT || kind == DASH;
    }

    /**
     * True for the codes a break element may carry (BreakElement2's labelled break types).
     */
    static boolean check(int code) {
        switch (code) {
            case 10528:
            case 21513:
            case 21514:
            case 21515:
            case 21536:
            case 21537:
            case 21577:
            case 21586:
            case 21595:
            case 21639:
            case 21779:
            case 21788:
            case 21857:
            case 21858:
            case 21859:
            case 21860:
            case 21861:
                return true;
            default:
                return false;
        }
    }
}
