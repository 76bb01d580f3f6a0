package app.layout2;

import app.core.Casts;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The list label a paragraph's label runs are written from, as the export record handlers
 * (AbstractRecordHandler) read it. Labels are built for the whole document at once
 * (Document.updateFields); a list paragraph that has none yet gets them built before it is
 * written, at most once per document revision, so a paragraph whose list level has no label does
 * not rebuild them for every paragraph.
 */
final class FieldRunCache {
    /** The document revision the labels were last rebuilt at, per document. */
    private static final Map<DocumentNode2, Integer> refreshedAt = new WeakHashMap<DocumentNode2, Integer>();

    private final StyledBox paragraph;

    private FieldRunCache(StyledBox paragraph) {
        this.paragraph = paragraph;
    }

    static FieldRunCache forRun(StyledBox paragraph) {
        return new FieldRunCache(paragraph);
    }

    /**
     * Builds the list labels of the document when the paragraph is a list item whose label has
     * not been built, unless they were rebuilt at the document's current revision already.
     */
    final void refresh() {
        if (!this.paragraph.isListItem() || this.paragraph.getListLabel().getNumberingPrimary() != null) {
            return;
        }

        Document document = Casts.tryCast(this.paragraph.getDocument(), Document.class);
        if (document == null) {
            return;
        }

        synchronized (refreshedAt) {
            Integer revision = refreshedAt.get(document);
            if (revision != null && revision.intValue() == document.getRevision()) {
                return;
            }
            refreshedAt.put(document, document.getRevision());
        }

        document.updateFields();
    }
}
