/*
 * Reads custom XML markup without keeping its wrapper elements: known children are read into the
 * enclosing table structure as if they stood there directly. processCustomXml opens a LayoutNode
 * on a deep clone of the parse context, feeds every child element to processElement, closes the
 * node, then collects grid columns unless the host is partial. processElement dispatches on the
 * local name and recurses into any other element, so nested wrappers are flattened. Paragraphs met
 * before a cell are detached and held in a DeferredNodes, then placed at the start of the next
 * cell read.
 */
package app.layout2;

import app.core.Lists;
import app.core.StringIndexMap2;
import app.core.TokenReader;
import java.util.ArrayList;

final class CustomXmlReader
{
    /**
     * A name's index in this map picks its branch in processElement, so reordering the names
     * changes which reader handles them.
     */
    private static final StringIndexMap2 skipElementNames = new StringIndexMap2(new String[] { "tblPrEx", "trPr", "tc", "annotation", "permStart", "permEnd", "p" });

    static void processCustomXml(ScoreLayoutBase layout, ParseContext ctx)
    {
        // A deep clone, so properties set while reading the custom XML do not reach the caller's
        // context.
        ParseContext customCtx = (ParseContext)ctx.deepClone();
        LayoutNode customNode = new LayoutNode(layout.getStyles(), customCtx);
        layout.replaceCurrentNode(customNode);
        TokenReader reader = layout.getFonts();
        DeferredNodes deferred = new DeferredNodes();
        String name = reader.getLocalName();
        // The element name is taken before the loop, so reading stops at the end of this element
        // while the reader's current name changes with each child.
        while (reader.readNextChild(name)) {
            processElement(layout, customCtx, deferred);
        }
        layout.closeNode(6);
        if (!layout.getHost().isPartial()) {
            GridColumnParser.collectGrid(customNode, layout.notes);
        }
    }

    /**
     * Reads one child element of row-level custom XML (a cell, row properties and so on) into the
     * current row, as a child of the row itself would be read.
     */
    static void processRowChild(ScoreLayoutBase layout, ParseContext ctx)
    {
        processElement(layout, ctx, new DeferredNodes());
    }

    // Custom XML wrappers are not kept; their known children are read into the enclosing content
    private static void processElement(ScoreLayoutBase layout, ParseContext ctx, DeferredNodes deferred)
    {
        TokenReader reader = layout.getFonts();
        // On a split system the element is not read at all: a layout event is posted and
        // processing returns.
        if (layout.isSplitSystem())
        {
            layout.postLayoutEvent(1, 13, "Violation of i4i's patent #5,787,449. Custom xml will no longer be supported.");
            return;
        }
        switch (skipElementNames.indexOf(reader.getLocalName()))
        {
            case 0:
                TableParser.parseExceptions(ctx, layout);
                break;
            case 1:
                RowPropertiesParser.parseRowElement(ctx, layout);
                break;
            case 2:
                RenderServices.getRunFactory().readCell(layout);
                // The cell just read is the current node's last child; held paragraphs go to its
                // start.
                deferred.flush(layout.getCurrentNode().getLastChild());
                break;
            case 3:
                WordMarkupReader.readRevisionElement(layout);
                break;
            case 4:
                ShapeInserter.addPositionedShape(layout);
                break;
            case 5:
                ShapeInserter.addSimpleShape(layout);
                break;
            case 6:
                RenderServices.getTableResolver().matches(layout);
                // The paragraph is first read into the tree, then detached and held, so it ends up
                // inside the next cell rather than between cells.
                Node2 node = layout.getCurrentNode().getLastChild();
                deferred.add(node);
                node.remove();
                break;
            default:
                // Any other name, nested wrappers included, is not kept itself; its children are
                // read with the same context and deferred list.
                String localName = reader.getLocalName();
                while (reader.readNextChild(localName)) {
                    processElement(layout, ctx, deferred);
                }
        }
    }

    // Paragraphs taken out of the custom XML, inserted at the start of the next read cell
    private static final class DeferredNodes
    {
        private ArrayList<Node2> items;

        final void flush(Node2 node)
        {
            if ((items == null) || (items.size() == 0)) {
                return;
            }
            // Walking backwards and inserting each item with a null reference node keeps their
            // original order at the cell's start: items [p1, p2] insert p2, then p1 before it.
            for (int i = items.size() - 1; i >= 0; i--) {
                ((ContentNode4)node).insertAfter((Node2)items.get(i), null);
            }
            // Cleared so the same paragraphs are not inserted again into a later cell.
            items.clear();
        }

        final void add(Node2 node)
        {
            if (items == null) {
                items = new ArrayList();
            }
            Lists.addAndGetIndex(items, node);
        }
    }
}
