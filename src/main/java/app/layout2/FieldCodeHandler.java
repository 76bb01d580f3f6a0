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
        return getDocument().getAttachments().getStyleProperties();
    }

    @Override
    public final DocumentProperties getSecondary() {
        // There are never secondary properties.
        return null;
    }

    @Override
    final void onStart(CssTokenBuffer buffer) {
        // The buffer is marked handled only when the tracker does not take it.
        if (!this.tracker.matches(buffer)) {
            markHandled(buffer);
        }
    }

    @Override
    final void flushPending() {
        // resetTabs() is called only for token code 79, because the && short-circuits. The
        // document font changes only when its result is not flagged.
        if ((getTrack().getToken().getCode() == 79) && (!getDocument().getAttachments().getStyleProperties()
                .resetTabs().isFlagged())) {
            this.document.setFontName(getDocument().getAttachments().getStyleProperties().getHAnsiFontName());
        }

    }

    @Override
    final void onElement(CssTokenBuffer buffer) {
        if (getTrack().getToken().getCode() == 79) {
            // On token code 79, the font name is reset to the value from
            // RunSource.getFontName().
            getDocument().getAttachments().getStyleProperties().setFontName(RunSource.getFontName());
        }
    }
}
