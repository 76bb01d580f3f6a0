/*
 * Handles field-related control words and destinations in a parsed text stream and passes
 * everything else to the base builder. Control words are looked up by position in a fixed table
 * and either set flags on the current object, close the current frame, or go to the document
 * model. For destination indices 40 to 42, onElement and flushPending act locally. They start a
 * table, mark a data field, begin a shape group, resolve the saved range or save a new one.
 */
package app.layout2;

import app.core.StringIndexMap2;

class FieldControlHandler extends TextRunBuilder2 {
    /**
     * Table order gives the switch indices: 0 dirty, 1 lock, 2 datafield, 3 edit, 4 priv; any
     * other index takes the default branch.
     */
    private static final StringIndexMap2 fieldControlWords = new StringIndexMap2("\\flddirty", "\\fldlock", "\\datafield", "\\fldedit", "\\fldpriv");
    /**
     * Created and added to the context when destination 41 is flushed, and handed back to the
     * context for resolution when destination 40 is flushed.
     */
    private FlaggedShape savedRange = null;
    private boolean dataField = false;

    FieldControlHandler(DocumentModel model) {
        super(model);
    }

    private void saveCurrentField() {
        this.savedRange = this.getContext().newDefaultObject();
        this.getContext().addElement(this.savedRange);
    }

    final boolean isDataField() {
        return this.dataField;
    }

    @Override
    final void onStart(CssTokenBuffer token) {
        switch (fieldControlWords.indexOf(token.getStringValue())) {
            case 0:
                if (this.getContext().currentObject() != null) {
                    this.getContext().currentObject().setFlagY(true);
                }
                break;
            case 1:
                if (this.getContext().currentObject() != null) {
                    this.getContext().currentObject().setFlagX(true);
                }
                break;
            case 2:
                // The datafield word closes the current frame, if there is one, and still goes
                // through the base handling.
                if (this.getContext().currentFrame() != null) {
                    this.getContext().currentFrame().markClosed();
                }

                super.onStart(token);
                break;
            case 3:
            case 4:
                // Edit and private markers keep no local state; the document model handles them by
                // name.
                this.document.handleControlWord(token.getStringValue());
                break;
            default:
                super.onStart(token);
        }

    }

    @Override
    final void flushPending() {
        switch (this.getDestination().getIndex()) {
            case 40:
                this.getContext().resolveObject(this.savedRange);
                break;
            case 41:
                this.saveCurrentField();
                break;
            default:
                super.flushPending();
        }

    }

    @Override
    final DestinationState selectChild(IndexedName2 name) {
        switch (name.getIndex()) {
            // Indices 32 to 39 each get a new DestinationHandler instead of this handler.
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
                return new DestinationHandler(this.document);
            case 40:
            default:
                return super.selectChild(name);
            case 41:
            // For 41 and 42 this handler stays in charge, so its own onElement and flushPending
            // see those indices.
            case 42:
                return this;
        }
    }

    @Override
    final void onElement(CssTokenBuffer token) {
        switch (this.getDestination().getIndex()) {
            case 40:
                this.getContext().beginTable();
                break;
            case 41:
                this.dataField = true;
                break;
            case 42:
                this.getContext().beginShapeGroup((OleObjectWriter)null);
                break;
            default:
                super.onElement(token);
        }

    }
}
