/*
 * Reads one sp, wsp or cxnSp element into a ChartPart whose container is a DmlShape. readShape
 * makes the part the current node, reads attributes, dispatches each child by its index in
 * TAG_NAMES, then closes node 18. If reading throws, parseDocument reports the failure through
 * ignoreShape, closes node 18, removes the node that was current and returns null. It also returns
 * null for any other tag.
 */
package app.layout2;

import app.core.StringIndexMap2;

final class ShapeParser extends ShapeTagHandler
{
	private ShapeParser(AbstractBodyBuilder reader)
	{
		this.reader = reader;
	}

	/**
	 * Switch cases use positions in this array, such as 3 for spPr and 16 for txbxContent, so
	 * reordering or inserting names changes the dispatch.
	 */
	private static final StringIndexMap2 TAG_NAMES = new StringIndexMap2(new String[]
	{
			"sp", "wsp", "cxnSp", "spPr", "style", "txbx", "linkedTxbx", "txSp", "txBody", "bodyPr", "txXfrm", "nvSpPr", "nvCxnSpPr", "cNvPr", "cNvSpPr", "cNvCnPr", "txbxContent"
	});
	private ChartPart shape;
	private AbstractBodyBuilder reader;

	static ChartPart read(AbstractBodyBuilder reader)
	{
		return new ShapeParser(reader).parseDocument();
	}

	private void readTextBoxes()
	{
		// The txbx id attribute, 0 when absent, becomes the part's depth value.
		this.shape.setDepthValue(this.reader.getReader().getIntAttribute("id", 0));
		while (this.reader.getReader().readChildOf("txbx"))
		{
			switch (TAG_NAMES.indexOf(this.reader.getReader().getLocalName()))
			{
				// txbxContent pushes the current node as context; every other child is skipped.
				case 16:
					RenderServices.getMeasureRegistry();
					ScoreLayoutBase s = this.reader;
					s.pushContext(s.getCurrentNode());
					break;
				default:
					skipUnexpected(this.reader.getReader());
					break;
			}
		}
	}

	private void readShape()
	{
		String tagName = reader.getReader().getLocalName();
		shape = new ChartPart(reader.getStyles(), (byte) 0);
		DmlShape groupShape = new DmlShape(tagId(tagName));
		this.shape.setContainer(groupShape);
		// Inserted once it has its DrawingML element: a group checks the object type of a child.
		this.reader.replaceCurrentNode(this.shape);
		// Object type 8 advances the unit metrics once for each such shape.
		if (groupShape.getObjectType() == 8)
			this.reader.getUnitMetrics().advance();
		groupShape.setNormalEastAsianFlow(this.reader.getReader().getBooleanAttribute("normalEastAsianFlow", false));
		groupShape.setModelId(FormatUtil.parseValue(this.reader.getReader().getAttribute("modelId", "")));
		// Returns the reader to the element after the attribute reads, so readChildOf walks its
		// children.
		this.reader.getReader().moveToElement();
		while (this.reader.getReader().readChildOf(tagName))
		{
			switch (TAG_NAMES.indexOf(this.reader.getReader().getLocalName()))
			{
				case 3:
					DrawingXmlReader.readShapeProperties(this.reader, groupShape);
					break;
				case 4:
					groupShape.setLineFormat(StyleReader.parseStyle(this.reader.getReader(), this.reader.getUnitMetrics()));
					break;
				case 5:
					this.readTextBoxes();
					break;
				case 6:
					// linkedTxbx stores its id and seq attributes, each 0 when absent.
					this.shape.setTempDepthValue(this.reader.getReader().getIntAttribute("id", 0));
					this.shape.setTempIndexValue(this.reader.getReader().getIntAttribute("seq", 0));
					break;
				case 7:
					groupShape.setOwner(TextBodyReader.readTextShape(this.reader));
					break;
				case 8:
					// txBody, bodyPr and txXfrm create the GraphicsState4 owner when they first
					// need it, so they work in any order and share one owner.
					if (groupShape.getOwner() == null)
						groupShape.setOwner(new GraphicsState4());
					TextBodyReader.readTextBody(this.reader, groupShape.getOwner().getTextState(), "txBody");
					break;
				case 9:
					if (groupShape.getOwner() == null)
						groupShape.setOwner(new GraphicsState4());
					TextBodyReader.readBodyProperties(reader, groupShape.getOwner().getTextState().getBodyProperties(), reader.getUnitMetrics());
					break;
				case 10:
					if (groupShape.getOwner() == null)
						groupShape.setOwner(new GraphicsState4());
					groupShape.getOwner().setPaintState(TransformReader.readShapeTransform(this.reader.getReader(), reader.getUnitMetrics()));
					break;
				case 11:
					// Non-visual tags create the layout node when they first need it. The first
					// such tag decides its kind: nvSpPr makes a SolidFillProperty, nvCxnSpPr a
					// RootLevelItem, and later tags reuse that node.
					if (groupShape.getLayoutNode() == null)
						groupShape.setLayoutNode(new SolidFillProperty());
					DrawingXmlReader.readShapeTree(groupShape.getLayoutNode(), this.reader);
					break;
				case 12:
					if (groupShape.getLayoutNode() == null)
						groupShape.setLayoutNode(new RootLevelItem());
					DrawingXmlReader.readShapeTree(groupShape.getLayoutNode(), this.reader);
					break;
				case 13:
					if (groupShape.getLayoutNode() == null)
					{
						// When cNvPr comes first, object type 1 gets a RootLevelItem and any other
						// type a SolidFillProperty.
						groupShape.setLayoutNode(groupShape.getObjectType()
								== 1 ? new RootLevelItem() : new SolidFillProperty());
					}

					groupShape.getLayoutNode().setOwner(DrawingXmlReader.readNonVisualProps(reader));
					break;
				case 14:
					// cNvSpPr and cNvCnPr read their style the same way either way; they differ
					// only in the kind of node they create.
					if (groupShape.getLayoutNode() == null)
					{
						groupShape.setLayoutNode(new SolidFillProperty());
						groupShape.getLayoutNode().setStyle(DrawingXmlReader.readShape(reader));
					}
					else
					{
						groupShape.getLayoutNode().setStyle(DrawingXmlReader.readShape(reader));
					}
					break;
				case 15:
					if (groupShape.getLayoutNode() == null)
					{
						groupShape.setLayoutNode(new RootLevelItem());
						groupShape.getLayoutNode().setStyle(DrawingXmlReader.readShape(reader));
					}
					else
					{
						groupShape.getLayoutNode().setStyle(DrawingXmlReader.readShape(reader));
					}
					break;
				default:
					ShapeTagHandler.skipUnexpected(reader.getReader());
					break;
			}
		}

		// Closed only after every child element has been consumed.
		reader.closeNode(18);
	}

	private ChartPart parseDocument()
	{
		try
		{
			int tag = TAG_NAMES.indexOf(reader.getReader().getLocalName());
			switch (tag)
			{
				case 0:
				case 1:
				case 2:
					readShape();
					return shape;
			}
		}
		catch (Exception ex)
		{
			ShapeTagHandler.ignoreShape(reader.getReader(), ex.getMessage());
			// Captured before node 18 is closed, so the node removed is the one current when the
			// failure happened.
			Node2 parent = reader.getCurrentNode();
			reader.closeNode(18);
			parent.remove();
		}

		return null;
	}
}
