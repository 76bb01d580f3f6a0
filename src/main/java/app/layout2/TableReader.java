package app.layout2;

import app.core.StringIndexMap2;
import app.core.StringUtils2;

/**
 * <p>
 * A class to deal with reading tables from WordML files. Table reading is
 * complicated by the fact that tables contain rows, which contain cells, which
 * contain paragraphs. Nested tables are also valid.
 * </p>
 * <p>
 * The first table level has its own XML element start with <b>&lt;w:tbl&gt;</b>.
 * </p>
 */
final class TableReader {

    /**
     * The elements handled at table level.
     */
    private static final StringIndexMap2 TABLE_ELEMENTS = new StringIndexMap2("tblPr", "tblGrid", "tr", "annotation", "permStart",
            "permEnd", "tbl", "p", "sectPr");

    /**
     * Handles the remaining elements found at table level while reading a WordML file.
     *
     * @param document the current document
     */
    private static void handleTable(final ScoreLayoutBase document, final ParseContext context) {
        ElementReader reader = document.getFonts();
        // The switch cases are positions in TABLE_ELEMENTS, so reordering or inserting names there
        // changes which branch runs.
        int elementCode = TABLE_ELEMENTS.indexOf(reader.getElementName());

        // Dispatch based on element code
        switch (elementCode) {
        // The current element is finished before the nested table is read, and a new current node
        // is installed after it returns.
        case 6: // w:tbl
            finishElement(document);

            // Parse the table.
            readTable(document);
            // Return to the containing node.
            document.replaceCurrentNode(new DocumentContext3(document.getStyles()));
            break;
        case 7: // w:p
            finishElement(document);

            RenderServices.getMeasureRegistry().enter(document);

            // Return to the table.
            document.replaceCurrentNode(new DocumentContext3(document.getStyles()));
            break;
        // Section properties at table level are skipped whole.
        case 8: // w:sectPr
            reader.finishElement();
            break;
        default: {
            // Post a warning saying we didn't expect this element to be here
            document.postLayoutEvent(16777216, 13,
                    StringUtils2.format("Unexpected element '{0}:{1}' at table level while reading WordML file.",
                            reader.getNamespace(), reader.getElementName()));

            // Read through the next element
            String line = reader.getElementName();
            // Every element that still matches the unexpected name is handed to readTableElement,
            // so its content is read, not skipped.
            while (reader.readChildOf(line)) {
                readTableElement(document, context);
            }
            break;
        }
        }
    }

    /**
     * Reads the elements inside a table element.
     *
     * @param document the layout document
     */
    private static void readRows(final ScoreLayoutBase document, final ParseContext context) {
        while (document.getFonts().readChildOf("tbl")) {
            readTableElement(document, context);
        }
    }

    /**
     * Handles an element at table level while reading a table in a WordML file.
     *
     * @param document the layout document
     */
    private static void readTableElement(final ScoreLayoutBase document, final ParseContext context) {
        ElementReader reader;

        // Each pass flushes text first. While a split system is reported, a warning is posted on
        // every pass, and a reader that no longer matches its own element name ends the call after
        // starting a new table.
        while (true) {
            reader = document.getFonts();
            reader.moveToContent();

            if (!document.isSplitSystem()) {
                break;
            }

            // Report custom XML found at table level.
            document.postLayoutEvent(1, 13, "Violation of i4i's patent #5,787,449. Custom xml will no longer be supported.");

            // Unwrap the custom XML element: go on with its first child; an empty one ends the table.
            if (!reader.readChildOf(reader.getElementName())) {
                finishElement(document);
                document.getCurrentNode().appendChild(new StyledBox(document.getStyles()));
                startTable(document);
                return;
            }
        }

        // Dispatch on element code
        switch (TABLE_ELEMENTS.indexOf(reader.getElementName())) {
        case 0: // tblPr
            TableParser.parseTablePrNoStyle(context, document);
            break;
        case 1: // tblGrid
            // The grid is parsed only while the host is not ready; otherwise the element is
            // skipped whole.
            if (!document.getHost().isReady()) {
                DocumentContext3 paragraph = (DocumentContext3) document.getCurrentNode();
                GridColumnParser.parseGrid(reader, paragraph.getProperties(), null);
            } else {
                reader.finishElement();
            }

            break;
        case 2: // w:tr
            CustomXmlReader.processCustomXml(document, context);
            break;
        case 3: // w:annotation
            WordMarkupReader.readRevisionElement(document);
            break;
        case 4: // w:permStart
            ShapeInserter.addPositionedShape(document);
            break;
        case 5: // w:permEnd
            ShapeInserter.addSimpleShape(document);
            break;
        default: // w:tbl, w:p, w:sectPr and unexpected elements
            handleTable(document, context);
            break;
        }
    }

    /**
     * Reads a table element. Tables will be terminated in this function.
     *
     * @param document the layout document to be processed
     */
    static void readTable(final ScoreLayoutBase document) {
        // Start the table.
        startTable(document);

        // Each table gets a fresh ParseContext, and the node is finished even when no rows were
        // read.
        readRows(document, new ParseContext());
        finishElement(document);
    }

    private static void finishElement(final ScoreLayoutBase document) {
        DocumentContext3 table = (DocumentContext3) document.getCurrentNode();
        // The table node is fetched before closeNode so it can still be finished afterwards. A
        // table with a parent is adjusted instead of finished, and only while the host is not
        // ready.
        document.closeNode(5);

        if (table.getParentNode() != null) {
            if (!document.getHost().isReady()) {
                document.adjustTable(table);
            }
        } else {
            table.updateGrid();
        }
    }

    /**
     * Initialize the table.
     */
    private static void startTable(final ScoreLayoutBase document) {
        DocumentContext3 block = new DocumentContext3(document.getStyles());
        document.replaceCurrentNode(block);
    }
}
