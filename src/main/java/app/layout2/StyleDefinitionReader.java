/*
 * Reads a styleDef element into a ListStyle, or returns null when the cursor is on another
 * element. uniqueId becomes the name and minVer the parent name. title and desc children collect
 * into key-value arrays and styleLbl children into labeled styles, while catLst, scene3d and
 * extLst go to other readers, extLst through GraphicFrameReader. Every loop dispatches on the
 * child's position in attributeKeys and skips unknown children.
 */
package app.layout2;

import java.util.ArrayList;

final class StyleDefinitionReader extends app.layout2.ShapeTagHandler
{
	private static final app.core.StringIndexMap2 attributeKeys = new app.core.StringIndexMap2("title", "desc", "catLst", "styleLbl", "scene3d", "extLst", "style", "txPr", "sp3d", "flatTx");
	private AbstractBodyBuilder context;
	private app.layout2.ElementReader parser;
	private NumberingState styleContext;

	private StyleDefinitionReader(AbstractBodyBuilder readContext, NumberingState styleReadContext)
	{
		context = readContext;
		parser = readContext.getReader();
		styleContext = styleReadContext;
	}

	static ListStyle read(AbstractBodyBuilder readContext, NumberingState styleReadContext)
	{
		return new StyleDefinitionReader(readContext, styleReadContext).readStyleDefinition();
	}

	/**
	 * The z attribute of flatTx, parsed as a double with styleContext.
	 */
	private PrimaryStyle readTextPart()
	{
		return new PrimaryStyle(parser.parseDoubleAttr("z", styleContext));
	}

	/**
	 * sp3d sets the secondary style and flatTx the primary; a repeated child overwrites the
	 * earlier one.
	 */
	private ElementState2 readTextProperties()
	{
		ElementState2 textProperties = new ElementState2();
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
				textProperties.setSecondaryStyle(TextWarp.readShape3d(context, styleContext));
			}
		}
		return textProperties;
	}

	/**
	 * name defaults to empty. scene3d sets the layout, extLst the child items, style the border,
	 * txPr the paint and sp3d the font; a repeat overwrites the earlier value.
	 */
	private ElementState3 readStyleLabel()
	{
		ElementState3 styleLabel = new ElementState3();
		styleLabel.setLabel(parser.getStringAttr("name", ""));
		while (parser.isAtElement("styleLbl"))
		{
			switch (attributeKeys.indexOf(parser.currentName()))
			{
				case 4:
					styleLabel.setLayout(TextWarp.readScene3d(context, styleContext));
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
					styleLabel.setFont(TextWarp.readShape3d(context, styleContext));
					break;
				default:
					ShapeTagHandler.skipUnexpected(parser);
					break;
			}
		}
		return styleLabel;
	}

	private ListStyle readStyleDefinition()
	{
		if (!"styleDef".equals(parser.currentName()))
		{
			return null;
		}
		ListStyle styleDefinition = new ListStyle();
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
					// Collected in document order. Titles, descriptions and labels may repeat,
					// while a repeated catLst, scene3d or extLst overwrites.
					app.core.Lists.addAndGetIndex(titles, OrgChartReader.readLanguage(parser));
					break;
				case 1:
					app.core.Lists.addAndGetIndex(descriptions, OrgChartReader.readLanguage(parser));
					break;
				case 2:
					styleDefinition.setTabStops(OrgChartReader.readCategories(parser));
					break;
				case 3:
					app.core.Lists.addAndGetIndex(labels, readStyleLabel());
					break;
				case 4:
					styleDefinition.setDataStyle(TextWarp.readScene3d(context, styleContext));
					break;
				case 5:
					styleDefinition.setItems(app.layout2.GraphicFrameReader.read(context));
					break;
				default:
					ShapeTagHandler.skipUnexpected(parser);
					break;
			}
		}
		// Absent kinds give empty arrays.
		styleDefinition.setChildStyles((ElementState3[]) labels.toArray(new ElementState3[0]));
		styleDefinition.setHeaderStyles((KeyValuePair[]) titles.toArray(new KeyValuePair[0]));
		styleDefinition.setFooterStyles((KeyValuePair[]) descriptions.toArray(new KeyValuePair[0]));
		return styleDefinition;
	}
}
