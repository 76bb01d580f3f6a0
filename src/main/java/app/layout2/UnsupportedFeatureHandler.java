/*
 * Claims destinations 256, 257, 258 and 130 as itself, and on their elements only logs a level-1
 * warning. Start, end and flush do nothing here. Other child names and elements go to the base
 * class.
 */
package app.layout2;

final class UnsupportedFeatureHandler extends TextRunBuilder2 {
    UnsupportedFeatureHandler(DocumentModel model) {
        super(model);
    }

    /**
     * The current destination's index selects which warning onElement writes.
     */
    private int getDocumentKind() {
        return getDestination().getIndex();
    }

    @Override
    final void onStart(CssTokenBuffer buffer) {
    }

    @Override
    final void onEnd(CssTokenBuffer buffer) {
    }

    @Override
    final void flushPending() {
    }

    @Override
    final DestinationState selectChild(IndexedName2 name) {
        switch (name.getIndex()) {
            case 256: 
            case 257: 
            case 258: 
            case 130: {
                return this;
            }
        }
        return super.selectChild(name);
    }

    @Override
    final void onElement(CssTokenBuffer buffer) {
        switch (this.getDocumentKind()) {
            case 256: {
                this.document.warn(1, "Theme Data is not supported.");
                return;
            }
            case 257: {
                this.document.warn(1, "Colors Schema Mapping is not supported.");
                return;
            }
            case 258: {
                this.document.warn(1, "Data store is not supported.");
                return;
            }
            case 130: {
                this.document.warn(1, "Nested TOC entries are not allowed.");
                return;
            }
        }
        super.onElement(buffer);
    }
}
