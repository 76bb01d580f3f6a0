/*
 * Reads an extension list, whose ext children are keyed by a uri attribute, into a ChildList of
 * DocumentPart entries. For each ext, readGraphicFrame captures the outer XML and the namespaces
 * in scope, then swaps the parser field to a context reading just that fragment. It dispatches on
 * the uri to a helper for the matching payload, then assigns the reader popContext returns. Each
 * helper scans children, skips unmatched ones and returns on its first match. An unknown uri keeps
 * the raw XML as the entry path and collects embed ids with their bytes.
 */
package app.layout2;

final class GraphicFrameReader extends ShapeTagHandler
{
	/**
	 * Positions are the contract: 0 is ext, 1 to 12 are the uris readGraphicFrame dispatches on,
	 * and 13 onwards are element and attribute names the helpers match by index.
	 */
	private static final app.core.StringIndexMap2 attributeKeys = new app.core.StringIndexMap2("ext", "{E40237B7-FDA0-4F09-8148-C483321AD2D9}", "{909E8E84-426E-40DD-AFC4-6F175D3DCCD1}", "{28A0092B-C50C-407E-A947-70E740481C1C}", "{CE6537A1-D6FC-4f65-9D91-7224C49458BB}", "{02D57815-91ED-43cb-92C2-25804820EDAC}", "{C3380CC4-5D6E-409C-BE32-E72D297353CC}", "{C809E66F-F1BF-436E-b5F7-EEA9579F0CBA}", "http://schemas.microsoft.com/office/drawing/2008/diagram", "{91240B29-F687-4F45-9708-019B960494DF}", "{6F2FDCE9-48DA-4B69-8628-5D25D57E5C99}", "{96DAC541-7B7A-43D3-8B79-37D633B846F1}", "{C183D7F6-B498-43B3-948B-1728B52AA6E4}", "dataModelExt", "webVideoPr", "embeddedHtml", "w", "h", "hiddenLine", "useLocalDpi", "decorative", "cNvPr", "hiddenFill", "noFill", "grpFill", "pattFill", "blipFill", "gradFill", "solidFill", "invertSolidFillFmt", "spPr", "hlinkClick", "hlinkHover", "svgBlip");
	private AbstractBodyBuilder context;
	private app.layout2.ElementReader parser;

	private GraphicFrameReader(AbstractBodyBuilder readContext)
	{
		context = readContext;
		parser = readContext.getReader();
	}

	/**
	 * The val attribute of the first useLocalDpi child, defaulting to false; false when there is
	 * no such child.
	 */
	private boolean readVisibility()
	{
		while (parser.isAtElement("ext"))
		{
			if (attributeKeys.indexOf(parser.currentName()) == 19)
			{
				return parser.getBoolAttr("val", false);
			}
			skipUnexpected(parser);
		}
		return false;
	}

	/**
	 * First hiddenLine child parsed as a line; null when absent.
	 */
	private ChartProperties readHyperlink()
	{
		while (parser.isAtElement("ext"))
		{
			if (attributeKeys.indexOf(parser.currentName()) == 18)
			{
				return LineStyleParser.parseLine(context);
			}
			skipUnexpected(parser);
		}
		return null;
	}

	/**
	 * Reads attributes of the current element, not its children: embeddedHtml as label, and w and
	 * h as doubles, so w="2.5" gives width 2.5. Other attributes are reported as errors and
	 * ignored.
	 */
	private Dimensions2 readExtensionList()
	{
		Dimensions2 properties = new Dimensions2();
		while (parser.moveToNextAttribute())
		{
			switch (attributeKeys.indexOf(parser.currentName()))
			{
				case 15:
					properties.setLabel(parser.getValue());
					break;
				case 16:
					properties.setWidth(parser.getDoubleValue());
					break;
				case 17:
					properties.setHeight(parser.getDoubleValue());
					break;
				default:
					app.layout2.ElementReader reader = parser;
					reader.reportError(16777216, 14, app.core.StringUtils2.format("Unexpected attribute '{0}' is occurred while reading document, ignored.", reader.currentName()));
					break;
			}
		}
		return properties;
	}

	/**
	 * On the first webVideoPr child, a "wp15" value marks the unit metrics used before that
	 * element's attributes are read.
	 */
	private Dimensions2 readExtensionBlock()
	{
		while (parser.isAtElement("ext"))
		{
			if (attributeKeys.indexOf(parser.currentName()) == 14)
			{
				if ("wp15".equals(parser.currentValue()))
				{
					context.getUnitMetrics().markUsed();
				}
				return readExtensionList();
			}
			skipUnexpected(parser);
		}
		return null;
	}

	/**
	 * relId of the first dataModelExt child, or empty.
	 */
	private String readRelationId()
	{
		while (parser.isAtElement("ext"))
		{
			if (attributeKeys.indexOf(parser.currentName()) == 13)
			{
				return parser.getStringAttr("relId", "");
			}
			skipUnexpected(parser);
		}
		return "";
	}

	/**
	 * Reads the children of whatever element the cursor is on; returns an empty list when
	 * isAtElement fails for it.
	 */
	private app.core.ChildList<DocumentPart> readGraphicFrames()
	{
		app.core.ChildList<DocumentPart> children = new app.core.ChildList<>();
		String currentName = parser.currentName();
		if (!parser.isAtElement(currentName))
		{
			return children;
		}
		while (parser.readChildOf(currentName))
		{
			readGraphicFrame(children);
		}
		return children;
	}

	public static app.core.ChildList<DocumentPart> read(AbstractBodyBuilder readContext)
	{
		return new GraphicFrameReader(readContext).readGraphicFrames();
	}

	private void readGraphicFrame(app.core.ChildList<DocumentPart> childList)
	{
		if (attributeKeys.indexOf(parser.currentName()) != 0)
		{
			skipUnexpected(parser);
			return;
		}
		String uri = parser.getStringAttr("uri", "");
		DocumentPart entry = new DocumentPart(uri, null);
		// The namespaces in scope are taken before the cursor moves past the element, so the
		// element's markup can be read again on its own.
		java.util.Map<String, String> namespacesInScope = parser.getNamespaces();
		String readAttributes = parser.readOuterXml();
		// The helpers below read through this fragment reader until the popContext assignment at
		// the end, so the two must stay paired.
		parser = context.createContextWithAttrs(readAttributes, namespacesInScope);
		switch (GraphicFrameReader.attributeKeys.indexOf(uri))
		{
			case 1:
				entry.setSettings(readDiagramShape());
				break;
			case 2:
				entry.setContent(readHyperlinkFill(entry));
				break;
			case 3:
				entry.setVisible(readVisibility());
				break;
			case 4:
				entry.setFonts(ChartReader2.parseExtensions(context));
				break;
			case 5:
				readPictureFill(entry, readAttributes);
				break;
			case 6:
				readEmbeddedFill(entry, readAttributes);
				break;
			case 7:
				entry.setLayout(readExtensionBlock());
				break;
			case 8:
				entry.setTitle(readRelationId());
				break;
			case 9:
				entry.setStyles(readHyperlink());
				break;
			case 10:
				entry.setSource(readFillExtension());
				break;
			case 11:
				entry.setBinaryData(readOleObject());
				break;
			case 12:
				entry.setModified(readFlagValue());
				break;
			default:
				// Unknown uri: the raw fragment is kept and the embed ids under it are collected.
				entry.setPath(readAttributes);
				readEmbeddedParts("ext", entry);
				break;
		}
		childList.put(entry.getName(), entry);
		parser = context.popContext();
	}

	/**
	 * A fill child (noFill to solidFill) is parsed only while the entry has no layout. Otherwise
	 * the child is skipped and scanning continues, ending in null.
	 */
	private LayoutBox3 readFillProperties(DocumentPart entry)
	{
		while (parser.isAtElement("hiddenFill"))
		{
			switch (attributeKeys.indexOf(parser.currentName()))
			{
				case 23:
				case 24:
				case 25:
				case 26:
				case 27:
				case 28:
					if (entry.getLayout() == null)
					{
						return FillParser.parseFillEntry(context);
					}
					break;
			}
			skipUnexpected(parser);
		}
		return null;
	}

	private void readEmbeddedFill(DocumentPart entry, String path)
	{
		entry.setLocale(ChartReader2.parseExtensionUri(context));
		entry.setPath(path);
	}

	/**
	 * The first hiddenFill child marks unit metrics used, then its fill is read.
	 */
	private LayoutBox3 readHyperlinkFill(DocumentPart entry)
	{
		while (parser.isAtElement("ext"))
		{
			if (attributeKeys.indexOf(parser.currentName()) == 22)
			{
				context.getUnitMetrics().markUsed();
				return readFillProperties(entry);
			}
			skipUnexpected(parser);
		}
		return null;
	}

	/**
	 * Stores the parsed series as the lists' raw value; if nothing is parsed, keeps the raw XML as
	 * path instead.
	 */
	private void readPictureFill(DocumentPart entry, String path)
	{
		StyleProperties3 objectRef = ChartReader2.parseExtensionSeries(context);
		if (objectRef != null)
		{
			entry.getLists().setRawValue(objectRef);
		}
		else
		{
			entry.setPath(path);
		}
	}

	/**
	 * Walks every element below depth first, finishing each one after its children. Each non-empty
	 * embed id is cached with its bytes, or with null when the context has no binary resource for
	 * it, so ids are kept even without data.
	 */
	private void readEmbeddedParts(String elementName, DocumentPart entry)
	{
		String currentName;
		byte[] data;
		while (parser.isAtElement(elementName))
		{
			String embedId = parser.getStringAttr("embed", "");
			if (app.core.StringUtils3.isNotEmpty(embedId))
			{
				if (context.hasBinaryResource(embedId))
				{
					data = context.readBytes(embedId);
				}
				else
				{
					data = null;
				}
				entry.getCache().add(embedId, data);
			}
			if (!parser.isEmptyElement())
			{
				currentName = parser.currentName();
				readEmbeddedParts(currentName, entry);
			}
			parser.finishElement();
		}
	}

	/**
	 * First svgBlip child parsed as a blip; null when absent.
	 */
	private Style readOleObject()
	{
		while (parser.isAtElement("ext"))
		{
			if (attributeKeys.indexOf(parser.currentName()) == 33)
			{
				return FillParser.parseBlip(context);
			}
			skipUnexpected(parser);
		}
		return null;
	}

	/**
	 * id defaults to 0 and name to null; hlinkClick and hlinkHover children parse as hyperlinks
	 * into the start and end cap.
	 */
	private TextStyle3 readDrawingShape()
	{
		int id = parser.getIntAttr("id", 0);
		String name = parser.getStringAttr("name", null);
		TextStyle3 properties = new TextStyle3(id, name);
		while (parser.isAtElement("cNvPr"))
		{
			switch (attributeKeys.indexOf(parser.currentName()))
			{
				case 31:
					properties.setStartCap(HyperlinkParser.parse(context));
					break;
				case 32:
					properties.setEndCap(HyperlinkParser.parse(context));
					break;
				default:
					skipUnexpected(parser);
					break;
			}
		}
		return properties;
	}

	/**
	 * An spPr child marks unit metrics used and is parsed into a new FormatState2.
	 */
	private FormatState2 readInvertFill()
	{
		while (parser.isAtElement("invertSolidFillFmt"))
		{
			if (attributeKeys.indexOf(parser.currentName()) == 30)
			{
				context.getUnitMetrics().markUsed();
				FormatState2 fillFormat = new FormatState2();
				ChartReader2.parseShapeProperties(context, fillFormat);
				return fillFormat;
			}
			skipUnexpected(parser);
		}
		return null;
	}

	private FormatState2 readFillExtension()
	{
		while (parser.isAtElement("ext"))
		{
			if (attributeKeys.indexOf(parser.currentName()) == 29)
			{
				return readInvertFill();
			}
			skipUnexpected(parser);
		}
		return null;
	}

	/**
	 * On the first cNvPr child, a "dgm14" value marks unit metrics used before the shape is read.
	 */
	private TextStyle3 readDiagramShape()
	{
		while (parser.isAtElement("ext"))
		{
			if (attributeKeys.indexOf(parser.currentName()) == 21)
			{
				if ("dgm14".equals(parser.currentValue()))
				{
					context.getUnitMetrics().markUsed();
				}
				return readDrawingShape();
			}
			skipUnexpected(parser);
		}
		return null;
	}

	/**
	 * val of the first decorative child, false by default.
	 */
	private boolean readFlagValue()
	{
		while (parser.isAtElement("ext"))
		{
			if (attributeKeys.indexOf(parser.currentName()) == 20)
			{
				return parser.getBoolAttr("val", false);
			}
			skipUnexpected(parser);
		}
		return false;
	}
}
