/*
 * Turns the attributes of an image-like element into CSS entries on a PropertyMap2. A hidden type
 * becomes display none, align becomes float or vertical-align, and height and width go through the
 * shared base helpers. hspace and vspace become paired margins, and a positive border becomes a
 * solid border on all four sides. Entries are appended in that order, so an hspace margin is added
 * after any margin the align block added for the same side.
 */
package app.layout2;

import app.core.SequenceConstants;
import app.core.StringIndexMap2;
import app.core.StringUtils2;

final class ImageAlignStyler extends ElementStyleBase
{
	/**
	 * Only the value 2 changes behaviour: it gives LEFT and RIGHT floats an extra 3.0 margin on
	 * the side facing the text.
	 */
	private int mode;

	ImageAlignStyler(int mode)
	{
		this.mode = mode;
	}

	/**
	 * The switch below depends on this order of names, so inserting or reordering a name shifts
	 * every case.
	 */
	private static final StringIndexMap2 ALIGN_NAMES = new StringIndexMap2("LEFT", "RIGHT", "TOP", "BASELINE", "TEXTTOP", "CENTER", "MIDDLE", "ABSMIDDLE", "ABSCENTER", "BOTTOM");

	@Override
	protected final void applyElementStyle(ViewState state, PropertyMap2 styler)
	{
		// A type attribute that matches "hidden" under the SIX comparison mode adds display none,
		// but alignment, size, margins and border are still added after it.
		if (StringUtils2.equalsMode(state.getAttributeOrDefault("type", ""), "hidden", SequenceConstants.SIX))
		{
			NamedItem p = new NamedItem("display", CssValue.NONE, (byte)0);
			styler.addEntry(p);
		}
		NamedItem p;
		// The align value is upper-cased in ASCII first, so "left" and "Left" both reach case 0. A
		// missing or unknown value gives an index outside 0..9, so no case runs and nothing is
		// added here.
		switch (ALIGN_NAMES.indexOf(StringUtils2.toUpperAscii(state.getAttributeOrDefault("align", ""))))
		{
			case 0:// LEFT
				styler.addEntry(new NamedItem("float", CssValue.LEFT, (byte)0));
				// In mode 2 a left float also gets margin-right 3.0 (unit code 6). In any other
				// mode only the float entry is added.
				if (mode == 2)
				{
					p = new NamedItem("margin-right", new LengthValue(3.0, 6), (byte)0);
				}
				else
				{
					break;
				}
				styler.addEntry(p);
				break;
			case 1:// RIGHT
				styler.addEntry(new NamedItem("float", CssValue.RIGHT, (byte)0));
				if (mode == 2)
				{
					p = new NamedItem("margin-left", new LengthValue(3.0, 6), (byte)0);
				}
				else
				{
					break;
				}
				styler.addEntry(p);
				break;
			case 2:// TOP
				p = new NamedItem("vertical-align", CssValue.TOP, (byte)0);
				styler.addEntry(p);
				break;
			case 3:// BASELINE
				p = new NamedItem("vertical-align", CssValue.BASELINE, (byte)0);
				styler.addEntry(p);
				break;
			case 4:// TEXTTOP
				p = new NamedItem("vertical-align", CssValue.TEXT_TOP, (byte)0);
				styler.addEntry(p);
				break;
			// All four centring names collapse to vertical-align middle.
			case 5:// CENTER
			case 6:// MIDDLE
			case 7:// ABSMIDDLE
			case 8:// ABSCENTER
				p = new NamedItem("vertical-align", CssValue.MIDDLE, (byte)0);
				styler.addEntry(p);
				break;
			case 9:// BOTTOM 
				p = new NamedItem("vertical-align", CssValue.BOTTOM, (byte)0);
				styler.addEntry(p);
				break;
		}

		ElementStyleBase.applyHeight(state, styler);
		ElementStyleBase.applyWidth(state, styler);
		// The same parsed value goes to both horizontal margins, and a null from parseNumber adds
		// nothing. In mode 2 with a LEFT or RIGHT align, this adds a second margin entry for that
		// side after the 3.0 one.
		CssValue margin = CssValue.parseNumber(state.getAttribute("hspace"));
		if (margin != null)
		{
			styler.addEntry(new NamedItem("margin-left", margin, (byte)0));
			styler.addEntry(new NamedItem("margin-right", margin, (byte)0));
		}
		margin = CssValue.parseNumber(state.getAttribute("vspace"));
		if (margin != null)
		{
			styler.addEntry(new NamedItem("margin-top", margin, (byte)0));
			styler.addEntry(new NamedItem("margin-bottom", margin, (byte)0));
		}
		// Zero or less adds no entries. One LengthValue instance is shared by all four border
		// widths.
		int border = OoxmlValues.parseNonNegativeInt(state.getAttribute("border"));
		if (border > 0)
		{
			LengthValue val = new LengthValue(border, 6);
			styler.addEntry(new NamedItem("border-top-width", val, (byte)0));
			styler.addEntry(new NamedItem("border-right-width", val, (byte)0));
			styler.addEntry(new NamedItem("border-bottom-width", val, (byte)0));
			styler.addEntry(new NamedItem("border-left-width", val, (byte)0));
			styler.addEntry(new NamedItem("border-top-style", CssValue.SOLID, (byte)0));
			styler.addEntry(new NamedItem("border-right-style", CssValue.SOLID, (byte)0));
			styler.addEntry(new NamedItem("border-bottom-style", CssValue.SOLID, (byte)0));
			styler.addEntry(new NamedItem("border-left-style", CssValue.SOLID, (byte)0));
		}
	}
}
