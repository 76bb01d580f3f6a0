/*
 * Styles a list item as a block. The bullet is chosen by nesting depth, and a start padding of
 * 36.0 is added. A recognised type attribute then adds a second list-style-type entry after the
 * depth-based one.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.StringUtils2;
import java.util.Locale;

final class ListStyleRule extends ElementStyleBase {
	private static final StringIndexMap2 LIST_TYPES = new StringIndexMap2("disc",
			"circle", "square");

	@Override
	protected final void applyElementStyle(ViewState element, PropertyMap2 settings) {
		settings.addEntry(new NamedItem("display", CssValue.BLOCK, (byte)0));
		int nestingDepth = 0;
		NamedNode parent = element.getParent();

		// Counts list ancestors (ol, ul, dir, menu) and stops at two, since any depth of two or
		// more gets square. For example, an item inside a ul that sits inside an ol gives depth 2,
		// so square.
		while (parent != null && nestingDepth < 2) {
			if ("ol".equals(parent.getTag()) || "ul".equals(parent.getTag())
					|| "dir".equals(parent.getTag()) || "menu".equals(parent.getTag()))
				++nestingDepth;

			parent = parent.getParent();
		}

		StringValue nativeStyle;

		if (nestingDepth == 0) {
			nativeStyle = CssValue.DISC;
		} else if (nestingDepth == 1) {
			nativeStyle = CssValue.CIRCLE;
		} else {
			nativeStyle = CssValue.SQUARE;
		}

		settings.addEntry(new NamedItem("list-style-type", nativeStyle, (byte)0));
		settings.addEntry(new NamedItem("-aw-padding-start", new LengthValue(36.0D, 4), (byte)0));
		// A missing type reads as an empty string, matches no entry, and leaves only the
		// depth-based bullet.
		int typeIndex = LIST_TYPES.indexOf(element.getAttributeOrDefault("type", "")
				.toLowerCase(Locale.ROOT));
		NamedItem typeValue;

		switch (typeIndex) {
			case 0 :
				typeValue = new NamedItem("list-style-type", CssValue.DISC,
						(byte)0);
				break;

			case 1 :
				typeValue = new NamedItem("list-style-type",
						CssValue.CIRCLE, (byte)0);
				break;

			// Square adds its entry and returns directly, with the same effect as the break path
			// the other cases take.
			case 2 :
				settings.addEntry(new NamedItem("list-style-type",
						CssValue.SQUARE, (byte)0));
				return;

			default :
				// An unrecognised type adds no override.
				return;
		}

		settings.addEntry(typeValue);
	}
}
