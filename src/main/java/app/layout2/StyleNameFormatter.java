package app.layout2;

/**
 * Names the RTF destination of a header or footer story. The story kinds are those of
 * ContentBlock.getStyleValue(): headers 0 (even), 1 (primary, odd) and 4 (first), footers 2 (even),
 * 3 (primary) and 5 (first).
 */
final class StyleNameFormatter
{
	private StyleNameFormatter()
	{
	}

	/**
	 * The destination control word for a story kind. The primary story is written as the right-page
	 * one ("\\headerr") when the document has different even and odd headers, else as the plain
	 * "\\header" that applies to every page.
	 */
	static String formatName(int storyKind, boolean evenAndOdd)
	{
		switch(storyKind)
		{
			case 0:
				return "\\headerl";
			case 1:
				return evenAndOdd ? "\\headerr" : "\\header";
			case 2:
				return "\\footerl";
			case 3:
				return evenAndOdd ? "\\footerr" : "\\footer";
			case 4:
				return "\\headerf";
			case 5:
				return "\\footerf";
			default:
				throw new IllegalArgumentException("Unknown header/footer kind: " + storyKind);
		}
	}
}
