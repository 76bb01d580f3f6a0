/*
 * Handles one RTF destination for the document model. An RtfControlHandler built over this handler
 * gets the first look at each starting token. For destination index 79, the run properties' font
 * name is reset on each element, and on flush the HAnsi font name is applied to the document
 * unless it is a theme font.
 */
package app.layout2;

final class FieldCodeHandler extends DestinationState
        implements PropertyPair2 {
    private RtfControlHandler tracker;

    FieldCodeHandler(DocumentModel model) {
        super(model);
        this.tracker = new RtfControlHandler(model, this);
    }

    @Override
    public final RunSource getPrimary() {
        return getDocument().getAttachments().getRunProps();
    }

    @Override
    public final DocumentProperties getSecondary() {
        return null;
    }

    @Override
    final void onStart(CssTokenBuffer buffer) {
        // A token that the tracker does not match is marked as handled here.
        if (!this.tracker.matches(buffer)) {
            markHandled(buffer);
        }
    }

    @Override
    final void flushPending() {
        if ((getDestination().getIndex() == 79) && (!getDocument().getAttachments().getRunProps()
                .getFontHAnsi().isThemeFont())) {
            this.document.applyFontName(getDocument().getAttachments().getRunProps().getHAnsiFontName());
        }

    }

    @Override
    final void onElement(CssTokenBuffer buffer) {
        if (getDestination().getIndex() == 79) {
            // On token code 79, the font name is reset to the value from
            // RunSource.getFontName().
            getDocument().getAttachments().getRunProps().setFontName(RunSource.getFontName());
        }
    }
}
