/*
 * Reads an ODF style:list-level-properties element into a ParagraphFormat. readListLevel first
 * handles the element's attributes, which set indents, alignment and size. Only when the
 * list-level-position-and-space-mode attribute is present, whatever its value, does it go on to
 * the child list-level-label-alignment element. That element's attributes can then override the
 * margins, the tab and the left indent.
 */
package app.layout2;

import app.core.SequenceConstants;
import app.core.StringIndexMap2;
import app.core.StringUtils2;

final class ListLevelReader {
	/**
	 * A name's position in this list is the case number that both attribute switches use.
	 */
	private static final StringIndexMap2 ATTRIBUTE_NAMES = new StringIndexMap2("space-before", "min-label-width",
			"min-label-distance", "text-align", "width", "height", "list-level-position-and-space-mode", "font-name",
			"vertical-pos", "vertical-rel", "y", "list-tab-stop-position", "text-indent", "margin-left",
			"label-followed-by");

	private static void readLabelAttributes(OdtImportContext context, ParagraphFormat style) {
		var r = context.getCurrentElement();
		while (r.moveToNextAttribute()) {
			String v = r.getValue();
			switch (ATTRIBUTE_NAMES.indexOf(r.getLocalName())) {
			case 11 -> style.setDefaultTab(LengthParser.toPoints(v));
			case 12 -> {
				// A percent indent is reported as unsupported but is still parsed as a length.
				if (StringUtils2.endsWithMode(v, "%", SequenceConstants.MATCH_MODE))
					context.reportUnsupportedValue("style:list-level-label-alignment", "fo:text-indent", "percent");
				style.getSpacing().setBorderB(LengthParser.toTwips(v));
			}
			case 13 -> style.getSpacing().setBorderA(LengthParser.toTwips(v));
			case 14 -> style.setLeftIndent(StyleValueMapper.tabLeaderCode(v));
			// Names outside indexes 11–14, including every list-level-properties name, are
			// reported as unexpected here.
			default -> context.reportUnexpectedAttribute("style:list-level-label-alignment", r.getLocalName());
			}
		}
	}

	private static void readLevelProperties(OdtImportContext context, ParagraphFormat style) {
		var r = context.getCurrentElement();
		while (r.moveToNextChild("list-level-properties")) {
			if ("list-level-label-alignment".equals(r.getLocalName()))
				readLabelAttributes(context, style);
			else
				r.skip();
		}
	}

	private static boolean readPropertiesStyle(OdtImportContext context, ParagraphFormat style) {
		// 1 is the default left indent; label-followed-by may replace it later.
		style.setLeftIndent(1);
		var r = context.getCurrentElement();
		int lin = 0;
		int lfin = 0;
		int sb = 0;
		boolean vps = false;
		while (r.moveToNextAttribute()) {
			String v = r.getValue();
			switch (ATTRIBUTE_NAMES.indexOf(r.getLocalName())) {
			case 0 -> sb = LengthParser.toTwips(v);
			case 1 -> lin = LengthParser.toTwips(v);
			case 2 -> lfin = LengthParser.toTwips(v);
			case 3 -> {
				if ("start".equals(v))
					context.reportUnsupportedValue("style:list-level-properties", "fo:text-align", v);
				style.setOutlineLevel(StyleValueMapper.textAlignFromName(v));
			}
			case 7, 8, 9, 10 -> context.reportUnsupportedNode(256, false, "style:list-level-properties");
			case 4 -> {
				if (style.hasListItem())
					style.getListItem().getPropertyTable().setValue2(4131, LengthParser.toPoints(v));
			}
			case 5 -> {
				if (style.hasListItem())
					style.getListItem().getPropertyTable().setValue2(4132, LengthParser.toPoints(v));
			}
			case 6 -> vps = true;
			default -> context.reportUnexpectedAttribute("style:list-level-properties", r.getLocalName());
			}
		}
		// Indents are combined only after every attribute has been read, so attribute order does
		// not change the result.
		applyIndents(style, lin, lfin, sb);
		return vps;
	}

	/**
	 * With outline level 2, the margin is min-label-width and the indent is width minus distance
	 * minus margin: 720 and 360 give 720 and -360. Otherwise space-before is added first: 360 plus
	 * 720 gives margin 1080 and indent 360-1080 = -720. A zero total keeps the existing borderA,
	 * which the subtraction then uses.
	 */
	private static void applyIndents(ParagraphFormat style, int lin, int lfin, int sb) {
		if (style.getOutlineLevel() == 2) {
			if (lin != 0)
				style.getSpacing().setBorderA(lin);
			style.getSpacing().setBorderB(lin - lfin - style.getSpacing().getBorderA());
		} else {
			lin += sb;
			if (lin != 0)
				style.getSpacing().setBorderA(lin);
			style.getSpacing().setBorderB(sb - style.getSpacing().getBorderA());
		}
	}

	static void readListLevel(OdtImportContext context, ParagraphFormat style) {
		if (readPropertiesStyle(context, style))
			readLevelProperties(context, style);
	}
}
