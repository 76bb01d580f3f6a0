package app.layout2;

import app.core.StringIndexMap2;

/**
 * The border words of RTF: the line style words (\brdrs, \brdrdb, \brdrdot ...), \brdrw (width in
 * twips), \brsp (distance from the text in twips), \brdrcf (colour) and \brdrsh (shadow). They fill
 * the border the last side word started (DocumentModel.getCurrentBorder); with no border started
 * they are left to the other handlers.
 */
final class BorderProcessor extends TextRuleFilter {
    /**
     * The value words; the style words come from BorderStyleWords.
     */
    private static final StringIndexMap2 VALUE_WORDS = new StringIndexMap2("\\brdrw", "\\brsp", "\\brdrcf",
            "\\brdrsh", "\\brdrnil", "\\brdrtbl");

    /**
     * The line styles that have a word of their own: BorderStyleWords' codes 0 to 27.
     */
    private static final int STYLE_COUNT = 28;

    /**
     * The border style of a line style word (the first code that has it), or -1.
     */
    private static int styleOf(String word) {
        for (int i = 0; i < STYLE_COUNT; i++) {
            if (BorderStyleWords.getControlWord(i).equals(word)) {
                return i;
            }
        }
        return -1;
    }

    BorderProcessor(DocumentModel document) {
        super(document);
    }

    @Override
    protected final boolean matchesPrimary(CssTokenBuffer token) {
        return false;
    }

    @Override
    protected final boolean matchesSecondary(CssTokenBuffer token) {
        LineFormat border = getDocument().getCurrentBorder();
        if (border == null) {
            return false;
        }
        String word = token.getStringValue();
        int style = styleOf(word);
        if (style >= 0) {
            border.setStyle(style);
            return true;
        }
        switch (VALUE_WORDS.indexOf(word)) {
            case 0:
                border.setWidth(token.parseNumber() / 20.0);
                return true;
            case 1:
                border.setSpacing(token.parseNumber() / 20.0);
                return true;
            case 2:
                border.setColor(getDocument().getColorTable().getColor(token.parseNumber()));
                return true;
            case 3:
                border.setShadow(true);
                return true;
            case 4:
            case 5:
                // No border on this side.
                border.setStyle(0);
                return true;
            default:
                return false;
        }
    }
}
