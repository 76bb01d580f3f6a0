/*
 * Styles an element as a table-column-group and collapses its visibility when it has a hidden
 * attribute. When its parent is a table whose rules attribute equals groups, ignoring case, it
 * also adds solid left and right borders of length 1.0 in unit 6. shouldApply returns false.
 */
package app.layout2;

import app.core.SequenceConstants;
import app.core.StringUtils2;

final class HiddenTableStyle extends ElementStyleBase {
    @Override
    protected final void applyElementStyle(final ViewState viewState, final PropertyMap2 propertyMap2) {
        propertyMap2.addEntry(new NamedItem("display", CssValue.TABLE_COLUMN_GROUP, (byte) 0));
        if (viewState.getAttribute("hidden") != null) {
            propertyMap2.addEntry(new NamedItem("visibility", CssValue.COLLAPSE, (byte) 0));
        }
        final NamedNode parent = viewState.getParent();
        if (parent == null) {
            return;
        }
        if (!"table".equals(parent.getTag()) || !StringUtils2.equalsMode(parent.replaceValue("rules", ""), "groups", SequenceConstants.CASE_INSENSITIVE)) {
            return;
        }
        // Both border-width entries share this one LengthValue instance.
        final LengthValue lengthValue = new LengthValue(1.0, 6);
        propertyMap2.addEntry(new NamedItem("border-right-width", lengthValue, (byte) 0));
        propertyMap2.addEntry(new NamedItem("border-left-width", lengthValue, (byte) 0));
        propertyMap2.addEntry(new NamedItem("border-right-style", CssValue.SOLID, (byte) 0));
        propertyMap2.addEntry(new NamedItem("border-left-style", CssValue.SOLID, (byte) 0));
    }

    @Override
    protected final boolean shouldApply() {
        return false;
    }
}
