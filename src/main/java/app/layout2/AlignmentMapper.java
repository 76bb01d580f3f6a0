package app.layout2;

/**
 * Maps the WordprocessingML table enumerations to their internal codes and back: table
 * alignment (w:jc of a table or row, property 4010: 0 left, 1 center, 2 right), row height rule
 * (w:trHeight/@w:hRule: 0 at least, 1 exact, 2 auto), cell merge (w:hMerge and w:vMerge,
 * properties 3030 and 3040: 0 none, 1 restart, 2 continue) and cell vertical alignment (w:vAlign,
 * property 3060: 0 top, 1 center, 2 bottom).
 */
final class AlignmentMapper {
    private AlignmentMapper() {
    }

    /**
     * The w:jc value of a table alignment. Strict documents (wide) use "start" and "end" where
     * transitional ones use "left" and "right".
     */
    static String formatJustification(int code, boolean wide, int flags) {
        switch (code) {
            case 1:
                return "center";
            case 2:
                return wide ? "end" : "right";
            default:
                return wide ? "start" : "left";
        }
    }

    /** The w:hRule value of a row height rule; the name is the same in strict documents. */
    static String formatLineRule(int rule, boolean wide) {
        switch (rule) {
            case 1:
                return "exact";
            case 2:
                return "auto";
            default:
                return "atLeast";
        }
    }

    /** The w:hMerge or w:vMerge value of a cell merge; 0 (not merged) has none. */
    static String formatTabLeader(int merge) {
        switch (merge) {
            case 1:
                return "restart";
            case 2:
                return "continue";
            default:
                return null;
        }
    }

    /** The w:vAlign value of a cell vertical alignment. */
    static String formatVerticalAlign(int align) {
        switch (align) {
            case 1:
                return "center";
            case 2:
                return "bottom";
            default:
                return "top";
        }
    }

    /**
     * The table alignment of a w:jc value, the inverse of formatJustification. A missing or
     * unknown value reads as left.
     */
    static int parseLineRule(String val, NumberingState units) {
        if ("center".equals(val)) {
            return 1;
        }
        if ("right".equals(val) || "end".equals(val)) {
            return 2;
        }
        return 0;
    }

    /**
     * The row height rule of a w:hRule value, the inverse of formatLineRule. A missing or unknown
     * value reads as at least.
     */
    static int parseJustification(String val) {
        if ("exact".equals(val)) {
            return 1;
        }
        if ("auto".equals(val)) {
            return 2;
        }
        return 0;
    }

    /** The cell merge of a w:hMerge or w:vMerge value: "restart" starts a merge, else it continues. */
    static int parseTabAlign(String val) {
        return "restart".equals(val) ? 1 : 2;
    }

    /**
     * The cell vertical alignment of a w:vAlign value. "both" has no cell equivalent and reads as
     * center; a missing or unknown value reads as top.
     */
    static int parseVerticalAlign(String val) {
        if ("center".equals(val) || "both".equals(val)) {
            return 1;
        }
        if ("bottom".equals(val)) {
            return 2;
        }
        return 0;
    }
}
