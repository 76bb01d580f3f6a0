package app.layout2;

/**
 * Writes an Office Math element of an HTML export as MathML. The element's text is put out as one
 * mtext token inside a math element; a display equation (asBlock) gets display="block".
 */
final class HtmlMathWriter
{
	private static final String MATHML_NAMESPACE = "http://www.w3.org/1998/Math/MathML";

	private HtmlMathWriter()
	{
	}

	static void write(MathElement element, ElementSink sink, boolean asBlock)
	{
		sink.setName("math");
		sink.setAttribute("xmlns", MATHML_NAMESPACE);
		if (asBlock)
			sink.setAttribute("display", "block");
		String text = element.getText();
		if (text != null && text.length() > 0)
		{
			sink.setName("mtext");
			sink.setId(escape(text));
			sink.clear();
		}
		sink.clear();
	}

	/** Escapes the characters that are markup in element content. */
	private static String escape(String text)
	{
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '&':
					sb.append("&amp;");
					break;
				case '<':
					sb.append("&lt;");
					break;
				case '>':
					sb.append("&gt;");
					break;
				default:
					if (c >= ' ' || c == '\t')
						sb.append(c);
					break;
			}
		}
		return sb.toString();
	}
}
