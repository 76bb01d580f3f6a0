/*
 * Turns legacy presentation attributes of a body element into CSS property entries, all added with
 * flag byte 0. It always adds display block. It then adds a background image, four margins and a
 * text colour only when their attributes give a value, and leaves the background colour to
 * AttributeMapper.applyBgColor.
 */
package app.layout2;

final class BodyStyleMapper extends ElementStyleBase {
	private static void addBackgroundImage(ViewState element, PropertyMap2 properties) {
		String background = element.format("background");
		if (background != null) {
			UrlValue url = new UrlValue(background);
			// The attribute text becomes the URL value as it stands.
			properties.addEntry(new NamedItem("background-image", url, (byte) 0));
		}

	}

	// Returns the value of the first of the two attributes that is present
	private static CssValue parseMarginAttr(ViewState element, String[] names) {
		// The loop is fixed at two, so names must hold at least two entries. The first name is
		// checked first, so marginheight wins over topmargin when both are set.
		for (int i = 0; i < 2; ++i) {
			String value = element.format(names[i]);
			if (value != null) {
				return CssValue.parseInteger(value);
			}
		}

		return null;
	}

	@Override
	protected final void applyElementStyle(ViewState element, PropertyMap2 properties) {
		properties.addEntry(new NamedItem("display", CssValue.BLOCK, (byte) 0));
		addBackgroundImage(element, properties);
		// Vertical margins share marginheight and horizontal ones share marginwidth:
		// marginheight="8" with bottommargin="20" gives margin-top 8 and margin-bottom 8, because
		// marginheight is checked first.
		CssValue marginTop = parseMarginAttr(element, new String[] { "marginheight", "topmargin" });
		if (marginTop != null) {
			properties.addEntry(new NamedItem("margin-top", marginTop, (byte) 0));
		}

		CssValue marginRight = parseMarginAttr(element, new String[] { "marginwidth", "rightmargin" });
		if (marginRight != null) {
			properties.addEntry(new NamedItem("margin-right", marginRight, (byte) 0));
		}

		CssValue marginBottom = parseMarginAttr(element, new String[] { "marginheight", "bottommargin" });
		if (marginBottom != null) {
			properties.addEntry(new NamedItem("margin-bottom", marginBottom, (byte) 0));
		}

		CssValue marginLeft = parseMarginAttr(element, new String[] { "marginwidth", "leftmargin" });
		if (marginLeft != null) {
			properties.addEntry(new NamedItem("margin-left", marginLeft, (byte) 0));
		}

		AttributeMapper.applyBgColor(element, properties);
		CssValue textColor = CssValue.parseColor(element.format("text"));
		if (textColor != null) {
			properties.addEntry(new NamedItem("color", textColor, (byte) 0));
		}

	}
}
