/*
 * Writes one shape as a dsp-prefixed XML element: a connector or plain shape element containing
 * its non-visual, shape and style parts and, for non-connectors, any text body. Text placement is
 * added only when the shape has a model id and its text body carries a transform.
 */
package app.layout;

class ShapeWriter extends BaseShapeWriter {
    ShapeWriter(final DrawingPart drawingPart) {
        super(drawingPart);
        this.prefix = "dsp";
    }

    @Override
    void write(final XmlWriter2 writer) {
        final boolean connector;
        // The connector test also selects the non-visual variant and suppresses the text body
        // below.
        if (connector = BaseShapeWriter.isConnector(this.shape)) {
            writer.startElement(this.prefix + ":cxnSp");
        } else {
            writer.startElement(this.prefix + ":sp");
        }
        final String modelId = this.shape.modelId;
        if (modelId != null) {
            writer.attribute("modelId", modelId);
        }
        this.writeNonVisual(writer, false, connector, false);
        this.writeShapeProperties(writer);
        this.writeStyle(writer);
        if (!connector) {
            final SheetContext shape = this.shape;
            if (shape.textBody != null) {
                new Lists2(writer, shape, "a", this.settings).write("dsp:txBody");
                final SheetContext shape2 = this.shape;
                // textBody is non-null here because of the check above. transform holds off x, off
                // y, ext cx and ext cy in that order, and each is truncated to long before
                // formatting.
                if (shape2.modelId != null && shape2.textBody.transform != null) {
                    writer.startElement(this.prefix + ":txXfrm");
                    writer.startElement("a:off");
                    writer.attribute("x", app.text.codec.ValueFormat.format((long) this.shape.textBody.transform[0]));
                    writer.attribute("y", app.text.codec.ValueFormat.format((long) this.shape.textBody.transform[1]));
                    writer.endElement();
                    writer.startElement("a:ext");
                    writer.attribute("cx", app.text.codec.ValueFormat.format((long) this.shape.textBody.transform[2]));
                    writer.attribute("cy", app.text.codec.ValueFormat.format((long) this.shape.textBody.transform[3]));
                    writer.endElement();
                    writer.endElement();
                }
            }
        }
        writer.endElement();
    }

    @Override
    void writeDrawingProperties(final XmlWriter2 writer, final String elementName, final boolean nested) {
        writer.startElement(this.prefix + ":cNvPr");
        String id;
        // An id from the drawing's shape info takes precedence; otherwise the shape's own id is
        // used, with a zero id written as 1.
        if (this.drawing.shapeInfo != null) {
            id = this.drawing.shapeInfo.id;
        } else {
            final int shapeId = this.shape.getId();
            id = IntParser.format((shapeId == 0) ? 1 : shapeId);
        }
        writer.attribute("id", id);
        final String name = this.shape.getName();
        // The name attribute is left out for an empty name.
        if (!StringUtil.isEmpty(name)) {
            writer.attribute("name", name);
        }
        writer.endElement();
    }
}
