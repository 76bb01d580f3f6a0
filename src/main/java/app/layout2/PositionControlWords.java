package app.layout2;

/**
 * The RTF \shpbx / \shpby words that say what a floating shape's position is measured from. Only
 * margin, page and column (paragraph) have such a word; the other kinds are told by the posrelh /
 * posrelv shape properties alone, so they give an empty string.
 */
final class PositionControlWords {
    private PositionControlWords() {
    }

    /** Horizontal kinds: 0 margin, 1 page, 2 column; others (character, margin areas) none. */
    static String forHorizontal(int relativeKind) {
        switch (relativeKind) {
            case 0:
                return "\\shpbxmargin";
            case 1:
                return "\\shpbxpage";
            case 2:
                return "\\shpbxcolumn";
            default:
                return "";
        }
    }

    /** Vertical kinds: 0 margin, 1 page, 2 paragraph; others (line, margin areas) none. */
    static String forVertical(int relativeKind) {
        switch (relativeKind) {
            case 0:
                return "\\shpbymargin";
            case 1:
                return "\\shpbypage";
            case 2:
                return "\\shpbypara";
            default:
                return "";
        }
    }
}
