package app.layout2;

import app.core.TokenReader;

/**
 * Reads the cells of a table (w:tc) into cell nodes: the cell properties (w:tcPr) through the cell
 * properties reader and every other child (paragraphs, nested tables, content controls) through
 * the body dispatcher. StyleResolver3 is the Word 2003 XML reader, GroupCollector the DOCX one;
 * each passes its own handlers.
 */
abstract class StringDecoder
{
    private final ElementVisitor2 contentReader;
    /** The reader of the paragraph properties of the cells' paragraphs (kept with the others). */
    private final AbstractParagraphPropertyReader paragraphReader;
    private final TcPrParser cellReader;

    StringDecoder(ElementVisitor2 contentReader, AbstractParagraphPropertyReader paragraphReader, TcPrParser cellReader)
    {
        this.contentReader = contentReader;
        this.paragraphReader = paragraphReader;
        this.cellReader = cellReader;
    }

    /**
     * Reads the w:tc the reader stands on as a new cell of the current row: the cell is opened,
     * its children read, and the cell closed again (node type 7).
     */
    final void readCell(ScoreLayoutBase layout)
    {
        ShapeProps props = new ShapeProps();
        PropertyElement cell = new PropertyElement(layout.getStyles(), props);
        layout.replaceCurrentNode(cell);
        TokenReader reader = layout.getFonts();
        String name = reader.getLocalName();
        while (reader.readNextChild(name))
        {
            if ("tcPr".equals(reader.getLocalName()))
            {
                this.cellReader.parseProperties(layout, props);
            }
            else
            {
                this.contentReader.enter(layout);
            }
        }
        layout.closeNode(7);
    }
}
