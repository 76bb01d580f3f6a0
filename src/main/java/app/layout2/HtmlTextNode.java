/*
 * Holds one text node of the parsed HTML tree and writes it back as markup. accept sets the flag
 * that isBlock reports: true when selection info is tracked, otherwise the result of
 * OoxmlValues.containsSpecialChars(text, true). isInline is always false.
 */
package app.layout2;

import app.core.StringBuilders;
import app.core.StringUtils3;

class HtmlTextNode extends LayoutNode4
{

	HtmlTextNode(String text)
	{
		StringUtils3.isNotEmpty(text);
		this.text = text;
	}

	private String text;
	private boolean valid;

	@Override
	final boolean isBlock()
	{
		return valid;
	}

	@Override
	final boolean isInline()
	{
		return false;
	}

	final String getText()
	{
		return this.text;
	}

	@Override
	protected final boolean accept(boolean validated, boolean trackSelectionInfo)
	{
		// Without validation the node is still accepted, and the flag keeps whatever value it had
		// before.
		if (!validated)
			return true;

		String text = this.text;
		if (trackSelectionInfo)
		{
			StringUtils3.isNotEmpty(text);
			this.valid = true;
		}
		else
		{
			boolean selectionText = OoxmlValues.containsSpecialChars(text, true);
			this.valid = selectionText;
		}
		return true;
	}

	/**
	 * Only &, <, > and the non-breaking space become entities; every other char is copied
	 * unchanged. For example, "a<b" gives "a&lt;b".
	 */
	@Override
	final void appendTo(StringBuilder builder, NamespaceContext context)
	{
		for (int i = 0; i < this.text.length(); i++)
		{
			char ch = this.text.charAt(i);

			String genericPrefix = null;
			switch (ch)
			{
				case '&':
					genericPrefix = "&amp;";
					break;

				case '<':
					genericPrefix = "&lt;";
					break;

				case '>':
					genericPrefix = "&gt;";
					break;

				case '\u00a0': // Non-breaking space
					genericPrefix = "&#xa0;";
					break;
				default:
					// A plain char is written here, and continue skips the entity append below, so
					// each char goes out exactly once.
					builder.append(ch);
					continue;
			}

			StringBuilders.appendIfNotNull(builder, genericPrefix);
		}
	}

}
