package app.layout2;

import app.core.StringUtils3;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Collects the entries of a table of authorities (TOA): the TA fields of one category, one entry
 * per long citation (\l), with the pages its citations stand on. A TA with only a short citation
 * (\s) counts for the long citation that named the same short one. With a bookmark (\b) only the
 * TA fields inside it count; with a sequence (\s of the TOA) each page carries the value of the
 * last SEQ field of that name before the citation (chapter-page numbers).
 */
final class EntryCollector extends NodeVisitor8 {
    private final Document document;
    private final String category;
    private final String sequence;
    private final DataLabelHandler sequenceHandler;
    private final HashMap<String, BookmarkBuilder> byLongCitation = new HashMap<String, BookmarkBuilder>();
    private final HashMap<String, BookmarkBuilder> byShortCitation = new HashMap<String, BookmarkBuilder>();
    private final ArrayList<String> longCitations = new ArrayList<String>();
    private SequenceField lastSequence;

    private EntryCollector(Document document, String category, String sequence, DataLabelHandler sequenceHandler) {
        super(74, 12);
        this.document = document;
        this.category = category;
        this.sequence = sequence;
        this.sequenceHandler = sequenceHandler;
    }

    static ArrayList<BookmarkBuilder> collect(Document doc, String category, BookmarkRange bookmark, String sequence,
            DataLabelHandler sequenceHandler) {
        EntryCollector collector = new EntryCollector(doc, category, sequence, sequenceHandler);
        if (bookmark != null) {
            collector.walkFrom(new NodeRange(bookmark.getStart(), false, bookmark.getEnd(), false));
        } else {
            collector.walk(doc);
        }
        // Sorted by the citation text, ignoring case.
        Collections.sort(collector.longCitations, String.CASE_INSENSITIVE_ORDER);
        ArrayList<BookmarkBuilder> result = new ArrayList<BookmarkBuilder>();
        for (String citation : collector.longCitations) {
            result.add(collector.byLongCitation.get(citation));
        }
        return result;
    }

    @Override
    protected void dispatch() {
        FieldBase field = getCurrentNode();
        if (getCurrentKind() == 12) {
            SequenceField seq = (SequenceField) field;
            if (sequence != null && sequence.equals(seq.getSequence())) {
                lastSequence = seq;
            }
            return;
        }
        TextStyle entry = (TextStyle) field;
        if (!isSameCategory(entry.getCode())) {
            return;
        }
        String longCitation = entry.getLanguage();
        String shortCitation = entry.getResultObject().getValue("\\s", false);
        BookmarkBuilder builder = null;
        if (StringUtils3.isNotEmpty(longCitation)) {
            builder = byLongCitation.get(longCitation);
            if (builder == null) {
                builder = new BookmarkBuilder(entry.getLanguageObject());
                byLongCitation.put(longCitation, builder);
                longCitations.add(longCitation);
            }
            if (StringUtils3.isNotEmpty(shortCitation) && !byShortCitation.containsKey(shortCitation)) {
                byShortCitation.put(shortCitation, builder);
            }
        } else if (StringUtils3.isNotEmpty(shortCitation)) {
            builder = byShortCitation.get(shortCitation);
        }
        if (builder == null) {
            return;
        }
        // styleFor(open, bold) writes open as bold (attribute 60) and bold as italic (70).
        builder.addPlainBookmark(entry.isBold(), entry.isItalic(), pageOf(entry), entryPage());
    }

    /** A missing category counts as category 1. */
    private boolean isSameCategory(String code) {
        int own = code == null ? 1 : app.core.IntFormat.parseIntDefaultMin(code);
        int wanted = app.core.IntFormat.parseIntDefaultMin(category);
        return own == wanted;
    }

    /** The page number the field starts on in the document's layout. */
    private int pageOf(FieldBase field) {
        FieldNode span = document.getLayoutState().getFrame(field.getStartNode());
        return span == null ? 0 : Math.max(0, FieldNode.getNodeIndex(span));
    }

    /** The current value of the TOA's sequence, or Integer.MIN_VALUE without one. */
    private int entryPage() {
        if (sequenceHandler == null || lastSequence == null) {
            return Integer.MIN_VALUE;
        }
        AbstractEncoding value = sequenceHandler.createNode(lastSequence);
        return value == null ? Integer.MIN_VALUE : (int) value.asDouble();
    }
}
