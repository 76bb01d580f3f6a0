/*
 * Turns table traversal callbacks into nested XAML table elements. onCellContent opens Table,
 * writes its properties and columns, then opens TableRowGroup. onSectionEnd opens TableRow and
 * onCellEnd opens TableCell. onCellStart closes two elements, while onBlockEnd and onDocumentEnd
 * close one each. The open and close calls must stay balanced across these callbacks.
 */
package app.layout2;

import app.layout2.NumberFormatHelper;
import app.core.StringUtils2;

final class TableVisitor extends NestingTracker
{
    private PropertyWriter writer;

    TableVisitor(PropertyWriter c)
    {
        super(false);
        writer = c;
    }

    private void writeColumns()
    {
        writer.startElement("Table.Columns");

        // Writes one TableColumn per count of the current cell, each with a width in points from
        // twipsToPoints(i), formatted with two decimals and the suffix "pt".
        for (int i = 0; i < currentCell().count(); i++)
        {
            writer.startElement("TableColumn");
            String width = StringUtils2.format("{0}pt", NumberFormatHelper.formatDoubleTwo(
                twipsToPoints(i)));
            writer.writeStringIfNotBlank("Width", width);
            writer.endElement();
        }

        writer.endElement();
    }

    @Override
    protected final void onBlockEnd()
    {
        writer.endElement();
    }

    @Override
    protected final void onCellEnd()
    {
        writer.startElement("TableCell");

        CursorState n = currentCell().getNode();

        // The spans are written only when greater than 1, so a plain cell carries neither
        // attribute.
        if (n.getNumerator() > 1)
        {
            writer.writeIntValue("ColumnSpan", n.getNumerator());
        }

        if (n.getStep() > 1)
        {
            writer.writeIntValue("RowSpan", n.getStep());
        }

        XamlPropertyWriter.writeShapeProperties(writer, n.getBase());
    }

    @Override
    protected final void onDocumentEnd()
    {
        writer.endElement();
    }

    @Override
    protected final void onSectionEnd()
    {
        writer.startElement("TableRow");
    }

    @Override
    protected final void onCellStart(DocumentContext3 nc)
    {
        writer.endElement();
        writer.endElement();
    }

    @Override
    protected final void onCellContent(DocumentContext3 nc)
    {
        writer.startElement("Table");
        XamlPropertyWriter.writeTableProperties(writer, nc);
        writeColumns();
        writer.startElement("TableRowGroup");
    }
}
