package app.layout2;

import app.core.StringUtils2;

final class DmlShapeWriter {
    static void writeDmlShape(AbstractShapeProperties shape, DocxWriter writer)
    {
        // Compatibility mode 2 makes node type 8 use the "wp" prefix instead of "wps".
        boolean compatMode = writer.getCompatibilityMode() == 2;
        int nodeType = shape.getNodeType();

        String prefix;
        switch (nodeType)
        {
            case 8:
            {
                prefix = (compatMode ? "wp" : "wps");
                break;
            }
            case 0:
            case 1:
            {
                prefix = "a";
                break;
            }
            case 2:
            {
                prefix = "pic";
                break;
            }
            default:
            {
                throw new IllegalArgumentException("Unexpected Dml node type.");
            }
        }

        writeShapeProperties(prefix, shape, writer);
    }

    static void writeShapeProperties(String prefix, RenderState2 props, DocxWriter writer)
    {
        // Null properties write nothing, not even an empty spPr element.
        if (props == null)
        {
            return;
        }

        AttributeWriter xml = writer.getCurrentPart();
        xml.startElement(StringUtils2.format("{0}:spPr", prefix));
        xml.writeAttribute("bwMode", EnumConverter.blackWhiteModeToString(props.getBlackWhiteMode()));
        // The children follow the DrawingML spPr sequence: xfrm, geometry, fill, ln, effects,
        // scene3d, sp3d, extensions.
        TransformWriter.writeTransform("a:xfrm", props.getTransform(), writer);
        GeometryXmlWriter.writeGeometry(props.getGeometry(), writer);
        // The properties must also be a CanvasStateHolder. Otherwise the cast fails after spPr has
        // been opened.
        CanvasStateHolder holder = (CanvasStateHolder) props;
        FillWriter.writeFill(holder.getSettings(), writer, false);
        LineStyleWriter.writeIfPresent("a:ln", holder.getStyle(), writer);
        EffectWriter.writeEffectList(props.getEffects(), writer, false);
        Shape3dWriter.writeScene3d(props.getScene3d(), writer, false);
        Shape3dWriter.writeShape3d(props.getShape3d(), writer, false);
        ExtensionListWriter.writeExtensions(props.getExtensions(), writer);
        xml.endElement();
    }
}
