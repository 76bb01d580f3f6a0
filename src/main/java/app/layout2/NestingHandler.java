package app.layout2;

import app.core.StringIndexMap2;

/**
 * The conditional-formatting words of a table style in the style sheet (\tscfirstrow,
 * \tsclastrow, \tscbandhorzodd ...): they say which part of the table the style entry being read
 * formats. The level is the slot of that part (HashUtil's condition slots: 1 first row, 2 first
 * column, 3 last row, 4 last column, 5/7 odd/even row bands, 6/8 odd/even column bands, 9-12 the
 * NW, NE, SW, SE corner cells); 0, the whole table, again after \tsrowd starts the next table
 * style entry.
 */
final class NestingHandler extends TextRuleFilter {
    /**
     * Position + 1 is the slot; \tsrowd (the last word) goes back to the whole table.
     */
    private static final StringIndexMap2 WORDS = new StringIndexMap2("\\tscfirstrow", "\\tscfirstcol", "\\tsclastrow",
            "\\tsclastcol", "\\tscbandhorzodd", "\\tscbandvertodd", "\\tscbandhorzeven", "\\tscbandverteven",
            "\\tscnwcell", "\\tscnecell", "\\tscswcell", "\\tscsecell", "\\tsrowd");
    private static final int ROW_DEFAULTS = 12;

    private int currentLevel;

    NestingHandler(DocumentModel document) {
        super(document);
    }

    @Override
    protected final boolean matchesPrimary(CssTokenBuffer token) {
        return false;
    }

    @Override
    protected final boolean matchesSecondary(CssTokenBuffer token) {
        int index = WORDS.indexOf(token.getStringValue());
        if (index < 0) {
            return false;
        }
        this.currentLevel = index == ROW_DEFAULTS ? 0 : index + 1;
        return true;
    }

    final int getCurrentLevel() {
        return this.currentLevel;
    }
}
