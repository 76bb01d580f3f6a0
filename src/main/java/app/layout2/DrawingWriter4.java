/*
 * Writes DrawingML for a group shape. writeInlineDrawing starts a graphicFrame under a prefix
 * chosen from canvas membership and compatibility mode, then writes the non-visual properties and,
 * outside a canvas, the transform. writeAnchorDrawing writes the transform only inside a canvas,
 * then the extensions, and then ends the current element. The shape element must be a ShapeGroup3,
 * since the casts fail otherwise.
 */
package app.layout2;

import app.core.StringUtils2;

final class DrawingWriter4 {

    static void writeAnchorDrawing(DocxWriter writer, ShapeBase shape) {
        ShapeElement source = shape.getElement();
        ShapeElement e = source;
        ShapeGroup3 modeEnabled;
        String prefix = getDrawingPrefix(writer, e);
        // Inside a canvas the xfrm goes here; outside one, writeInlineDrawing writes it instead,
        // so for any one shape only one of the two methods writes a transform.
        if ((modeEnabled = (ShapeGroup3) e).isWithinCanvas(modeEnabled)) {
            TransformWriter.writeTransform(StringUtils2.format("{0}:xfrm", prefix), modeEnabled
                .getTransform(), writer);
        }
        ExtensionListWriter.writeExtensions(((ShapeGroup3) shape.getElement()).getExtensions(), writer);
        writer.getCurrentPart().endElement();
    }

    private static String getDrawingPrefix(DocxWriter writer, ShapeElement e) {
        int mode = writer.getCompatibilityMode();
        ShapeGroup3 modeEnabled;
        if ((modeEnabled = (ShapeGroup3) e).isWithinCanvas(modeEnabled)) {
            // Canvas membership wins over the mode; outside a canvas, mode 2 picks "wp" and any
            // other mode "wpg".
            return "a";
        }

        return (mode == 2) ? "wp" : "wpg";
    }

    static void writeInlineDrawing(ShapeBase shape, DocxWriter writer) {
        ShapeElement source = shape.getElement();
        ShapeGroup3 type = (ShapeGroup3) source;
        String prefix = getDrawingPrefix(writer, source);
        AttributeWriter currentPart = writer.getCurrentPart();
        // The graphicFrame is still open on return; a later endElement on the current part has to
        // close it.
        currentPart.startElement(StringUtils2.format("{0}:graphicFrame", prefix));
        NonVisualPropertiesWriter.writeShape(prefix, type, writer);
        if (!type.isWithinCanvas(type)) {
            TransformWriter.writeTransform(StringUtils2.format("{0}:xfrm", prefix), type
                .getTransform(), writer);
        }
    }

}
