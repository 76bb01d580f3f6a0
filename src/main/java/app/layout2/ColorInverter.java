/*
 * Inverts a color's red, green and blue channels while keeping alpha, and writes an attribute
 * built from the given name and ":inv".
 */
package app.layout2;

import app.core.Color2;
import app.core.StringUtils2;

final class ColorInverter extends ComparableOrder {
	
	@Override
	public final ColorTransform copy() {
		return new ColorInverter();
	}
	
	@Override
	public final void apply(String mul, AttributeWriter z) {
		z.writeAttribute(StringUtils2.format("{0}:inv", mul), null);
	}

	@Override
	public final int getOrder() {
		return 0xf;
	}

	@Override
	public final Color2 transform(Color2 ecd) {
		// Each channel becomes 255 minus itself, so 40 becomes 215.
		return new Color2(ecd.getAlpha(), 255 - ecd.getRed(), 
				255 - ecd.getGreen(), 255 - ecd.getBlue());
	}

}
