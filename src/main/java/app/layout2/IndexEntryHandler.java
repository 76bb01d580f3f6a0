package app.layout2;

import app.core.StringIndexMap2;

/**
 * An index entry (\xe) becomes an XE field: its text is the quoted entry, followed by the switches
 * its words give: \bxe bold (\b) and \ixe italic (\i) page numbers, the text of {\txe} in place
 * of a page number (\t) and the bookmark of {\rxe} for a page range (\r).
 */
final class IndexEntryHandler extends QuoteNormalizer {
    private static final StringIndexMap2 WORDS = new StringIndexMap2("\\bxe", "\\ixe");

    private boolean bold;
    private boolean italic;
    private String pageText;
    private String rangeBookmark;

    IndexEntryHandler(DocumentModel model) {
        super(model);
    }

    @Override
    protected final String getPrefixText() {
        return " XE  ";
    }

    @Override
    protected final void prepareContent() {
        if (this.bold) {
            getContext().addText(" \\b");
        }
        if (this.italic) {
            getContext().addText(" \\i");
        }
        if (this.pageText != null) {
            getContext().addText(" \\t \"" + this.pageText.replace("\"", "\\\"") + "\"");
        }
        if (this.rangeBookmark != null) {
            getContext().addText(" \\r " + this.rangeBookmark);
        }
    }

    @Override
    final void onStart(CssTokenBuffer token) {
        switch (WORDS.indexOf(token.getStringValue())) {
            case 0:
                this.bold = true;
                break;
            case 1:
                this.italic = true;
                break;
            default:
                super.onStart(token);
                break;
        }
    }

    @Override
    final void onEnd(CssTokenBuffer token) {
        switch (getDestination().getIndex()) {
            case 133:
                this.pageText = token.getText();
                break;
            case 134:
                this.rangeBookmark = token.getText().trim();
                break;
            default:
                super.onEnd(token);
                break;
        }
    }

    @Override
    final DestinationState selectChild(IndexedName2 name) {
        switch (name.getIndex()) {
            case 133:
            case 134:
                return this;
            default:
                return super.selectChild(name);
        }
    }

    @Override
    final void flushPending() {
        boolean entryEnds = getDestination().getIndex() == 132;
        if (entryEnds) {
            fixSmartQuotes();
        }
        super.flushPending();
        if (entryEnds) {
            this.document.escapeQuotes = false;
        }
    }

    @Override
    final void onElement(CssTokenBuffer token) {
        if (getDestination().getIndex() == 132) {
            initialize();
        }
        // The entry text is a quoted field argument: its quotes are escaped.
        this.document.escapeQuotes = true;
        super.onElement(token);
    }
}
