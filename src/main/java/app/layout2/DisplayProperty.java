/*
 * Declares the display attribute with inline as its default value and a matcher built from the
 * sixteen listed keywords, from inline and block through the table parts to none.
 */
package app.layout2;

final class DisplayProperty extends AttributeBase {
    DisplayProperty() {
        super("display", false, CssValue.INLINE, MatcherFactory.anyOf(CssValue.INLINE, CssValue.BLOCK, CssValue.LIST_ITEM, CssValue.RUN_IN, CssValue.INLINE_BLOCK, CssValue.INLINE_TABLE, CssValue.TABLE, CssValue.TABLE_ROW_GROUP, CssValue.TABLE_HEADER_GROUP, CssValue.TABLE_FOOTER_GROUP, CssValue.TABLE_ROW, CssValue.TABLE_COLUMN_GROUP, CssValue.TABLE_COLUMN, CssValue.TABLE_CELL, CssValue.TABLE_CAPTION, CssValue.NONE));
    }
}
