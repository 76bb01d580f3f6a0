package app.layout2;

/**
 * Style ids as a Word binary file stores them: a 12-bit istd where 4095 (istdNil) names no style.
 * In memory "no style" is {@link ElementNode#NO_STYLE} (12287).
 */
final class StyleIds {
    /** The istd that names no style. */
    static final int NIL_CODE = 4095;

    private StyleIds() {
    }

    /** Whether the id names a style that can be written, i.e. fits an istd and is not istdNil. */
    static boolean isKnown(int styleId) {
        return styleId >= 0 && styleId < NIL_CODE;
    }

    /** The in-memory id for an istd read from the file; istdNil becomes NO_STYLE. */
    static int fromCode(int code) {
        return code == NIL_CODE ? ElementNode.NO_STYLE : code;
    }

    /** The istd written for an in-memory id; an id that names no style becomes istdNil. */
    static int toCode(int styleId) {
        return isKnown(styleId) ? styleId : NIL_CODE;
    }
}
