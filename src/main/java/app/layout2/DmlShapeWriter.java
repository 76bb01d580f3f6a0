/*
 * Writes the DrawingML spPr element for a shape or a theme or style definition. writeDmlShape
 * picks the namespace prefix from the shape's object type and passes it to writeShapeProperties.
 * Each overload opens spPr on the writer's current part and writes bwMode, then transform,
 * geometry, fill, line, effects, 3-D scene, 3-D shape and extensions, and closes the element. A
 * null source writes nothing.
 */
package app.layout2;

import app.core.StringUtils2;

final class DmlShapeWriter {
    static void writeDmlShape(AbstractShapeProperties shape, DocxWriter writer)
    {
        // With compatibility mode 2, type 8 uses the wp prefix; with any other mode it uses wps.
        boolean compatMode = writer.getCompatibilityMode() == 2;
        int nodeType = shape.getObjectType();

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
                // Object types other than 8, 0, 1 and 2 throw before anything is written.
                throw new IllegalArgumentException("Unexpected Dml node type.");
            }
        }

        writeShapeProperties(prefix, shape, writer);
    }

    static void writeShapeProperties(String prefix, AbstractShapeProperties props, DocxWriter writer)
    {
        if (props == null)
        {
            return;
        }

        // The children follow the fixed element sequence that spPr has in the Office Open XML
        // schema, so reordering these calls would emit invalid markup.
        AttributeWriter xml = writer.getCurrentPart();
        xml.startElement(StringUtils2.format("{0}:spPr", prefix));
        xml.writeAttribute("bwMode", EnumConverter.blackWhiteModeToString(props.getAlpha2()));
        TransformWriter.writeTransform("a:xfrm", props.getBounds(), writer);
        GeometryXmlWriter.writeGeometry(props.getGeometry(), writer);
        // The fill is kept in the settings slot, the line (a:ln) in the geometry format slot.
        FillWriter.writeFill(props.getSettings(), writer, false);
        LineStyleWriter.writeIfPresent("a:ln", props.getGeometryFormat(), writer);
        EffectWriter.writeEffectList(props.getFormat(), writer, false);
        Shape3dWriter.writeScene3d(props.getShadowFormat(), writer, false);
        Shape3dWriter.writeShape3d(props.getTextFormat(), writer, false);
        ExtensionListWriter.writeExtensions(props.getEffectList(), writer);
        xml.endElement();
    }

    /**
     * The same spPr for the shape properties of a theme or style definition (RenderState2), whose
     * fill and line are its content settings.
     */
    static void writeShapeProperties(String prefix, RenderState2 props, DocxWriter writer)
    {
        if (props == null)
        {
            return;
        }

        AttributeWriter xml = writer.getCurrentPart();
        xml.startElement(StringUtils2.format("{0}:spPr", prefix));
        xml.writeAttribute("bwMode", EnumConverter.blackWhiteModeToString(props.getAlpha()));
        TransformWriter.writeTransform("a:xfrm", props.getRegion(), writer);
        GeometryXmlWriter.writeGeometry(props.getPalette(), writer);
        // The properties must also be a ContentProvider. Otherwise the cast fails after spPr has
        // been opened.
        ContentProvider holder = (ContentProvider) props;
        FillWriter.writeFill(holder.getSettings(), writer, false);
        LineStyleWriter.writeIfPresent("a:ln", holder.getStyle(), writer);
        EffectWriter.writeEffectList(props.getFormat(), writer, false);
        Shape3dWriter.writeScene3d(props.getLayout(), writer, false);
        Shape3dWriter.writeShape3d(props.getTheme(), writer, false);
        ExtensionListWriter.writeExtensions(props.getListeners(), writer);
        xml.endElement();
    }
}
