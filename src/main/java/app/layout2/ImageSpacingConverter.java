/*
 * Maps an element's spacing attributes onto box properties: background colour, height and width go
 * through shared helpers, then a numeric hspace becomes equal left and right margins and vspace
 * equal top and bottom margins.
 */
package app.layout2;

final class ImageSpacingConverter extends ElementStyleBase {
    @Override
    protected final void applyElementStyle(ViewState state, PropertyMap2 table) {
        AttributeMapper.applyBgColor(state, table);
        ElementStyleBase.applyHeight(state, table);
        ElementStyleBase.applyWidth(state, table);
        
        // When parsing yields null, neither margin entry is added.
        CssValue hspace = CssValue.parseNumber(state.getAttribute("hspace"));
        if (hspace != null) {
            table.addEntry(new NamedItem("margin-left", hspace, (byte) 0));
            table.addEntry(new NamedItem("margin-right", hspace, (byte) 0));
        }
        
        CssValue vspace = CssValue.parseNumber(state.getAttribute("vspace"));
        if (vspace != null) {
            table.addEntry(new NamedItem("margin-top", vspace, (byte) 0));
            table.addEntry(new NamedItem("margin-bottom", vspace, (byte) 0));
        }
    }
}
