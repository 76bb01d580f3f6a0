package app.layout2;

import app.core.StringUtils2;

/**
 * Emphasis (italic) run: the node a delimiter run of length 1 ("*x*" or "_x_") yields.
 */
final class ItalicRunMarker extends ContainerNode2
{
	@Override
	final byte getType()
	{
		return 3;
	}

	@Override
	final String getText()
	{
		// Wraps the inner text in single asterisks: "x" becomes "*x*".
		return StringUtils2.format("{0}{1}{2}", "*", super.getText(), "*");
	}

	@Override
	final int getKind()
	{
		return 1;
	}

	@Override
	final boolean canContain(ContentNode2 newChild)
	{
		// Italic runs can contain anything.
		addChild(newChild);
		return true;
	}

	@Override
	final boolean matchesAt(String text, int index)
	{
		// Never matches at any position.
		return false;
	}
}
