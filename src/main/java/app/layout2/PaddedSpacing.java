/*
 * A container node whose text is wrapped on both sides by a run of backticks of the given count.
 * Any added content becomes a plain text child with normalized spaces.
 */
package app.layout2;

import app.core.StringUtils2;
import app.core.StringUtils3;

final class PaddedSpacing extends ContainerNode2
{
	private String padding;
	
	PaddedSpacing(int count)
	{
		this.padding = StringUtils2.repeat('`', count);
	}
	
	@Override
	final int getKind()
	{
		return 1;
	}
	
	@Override
	final boolean matchesAt(String s, int i)
	{
		// Never matches at any position.
		return false;
	}
	
	@Override
	final byte getType()
	{
		return 4;
	}
	
	@Override
	final String getText()
	{
		// Non-blank text gets one space on each side, so count 1 with text x gives "` x `". Blank
		// text stays bare, so count 1 with empty text gives "``".
		final String s = StringUtils3.isBlank(super.getText()) ? super.getText() : StringUtils2.format(" {0} ", super.getText());
		final Object[] args = { this.padding, s, this.padding };
		return StringUtils2.format("{0}{1}{2}", args);
	}
	
	final int getPaddingLength()
	{
		return this.padding.length();
	}
	
	@Override
	final boolean canContain(ContentNode2 content)
	{
		// Accepts every content, adds it as a plain text child, and always returns true.
		final String s = EscapeUtil.normalizeSpaces(content.getText());
		this.addChild(new PlainTextNode(s));
		return true;
	}
}
