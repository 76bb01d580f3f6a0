/*
 * Reads an ODF table:table element from the current token reader and appends the resulting
 * DocumentContext3 table to a container. Attributes choose the table style, with an empty
 * ContentItem when none is found. Child elements fill the TableGrid with columns and rows, and the
 * grid is then laid out row by row into table rows and cells. Around the table it inserts the
 * breaks named by the style's label and note and separates it from a directly preceding table with
 * a paragraph. Finally it fills an empty header or footer body from the master page.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.TokenReader;

import java.util.Iterator;

/**
 * Читает содержимое узла table:table.
 */
final class TableConverter {

    static void convertTable(OdtImportContext context, ContentNode4 container) {
        TableGrid grid = new TableGrid(context.getStyleContainer());
        readTableAttributes(context, grid);
        // A missing or unresolved style-name still leaves a style object, so the later reads of
        // label, note and title have something to use.
        if (grid.getTableStyle() == null)
            grid.setTableStyle(new ContentItem());
        readTableElements(context, grid);
        applyPageBreak(container, grid.getTableStyle().label);
        // When the container already ends with a table, a flagged paragraph is placed between the
        // two.
        if (container.getLastChild() instanceof DocumentContext3) {
            StyledBox run = new StyledBox(context.getDocument());
            run.getStyleProps().setFlagsAt130(BoolExpr.TRUE);
            container.appendChild(run);
        }
        container.appendChild(buildTable(context, grid));
        applyPageBreak(container, grid.getTableStyle().note);
        appendTableRows(context, container, grid.getTableStyle());
    }

    /**
     * Lays out the grid against the page layout style and appends one row per StyleGroup. A table
     * with no rows is returned as is, with direction, alignment, width and sizing left unset.
     */
    private static DocumentContext3 buildTable(OdtImportContext context, TableGrid grid) {
        grid.layout(ContentDispatcher.lookupStyle(context.getListContext(), context.getPageLayoutName()));
        DocumentContext3 table = new DocumentContext3(context.getDocument());
        ContentItem style = grid.getTableStyle();
        for (StyleGroup row : grid) {
            buildRow(grid, row, table);
        }
        if (table.getRows().getCount() == 0)
            return table;
        // Only "rl-tb" and "lr-tb" set the direction; any other value leaves the table's default.
        if ("rl-tb".equals(style.getTitle()))
            table.setRightToLeft(true);
        else if ("lr-tb".equals(style.getTitle()))
            table.setRightToLeft(false);
        // The style's table:align (ContentItem count) is the table alignment.
        table.setAlignment(style.getCount());
        table.setPreferredWidth(style.getStyle());
        boolean defaultSizing = grid.hasDefaultSizing();
        // setFixed is called only when the current value differs from the grid's default-sizing
        // flag.
        if (table.isFixed() != defaultSizing)
            table.setFixed(defaultSizing);
        return table;
    }

    private static void addTitle(ContentNode4 container, String text) {
        // Nothing is added when the container takes no paragraphs.
        if (!container.canInsertChild(new StyledBox(container.getDocument())))
            return;
        StyledBox wr = new StyledBox (container.getDocument());
        // The flagged paragraph holds a single text run with the text passed in.
        wr.getStyleProps().setFlagsAt130(BoolExpr.TRUE);
        wr.appendChild(new TextRun2(container.getDocument(), text));
        container.appendChild(wr);
    }

    private static void readTableAttributes(OdtImportContext context, TableGrid grid) {
        String value;
        TokenReader reader = context.getCurrentElement();
        while (reader.moveToNextAttribute()) {
            // Indexes come from tableAttributes: style-name is 17, and the fifteen names from name
            // to id (18 to 32) are reported as unsupported. Any other attribute is reported as
            // unexpected.
            switch (tableAttributes.indexOf(reader.currentName())) {
                // Table style name
                case 17:
                    value = OdfStyleUtil.normalizeName(reader.currentValue());
                    // If the scoped lookup yields null, convertTable substitutes an empty style
                    // afterwards.
                    grid.setTableStyle((ContentItem)context.getStyleContainer().lookupScoped(value,
                            "table", context.isFirstPageFlag(), true));
                    break;
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                    context.reportUnsupportedNode(256, false, "table:table");
                    break;
                default:
                    context.reportUnexpectedAttribute("table:table", reader.currentName());
            }
        }
    }

    /**
     * This is true only when the container is a story (a HeaderFooterBuilder body) that has no
     * children yet.
     */
    private static boolean isEmptyTable(HeaderFooterBuilder builder) {
        return builder != null && builder.getFirstChild() == null;
    }

    private static void applyPageBreak(ContentNode4 container, String breakType) {
        container.getDocument();
        // "page" (index 33) adds a paragraph holding ControlChars.charFf and "column" (34) one
        // holding ControlChars.charSo; any other value adds nothing.
        switch (tableAttributes.indexOf(breakType)) {
            case 33:
                addTitle(container, ControlChars.charFf);
                break;
            case 34:
                addTitle(container, ControlChars.charSo);
                break;
        }
    }

    /**
     * Reads the children of a table-rows or table-header-rows group. Each table-row is exported
     * with the header flag set only inside table-header-rows, soft-page-break is reported under
     * the group's namespace-qualified name, and other children are skipped.
     */
    private static void readRowGroups(OdtImportContext context, TableGrid grid) {
        TokenReader reader = context.getCurrentElement();
        String elementName = reader.currentName();
        String namespace = reader.getNamespace();
        while (reader.readChildOf(elementName)) {
            switch (tableAttributes.indexOf(reader.currentName())) {
                case 2:
                    TableExporter.exportTableContent(context, grid, "table-header-rows".equals(elementName));
                    break;
                case 16:
                    context.reportUnsupportedNode(1, true, StringUtils2.format("{0}:{1}", namespace, elementName));
                    break;
                default:
                    reader.skip();
            }
        }
    }

    private static void readTableColumns(OdtImportContext context, PointList columns) {
        TokenReader reader = context.getCurrentElement();
        // Only table-column children are converted; any other child is skipped.
        while (reader.readChildOf("table-columns")) {
            if ("table-column".equals(reader.currentName()))
                TableColumnConverter.writeTableColumns(context, columns);
            else
                reader.skip();
        }
    }

    /**
     * Makes sure the grid cell has an element, sets its width, id and order, and adds it to the
     * last table row. The element is returned so buildRow can pass it in as the previous cell for
     * index i + 1.
     */
    private static PropertyElement buildRowCell(TableGrid grid, DocumentContext3 table, StyleGroup row, int i, PropertyElement previous, LayoutNode previousRow) {
        CounterState cell = row.getItem(i);
        // A cell with no element of its own is cloned from the cell directly above when it
        // continues a vertical span, and otherwise from the previous cell in this row.
        if (cell.getElement() == null) {
            if (hasSpanningCell(cell, previousRow, i)) {
                // Clone vertical merge continue cell
                cell.setElement((PropertyElement)previousRow.getStyles().nodeAt(i).copy(false));
                // Take width from the cell above
                cell.getElement().getProperties().setFillAndWidth(PreferredWidth.fromTwips(previousRow.getStyles().nodeAt(i).getProperties().getStyleH()));
            } else
                // Clone source cell
                cell.setElement((PropertyElement)previous.copy(false));
            // Cloned cells with value 2 get zero width. Cells with their own element and value 2
            // keep their width, because the sum below is skipped for them.
            if (cell.getValue() == 2)
                cell.getElement().getProperties().setFillAndWidth(PreferredWidth.fromTwips(0));
        } else {
            // Cells with their own element are sized from the grid's column widths rather than
            // from a neighbour.
            if (cell.getValue() != 2) {
                // Sum spanned columns width
                int width = grid.sumColumnWidths(cell.getStartValue(), i);
                cell.getElement().getProperties().setFillAndWidth(PreferredWidth.fromTwips(width));
            }
        }
        cell.getElement().getProperties().setId(cell.getValue());
        cell.getElement().getProperties().setStyleG(cell.getOrder());
        table.getLastRow().getStyles().add(cell.getElement());
        return cell.getElement();
    }

    /**
     * Appends a LayoutNode for the row and fills it cell by cell from the grid. The first previous
     * cell is a fresh element, or previousRow.getPrevSibling() once the table already has rows.
     */
    private static void buildRow(TableGrid grid, StyleGroup row, DocumentContext3 table) {
        LayoutNode previousRow;
        PropertyElement cell = new PropertyElement(table.getDocument());
        if (table.getRows().getCount() > 0) {
            previousRow = table.getLastRow();
            cell = previousRow.getPrevSibling();
        } else
            previousRow = null;
        table.appendChild(new LayoutNode(table.getDocument(), row.getProperties()));
        for (int i = 0; i < row.size(); i++)
            cell = buildRowCell(grid, table, row, i, cell, previousRow);
        // When the first cell continues a vertical span, the new row takes the previous row's
        // indent, so the merged cells line up.
        if (row.getItem(0).getOrder() == 2 && previousRow != null)
            table.getLastRow().getData().setIndent(previousRow.getData().getIndent());
        // Duplicate the row for repeats
        for (int i = 1; i < row.getLevel(); i++)
            table.appendChild(table.getLastRow().copy(true));
    }

    /**
     * Acts only when the container is a HeaderFooterBuilder with no children. Each header and
     * footer block of the style's master page owner is then deep-copied into it.
     */
    private static void appendTableRows(OdtImportContext context, ContentNode4 container, ContentItem style) {
        HeaderFooterBuilder builder = app.core.Casts.castTo(container, HeaderFooterBuilder.class);
        if (!isEmptyTable(builder))
            return;
        // Fill the empty body with the content of the referenced style
        Iterator<ContentBlock> iterator = ContentDispatcher.lookupStyle(context.getListContext(), style.getMasterPageName()).getOwner().getHeadersFooters().iterator();
        while (iterator.hasNext()) {
            Node2 node = iterator.next();
            builder.appendChild(node.copy(true));
        }
    }

    static void readTableElements(OdtImportContext context, TableGrid grid) {
        TokenReader reader = context.getCurrentElement();
        while (reader.readChildOf("table")) {
            // Index 0 is a single column, 1 a column group, 2 a row and 3 or 4 a row group. The
            // twelve names from dde-source to soft-page-break (5 to 16) are reported as
            // unsupported, and anything else is skipped.
            switch (tableAttributes.indexOf(reader.currentName())) {
                case 0:
                    TableColumnConverter.writeTableColumns(context, grid.getColumns());
                    break;
                case 1:
                    readTableColumns(context, grid.getColumns());
                    break;
                case 2:
                    TableExporter.exportTable(context, grid);
                    break;
                case 3:
                case 4:
                    readRowGroups(context, grid);
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                    context.reportUnsupportedNode(1, true, "table:table");
                    break;
                default:
                    reader.skip();
            }
        }
    }

    private static boolean hasSpanningCell(CounterState cell, LayoutNode previousRow, int i) {
        // Requires order 2 and a node at the same index in the previous row, so cells in the first
        // row never qualify.
        return cell.getOrder() == 2 && previousRow != null && previousRow.getStyles().nodeAt(i) != null;
    }

    /**
     * Stores names of internal table:table child nodes.
     */
    private static final StringIndexMap2 tableAttributes = new StringIndexMap2("table-column",
            "table-columns", "table-row", "table-rows",
            "table-header-rows", "dde-source", "forms",
            "desc", "named-expressions", "scenario",
            "shapes", "table-column-group",
            "table-header-columns", "table-row-group",
            "table-source", "title", "soft-page-break",
            "style-name", "name", "is-sub-table",
            "print", "print-ranges", "protected",
            "protection-key", "protection-key-digest-algorithm",
            "template-name", "use-banding-columns-styles",
            "use-banding-rows-styles", "use-first-column-styles",
            "use-first-row-styles", "use-last-column-styles",
            "use-last-row-styles", "id", "page",
            "column");

}
