package app.layout2;

/**
 * Reads a DrawingML style element (a:style, wps:style, dgm:style): the theme references lnRef,
 * fillRef, effectRef and fontRef, each an index with an optional color. The inverse of
 * {@link ShapeStyleWriter#writeStyleElement}, so the StyleSet parts are filled the same way: lnRef
 * into getText, fillRef into getLine, effectRef into getFill and fontRef into getEffect.
 */
final class StyleReader
{
	private StyleReader()
	{
	}

	/** Same as {@link #read}: reads the style element the reader stands on. */
	static StyleSet parseStyle(ElementReader reader, NumberingState metrics)
	{
		return read(reader, metrics);
	}

	/** Reads the style element the reader stands on; an unknown child is skipped. */
	static StyleSet read(ElementReader reader, NumberingState metrics)
	{
		StyleSet style = new StyleSet();
		String elementName = reader.getName();
		while (reader.readToNextChild(elementName))
		{
			String name = reader.getName();
			int colon = name.indexOf(':');
			switch (colon >= 0 ? name.substring(colon + 1) : name)
			{
				case "lnRef":
					style.getText().setLevel(reader.getIntAttr("idx", 0));
					readColor(reader, metrics, style.getText());
					break;
				case "fillRef":
					style.getLine().setLevel(reader.getIntAttr("idx", 0));
					readColor(reader, metrics, style.getLine());
					break;
				case "effectRef":
					style.getFill().setPosition(reader.getIntAttr("idx", 0));
					readColor(reader, metrics, style.getFill());
					break;
				case "fontRef":
					style.getEffect().setPageIndex(toFontIndex(reader.getAttribute("idx", "none")));
					readColor(reader, metrics, style.getEffect());
					break;
				default:
					reader.skip();
					break;
			}
		}
		return style;
	}

	/** The reference's color child, if any parses; the last one wins. */
	private static void readColor(ElementReader reader, NumberingState metrics, CopyableNode reference)
	{
		String elementName = reader.getName();
		while (reader.readToNextChild(elementName))
		{
			Color3 color = ColorParser2.parseColor(reader, metrics);
			if (color != null)
			{
				reference.setOwner(color);
			}
		}
	}

	/** ST_FontCollectionIndex: major 0, minor 1, none 2 (as ShapeStyleWriter writes them). */
	private static int toFontIndex(String value)
	{
		switch (value)
		{
			case "major":
				return 0;
			case "minor":
				return 1;
			default:
				return 2;
		}
	}
}
