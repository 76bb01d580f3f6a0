package app.layout;

/**
 * The options a workbook is saved with, as the package part writers consult them: whether the
 * document properties parts are left out of the saved package (isSuppressed; off unless a save
 * asks for it, so the properties are written).
 */
class BookSaveOptions {

    /** Whether the document properties parts are left out. */
    private boolean suppressed;

    boolean isSuppressed() {
        return this.suppressed;
    }

    /**
     * Whether the external workbooks the saved parts refer to (a pivot cache's external source)
     * get their relationships written (ExternalLinkBuilder); on unless a save turns it off, so the
     * links survive a round trip.
     */
    private boolean notifyIncompatible = true;

    boolean isNotifyIncompatible() {
        return this.notifyIncompatible;
    }
}
