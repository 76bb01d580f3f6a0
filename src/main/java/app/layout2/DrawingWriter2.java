/*
 * Writes a DrawingML shape through the writer's current XML part in two calls. writeShape opens
 * the shape element and, for a text box, its text box and content elements; writeDrawing later
 * closes them. Object types 0, 1 and 8 are accepted. Type 0 writes its shape text inside
 * writeShape, while type 8 writes it on close.
 */
package app.layout2;

import app.core.StringUtils2;
import app.core.XmlWriter2;

final class DrawingWriter2
{
	static void writeDrawing(ShapeBase shape, DocxWriter writer)
	{
		XmlWriter2 xml = writer.getCurrentPart();
		writer.getOutputMode();
		// The two text box elements opened by writeShape are closed before the shape element
		// itself.
		if (shape.hasTextBox())
		{
			xml.endInlineElement();
			xml.endInlineElement();
		}
		if (shape.getShapeElement().getObjectType() == 8)
			DrawingTextWriter.writeShapeText((DmlShape) shape.getShapeElement(), writer);
		xml.endElement();
	}

	static void writeShape(ShapeBase shape, DocxWriter writer)
	{
		ShapeElement element = shape.getShapeElement();
		if (element.getObjectType() == 0 || element.getObjectType() == 8 || element.getObjectType() == 1)
		{
			DmlShape dml = (DmlShape) element;
			boolean wordMode = writer.getOutputMode() == 2;
			String prefix;
			String tagName;
			// Type 0 gives a:sp, 1 gives a:cxnSp, and 8 gives wp:wsp in output mode 2 and wps:wsp
			// otherwise.
			switch (dml.getObjectType())
			{
				case 0:
					tagName = "a:sp";
					prefix = "a";
					break;
				case 1:
					tagName = "a:cxnSp";
					prefix = "a";
					break;
				case 8:
					prefix = wordMode ? "wp" : "wps";
					tagName = StringUtils2.format("{0}:wsp", prefix);
					break;
				default:
					throw new IllegalArgumentException("Unexpected Dml node type.");
			}
			AttributeWriter attributes = writer.getCurrentPart();
			attributes.startElement(tagName);
			// Outside mode 2, the wps prefix is declared on the shape element itself.
			if (dml.getObjectType() == 8 && !wordMode)
				attributes.writeAttribute("xmlns:wps", DrawingNamespaces.getNamespaceUri(8, false));
			NonVisualPropertiesWriter.writeShape(prefix, dml, writer);
			DmlShapeWriter.writeDmlShape(dml, writer);
			if (shape.getShapeElement().getObjectType() == 0)
				DrawingTextWriter.writeShapeText((DmlShape) shape.getShapeElement(), writer);
			ShapeStyleWriter.writeShapeStyle(dml, writer);
			if (shape.hasTextBox())
			{
				attributes.startElement(wordMode ? "wp:txbx" : "wps:txbx");
				attributes.writeIntAttribute("id", shape.getTextBoxId());
				attributes.startElement(wordMode ? "wne:txbxContent" : "w:txbxContent");
			}
			else
			{
				// Only a shape without its own text box can point at a linked one, and an id of 0
				// or less writes nothing. This element is closed at once, unlike the text box
				// elements.
				if (shape.getLinkedTextBoxId() > 0)
				{
					attributes.startElement(wordMode ? "wp:linkedTxbx" : "wps:linkedTxbx");
					attributes.writeIntAttribute("id", shape.getLinkedTextBoxId());
					attributes.writeIntAttribute("seq", shape.getLinkedTextBoxSeq());
					attributes.endInlineElement();
				}
			}
			return;
		}
		throw new IllegalArgumentException("Unexpected Dml node type.");
	}
}
