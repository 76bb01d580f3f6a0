/*
 * Handles only destination 122. onElement parses a number from the buffer, and onEnd records that
 * number with the buffer's text on the document. selectChild returns null for every other name.
 */
package app.layout2;

final class ValueTrackingHandler extends DestinationState {
    /**
     * The value is kept from onElement until onEnd, and stays 0 if no element came.
     */
    private int savedValue;

    ValueTrackingHandler(DocumentModel model) {
        super(model);
    }

    @Override
    final void onEnd(CssTokenBuffer buffer) {
        if (this.getDestination().getIndex() == 122) {
            this.document.recordValue(this.savedValue, buffer.getText());
        }
    }

    @Override
    final DestinationState selectChild(IndexedName2 name) {
        if (name.getIndex() != 122) {
            return null;
        }
        return this;
    }

    @Override
    final void onElement(CssTokenBuffer buffer) {
        if (this.getDestination().getIndex() == 122) {
            this.savedValue = buffer.parseNumber();
        }
    }
}
