/*
 * Writes an ink shape's content part to a DOCX package: the w14:contentPart element in the current
 * part, and a separate ink XML part it points to by relationship id. Namespaces and the
 * relationship type are the strict forms when the compatibility mode is 2 and the transitional
 * forms otherwise.
 */
package app.layout2;

import app.core.OpcPart;
import app.core.StringUtils2;
import app.core.ArrayAccessor;

final class InkContentPartWriter
{
    static void writeContentPart(ShapeBase shape, DocxWriter writer)
    {
        StyleState2 inkState = (StyleState2)shape.getContentPart();
        AttributeWriter attrWriter = writer.getCurrentPart();
        boolean isStrict = writer.getCompatibilityMode() == 2;

        attrWriter.writeStartElement("w14:contentPart");
        attrWriter.writeAttribute("bwMode", EnumConverter.blackWhiteModeToString(inkState.getIndex()));
        // saveInkFile runs here, while the element is open, so the part and its relationship exist
        // when r:id is written.
        attrWriter.writeAttribute("r:id", saveInkFile(inkState, writer));
        attrWriter.writeAttribute("xmlns:r", ChartUtil.namespaceUri(0, isStrict));
        attrWriter.writeAttribute("xmlns:w14", ChartUtil.namespaceUri(20, isStrict));
        NonVisualPropertiesWriter.write("w14", inkState, writer);
        TransformWriter.writeTransform("w14:xfrm", inkState.getTransform(), writer);
        ExtensionListWriter.writePrefixedExtensions("w14", inkState.getExtensions(), writer);
        attrWriter.writeEndElement();
    }

    // Stores the ink part in the package and returns its relationship id
    private static String saveInkFile(StyleState2 inkState, DocxWriter writer)
    {
        String snapshot = inkState.getSnapshot().getContentType();
        String relType = PartCodes.code(21, writer.getCompatibilityMode() == 2);
        // The number in the part name comes from writer.getIdForString for the relationship type.
        String uri = StringUtils2.format("ink/ink{0}.xml", writer.getIdForString(relType));
        // Receives the relationship id that createPartWith creates from the current part to the
        // new ink part.
        ArrayAccessor accessor = new ArrayAccessor(null);
        OpcPart snapshotPart =
            writer.getPackage().createPartWith(
                writer.getCurrentPart().getPart(), uri, snapshot, relType, accessor);
        String relId = (String)accessor.getValue();
        // The snapshot's own relationships are set on the new part before copyPartRelationships,
        // which also receives the style map.
        snapshotPart.setRelationships(inkState.getSnapshot().getRelationships());
        DocxWriter.copyPartRelationships(inkState.getSnapshot(),
            inkState.getStyleMap(), snapshotPart, writer);
        return relId;
    }
}
