/*
 * Writes every sheet's pivot tables as table:data-pilot-table elements inside a single
 * table:data-pilot-tables element, and writes nothing when no sheet has one. Each table gets its
 * name, grand-total mode, target and button addresses and its first source range. It then gets one
 * data-pilot-field for each page, column, row and data field, followed by hidden fields. Each
 * field holds a level with subtotal, sort and layout children unless it is the data-layout field.
 * Every element is opened and closed in matched pairs on the shared XmlWriter2.
 */
package app.layout;

import java.util.Iterator;

class PivotTableWriter {
    private PartContext context;

    PivotTableWriter(PartContext context) {
        this.context = context;
    }

    /**
     * Maps a function code to the name used in the table:function attribute of data fields; 0 and
     * any code outside 1 to 10 give sum.
     */
    private static String subtotalName(int id) {
        switch (id) {
            case 1:
                return "count";
            case 2:
                return "average";
            case 3:
                return "max";
            case 4:
                return "min";
            case 5:
                return "product";
            case 6:
                return "countnums";
            case 7:
                return "stdev";
            case 8:
                return "stdevp";
            case 9:
                return "var";
            case 10:
                return "varp";
        }
        return "sum";
    }

    /**
     * Axis 4 fields get no subtotals element, and axis 8 and 0 fields get only auto. Other fields
     * turn each set subtotal bit into a function, written in alphabetical order rather than bit
     * order. Example: bits 4|16 give count, then max, and no bits give an empty element.
     */
    private void writeSubtotals(XmlWriter2 writer, PivotField field) {
        if (field.axis == 4)
            return;

        writer.startElement("table:data-pilot-subtotals");
        if (field.axis == 8 || field.axis == 0) {
            writeSubtotal(writer, "auto");
        } else {
            if (field.hasSubtotal(1))
                writeSubtotal(writer, "auto");
            if (field.hasSubtotal(8))
                writeSubtotal(writer, "average");
            if (field.hasSubtotal(4))
                writeSubtotal(writer, "count");
            if (field.hasSubtotal(128))
                writeSubtotal(writer, "countnums");
            if (field.hasSubtotal(16))
                writeSubtotal(writer, "max");
            if (field.hasSubtotal(32))
                writeSubtotal(writer, "min");
            if (field.hasSubtotal(64))
                writeSubtotal(writer, "product");
            if (field.hasSubtotal(256))
                writeSubtotal(writer, "stdev");
            if (field.hasSubtotal(512))
                writeSubtotal(writer, "stdevp");
            if (field.hasSubtotal(2))
                writeSubtotal(writer, "sum");
            if (field.hasSubtotal(1024))
                writeSubtotal(writer, "var");
            if (field.hasSubtotal(2048))
                writeSubtotal(writer, "varp");
        }
        writer.endElement();
    }

    /**
     * The data-layout field is named by getName and flagged as such; other fields use their source
     * name, and axis 8 fields also carry their function. The level always carries show-empty.
     */
    private void writeField(XmlWriter2 writer, PivotField field, String orientation) {
        writer.startElement("table:data-pilot-field");
        writer.attribute("table:source-field-name",
                field.isDataLayoutField() ? field.getName() : field.getSourceName());
        writer.attribute("table:orientation", orientation);

        if (field.isDataLayoutField()) {
            writer.attribute("table:is-data-layout-field", "true");
        } else if (field.axis == 8) {
            // Example: function code 2 writes average.
            writer.attribute("table:function", subtotalName(field.getFunction()));
        }


        writer.startElement("table:data-pilot-level");
        writer.attribute("table:show-empty", field.showEmpty() ? "true" : "false");
        if (!field.isDataLayoutField()) {
            writeSubtotals(writer, field);
            writeSortInfo(writer, field);
            writeLayoutInfo(writer, field);
        }
        writer.endElement();
        writer.endElement();
    }

    private void writeSourceRange(XmlWriter2 writer, SheetModel d) {
        writer.startElement("table:source-cell-range");
        // Only the first source range is written, so at least one must exist; it is prefixed with
        // = before FormulaNotation converts it.
        writer.attribute("table:cell-range-address", FormulaNotation.toOdf("="+d.getSourceRanges()[0]));
        writer.endElement();
    }

    private void writeTable(XmlWriter2 p, Sheet b, SheetModel d) {
        p.startElement("table:data-pilot-table");

        p.attribute("table:name", d.getName());
        // Row only gives row, column only gives column and neither gives none; with both, the
        // value passed is null.
        p.attribute("table:grand-total", d.hasRowGrandTotal() ? d.hasColumnGrandTotal() ? null : "row" : d.hasColumnGrandTotal() ? "column" : "none");

        CellRange to = d.getTargetRange();
        StringBuilder builder = new StringBuilder();
        TextUtils2.appendRange(builder, to, b.getName(), true, true);
        p.attribute("table:target-range-address", BuilderResults.asString(builder));

        StringBuilder buttons = new StringBuilder();
        // The column-field button sits one cell right of the target's top-left cell and the
        // row-field button one cell below it, joined by a space: a target starting at B3 gives C3
        // and B4.
        if (d.getColumnFields().getCount() >= 1)
            buttons.append(TextUtils2.formatCell(to.firstRow, to.firstColumn + 1, b.getName(), true));

        if (d.getRowFields().getCount() >= 1) {
            if (buttons.length() != 0)
                buttons.append(" ");
            buttons.append(TextUtils2.formatCell(to.firstRow + 1, to.firstColumn, b.getName(), true));
        }

        // The attribute is left out when there are neither column nor row fields.
        if (buttons.length() != 0)
            p.attribute("table:buttons", BuilderResults.asString(buttons));


        p.attribute("table:show-filter-button", "false");

        writeSourceRange(p, d);

        int j;
        for (j = 0; j < d.getPageFields().getCount(); j++)
            writeField(p, d.getPageFields().getField(j), "page");

        for (j = 0; j < d.getColumnFields().getCount(); j++)
            writeField(p, d.getColumnFields().getField(j), "column");

        for (j = 0; j < d.getRowFields().getCount(); j++)
            writeField(p, d.getRowFields().getField(j), "row");

        for (j = 0; j < d.getDataFields().getCount(); j++)
            writeField(p, d.getDataFields().getField(j), "data");

        // Hidden fields are axis 0 fields that are not data fields; they are written last.
        for (j = 0; j < d.getAllFields().getCount(); j++) {
            PivotField field = d.getAllFields().getField(j);
            if (!field.isDataField() && field.axis == 0)
                writeField(p, field, "hidden");
        }

        p.endElement();
    }

    private void writeSubtotal(XmlWriter2 writer, String func) {
        writer.startElement("table:data-pilot-subtotal");
        writer.attribute("table:function", func);
        writer.endElement();
    }

    /**
     * A default sort writes an empty element; otherwise it writes manual mode and the direction.
     */
    private void writeSortInfo(XmlWriter2 writer, PivotField field) {
        writer.startElement("table:data-pilot-sort-info");
        if (!field.isDefaultSort()) {
            writer.attribute("table:sort-mode", "manual");
            writer.attribute("table:order", field.isAscending() ? "ascending" : "descending");
        }
        writer.endElement();
    }

    /**
     * Axis 8 fields are always tabular with no empty lines. Other fields are outline, with
     * subtotals at the top or bottom, when isOutline is set, and add empty lines when
     * insertsBlankRows is set.
     */
    private void writeLayoutInfo(XmlWriter2 writer, PivotField field) {
        writer.startElement("table:data-pilot-layout-info");
        writer.attribute("table:layout-mode", (field.axis == 8
                || !field.isOutline()) ? "tabular-layout" : (
                field.isSubtotalsAtTop() ? "outline-subtotals-top" : "outline-subtotals-bottom"));

        writer.attribute("table:add-empty-lines", (field.axis == 8
                || !field.insertsBlankRows()) ? "false" : "true");
        writer.endElement();
    }

    /**
     * A first pass checks whether any sheet holds a pivot table, so the wrapping element is left
     * out entirely when none does; a second pass writes the tables in sheet order.
     */
    void writeTables(XmlWriter2 p) {
        boolean has = false;
        for (Iterator<Sheet> it = context.workbook.getSheets().iterator(); it.hasNext();) {
            Sheet sheet = it.next();
            if (sheet.pivotTables != null && sheet.pivotTables.getCount() != 0) {
                has = true;
                break;
            }
        }

        if (!has)
            return;

        p.startElement("table:data-pilot-tables");
        for (Iterator<Sheet> it = context.workbook.getSheets().iterator(); it.hasNext();) {
            Sheet sheet = it.next();
            CellTable list = sheet.pivotTables;
            if (list != null && list.getCount() != 0) {
                list = sheet.pivotTables;
                Iterator<SheetModel> d2s = list.iterator();
                while (d2s.hasNext()) {
                    SheetModel d = d2s.next();
                    writeTable(p, sheet, d);
                }
            }
        }
        p.endElement();
    }

}
