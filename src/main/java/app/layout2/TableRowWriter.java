package app.layout2;

import app.core.Lists;
import app.core.StringBuilders;
import java.util.ArrayList;

// Writes table rows as pipe-delimited text.
final class TableRowWriter {

    private ArrayList<MarkdownWriter> items = new ArrayList<MarkdownWriter>();
    private HtmlDocumentWriter writer;
    private DocumentContext3 context;

    private PropertyElement pendingRange, lastRange;

    // Create table row writer.
    TableRowWriter(DocumentContext3 range, HtmlDocumentWriter writer) {
        this.writer = writer;
        this.context = range;
    }

    private LayoutNode currentRange() {
        // Until createChild sets lastRange, the row is the table's first row; after that, the row of
        // the last range.
        return lastRange == null ? context.getFirstRow() : lastRange.getParentLayoutNode();
    }

    private String lineText() {
        return writer.getDocument2().getLineSeparator();
    }

    // Writes the separator line with a colon marker per column alignment.
    private void appendRowMarkers(LayoutNode track) {
        writer.getCurrent().append('|');

        for (int i = 0; i < track.getStyles().getCount(); i++) {
            writer.getCurrent().append(' ');
            int alignment = mergeKind(track.getStyles().get(
                    i).getFirstStyledBox());
            // Kind 0 puts a colon before the dash, kind 2 puts one after, and kind 1 puts one on
            // both sides ("| :-: |"); any other kind gives a bare "-".
            if (alignment == 0
                    || alignment == 1)
                writer.getCurrent().append(':');
            writer.getCurrent().append('-');
            if (alignment == 2
                    || alignment == 1)
                writer.getCurrent().append(':');
            writer.getCurrent().append(' ');
            writer.getCurrent().append('|');
        }
    }

    private PropertyElement pendingTarget() {
        // A range given to beginRun takes precedence; otherwise the sibling before the current
        // range is used.
        return pendingRange != null ? pendingRange : currentRange()
                .getPrevSibling();
    }

    private void flushItems() {
        for (MarkdownWriter item : items) {
            // Items are wrapped in <p> only when there are several, so a single item is written
            // bare.
            if (items.size() > 1)
                StringBuilders.appendIfNotNull(writer.getCurrent(),
                        "<p>"); //$NON-NLS-1$
            item.write();
            if (items.size() > 1)
                StringBuilders.appendIfNotNull(writer.getCurrent(),
                        "</p>"); //$NON-NLS-1$
        }
        // Clearing the list ensures each item is written only once.
        items.clear();
    }

    private int mergeKind(StyledBox frame) {
        // A document alignment mode of 1, 2 or 3 overrides every field, mapping to kinds 0, 1 and
        // 2; any other mode uses the field format's alignment.
        switch (writer.getDocument2().getAlignmentMode()) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 2;
        }
        return frame.getParagraphFormat().getAlignment();
    }

    /**
     * Start new row in document.
     */
    final void beginRun(PropertyElement range) {
        pendingRange = range;
        writer.getCurrent().append('|');
    }

    /**
     * Write end of the row.
     */
    final void endRow(LayoutNode track) {
        writer.getCurrent().append('|');
        StringBuilders.appendIfNotNull(writer.getCurrent(),
                lineText());
        // The marker line follows only a row whose track is the current range.
        if (track == currentRange()) {
            appendRowMarkers(track);
            StringBuilders.appendIfNotNull(writer.getCurrent(),
                    lineText());
        }
    }

    final void flush() {
        flushItems();
    }

    final void newLine() {
        StringBuilders.appendIfNotNull(writer.getCurrent(),
                lineText());
        // Writes one more pipe than the last range has cells; for example, 3 cells give "||||".
        // This depends on lastRange having been set by createChild.
        int alignment = lastRange.getChildIndex() + 2;
        StringBuilders.appendRepeated(writer.getCurrent(), '|', alignment);
        flushItems();
    }

    final void endLineIfNeeded() {
        // A table nested in another table's cell is written inline, so it adds no line break.
        if (!context.isNested())
            StringBuilders.appendIfNotNull(writer.getCurrent(),
                    lineText());
    }

    // Add new item to be written to current row in document.
    final void addItem(MarkdownWriter item) {
        Lists.addAndGetIndex(items, item);
    }

    // Finishes the current row and returns a writer for the given context.
    final TableRowWriter createChild(DocumentContext3 range) {
        flushItems();

        // Pad the row with the missing cells.
        StringBuilders.appendRepeated(writer.getCurrent(), '|',
                currentRange().getStyles().getCount() - (pendingTarget()
                        .getChildIndex() + 1));
        StringBuilders.appendIfNotNull(writer.getCurrent(),
                lineText());
        if (pendingTarget().getParentNode() == currentRange()) {
            appendRowMarkers(currentRange());
            StringBuilders.appendIfNotNull(writer.getCurrent(),
                    lineText());
        }

        StringBuilders.appendIfNotNull(writer.getCurrent(),
                lineText());
        // lastRange is set before the child is built; the child shares the same writer and builder
        // but starts with no items.
        lastRange = pendingTarget();
        return new TableRowWriter(range, writer);
    }
}
