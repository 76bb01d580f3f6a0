package app.layout2;

import java.util.ArrayList;

final class StyleDefinitionReader extends app.layout2.ShapeTagHandler
{
	/**
	 * Indexes 4 to 8 are shared by readStyleLabel and readStyleDefinition, and 8 and 9 by
	 * readTextProperties. Reordering affects all three.
	 */
	private static final app.core.StringIndexMap2 attributeKeys = new app.core.StringIndexMap2("title", "desc", "catLst", "styleLbl", "scene3d", "extLst", "style", "txPr", "sp3d", "flatTx");
	private doc.convert.core.XmlReadContext context;
	private app.layout2.ElementReader parser;
	private doc.convert.core.StyleReadContext styleContext;

	private StyleDefinitionReader(doc.convert.core.XmlReadContext readContext, doc.convert.core.StyleReadContext styleReadContext)
	{
		context = readContext;
		parser = readContext.createParser();
		styleContext = styleReadContext;
	}

	static doc.convert.core.StyleDefinition read(doc.convert.core.XmlReadContext readContext, doc.convert.core.StyleReadContext styleReadContext)
	{
		return new StyleDefinitionReader(readContext, styleReadContext).readStyleDefinition();
	}

	/**
	 * Reads the z attribute as a double through the style context.
	 */
	private doc.convert.core.TextPart readTextPart()
	{
		doc.convert.core.TextPart textPart = new doc.convert.core.TextPart();
		textPart.setValue(parser.parseDoubleAttr("z", styleContext));
		return textPart;
	}

	/**
	 * Within txPr, sp3d sets the secondary style and flatTx the primary; other children are
	 * skipped. If a child repeats, the last one wins.
	 */
	private doc.convert.core.TextProperties readTextProperties()
	{
		doc.convert.core.TextProperties textProperties = new doc.convert.core.TextProperties();
		while (parser.isAtElement("txPr"))
		{
			int indexOf = attributeKeys.indexOf(parser.currentName());
			if (indexOf != 8)
			{
				if (indexOf != 9)
				{
					ShapeTagHandler.skipUnexpected(parser);
				}
				else
				{
					textProperties.setPrimaryStyle(readTextPart());
				}
			}
			else
			{
				textProperties.setSecondaryStyle(doc.convert.core.Scene3DReader.readShape3D(context, styleContext));
			}
		}
		return textProperties;
	}

	/**
	 * The name attribute (default "") is read before the children.
	 */
	private doc.convert.core.StyleLabel readStyleLabel()
	{
		doc.convert.core.StyleLabel styleLabel = new doc.convert.core.StyleLabel();
		styleLabel.setLabel(parser.getStringAttr("name", ""));
		while (parser.isAtElement("styleLbl"))
		{
			switch (attributeKeys.indexOf(parser.currentName()))
			{
				case 4:
					styleLabel.setLayout(doc.convert.core.Scene3DReader.readScene3D(context, styleContext));
					break;
				case 5:
					styleLabel.setChildItems(app.layout2.GraphicFrameReader.read(context));
					break;
				case 6:
					styleLabel.setBorder(app.layout2.StyleReader.read(parser, styleContext));
					break;
				case 7:
					styleLabel.setPaint(readTextProperties());
					break;
				case 8:
					styleLabel.setFont(doc.convert.core.Scene3DReader.readShape3D(context, styleContext));
					break;
				default:
					ShapeTagHandler.skipUnexpected(parser);
					break;
			}
		}
		return styleLabel;
	}

	/**
	 * Returns null unless the parser is on styleDef. title, desc and styleLbl may repeat and are
	 * kept in document order; other children overwrite on repeat.
	 */
	private doc.convert.core.StyleDefinition readStyleDefinition()
	{
		if (!"styleDef".equals(parser.currentName()))
		{
			return null;
		}
		doc.convert.core.StyleDefinition styleDefinition = new doc.convert.core.StyleDefinition();
		styleDefinition.setName(parser.getStringAttr("uniqueId", ""));
		styleDefinition.setParentName(parser.getStringAttr("minVer", ""));
		ArrayList labels = new ArrayList();
		ArrayList titles = new ArrayList();
		ArrayList descriptions = new ArrayList();
		while (parser.isAtElement("styleDef"))
		{
			switch (attributeKeys.indexOf(parser.currentName()))
			{
				case 0:
					app.core.Lists.addAndGetIndex(titles, CategoryReader.readLocalizedText(parser));
					break;
				case 1:
					app.core.Lists.addAndGetIndex(descriptions, CategoryReader.readLocalizedText(parser));
					break;
				case 2:
					styleDefinition.setTabStops(CategoryReader.readCategories(parser));
					break;
				case 3:
					app.core.Lists.addAndGetIndex(labels, readStyleLabel());
					break;
				case 4:
					styleDefinition.setDataStyle(doc.convert.core.Scene3DReader.readScene3D(context, styleContext));
					break;
				case 5:
					styleDefinition.setItems(app.layout2.GraphicFrameReader.read(context));
					break;
				default:
					ShapeTagHandler.skipUnexpected(parser);
					break;
			}
		}
		// The arrays are empty, never null, when no matching children were read.
		styleDefinition.setChildStyles((doc.convert.core.StyleLabel[]) labels.toArray(new doc.convert.core.StyleLabel[0]));
		styleDefinition.setHeaderStyles((doc.convert.core.LocalizedText[]) titles.toArray(new doc.convert.core.LocalizedText[0]));
		styleDefinition.setFooterStyles((doc.convert.core.LocalizedText[]) descriptions.toArray(new doc.convert.core.LocalizedText[0]));
		return styleDefinition;
	}
}
