package app.layout2;

/**
 * The CSS display property. Its initial value is inline, and it accepts only the listed keywords.
 */
final class DisplayProperty extends AttributeBase {
    DisplayProperty() {
        super("display", false, CssKeywords.INLINE, MatcherFactory.anyOf(CssKeywords.INLINE, CssKeywords.BLOCK, CssKeywords.LIST_ITEM, CssKeywords.RUN_IN, CssKeywords.INLINE_BLOCK, CssKeywords.INLINE_TABLE, CssKeywords.TABLE, CssKeywords.TABLE_ROW_GROUP, CssKeywords.TABLE_HEADER_GROUP, CssKeywords.TABLE_FOOTER_GROUP, CssKeywords.TABLE_ROW, CssKeywords.TABLE_COLUMN_GROUP, CssKeywords.TABLE_COLUMN, CssKeywords.TABLE_CELL, CssKeywords.TABLE_CAPTION, CssKeywords.NONE));
    }
}
