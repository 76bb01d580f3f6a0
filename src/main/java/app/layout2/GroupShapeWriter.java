/*
 * Writes a group shape of object type 3 or 9 as DOCX drawing markup. The writer first picks the
 * namespace prefix and element name from the shape's own type, the writer's compatibility mode and
 * the type of its top group. It then opens the element and writes the non-visual properties and
 * the grpSpPr group properties. The grpSpPr block holds the transform, fill, effects, 3-D scene
 * and extensions, and a separate overload writes the smaller block for a canvas.
 */
package app.layout2;

import app.core.StringUtils2;

final class GroupShapeWriter 
{
 	static void writeGroupShape(ShapeBase current, DocxWriter w) 
 	{
 		ShapeElement f = current.getShape();
 		int gShapeType = f.getObjectType();
 		// Only object types 3 and 9 are accepted. Any other type is rejected before anything is
 		// written.
 		if ((gShapeType != 3) && (gShapeType != 9))
 			throw new IllegalArgumentException("Unexpected group shape type.");

 		// Compatibility mode 2 selects the plain "wp" prefix wherever the choice depends on the
 		// mode.
 		boolean bWp = (w.getCompatibilityMode() == 2);
 		int drawingType = gShapeType;
 		ShapeBase curParent = findTopGroup(current);
 		// If findTopGroup returns null, drawingType keeps the shape's own type.
 		if (curParent != null) drawingType = curParent.getShape().getObjectType();

 		String prefix = "wp";
 		String elementName = "grpSp";
 		// Worked cases: a type 3 shape outside a type 9 or 10 top group gives "a:grpSp". A type 9
 		// shape in mode other than 2 gives "wpg:wgp".
 		switch (gShapeType) 
 		{
 		case 9:
 			if (bWp)
 				prefix = "wp";
 			else
 				prefix = "wpg";

 			elementName = "wgp";
 			break;
 		default:
 			prefix = "a";
 			elementName = "grpSp";
 			break;
 		}

 		// Inside a top-level canvas or group the prefix depends only on the compatibility mode.
 		if ((drawingType == 10) || (drawingType == 9)) 
 		{
 			// This overrides the prefix set by the switch, so a type 3 group nested under a type 9
 			// or 10 top group also gets "wpg" or "wp".
 			if (!bWp)
 				prefix = "wpg";
 			else
 				prefix = "wp";
 		}

 		String shapeName = StringUtils2.format("{0}:{1}", prefix, elementName);
 		ShapeGroup3 group = (ShapeGroup3)f;
 		AttributeWriter c = w.getCurrentPart();
 		c.startElement(shapeName);
		if (gShapeType == 9)
			c.attribute("xmlns:wpg", DrawingNamespaces.getNamespaceUri(9, bWp));

 		NonVisualPropertiesWriter.writeShape(prefix, group, w);
 		writeGroupProps(prefix, group, w);
 	}

 	static void writeGroupProps(String prefix, ContainerPart part, DocxWriter w) 
 	{
 		AttributeWriter c = w.getCurrentPart();
 		c.startElement(StringUtils2.format("{0}:grpSpPr", prefix));
 		if (part.getObjectType() == 9 || part.getObjectType() == 3) 
 		{
 			ShapeGroup3 group = (ShapeGroup3)part;
 			// The blackWhiteMode attribute is written from the group's mode. The string for mode 1
 			// is passed as the third argument.
 			c.attribute("bwMode", EnumConverter.blackWhiteModeToString(group.getAlpha3()), EnumConverter.blackWhiteModeToString(1));
 		}

 		TransformWriter.writeTransform("a:xfrm", part.getLayoutInfo(), w);
 		FillWriter.writeFill(part.getFill(), w, false);
 		EffectWriter.writeEffectList(part.getFormat(), w, false);
 		Shape3dWriter.writeScene3d(part.getOwnerInfo(), w, false);
 		ExtensionListWriter.writeExtensions(part.getExtensions(), w);
 		c.endElement();
 	}

 	/**
 	 * The group properties of a locked canvas (a:grpSpPr): its transform, its fill and its
 	 * extensions. A canvas carries no effects or 3-D scene.
 	 */
 	static void writeGroupProps(String prefix, CanvasSurface canvas, DocxWriter w) 
 	{
 		AttributeWriter c = w.getCurrentPart();
 		c.startElement(StringUtils2.format("{0}:grpSpPr", prefix));
 		TransformWriter.writeTransform("a:xfrm", canvas.getBounds(), w);
 		FillWriter.writeFill(canvas.getSettings(), w, false);
 		ExtensionListWriter.writeExtensions(canvas.getItems(), w);
 		c.endElement();
 	}

 	private static ShapeBase findTopGroup(ShapeBase cur) 
 	{
 		// The walk climbs only through parents of node type 18 or 17. Any other parent type ends
 		// the walk with null, and reaching the root level returns that node.
 		while (!cur.isRootLevel()) 
 		{
 			if (!((cur.getParent().getNodeType() == 18) || (cur.getParent().getNodeType() == 17)))
 				return null;

 			cur = (ShapeBase)cur.getParent();
 		}

 		return cur;
 	}
}
