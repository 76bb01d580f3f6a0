package app.layout2;

import app.core.StringIndexMap2;

/**
 * Adds block display, decimal numbering and a start padding of 36 in every case. A known type
 * attribute then adds a second list-style-type entry.
 */
final class OrderedListStyler extends ElementStyleBase
{
	private static final StringIndexMap2 typeCodes = new StringIndexMap2("1", "a", "A", "i", "I");

	@Override
	protected final void applyElementStyle(ViewState element, PropertyMap2 properties)
	{
		NamedItem display = new NamedItem("display", CssValue.BLOCK, (byte) 0);
		properties.addEntry(display);

		NamedItem listStyle = new NamedItem("list-style-type", CssValue.DECIMAL, (byte) 0);
		properties.addEntry(listStyle);

		NamedItem indent = new NamedItem("-aw-padding-start", new LengthValue(36.0, 4), (byte) 0);
		properties.addEntry(indent);

		// Read the attribute and see what type of list we need to apply. If there is no
		// type attribute then we just go with the default type decimal.
		int typeCode = typeCodes.indexOf(element.getAttribute("type"));
		// The index order of typeCodes matches these cases: "1" gives decimal, "a" lower-alpha,
		// "A" upper-alpha, "i" lower-roman and "I" upper-roman. Any other index returns early.
		switch (typeCode)
		{
		case 0:
			listStyle = new NamedItem("list-style-type", CssValue.DECIMAL, (byte) 0);
			break;
		case 1:
			listStyle = new NamedItem("list-style-type", CssValue.LOWER_ALPHA, (byte) 0);
			break;
		case 2:
			listStyle = new NamedItem("list-style-type", CssValue.UPPER_ALPHA, (byte) 0);
			break;
		case 3:
			listStyle = new NamedItem("list-style-type", CssValue.LOWER_ROMAN, (byte) 0);
			break;
		case 4:
			listStyle = new NamedItem("list-style-type", CssValue.UPPER_ROMAN, (byte) 0);
			break;
		default:
			// For any other type value don't set the list-style-type, just leave the default which we already set above
			return;
		}

		properties.addEntry(listStyle);
	}
}
