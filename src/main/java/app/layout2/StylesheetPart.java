/*
 * Deferred CSS stylesheet. Its key is a file name from the URL builder, or styles.css when there
 * is no builder, and its value is added to the owner as a text/css node.
 */
package app.layout2;

import app.core.OdfOptions;

final class StylesheetPart
        extends DeferredValue {
    private ItemList12 owner;
    private String fileName;

    StylesheetPart(ItemList12 owner,
            ImageUrlBuilder builder) {
        this.owner = owner;
        fileName = (builder != null) ? builder.nextFlowCssUrl() : "styles.css";
    }

    @Override
    final String getKey() {
        return fileName;
    }

    @Override
    protected final void handleValue(String value) {
        OdfOptions part = new OdfOptions(false);
        owner.add(new NamedStyleNode(part, "text/css", fileName, value));
    }
}
