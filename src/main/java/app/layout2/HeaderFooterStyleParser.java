/*
 * Reads an ODF header or footer style into a DrawingState. readHeaderFooterStyle walks the style
 * element's children and passes the header-footer-properties child to parseHeaderFooter. That
 * method reads the element's attributes first and then its child elements, using the import
 * context's current reader. Margin attributes and three sizing attributes fill the DrawingState,
 * and every other attribute is reported to the context.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.TokenReader;

final class HeaderFooterStyleParser {
	/**
	 * A name's position in this list is its switch case below, so inserting or reordering names
	 * changes which case handles an attribute.
	 */
	private static final StringIndexMap2 styleAttributes = new StringIndexMap2(
			"min-height", "height", "dynamic-spacing", "background-color",
			"border", "border-bottom", "border-left", "border-right",
			"border-top", "padding", "padding-bottom", "padding-left",
			"padding-right", "padding-top",

			"border-line-width", "border-line-width-bottom",
			"border-line-width-left", "border-line-width-right",
			"border-line-width-top", "shadow");

	private static void parseAttributes(OdtImportContext context,
			DrawingState style) {
		ValueReader reader = context.getCurrentElement();
		while (reader.hasNext()) {
			// Margin attributes are consumed by the shared margin parser first, so only attributes
			// it does not take reach the switch.
			if (OdtImportContext.parseMargins(reader, style.getShading()))
				continue;
			switch (styleAttributes.indexOf(reader.getName())) {
			// As written, min-height goes to the left indent and height goes to the first-line
			// indent, both converted to twips. dynamic-spacing sets hidden only when its value is
			// exactly "true".
			case 0:
				style.setLeftIndent(LengthParser.toTwips(reader.getValue()));
				continue;
			case 1:
				style.setFirstIndent(LengthParser.toTwips(reader.getValue()));
				continue;
			case 2:
				style.setHidden("true".equals(reader.getValue()));
				continue;
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
				// Background, border, padding, line-width and shadow attributes are recognised but
				// are only reported as unsupported, with no value stored.
				context.reportUnsupportedNode(256, false,
						"style:header-footer-properties");
				continue;
			}
			// Only names absent from the table reach this point, because every listed index
			// continues the loop.
			context.reportUnexpectedAttribute(
					"style:header-footer-properties", reader.getName());
		}
	}

	private static void parseBackgroundImage(OdtImportContext context) {
		TokenReader reader = context.getCurrentElement();
		// Each background-image child is reported as unsupported, and any other child is skipped
		// whole.
		while (reader.readChildOf("header-footer-properties")) {
			if ("background-image".equals(reader.getName())) {
				context.reportUnsupportedNode(1, true,
						"style:header-footer-properties");
			} else {
				reader.skip();
			}
		}
	}

	/**
	 * Reads a style:header-style or style:footer-style element (elementName is its local name):
	 * the properties of its style:header-footer-properties child. Other children are skipped.
	 */
	static DrawingState readHeaderFooterStyle(OdtImportContext context, String elementName) {
		DrawingState style = new DrawingState();
		TokenReader reader = context.getCurrentElement();
		while (reader.readChildOf(elementName)) {
			if ("header-footer-properties".equals(reader.getName())) {
				parseHeaderFooter(context, style);
			} else {
				reader.skip();
			}
		}
		return style;
	}

	static void parseHeaderFooter(OdtImportContext context,
			DrawingState style) {
		ColumnInfo shape = new ColumnInfo();
		parseAttributes(context, style);
		parseBackgroundImage(context);
		if (shape.getCount() > 0)
			style.setShape(shape);
	}
}
