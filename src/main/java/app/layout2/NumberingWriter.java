/*
 * Sets numbering layout properties on a document's rows when its load format calls for it.
 * writeNumbering builds one ColumnWidths for the context and stores its width set, wrapped in a
 * DeltaList, under property 5107. It then visits each row: the row's span is laid out, property
 * 5104 is set from the first column when it differs, each style element takes the next span as its
 * id, and the remaining count and remaining width set the row's indent. ColumnWidths carries state
 * across these calls, which happen in that order for every row.
 */
package app.layout2;

import app.core.Casts;

final class NumberingWriter {

    static void writeNumbering(DocumentContext3 context) {
        // Only load formats 10, 11, 12 and 30 pass; any other format leaves the context untouched.
        if (!needsNumbering(context)) {
            return;
        }

        ColumnWidths widths = new ColumnWidths(context);

        DeltaList tabs = new DeltaList(widths.getColumnWidthSet());

        context.getProperties().setProperty(5107, tabs);

        writeParagraphs(context, widths);
    }

    /**
     * A positive remaining count sets indent 5105 to at least 1 and width-after to the count; e.g.
     * count 2 with remaining 0 gives 5105 = 1 and width-after 2. A count of 0 or less resets both
     * to 0, each only when it is not already 0.
     */
    private static void writeIndent(LayoutNode node, int outlineLevel, int indent) {
        ParseContext ctx = node.getData();

        if (outlineLevel > 0) {
            // Outline levels get a minimum indent of 1
            ctx.setProperty(5105, Math.max(1, indent));

            ctx.getWidthAfter();

            ctx.setWidthAfter(outlineLevel);

        } else {

            // Reset non-outline indents to 0.
            if (ctx.getGridAfter() != 0) {
                ctx.setProperty(5105, 0);
            }

            if (ctx.getWidthAfter() != 0) {
                ctx.setWidthAfter(0);
            }
        }
    }

    private static void writeParagraphs(DocumentContext3 context, ColumnWidths widths) {

        for (LayoutNode node : context.getRows()) {
            widths.layoutSpan(node);

            ParseContext attr = node.getData();

            int styleNumber = widths.getFirstColumn();

            // The grid-before count (5104) is written only when it changes.
            if (styleNumber != attr.getGridBefore()) {

                attr.setProperty(5104, widths.getFirstColumn());
            }

            for (PropertyElement element : node.getStyles()) {
                int lastSpan = widths.nextSpan();

                // A zero span also clears the element's flags before its id is set to 0.
                if (lastSpan == 0) {
                    element.getProperties().clearFlags();
                }

                element.getProperties().setId(lastSpan);
            }

            writeIndent(node, widths.getRemainingCount(), widths.getRemaining());
        }
    }

    static boolean needsNumbering(Node2 statement) {
        Document document = (Document) Casts.cast(statement.getDocument(), Document.class);
        // A null result from the cast means there is no Document, so no numbering is written.
        if (document == null) {
            return false;
        }
        switch (document.getLoadFormat()) {
        case 10:
        case 11:
        case 12:
        case 30:
            return true;
        default:
            return false;
        }
    }
}
