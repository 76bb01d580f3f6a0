package app.layout2;

import app.core.StringIndexMap2;

/**
 * What a shape or a legacy drawing object is placed against, by its anchor words: horizontally
 * (property 912: margin 0, page 1, column 2; \shpbx..., \dobx...) and vertically (914: margin 0,
 * page 1, paragraph 2; \shpby..., \doby...), the codes ShapeTokenHandler writes for the \shpbx and
 * \shpby words.
 */
final class ShapeNumbers {
    private static final StringIndexMap2 HORIZONTAL = new StringIndexMap2("\\shpbxmargin", "\\shpbxpage", "\\shpbxcolumn",
            "\\dobxmargin", "\\dobxpage", "\\dobxcolumn");
    private static final StringIndexMap2 VERTICAL = new StringIndexMap2("\\shpbymargin", "\\shpbypage", "\\shpbypara",
            "\\dobymargin", "\\dobypage", "\\dobypara");

    private ShapeNumbers() {
    }

    /**
     * The horizontal anchor (912) of a word, or Integer.MIN_VALUE for another word.
     */
    static int parse912(String word) {
        int index = HORIZONTAL.indexOf(word);
        return index < 0 ? Integer.MIN_VALUE : index % 3;
    }

    /**
     * The vertical anchor (914) of a word, or Integer.MIN_VALUE for another word.
     */
    static int parse914(String word) {
        int index = VERTICAL.indexOf(word);
        return index < 0 ? Integer.MIN_VALUE : index % 3;
    }
}
