package app.layout2;

/**
 * A literal string of a CSS content value (a quoted string, or the empty text a quote keyword
 * stands for), written unchanged.
 */
final class ContentLiteral extends NodeHandler
{
	private final String text;

	ContentLiteral(String text)
	{
		this.text = text;
	}

	@Override
	final void visit(RtfWriter writer)
	{
		writer.writeString(this.text);
	}
}
