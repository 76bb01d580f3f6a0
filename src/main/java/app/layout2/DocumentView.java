package app.layout2;

import app.core.StringUtils3;
import java.util.HashMap;
import java.util.Locale;

/**
 * The sequence (SEQ) numbers of a document. The fields, bookmark starts and paragraphs are walked
 * once in document order: every SEQ field of an identifier counts one up (\n), repeats the last
 * number (\c) or restarts at its \r value, and a heading at or above the \s level of the sequence
 * restarts it at 0. The numbers are kept per field and, for references through a bookmark, per
 * bookmark start. Adding a bookmark or a field drops them, and the next query walks again.
 */
final class DocumentView {
    /** A number found for a sequence at a bookmark. */
    static final class Position {
        private final int index;

        Position(int index) {
            this.index = index;
        }

        final int getIndex() {
            return this.index;
        }
    }

    private final Document document;
    private final TrackingListener bookmarks;
    /** The number of each SEQ field, by its field start node; null until worked out. */
    private HashMap<Node2, Integer> numbers;
    /** The numbers of all sequences at each bookmark start, by bookmark name. */
    private HashMap<String, HashMap<String, Integer>> atBookmark;

    DocumentView(Document document, TrackingListener bookmarks) {
        this.document = document;
        this.bookmarks = bookmarks;
    }

    /**
     * A SEQ field that refers to this bookmark was just added (a table of contents entry): the
     * numbers are worked out again on the next query.
     */
    final void setText(String bookmark) {
        this.numbers = null;
    }

    /**
     * The bookmark the next lookups are about may have been placed since the last walk: the numbers
     * are worked out again on the next query.
     */
    final void setKey(String bookmark) {
        this.numbers = null;
    }

    /**
     * The number of a SEQ field: with a bookmark, the number its sequence has at that bookmark;
     * otherwise its own number.
     */
    final AbstractEncoding buildValue(SequenceField field) {
        ensureNumbers();
        String bookmark = field.getBookmark();
        if (StringUtils3.isNotEmpty(bookmark)) {
            return new IntConstant(valueAt(bookmark, field.getSequence()));
        }
        Integer number = this.numbers.get(field.getStartNode());
        return new IntConstant(number != null ? number : 0);
    }

    /** The number the sequence has at the bookmark; 0 when either is unknown. */
    final Position findIndex(String bookmark, String sequence) {
        ensureNumbers();
        return new Position(valueAt(bookmark, sequence));
    }

    private int valueAt(String bookmark, String sequence) {
        // The tracking listener finds the bookmark under the name as written in the document.
        BookmarkRange range = this.bookmarks != null ? this.bookmarks.getEntry(bookmark) : null;
        String name = range != null && range.getStart() != null ? range.getStart().getName() : bookmark;
        HashMap<String, Integer> values = this.atBookmark.get(name);
        if (values == null || sequence == null) {
            return 0;
        }
        Integer value = values.get(sequence.toUpperCase(Locale.ROOT));
        return value != null ? value : 0;
    }

    private void ensureNumbers() {
        if (this.numbers != null) {
            return;
        }
        this.numbers = new HashMap<Node2, Integer>();
        this.atBookmark = new HashMap<String, HashMap<String, Integer>>();
        HashMap<String, Integer> counters = new HashMap<String, Integer>();
        HashMap<String, Integer> resetLevels = new HashMap<String, Integer>();
        // Paragraphs (8), bookmark starts (9) and field starts (22), in document order.
        for (Object item : this.document.findMatching(new int[] {8, 9, 22})) {
            Node2 node = (Node2) item;
            switch (node.getNodeType()) {
                case 8:
                    restartAtHeading((StyledBox) node, counters, resetLevels);
                    break;
                case 9:
                    this.atBookmark.put(((BookmarkField) node).getName(), new HashMap<String, Integer>(counters));
                    break;
                case 22:
                    FieldBase field = ((GroupNode2) node).toRange();
                    if (field instanceof SequenceField) {
                        count((SequenceField) field, node, counters, resetLevels);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void count(SequenceField field, Node2 start, HashMap<String, Integer> counters,
            HashMap<String, Integer> resetLevels) {
        String sequence = field.getSequence();
        if (!StringUtils3.isNotEmpty(sequence)) {
            return;
        }
        String id = sequence.toUpperCase(Locale.ROOT);
        if (field.hasSpace() && field.getSpaceValue().hasValue()) {
            resetLevels.put(id, field.getSpaceValue().getValue());
        }
        Integer last = counters.get(id);
        int number = last != null ? last : 0;
        if (field.hasRow() && field.getRowValue().hasValue()) {
            number = field.getRowValue().getValue();
        } else if (!field.hasCount()) {
            number++;
        }
        counters.put(id, number);
        this.numbers.put(start, number);
    }

    /**
     * A heading (outline level 0 to 8, heading 1 to 9) restarts every sequence whose \s level is
     * that heading level or deeper.
     */
    private static void restartAtHeading(StyledBox paragraph, HashMap<String, Integer> counters,
            HashMap<String, Integer> resetLevels) {
        if (resetLevels.isEmpty()) {
            return;
        }
        Object level = paragraph.getPropertyOrDefault(1280, 1);
        if (!(level instanceof Integer) || (Integer) level >= 9) {
            return;
        }
        int heading = (Integer) level + 1;
        for (java.util.Map.Entry<String, Integer> entry : resetLevels.entrySet()) {
            if (heading <= entry.getValue()) {
                counters.put(entry.getKey(), 0);
            }
        }
    }
}
