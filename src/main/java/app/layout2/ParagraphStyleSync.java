package app.layout2;

import app.core.Casts;

/**
 * Keeps what was derived from a paragraph's formatting in step after the formatting was replaced.
 */
final class ParagraphStyleSync {
    private ParagraphStyleSync() {
    }

    /**
     * The paragraph's formatting changed under its document: the pages laid out from it are no
     * longer valid, so the document's layout state is dropped and built again when next needed.
     */
    static void markDirty(StyledBox paragraph) {
        Document document = Casts.castOrNull(paragraph.getDocument(), Document.class);
        if (document != null) {
            document.clearLayoutState();
        }
    }
}
