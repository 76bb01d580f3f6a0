/*
 * Writes a diagram drawing as a dsp:drawing root that declares the dgm, dsp and a namespaces,
 * followed by the shape tree. writeGroup recurses through the tree. For each group it writes the
 * group element's non-visual and group properties, then each child by object type: a dsp:sp shape
 * or a nested dsp:grpSp group. All output goes through the writer returned by the DocxWriter's
 * current part.
 */
package app.layout2;

import app.core.XmlWriter2;

final class DrawingWriter3 {
    static void writeDrawing(ShapeBase shapes, DocxWriter lb) {
        AttributeWriter ic = lb.getCurrentPart();
        // Compatibility mode 2 selects the strict namespace URIs for all three declarations below.
        boolean strict = (lb.getCompatibilityMode() == 2);

        ic.startElement("dsp:drawing");
        ic.setAttribute("xmlns:dgm", ChartUtil.namespaceUri(8, strict));
        ic.setAttribute("xmlns:dsp", ChartUtil.namespaceUri(24, strict));
        ic.setAttribute("xmlns:a", ChartUtil.namespaceUri(6, strict));
        writeGroup("dsp:spTree", shapes, lb);
        ic.finish();
    }

    private static void writeShape(DmlShape node, DocxWriter owner) {
        AttributeWriter ic = owner.getCurrentPart();

        ic.openElement("dsp:sp");
        ic.setAttribute("modelId", FormatUtil.formatValue(node.getModelId()));

        NonVisualPropertiesWriter.writeShape("dsp", node, owner);
        DmlShapeWriter.writeShapeProperties("dsp", node, owner);
        ShapeStyleWriter.writeStyleElement("dsp", node.getBody(), owner);
        // Text body and text transform are written only when the shape carries a graphics state;
        // without one, dsp:sp holds just the properties and style.
        if (node.getOwner() != null) {
            DrawingTextWriter.writeTextBody("dsp:txBody", node.getOwner().getTextState(), owner);
            TransformWriter.writeTransform("dsp:txXfrm", node.getOwner().getPaintState(), owner);
        }
        ic.closeElement();
    }

    private static void writeGroup(String context, ShapeBase group, DocxWriter owner) {
        AttributeWriter writer = owner.getCurrentPart();

        writer.openElement(context);
        NonVisualPropertiesWriter.writeShape("dsp", group.getElement(), owner);

        GroupShapeWriter.writeGroupProps("dsp", (ContainerPart) group.getElement(), owner);
        for (ShapeBase item : group.getChildren()) {
            // Object type 0 is written as a shape and 3 is recursed into as a nested group;
            // children of any other type produce no output.
            switch (item.getElement().getObjectType()) {
            case 0:
                writeShape((DmlShape) item.getElement(), owner);
                continue;
            case 3:
                writeGroup("dsp:grpSp", item, owner);
            }
        }
        writer.closeElement();
    }
}
