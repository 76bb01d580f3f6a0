/*
 * Turns a font element's color, face and size attributes into color, font-family and font-size
 * entries for the property merger. Each attribute adds nothing when it is missing or does not
 * parse.
 */
package app.layout2;

import app.core.StringUtils2;

final class FontTagHandler extends ElementStyleBase {
	@Override
	protected final void applyElementStyle(ViewState element, PropertyMap2 merger) {
		String colorName = element.getAttribute("color");
		CssValue color = CssValue.parseColor(colorName);
		if(color != null) {
			NamedItem property = new NamedItem("color", color, (byte) 0);
			merger.addEntry(property);
		}
		String fontFamily = element.getAttribute("face");
		if(fontFamily != null) {
			// A face made only of whitespace adds no font-family entry. Empty items between
			// commas, as in "a, ,b", are dropped, so only non-blank names become keywords.
			if(!StringUtils2.equalsNullSafe(StringUtils2.trim(fontFamily), "")) {
				String[] families = StringUtils2.splitChar(fontFamily, ',');
				CssValueList fonts = new CssValueList();
				for(String font : families) {
					String str = StringUtils2.trim(font);
					if(!StringUtils2.isEmpty(str)) {
						CssValue item = CssValue.parseKeyword(str);
						fonts.add(item);
					}
				}
				FontValue list = new FontValue(fonts);
				NamedItem property = new NamedItem("font-family", list);
				merger.addEntry(property);
			}
		}
		String size = element.getAttribute("size");
		CssValue fontSize = CssValue.parseFontSize(size);
		if(fontSize != null) {
			NamedItem property = new NamedItem("font-size", fontSize, (byte) 0);
			merger.addEntry(property);
		}
	}
}
