/*
 * A catalogue of list numbering types. Each holds a name, a bulleted flag and a format sample,
 * plus a code and an indent value, and bullets also carry a bullet character and font. The static
 * block builds the fixed instances, and each one is recorded in ALL_TYPES in creation order, which
 * findByName searches. resolveType maps a paragraph's format to a type, trying bullet characters
 * first and then the numbering kind. forFormat maps the list tag names ol and ul.
 */
package app.layout2;

import java.util.ArrayList;

final class NumberingType {
    /**
     * Filled only by the static block, bullets first, so searches meet circle, disc and square
     * before decimal.
     */
    private static ArrayList<NumberingType> ALL_TYPES = new ArrayList<>();
    private static NumberingType CIRCLE;
    private static NumberingType DISC;
    private static NumberingType SQUARE;
    private static NumberingType DECIMAL;
    private static NumberingType DECIMAL_LEADING_ZERO;
    private static NumberingType LOWER_LATIN;
    private static NumberingType UPPER_LATIN;
    private static NumberingType LOWER_ROMAN;
    private static NumberingType UPPER_ROMAN;
    private static final app.core.StringIndexMap2 KEYWORDS;
    private String name;
    private boolean bulleted;
    private String format;
    private int code;
    private int indent;
    private String bulletChar;
    private String fontName;

    static {
        // Each bullet pairs a bullet character with the font it is drawn in.
        CIRCLE = createBullet("circle", "circle", 1, "o", "Courier New");
        DISC = createBullet("disc", "disc", 0, "\uF0B7", "Symbol");
        SQUARE = createBullet("square", "square", 2, "\uF0A7", "Wingdings");
        DECIMAL = register("decimal", "1", 6, 0);
        // Shares code 6 and format "1" with decimal. Each numbered type's indent value equals the
        // kind that resolveType maps to it, for example 22 here.
        DECIMAL_LEADING_ZERO = register("decimal-leading-zero", "1", 6, 22);
        LOWER_LATIN = register("lower-latin", "a", 11, 4);
        UPPER_LATIN = register("upper-latin", "A", 9, 3);
        LOWER_ROMAN = register("lower-roman", "i", 12, 2);
        UPPER_ROMAN = register("upper-roman", "I", 8, 1);
        // These aliases can be found by name, but no field refers to them. The greek entries have
        // an empty format.
        register("lower-alpha", "a", 11, 4);
        register("upper-alpha", "A", 9, 3);
        register("lower-greek", "", 11, 4);
        register("upper-greek", "", 9, 3);
        // KEYWORDS holds the list tag names at 0 and 1, followed by the three bullet characters at
        // 2, 3 and 4.
        KEYWORDS = new app.core.StringIndexMap2("ol", "ul", "\uF0B7", "o", "\uF0A7");
    }

    private NumberingType(String name, boolean bulleted, String format, int code, int indent, String char2, String font) {
        this.name = name;
        this.bulleted = bulleted;
        this.format = format;
        this.code = code;
        this.indent = indent;
        this.bulletChar = char2;
        this.fontName = font;
    }

    /**
     * Cycles disc, circle and square by idx modulo 3, so level 4 gives circle. A negative idx
     * leaves a remainder of -1 or -2, which returns null.
     */
    private static NumberingType bulletForIndex(int idx) {
        switch (idx % 3) {
            case 1:
                return CIRCLE;
            case 2:
                return SQUARE;
            case 0:
                return DISC;
            default:
                return null;
        }
    }

    /**
     * Returns the first type, in registration order, for which StringUtils3.startsWith(type.name,
     * name) holds, or null when none does.
     */
    static NumberingType findByName(String name) {
        for (NumberingType type : ALL_TYPES) {
            if (app.core.StringUtils3.startsWith(type.name, name)) {
                return type;
            }
        }
        return null;
    }

    private static NumberingType register(String name, String format, int code, int indent) {
        NumberingType type = new NumberingType(name, false, format, code, indent, "", "");
        app.core.Lists.addAndGetIndex(ALL_TYPES, type);
        return type;
    }

    /**
     * A label equal to one of the bullet characters picks its type directly. Failing that, kinds
     * 23 and 255 cycle the bullets by numbering level.
     */
    private static NumberingType resolveBullet(ParagraphFormat format) {
        // the bullet text is matched against the bullet characters in KEYWORDS
        switch (KEYWORDS.indexOf(format.getName())) {
            case 2:
                return DISC;
            case 3: // "o"
                return CIRCLE;
            case 4:
                return SQUARE;
            default:
                // 23 is also the value createBullet stores as every bullet's indent.
                if (format.getKind() == 23 || format.getKind() == 255) {
                    return bulletForIndex(format.getNumberingLevel());
                }
                return null;
        }
    }

    static NumberingType resolveType(ParagraphFormat format) {
        NumberingType bullet = resolveBullet(format);
        if (bullet != null) {
            return bullet;
        }
        // Kinds 0, 5, 6 and 7, and any kind not listed, resolve to decimal.
        switch (format.getKind()) {
            case 0:
            case 5:
            case 6:
            case 7:
                return DECIMAL;
            case 1:
                return UPPER_ROMAN;
            case 2:
                return LOWER_ROMAN;
            case 3:
                return UPPER_LATIN;
            case 4:
                return LOWER_LATIN;
            case 22 :
                return DECIMAL_LEADING_ZERO;
            default :
                return DECIMAL;
        }
    }

    private static NumberingType createBullet(String name, String format, int code, String char2, String font) {
        // Every bullet is marked bulleted and given 23 in the indent slot.
        NumberingType type = new NumberingType(name, true, format, code, 23, char2, font);
        app.core.Lists.addAndGetIndex(ALL_TYPES, type);
        return type;
    }

    /**
     * "ol" yields decimal and "ul" yields a bullet cycled by index. Any other text, including the
     * bullet characters at indices 2 to 4, returns null.
     */
    static NumberingType forFormat(String format, int index) {
        int startIdx = KEYWORDS.indexOf(format);
        switch (startIdx){
            case 0:
                return DECIMAL;
            case 1:
                return bulletForIndex(index);
        }
        return null;
    }

    final int getIndent() {
        return indent;
    }

    final String getFormat() {
        return format;
    }

    final String getName() {
        return name;
    }

    final boolean isBulleted() {
        return bulleted;
    }

    final String getFontName() {
        return fontName;
    }

    final String getBulletChar() {
        return bulletChar;
    }

    final int getCode() {
        return code;
    }
}
