/*
 * Builds TC field text from the \tcl and \tcf control words. \tcl sets a leader value, and \tcf
 * sets a fill character given either as a numeric parameter or by the text that follows.
 * prepareContent writes these as \l and \f switches after an optional \n. escapeQuotes is set on
 * before each element and cleared after flushing, with extra quote handling when the destination
 * index is 130.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.StringUtils2;

final class TableCellHandler extends QuoteNormalizer {
    private static final StringIndexMap2 controlWords2 = new StringIndexMap2(
            "\\tcl",
            "\\tcf");

    private int leaderType;
    private Object fillChar;
    private boolean hasPendingChar;
    private boolean newline;

    TableCellHandler(DocumentModel model, boolean newline) {
        super(model);
        // The default is 1, and prepareContent omits \l while the value stays at 1.
        this.leaderType = 1;
        this.newline = newline;
    }

    @Override
    protected final String getPrefixText() { return " TC  "; }

    @Override
    protected final void prepareContent() {
        if (newline) {
            getContext().addText("\\n");
        }
        if (leaderType != 1) {
            getContext().addText(StringUtils2.format(" \\l {0}", leaderType));
        }
        if (fillChar != null) {
            getContext().addText(StringUtils2.format(" \\f {0}", (Character)fillChar));
        }
    }

    @Override
    final void onStart(CssTokenBuffer token) {
        // Every start token clears a pending fill character, so it can only come from text that
        // arrives before the next control word.
        this.hasPendingChar = false;
        switch (controlWords2.indexOf(token.getStringValue())) {
            case 0:
                this.leaderType = token.parseNumber();
                break;
            case 1:
                if (token.getTokenLength() > 0) {
                    // The numeric parameter is treated as a character code; for example 65 is
                    // stored as 'A'.
                    this.fillChar = (char)token.parseNumber();
                }
                else {
                    // the fill character follows as text
                    this.hasPendingChar = true;
                }
                break;
            default:
                super.onStart(token);
                break;
        }
    }

    @Override
    final void onEnd(CssTokenBuffer token) {
        if (this.hasPendingChar) {
            // Only the first character of the text is used. Empty text leaves fillChar unchanged
            // but still ends the pending state.
            if (token.length() > 0) {
                this.fillChar = token.getText().charAt(0);
            }
            this.hasPendingChar = false;
        }
        else {
            super.onEnd(token);
        }
    }

    @Override
    final void flushPending() {
        if (getDestination().getIndex() == 130) {
            this.fixSmartQuotes();
        }
        super.flushPending();
        // Cleared only after super.flushPending, which pairs it with onElement setting it before
        // delegating.
        this.document.escapeQuotes = false;
    }

    @Override
    final void onElement(CssTokenBuffer token) {
        if (getDestination().getIndex() == 130) {
            this.initialize();
        }
        this.document.escapeQuotes = true;
        super.onElement(token);
    }
}
