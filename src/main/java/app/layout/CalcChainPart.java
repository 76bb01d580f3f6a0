/*
 * Writes a complete calcChain document with one c element: the cell reference built from row and
 * column, the formatted index, l set to 1, and a set to 1 only when the cell reports itself as a
 * tile.
 */
package app.layout;

/**
 * XML part for the calculation chain.
 * Writes a single cell entry (r="A1" i="0" l="1").
 */
class CalcChainPart extends Operator {
    private int index;
    private ArrayValue2 cellRef;
    private PartContext workbook;

    CalcChainPart(int index, ArrayValue2 cellRef, PartContext context) {
        this.index = index;
        this.cellRef = cellRef;
        this.workbook = context;
    }

    @Override
    void write(XmlWriter2 writer) {
        writer.startDocument();
        // The root element is written as raw text, so its closing tag is also written raw after
        // the c element ends.
        writer.writeRaw("<calcChain xmlns=\"" + workbook.namespaces.getMainNamespace() + "\">");
        writer.startElement("c");
        writer.attribute("r", CellReferences.format(cellRef.row, cellRef.column));
        writer.attribute("i", ColorFormat.formatIndex(index));
        writer.attribute("l", "1");
        if (cellRef.isTile()) {
            writer.attribute("a", "1");
        }
        writer.endElement();
        writer.writeRaw("</calcChain>");
        writer.endDocument();
    }
}
