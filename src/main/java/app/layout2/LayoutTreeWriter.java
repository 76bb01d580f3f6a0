package app.layout2;

import app.core.ByteSink2;
import app.core.XmlWriter2;

/**
 * Exports the layout model tree of a document as indented XML: one element per box, named after
 * its box type, with the child boxes of a chain nested inside it in order.
 */
final class LayoutTreeWriter
{
    private final DocumentLayout engine;

    LayoutTreeWriter(DocumentLayout engine)
    {
        this.engine = engine;
    }

    /**
     * Writes the tree to the layout export stream. Nothing is written without a stream or a
     * layout.
     */
    final void writeLayout(ByteSink2 stream)
    {
        if (stream == null || this.engine == null)
        {
            return;
        }

        XmlWriter2 writer = new XmlWriter2(stream, true);
        writeBox(writer, this.engine);
        writer.finishDocument();
    }

    private static void writeBox(XmlWriter2 writer, CellIterable box)
    {
        writer.writeStartElement(getElementName(box.getBoxType()));
        if (box instanceof NodeChain)
        {
            for (CellIterable child = ((NodeChain)box).getFirst(); child != null; child = child.getNext())
            {
                writeBox(writer, child);
            }
        }
        writer.endBlockElement();
    }

    private static String getElementName(int boxType)
    {
        switch (boxType)
        {
            case 1:
                return "Renderer";
            case 2:
                return "Story";
            case 4:
                return "Table";
            case 8:
                return "Row";
            case 16:
                return "Cell";
            case 32:
                return "Paragraph";
            case 64:
                return "Document";
            default:
                return "Box";
        }
    }
}
