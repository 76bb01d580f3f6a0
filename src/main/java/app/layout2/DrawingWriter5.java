/*
 * Writes a drawing canvas shape into the current XML part. writeCanvas accepts object types 5 and
 * 10 and chooses prefixes and the element name from the type and from whether compatibility mode
 * is 2. Type 10 gets background and outline children before its non-visual properties. Type 5 gets
 * a namespace declaration first and group properties last.
 */
package app.layout2;

final class DrawingWriter5 {
    private static void writeOutline(CanvasSurface shape, DocxWriter part) {
        // A shape without a style writes no outline element.
        if (shape.getStyle() == null) {
            return;
        }
        app.core.XmlWriter2 xw = part.getCurrentPart();
        xw.setStyle(part.getCompatibilityMode() == 2 ? "wp:whole" : "wpc:whole");
        LineStyleWriter.writeIfPresent("a:ln", shape.getStyle(), part);
        xw.endInlineElement();
    }

    static void writeCanvas(ShapeBase parent, DocxWriter part) {
        ShapeElement shapeElement = parent.getShapeElement();
        int type = shapeElement.getObjectType();
        boolean inline = part.getCompatibilityMode() == 2;
        if (type != 5 && type != 10) {
            throw new IllegalArgumentException("Unexpected canvas shape type.");
        }
        String prefix = inline ? "wp" : "wpc";
        String canvasNs = inline ? "wp:wpc" : "wpc:wpc";
        // Type 5 replaces both prefix and element name whatever the compatibility mode, though the
        // namespace lookup below still receives the inline flag.
        if (type == 5) {
            prefix = "a";
            canvasNs = "lc:lockedCanvas";
        }
        CanvasSurface canvas = (CanvasSurface)shapeElement;
        app.core.XmlWriter2 xw = part.getCurrentPart();
        xw.setStyle(canvasNs);
        if (type == 5) {
            xw.setAttribute("xmlns:lc", DrawingNamespaces.getNamespaceUri(5, inline));
        }
        if (type == 10) {
            DrawingWriter5.writeBackground(canvas, part);
            DrawingWriter5.writeOutline(canvas, part);
        }
        NonVisualPropertiesWriter.writeShape(prefix, canvas, part);
        if (type != 10) {
            GroupShapeWriter.writeGroupProps(prefix, canvas, part);
        }
    }

    private static void writeBackground(CanvasSurface canvas, DocxWriter part) {
        // Fill type 6 writes no background element at all.
        if (canvas.getSettings().getFillType() == 6) {
            return;
        }
        app.core.XmlWriter2 xw = part.getCurrentPart();
        xw.setStyle(part.getCompatibilityMode() == 2 ? "wp:bg" : "wpc:bg");
        FillWriter.writeFill(canvas.getSettings(), part, false);
        xw.endInlineElement();
    }
}
