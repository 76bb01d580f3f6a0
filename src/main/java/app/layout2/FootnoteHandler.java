/*
 * Handles the RTF footnote destination. It builds a Footnote when the element at destination index
 * 80 arrives and ends that footnote's field when pending content at index 80 is flushed.
 */
package app.layout2;

final class FootnoteHandler extends TextRunBuilder2 {
    /**
     * Created in onElement, so \ftnalt and the flush at index 80 depend on onElement having run
     * first.
     */
    private Footnote footnote;
    private boolean endnote;

    FootnoteHandler(DocumentModel model, boolean isEndnote) {
        super(model);
        this.endnote = isEndnote;
    }

    @Override
    final void onStart(CssTokenBuffer word) {
        if ("\\ftnalt".equals(word.getStringValue())) {
            this.footnote.setEndnoteType();
        } else {
            super.onStart(word);
        }
    }

    @Override
    final void flushPending() {
        if (getDestination().getIndex() != 80) {
            super.flushPending();
        } else {
            getContext().endField(this.footnote);
        }
    }

    @Override
    final void onElement(CssTokenBuffer word) {
        if (getDestination().getIndex() == 80) {
            // Takes a resolved copy of the primary run properties. For a footnote that is not an
            // endnote, the first attached run supplies the reference text and properties and is
            // then removed; without such a run, ControlChars.charCrAlt is used.
            this.footnote = new Footnote(getDocument(), 0, this.endnote, null, (RunSource) getTrack().getPrimary().copyResolved());
            getContext().addFieldPart(this.footnote);
            suspendTracking();
            if (this.endnote) {
                return;
            }
            TextRun2 tr = this.footnote.getAttachments() != null ? this.footnote.getAttachments().getFirstRun(false) : null;
            if (tr != null) {
                this.footnote.setText(tr.getText());
                this.footnote.setReferenceProperties(tr.getRunPr());
                tr.remove();
            } else {
                this.footnote.setText(ControlChars.charCrAlt);
            }
        } else {
            super.onElement(word);
        }
    }
}
