/*
 * Extends the text-run builder to handle destination 72 and its nested destinations 75, 76, 259
 * and 260. Starting destination 72 creates a Comment, appends it to the context's bookmark list
 * and keeps it as currentField2. The nested destinations are routed back to this handler by
 * selectChild, and onEnd then adjusts that comment from their parsed integer text. Flushing
 * destination 72 ends the section break and clears currentField2, so nested values that arrive
 * later are ignored. Every other destination falls through to the superclass.
 */
package app.layout2;

import app.layout2.NumberFormatHelper;

final class ControlWordHandler extends TextRunBuilder2 {
    /**
     * Comment being built for the open destination 72. It is null outside that destination, which
     * makes the 75, 76 and 259 cases return early.
     */
    private Comment currentField2 = null;

    ControlWordHandler(DocumentModel model) {
        super(model);
    }

    @Override
    final void onEnd(CssTokenBuffer tokens) {
        int code = this.getDestination().getIndex();
        int value;

        switch (code) {
            case 75:
                if (this.currentField2 == null) {
                    return;
                }

                // parseIntDefaultMin signals unparsable text with Integer.MIN_VALUE, which is why
                // that value is skipped.
                value = NumberFormatHelper.parseIntDefaultMin(tokens.getText());
                if (value != Integer.MIN_VALUE) {
                    this.getContext().moveBookmark(this.currentField2, value);
                }
                return;
            case 76:
                if (this.currentField2 == null) {
                    return;
                }

                value = NumberFormatHelper.parseIntDefaultMin(tokens.getText());
                if (value != Integer.MIN_VALUE) {
                    this.currentField2.setDate(RtfControlWords.unpackDate(value));
                }
                return;
            case 259:
                if (this.currentField2 == null) {
                    return;
                }

                // A negative value counts back from the end of bookmarkList, where the current
                // comment was appended last. With 5 entries and value -1, index is 5 - 1 - 1 = 3,
                // the entry just before it. Non-negative values and indexes before the start leave
                // the parent unset.
                value = NumberFormatHelper.parseIntDefaultMin(tokens.getText());
                if (value < 0) {
                    int index = this.getContext().bookmarkList.size() + value - 1;
                    if (index >= 0) {
                        Comment target = this.getContext().bookmarkList.get(index);
                        this.currentField2.setParentId(target.getId());
                    }
                }

                return;
            case 260:
                this.document.handleControlWord("\\atnicn");
                return;
            default:
                super.onEnd(tokens);
        }
    }

    @Override
    final void flushPending() {
        // Destination 72 closes here instead of using the superclass flush, and clearing the field
        // ends its comment.
        if (this.getDestination().getIndex() != 72) {
            super.flushPending();
        } else {
            this.getContext().endSectionBreak();
            this.currentField2 = null;
        }

    }

    @Override
    final DestinationState selectChild(IndexedName2 key) {
        int index = key.getIndex();
        switch (index) {
            case 75:
            case 76:
            case 259:
            case 260:
                // Returning this keeps the nested destinations on this handler, so onEnd receives
                // them.
                return this;
            default:
                return super.selectChild(key);
        }
    }

    @Override
    final void onElement(CssTokenBuffer tokens) {
        if (this.getDestination().getIndex() != 72) {
            super.onElement(tokens);
        } else {
            // The comment is built from a resolved copy of the track's primary run source, and its
            // author and initial come from the document's alternate and text values.
            this.currentField2 = new Comment(this.getDocument(), (RunSource) this.getTrack().getPrimary().copyResolved());
            this.getContext().bookmarkList.add(this.currentField2);
            this.currentField2.setAuthor(this.document.getAlternateValue());
            this.currentField2.setInitial(this.document.getTextValue());
            this.getContext().addBookmark(this.currentField2);
        }
    }
}
