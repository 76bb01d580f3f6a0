/*
 * Adds a monospace font-family to the element's properties, and adds white-space pre when the wrap
 * attribute matches "off" under comparison mode SIX. A missing attribute defaults to empty and
 * never matches.
 */
package app.layout2;

import app.core.SequenceConstants;
import app.core.StringUtils2;

final class FontStyleRule4 extends ElementStyleBase 
{
	@Override
	protected final void applyElementStyle(ViewState co, PropertyMap2 dest) 
	{
		dest.addEntry(new NamedItem("font-family", new FontValue(CssValue.MONOSPACE)));
		String v = co.getAttributeOrDefault("wrap", "");
		if (StringUtils2.equalsMode(v, "off", SequenceConstants.SIX)) 
			dest.addEntry(new NamedItem("white-space", CssValue.PRE, (byte)0));
	}
}
