/*
 * Reads a contentPart element into a ChartPart. parseContentPart checks the element name, puts the
 * new part in place of the current node, fills its container from readPartProperties and then
 * closes the node. readPartProperties reads the attributes and maps the part's internal
 * relationships before it walks the child elements, so the child readers can already look up
 * related resources by relationship id.
 */
package app.layout2;

import app.core.Relationship;
import app.core.OpcPart;
import app.core.StringIndexMap2;

/**
 * Handles parsing of content part elements.
 */
final class ContentPartParser extends ShapeTagHandler
{
	final private static StringIndexMap2 /* final */ contentPartChildTags = new StringIndexMap2("nvContentPartPr", "xfrm", "extLst", "nvPr");

	static ChartPart parseContentPart(final AbstractBodyBuilder context)
	{
		final ChartPart part;
		// Any other element leaves the context untouched and yields null.
		if(!"contentPart".equals(context.getReader().getElementName()))
		{
			return null;
		}
		else
		{
			part = new ChartPart(context.getStyles(), (byte)0);
			context.replaceCurrentNode(part);
			part.setContainer(readPartProperties(context));
			context.closeNode(18);
			return part;
		}
	}

	private static StyleState2 readPartProperties(final AbstractBodyBuilder context)
	{
		final StyleState2 ps = new StyleState2();
		final ElementReader reader = context.getReader();
		final NumberingState numberContext = context.getUnitMetrics();
		ps.setIndex(EnumConverter.parseBlackWhiteMode(reader.getAttribute("bwMode", "auto")));
		// The id attribute is resolved to the source part whose relationships feed the map below.
		ps.setSnapshot(context.getSourceResource(context.resolveName(reader.getAttribute("id", ""))));

		// Resolve every internal relationship of the part
		for(final Relationship relationship : ps.getSnapshot().getLinks().getRelationships())
		{
			// External targets are left out of the map.
			if(!relationship.isExternal())
			{
				final OpcPart resource = context.getSourceResource(ps.getSnapshot().resolveRelationshipTarget(relationship));
				ps.getStyleMap().put(relationship.getId(), resource);
			}
		}

		reader.moveToContent();
		final String elementName = reader.getElementName();
		do
		{
			// This is the loop's only exit, so each case below must move the reader past the
			// element it handles.
			if(!reader.isAtElement(elementName))
			{
				break;
			}

			switch(contentPartChildTags.indexOf(reader.getElementName()))
			{
			case 0:
				// The shape tree is created once and reused if this tag repeats.
				if(ps.getShapeTree() == null)
				{
					ps.setShapeTree(new HeadingFiveStyle());
				}
				DrawingXmlReader.readShapeTree(ps.getShapeTree(), context);
				break;

			case 1:
				ps.setTransform(TransformReader.readShapeTransform(reader, numberContext));
				break;

			case 2:
				ps.addFrame(GraphicFrameReader.read(context));
				break;

			case 3:
				skipUnsupported(reader);
				break;

			default:
				skipUnexpected(reader);
				break;
			}
		} while(true);
		return ps;
	}
}
