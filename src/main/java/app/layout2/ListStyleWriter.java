/*
 * Adds CSS for a list element: display list-item and a text-align value are always set, then the
 * type attribute is mapped to a list-style-type through LIST_TYPES.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.StringUtils2;
import java.util.Locale;

final class ListStyleWriter extends ElementStyleBase
{
	static private final StringIndexMap2 LIST_TYPES =
			new StringIndexMap2(
					"1",
					"a",
					"A",
					"i",
					"I",
					"disc",
					"circle", 
					"square");
	@Override
	protected final void applyElementStyle(ViewState state, PropertyMap2 link)
	{
		link.addEntry(new NamedItem("display", CssValue.LIST_ITEM, (byte)0));
		link.addEntry(new NamedItem("text-align", CssValue.AW_MATCH_PARENT, (byte)0));
		// 0 = decimal, 1 = lower alpha, 2 = upper alpha, 3 = lower roman, 4 = upper roman, 5 = disc, 6 = circle, 7 = square
		String type = state.getAttributeOrDefault("type", "");
		int id式 = ListStyleWriter.LIST_TYPES.indexOf(type);
		Object value=null;
	

		// This match is case-sensitive, so "a" and "A" pick lower and upper alpha, while a type
		// such as "DISC" matches nothing here.
		switch (id式)
		{
			case 1:
				value = new NamedItem("list-style-type", CssValue.LOWER_ALPHA, (byte)0);
				link.addEntry((NamedItem) value);
	
				break;
			case 2:
				value = new NamedItem("list-style-type", CssValue.UPPER_ALPHA, (byte)0);
				link.addEntry((NamedItem) value);
	
				break;
			case 3:
				value = new NamedItem("list-style-type", CssValue.LOWER_ROMAN, (byte)0);
				link.addEntry((NamedItem) value);
	
				break;
			case 4:
				value = new NamedItem("list-style-type", CssValue.UPPER_ROMAN, (byte)0);
				link.addEntry((NamedItem) value);
	
				break;
			case 0:
				value = new NamedItem("list-style-type", CssValue.DECIMAL, (byte)0);
				link.addEntry((NamedItem) value);
	
				break;
			
		}
		// Matched again against the lower-cased type; only indices 5 to 7 are used in this
		// switch.
		switch (LIST_TYPES.indexOf(type.toLowerCase(Locale.ROOT)))
		{
			// E.g. "Square" lowers to "square" and gets index 7 here, while "A" lowers to "a",
			// index 1, which this switch ignores; a type whose index has a case in neither switch
			// adds no list-style-type.
			case 5:
				value = new NamedItem("list-style-type", CssValue.DISC, (byte)0);
				link.addEntry((NamedItem) value);
				break;
			case 6:
				value = new NamedItem("list-style-type", CssValue.CIRCLE, (byte)0);
				link.addEntry((NamedItem) value);
				break;
			case 7:
				value = new NamedItem("list-style-type", CssValue.SQUARE, (byte)0);
				link.addEntry((NamedItem) value);
				break;
			 
		}
	}
}
