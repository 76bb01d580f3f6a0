/*
 * Writes a picture shape as a DrawingML pic element. It checks the node's object type, picks the
 * element prefix from the root shape, then writes the child parts in a fixed order between the
 * start and end tags.
 */
package app.layout2;

import app.core.StringUtils2;

/** Saves pic objects to OOXML. */
final class PicXmlWriter
{	
	/**
	 Writes a picture node as a pic element.
	*/
	static void writePicture(ShapeBase node, DocxWriter writer) 
	{
		ShapeElement dml = node.getDmlNode();
		if (dml.getObjectType() != 2)
			throw new IllegalArgumentException("Unexpected Dml node type.");

		// A root of object type 5 uses the "a" prefix.
		ShapeBase root = node.getRootShape();
		String prefix;
		if (root != null && root.getDmlNode().getObjectType() == 5)
			prefix = "a";
		else
			prefix = "pic";
		String name = StringUtils2.format("{0}:pic", prefix);
		CachedSupportChecker shape = (CachedSupportChecker)dml;

		AttributeWriter attrs = writer.getCurrentPart();
		// Compatibility mode 2 selects the exported namespace URI for xmlns:pic.
		boolean isExported = (writer.getCompatibilityMode() == 2);
		attrs.startElement(name);
		attrs.writeAttribute("xmlns:pic", 
			DrawingNamespaces.getNamespaceUri(shape.getObjectType(), isExported));

		// Child parts are written in this order, which fixes their order inside the element.
		NonVisualPropertiesWriter.writeShape(prefix, shape, writer);
		FillWriter.writeBlipFill(prefix, shape.getAttributes(), writer);
		DmlShapeWriter.writeShapeProperties(prefix, shape, writer);
		ExtensionListWriter.writeExtensions(shape.getExtensionList(), writer);
		ShapeStyleWriter.writeShapeStyle(shape, writer);

		attrs.endElement();
	}
}
