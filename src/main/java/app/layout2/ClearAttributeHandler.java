/*
 * Maps an element's clear attribute to a CSS clear entry in the style map, matching the value
 * after ASCII upper-casing.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.StringUtils2;

final class ClearAttributeHandler extends ElementStyleBase {
    private static final StringIndexMap2 clearValues = new StringIndexMap2("LEFT", "RIGHT", "ALL", "BOTH");

    @Override
    protected final void applyElementStyle(ViewState context, PropertyMap2 cssStyle) {
        int idx = clearValues.indexOf(StringUtils2.toUpperAscii(context.getAttributeOrDefault("clear", "")));
        // Any value other than the four listed names falls through the switch and adds no entry. A
        // missing attribute is read as the empty default.
        switch (idx) {
            case 0:
                cssStyle.addEntry(new NamedItem("clear", CssValue.LEFT, (byte) 0));
                break;
            case 1:
                cssStyle.addEntry(new NamedItem("clear", CssValue.RIGHT, (byte) 0));
                break;
            // ALL and BOTH both map to CssValue.BOTH.
            case 2:
            case 3:
                cssStyle.addEntry(new NamedItem("clear", CssValue.BOTH, (byte) 0));
        }

    }
}
