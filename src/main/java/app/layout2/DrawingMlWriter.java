/*
 * Writes the XML of a DrawingML shape in two calls chosen by its DrawingML type. writeGraphic
 * opens a:graphic and a:graphicData when the shape needs them, then writes the body. writeShape
 * writes the type's outer part and then closes those two elements, so writeGraphic must run first
 * for the same shape. Both test hasGraphicData, which keeps the opened and closed elements
 * balanced.
 */
package app.layout2;

final class DrawingMlWriter {
    /**
     * Types 0, 1 and 8 write a drawing, 12 an anchor drawing, and 3, 5, 9 and 10 only end the open
     * element. Types 2, 6, 7, 11 and 13 add nothing, and any other type throws.
     */
    private static void writeBefore(ShapeBase runNode, DocxWriter writer) {
        int type = runNode.getDrawingMl().getType();
        switch (type) {
            case 0:
            case 1:
            case 8:
                DrawingWriter2.writeDrawing(runNode, writer);
                return;
            case 2:
            case 6:
            case 7:
            case 11:
            case 13:
                return;
            case 3:
            case 5:
            case 9:
            case 10:
                AttributeWriter gw = writer.getXmlWriter();
                gw.writeEndElement();
                return;
            default:
                throw new IllegalArgumentException("Unexpected DrawingML type.");
            case 12:
                DrawingWriter4.writeAnchorDrawing(writer, runNode);
                return;
        }
    }

    /**
     * Picks the body writer by type, and some pairs share one (3 and 9, 5 and 10, 6 and 13). Type
     * 12 writes the inline drawing here, while writeBefore writes the anchor one. Type 4 or any
     * unlisted type throws.
     */
    private static void writeBody(ShapeBase runNode, DocxWriter writer) {
        int type = runNode.getDrawingMl().getType();
        switch (type) {
            case 0:
            case 1:
            case 8:
                DrawingWriter2.writeShape(runNode, writer);
                return;
            case 2:
                PicXmlWriter.writePicture(runNode, writer);
                return;
            case 3:
            case 9:
                GroupShapeWriter.writeGroupShape(runNode, writer);
                return;
            default:
                throw new IllegalArgumentException("Unexpected DrawingML type.");
            case 5:
            case 10:
                DrawingWriter5.writeCanvas(runNode, writer);
                return;
            case 6:
            case 13:
                ChartReferenceWriter.write(runNode, writer);
                return;
            case 7:
                DiagramPartWriter.writeRelIds(runNode.getDrawingMl(), writer);
                return;
            case 11:
                InkContentPartWriter.writeContentPart(runNode, writer);
                return;
            case 12:
                DrawingWriter4.writeInlineDrawing(runNode, writer);
                return;
        }
    }

    /**
     * True for a top-level shape, or for a shape whose parent has node type 17 and a DrawingML of
     * type 12.
     */
    private static boolean hasGraphicData(ShapeBase runNode) {
        if (runNode.isTopLevelShape()) {
            return true;
        }
        Node2 parentNode = runNode.getParentNode();
        if (parentNode.getNodeType() == 17 && ((ShapeBase) parentNode).getDrawingMl() != null && ((ShapeBase) parentNode).getDrawingMl().getType() == 12) {
            return true;
        }
        return false;
    }

    static void writeShape(ShapeBase runNode, DocxWriter writer) {
        writeBefore(runNode, writer);
        if (hasGraphicData(runNode)) {
            AttributeWriter gw = writer.getXmlWriter();
            // These close a:graphicData and then a:graphic, as opened by writeGraphic.
            gw.writeFullEndElement();
            gw.writeFullEndElement();
        }
    }

    static void writeGraphic(ShapeBase runNode, DocxWriter writer) {
        if (hasGraphicData(runNode)) {
            AttributeWriter gw = writer.getXmlWriter();
            boolean strict = writer.getCompliance() == 2;
            gw.writeStartElement("a:graphic");
            gw.writeAttribute("xmlns:a", ChartUtil.namespaceUri(6, strict));
            gw.writeStartElement("a:graphicData");
            gw.writeAttribute("uri", DrawingNamespaces.getNamespaceUri(runNode.getDrawingMl().getType(), strict));
        }
        writeBody(runNode, writer);
    }
}
