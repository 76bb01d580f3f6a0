/*
 * Reads WordprocessingML table properties into a ParseContext by looking up each element or
 * attribute name's position in tblKeys and switching on it. parseTable handles tblPr children,
 * with the style flag deciding whether positioning is read and layout defaults are applied.
 * Anything it does not handle falls through to parseTableProp, which parseExceptions also uses for
 * tblPrEx. Borders, cell margins, layout type and floating-table distances have their own helpers.
 */
package app.layout2;

import app.core.StringIndexMap2;

final class TableParser {
	/**
	 * Case labels are positions in this list: 0 tblStyle, 1 tblpPr, 7 to 16 the tblpPr attributes,
	 * 17 to 26 tblW through annotation, and 27 to 32 top, left, bottom, right, insideH and
	 * insideV; reordering or inserting names changes every switch below.
	 */
	private static final StringIndexMap2 tblKeys = new StringIndexMap2("tblStyle", "tblpPr", "tblOverlap",
                "tblRtl", "bidiVisual", "tblStyleRowBandSize", "tblStyleColBandSize", "leftFromText", "rightFromText",
                "topFromText", "bottomFromText", "vertAnchor", "horzAnchor", "tblpXSpec", "tblpX", "tblpYSpec", "tblpY",
                "tblW", "jc", "tblCellSpacing", "tblInd", "tblBorders", "shd", "tblLayout", "tblCellMar", "tblLook",
                "annotation", "top", "left", "bottom", "right", "insideH", "insideV");

	private static void parseCellMargins(ParseContext context, ElementReader reader) {
		// Reads the children of tblCellMar: 27 top, 28 left, 29 bottom and 30 right set the four
		// margins, and any other child is skipped.
		while (reader.hasNextElement("tblCellMar")) {
			switch (tblKeys.indexOf(reader.getName())) {
			case 30:
				context.setCellMarginRight(reader.readWidthOrdinal(null));
				break;
			case 28:
				context.setCellMarginLeft(reader.readWidthOrdinal(null));
				break;
			case 29:
				context.setCellMarginBottom(reader.readWidthOrdinal(null));
				break;
			case 27:
				context.setCellMarginTop(reader.readWidthOrdinal(null));
				break;
			default:
				reader.skipCurrent();
				break;
			}
		}
	}

	private static void parseTableProp(ParseContext context, ScoreLayoutBase parser) {
		ElementReader reader = parser.getReader();
		switch (tblKeys.indexOf(reader.getName())) {
		case 17:
			context.setProperty(4230, reader.readWidthValue(null));
			break;
		case 18:
			context.setTableAlignment(AlignmentMapper.parseLineRule(
					reader.getAttribute("val", null), null));
			break;
		case 19: {
			// tblCellSpacing is stored only when an optional value was read.
			PreferredWidth spacing = reader.readOptionalValue(null);
			if (spacing != null) {
				context.setProperty(4290, spacing);
			}
			break;
		}
		case 20:
			context.setProperty(4340, reader.readWidthOrdinal(null));
			break;
		case 21:
			parseBorders(context, reader);
			break;
		case 22:
			context.setProperty(4330, reader.readTextProperties());
			break;
		case 23:
			parseBidi(context, reader);
			break;
		case 24:
			parseCellMargins(context, reader);
			break;
		case 25:
			// tblLook's hexadecimal val is mapped and stored under the same property that
			// parseTable seeds with 1536, so it replaces that seed.
			context.setProperty(4140, ParseContext.mapValue(ValueConverter
					.hexToInt(reader.getAttribute("val", null))));
			break;
		case 26:
			WordMarkupReader.writeRevisionBlock(parser, context);
			break;
		// Indices 0 to 16 also land here, so a tblStyle or tblpPr child of tblPrEx is skipped.
		default:
			reader.skipCurrent();
			break;
		}
	}

	/**
	 * Called for tblLayout: a type attribute of Fixed stores false, any other value stores true,
	 * and other attributes are ignored.
	 */
	private static void parseBidi(ParseContext context, ElementReader reader) {
		while (reader.moveToNextAttribute()) {
			if ("type".equals(reader.getName())) {
				context.setProperty(4240,
						!"Fixed".equals(reader.getText()));
			}
		}
	}

	static void parseExceptions(ParseContext context, ScoreLayoutBase parser) {
		// Only parseTableProp is applied to tblPrEx children, so no style, positioning, overlap or
		// band size is read from exceptions and no defaults are seeded.
		ElementReader reader = parser.getReader();
		while (reader.hasNextElement("tblPrEx")) {
			parseTableProp(context, parser);
		}
	}

	private static void parseBorders(ParseContext context, ElementReader reader) {
		// Maps top, left, bottom, right, insideH and insideV to their border properties and reads
		// each; other children are skipped and continue past the store, so nothing is set for
		// them.
		while (reader.hasNextElement("tblBorders")) {
			int name = 0;
			switch (tblKeys.indexOf(reader.getName())) {
			case 32:
				name = 4100;
				break;
			case 31:
				name = 4090;
				break;
			case 30:
				name = 4080;
				break;
			case 28:
				name = 4060;
				break;
			case 29:
				name = 4070;
				break;
			case 27:
				name = 4050;
				break;
			default:
				reader.skipCurrent();
				continue;
			}
			context.setProperty(name, reader.readTableProperties());
		}
	}

	static void parseTablePr(ParseContext context, ScoreLayoutBase parser) {
		parseTable(context, parser, true);
	}

	private static void parseDistances(ParseContext context, ElementReader reader) {
		// Walks the tblpPr attributes; the others store an int or a parsed keyword. Any attribute
		// name outside indices 7 to 16 throws IllegalArgumentException.
		while (reader.moveToNextAttribute()) {
			int name = 0;
			int value = 0;
			switch (tblKeys.indexOf(reader.getName())) {
			case 14:
				// tblpX and tblpY go through NodeUtils.shiftIfNonZero, as in the DOCX reader.
				NodeUtils.shiftIfNonZero(context, 4170, reader.readIntValue());
				continue;
			case 16:
				NodeUtils.shiftIfNonZero(context, 4190, reader.readIntValue());
				continue;
			case 7:
				name = 4210;
				value = reader.readIntValue();
				break;
			case 9:
				name = 4220;
				value = reader.readIntValue();
				break;
			case 8:
				name = 4270;
				value = reader.readIntValue();
				break;
			case 10:
				name = 4280;
				value = reader.readIntValue();
				break;
			case 12:
				name = 4150;
				value = EnumKeywords.parseBreakType(reader.getText());
				break;
			case 11:
				name = 4160;
				value = EnumKeywords.parseUnderlineType(reader.getText());
				break;
			case 15:
				name = 4200;
				value = EnumKeywords.parseBorderPosition(reader.getText());
				break;
			case 13:
				name = 4180;
				value = EnumKeywords.parseFrameAlignment(reader.getText());
				break;
			default:
				throw new IllegalArgumentException(
						"Specified argument was out of the range of valid values.\r\nParameter name: "
								+ reader.getName());
			}
			context.setProperty(name, value);
		}
	}

	static void parseTablePrNoStyle(ParseContext context, ScoreLayoutBase parser) {
		parseTable(context, parser, false);
	}

	private static void parseTable(ParseContext context, ScoreLayoutBase parser,
			boolean style) {
		ElementReader reader = parser.getReader();
		reader.moveToContent();
		{
			// A table-only host consumes the element without reading it.
			if (parser.getHost().isTableOnly()) {
				reader.finishElement();
				return;
			}
			// Without the style flag the layout is begun and property 4140 seeded with 1536 before
			// any child, so a later tblLook overrides it.
			if (!style) {
				context.beginLayout();
				context.setProperty(4140, 1536);
			}
			String name = reader.getName();
			while (reader.hasNextElement(name)) {
				int prop = 0;
				Object value = null;
				switch (tblKeys.indexOf(reader.getName())) {
				case 4:
					prop = 4380;
					value = reader.readBoolAttr();
					break;
				case 3:
					reader.skipCurrent();
					continue;
				case 2:
					// Only val Never stores false for tblOverlap; any other value stores nothing.
					if ("Never".equals(reader.getAttribute("val", null))) {
						prop = 4350;
						value = Boolean.FALSE;
						break;
					}
					continue;
				case 1:
					// Positioning is read only when not parsing a style.
					if (!style) {
						parseDistances(context, reader);
					}
					continue;
				case 0:
					// tblStyle's val is resolved to a style index through computeIndex, with 11 as
					// the second argument.
					context.setStyleIndex(parser.computeIndex(reader.getAttribute(
							"val", null), 11));
					continue;
				case 5:
					prop = 4500;
					value = reader.readIntAttr();
					break;
				case 6:
					prop = 4510;
					value = reader.readIntAttr();
					break;
				default:
					parseTableProp(context, parser);
					continue;
				}
				context.setProperty(prop, value);
			}
			{
				// The default font is applied, with 3, only without the style flag.
				if (!style) {
					parser.applyDefaultFont(context, 3);
				}
				return;
			}
		}
	}
}
