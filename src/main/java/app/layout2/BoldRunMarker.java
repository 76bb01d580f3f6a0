/*
 * A node for a bold run: it wraps its inherited text in double asterisks and accepts any child.
 */
package app.layout2;

import app.core.StringUtils2;

final class BoldRunMarker extends ContainerNode2
{
	@Override
	final byte getType()
	{
		return 2;
	}

	@Override
	final String getText()
	{
		// For inner text "hi" the result is "**hi**".
		return StringUtils2.format("{0}{1}{2}", "**", super.getText(), "**");
	}

	@Override
	final int getKind()
	{
		return 1;
	}

	@Override
	final boolean canContain(ContentNode2 newChild)
	{
		// Bold runs can contain anything.
		addChild(newChild);
		// The child has already been added here, so returning true confirms the addition.
		return true;
	}

	@Override
	final boolean matchesAt(String text, int index)
	{
		return false;
	}
}
