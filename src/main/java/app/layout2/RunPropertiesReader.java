/*
 * Reads run-property elements from an ElementReader and records each value on a RunSource as a
 * numbered property through setValue2. visitLeaf drives visitChildren, which dispatches on the
 * element name. Most names are stored directly; the rest go to helpers that walk the element's
 * attributes with moveToNextAttribute. Unrecognized attribute names are reported and skipped.
 */
package app.layout2;

import app.core.Casts;
import app.layout2.NumberFormatHelper;
import app.core.StringIndexMap2;
import app.core.StringUtils3;

final class RunPropertiesReader extends NodeVisitor3 {
	/**
	 * A name's position in this list is the case number every switch in the class uses: 0 is
	 * rStyle, 19 is color and 60 is val. Element and attribute names share this one list, so
	 * inserting a name shifts every case after it.
	 */
	private static final StringIndexMap2 RPR_TAG_NAMES = new StringIndexMap2("rStyle", "rFonts", "font", "b", "b-cs", "i", "i-cs", "caps", "smallCaps", "strike",
			"dstrike", "outline", "shadow", "emboss", "imprint", "noProof", "vanish",
			"snapToGrid", "webHidden", "color", "spacing", "w", "kern",
			"position", "sz", "sz-cs", "highlight", "u", "effect", "bdr", "shd",
			"fitText", "vertAlign", "rtl", "cs", "em", "hyphen", "lang",
			"asianLayout", "specVanish", "sym", "annotation", "gridSpan", "r",
			"br", "lit", "nor", "scr", "sty", "brk", "aln", "id",
			"vert", "vert-compress", "combine", "combine-brackets", "ascii", "h-ansi",
			"fareast", "hint", "val", "rule", "bidi");

	/**
	 * This is the fallback for names that visitChildren has no case for. It reads lit, nor, scr,
	 * sty, brk and aln (positions 45 to 50), and only when scoreLayout.hasSystemBreak() is true.
	 * It returns false when that check fails or the name is unknown, and the caller then reports
	 * an import error.
	 */
	private static boolean readValueProperty(ScoreLayoutBase scoreLayout, RunSource runProps) {
		if (!scoreLayout.hasSystemBreak()) {
			return false;
		}

		ElementReader reader = scoreLayout.getFonts();
		switch (RPR_TAG_NAMES.indexOf(reader.getLocalName())) {
		case 45:
			runProps.setCapsFlag(reader.readBoolAttr());
			break;
		case 46:
			runProps.setStrikeFlag(reader.readBoolAttr());
			break;
		case 47:
			runProps.setKeepNext(AttributeValues.parseScript(reader.getAttribute("val", null)));
			break;
		case 48:
			runProps.setKeepLines(AttributeValues.parseStyle(reader.getAttribute("val", null)));
			break;
		case 49:
			runProps.setLevel(OmmlMathParser.parseAlignmentChar(reader));
			break;
		case 50:
			runProps.setBoldFlag(reader.readBoolAttr());
			break;
		default:
			return false;
		}

		return true;
	}

	/**
	 * Reads a lang element's attributes: val, bidi and fareast go to properties 380, 340 and 390
	 * as integers. flag becomes true only after a recognized attribute, because the default branch
	 * continues past the assignment. For example, an element with only bidi stores 340 and leaves
	 * 380 alone, while an element with no attributes sets 380 to 0.
	 */
	private static void readTextEffect(RunSource runProps, ElementReader reader) {
		boolean flag = false;
		while (reader.moveToNextAttribute()) {
			switch (RPR_TAG_NAMES.indexOf(reader.getLocalName())) {
			case 60:
				runProps.setValue2(380, NumberFormatHelper.parseInt(reader.getValue()));
				break;
			case 62:
				runProps.setValue2(340, NumberFormatHelper.parseInt(reader.getValue()));
				break;
			case 58:
				runProps.setValue2(390, NumberFormatHelper.parseInt(reader.getValue()));
				break;
			default:
				reader.reportError(65536, 13, reader.getLocalName());
				continue;
			}
			flag = true;
		}

		if (!flag) {
			runProps.setValue2(380, 0);
		}
	}

	/**
	 * Reads a hyphen element's attributes: rule goes to 460 as a parsed hint, and val goes to 470
	 * as its first character only, so a val of "ab" stores 'a'. An empty val is skipped, because
	 * charAt(0) would fail on it.
	 */
	private static void readCharValue(RunSource runProps, ElementReader reader) {
		while (reader.moveToNextAttribute()) {
			int property;
			Object value;
			switch (RPR_TAG_NAMES.indexOf(reader.getLocalName())) {
			case 61:
				property = 460;
				value = StyleValueNames.parseFontHint(reader.getValue());
				break;
			case 60:
				if (!StringUtils3.isNotEmpty(reader.getValue())) {
					continue;
				}

				property = 470;
				value = reader.getValue().charAt(0);
				break;
			default:
				reader.reportError(65536, 13, reader.getLocalName());
				continue;
			}

			runProps.setValue2(property, value);
		}
	}

	/**
	 * Reads a u element's attributes: color goes to 450 as a parsed color, and val goes to 140
	 * through parseBorderStyle.
	 */
	private static void readFontFamily(RunSource runProps, ElementReader reader) {
		while (reader.moveToNextAttribute()) {
			int property;
			Object value;
			switch (RPR_TAG_NAMES.indexOf(reader.getLocalName())) {
			case 19:
				property = 450;
				value = NameBuilder.parseColor(reader.getValue());
				break;
			case 60:
				property = 140;
				value = StyleValueNames.parseBorderStyle(reader.getValue());
				break;
			default:
				reader.reportError(65536, 13, reader.getLocalName());
				continue;
			}

			runProps.setValue2(property, value);
		}
	}

	/**
	 * Gathers an asianLayout element's id, vert, vert-compress, combine and combine-brackets
	 * attributes into one new CellFormat, stored once after the loop. The CellFormat is still
	 * passed on when no attribute matched.
	 */
	private static void readFitText(RunSource runProps, ElementReader reader) {
		CellFormat cellFormat = new CellFormat();
		while (reader.moveToNextAttribute()) {
			switch (RPR_TAG_NAMES.indexOf(reader.getLocalName())) {
			case 51:
				cellFormat.setWidth(NumberFormatHelper.parseInt(reader.getValue()));
				break;
			case 52:
				cellFormat.setVisible(reader.readOnOff());
				break;
			case 53:
				cellFormat.setSelected(reader.readOnOff());
				break;
			case 54:
				cellFormat.setEnabled(reader.readOnOff());
				break;
			case 55:
				cellFormat.setStyle(StyleValueNames.parseEnclosure(reader.getValue()));
				break;
			default:
				reader.reportError(65536, 13, reader.getLocalName());
				continue;
			}
		}

		runProps.setOutlineProperties(cellFormat);
	}

	/**
	 * Reads an rFonts element's attributes. cs, ascii, h-ansi and fareast pick a key (270, 230,
	 * 240 or 235) and share the applyLinkValue call after the switch. hint is stored directly as
	 * 400 and uses continue to bypass that shared call.
	 */
	@Override
	final void visitNode(ElementReader reader, RunSource runProps) {
		while (reader.moveToNextAttribute()) {
			int linkId;
			switch (RPR_TAG_NAMES.indexOf(reader.getLocalName())) {
			case 34:
				linkId = 270;
				break;
			case 56:
				linkId = 230;
				break;
			case 57:
				linkId = 240;
				break;
			case 58:
				linkId = 235;
				break;
			case 59:
				runProps.setValue2(400, StyleValueNames.parseFontHint(reader.getValue()));
				continue;
			default:
				reader.reportError(65536, 13, reader.getLocalName());
				continue;
			}

			NameBuilder.applyLinkValue(runProps, linkId, reader.getValue(), false);
		}
	}

	/**
	 * When the host node is skipped, finishElement consumes the whole element and nothing is read.
	 * Otherwise visitChildren is called for as long as reader.isAtElement("rPr") holds, with
	 * inline always false.
	 */
	@Override
	final void visitLeaf(ScoreLayoutBase scoreLayout, RunSource runProps) {
		ElementReader reader = scoreLayout.getFonts();
		LoadOptions currentNode = scoreLayout.getHost();
		if (currentNode.isSkipped()) {
			reader.finishElement();
			return;
		}

		while (reader.isAtElement("rPr")) {
			visitChildren(scoreLayout, runProps, false);
		}
	}

	/**
	 * Most cases map one element to one fixed key, reading on/off values with readOnOffAttr and
	 * numbers with readIntAttr. Elements that carry several attributes go to the helpers above.
	 */
	@Override
	final void visitChildren(ScoreLayoutBase scoreLayout, RunSource runProps, boolean inline) {

		ElementReader reader = scoreLayout.getFonts();
		ContentNode4 currentNode;

		switch (RPR_TAG_NAMES.indexOf(reader.getLocalName())) {
		case 0:
			runProps.setValue2(50, scoreLayout.computeIndex(reader.getAttribute("val", null), 10));
			break;
		case 1:
			visitNode(reader, runProps);
			return;
		// font elements are accepted without storing anything, so they are not reported as errors.
		case 2:
			return;
		case 3:
			runProps.setValue2(60, reader.readOnOffAttr());
			return;
		case 4:
			runProps.setValue2(250, reader.readOnOffAttr());
			return;
		case 5:
			runProps.setValue2(70, reader.readOnOffAttr());
			return;
		case 6:
			runProps.setValue2(260, reader.readOnOffAttr());
			return;
		case 7:
			runProps.setValue2(120, reader.readOnOffAttr());
			return;
		case 8:
			runProps.setValue2(110, reader.readOnOffAttr());
			return;
		case 9:
			runProps.setValue2(80, reader.readOnOffAttr());
			return;
		case 10:
			runProps.setValue2(300, reader.readOnOffAttr());
			return;
		case 11:
			runProps.setValue2(90, reader.readOnOffAttr());
			return;
		case 12:
			runProps.setValue2(100, reader.readOnOffAttr());
			return;
		case 13:
			runProps.setValue2(170, reader.readOnOffAttr());
			return;
		case 14:
			runProps.setValue2(180, reader.readOnOffAttr());
			return;
		case 15:
			runProps.setValue2(440, reader.readOnOffAttr());
			return;
		case 16:
			runProps.setValue2(130, reader.readOnOffAttr());
			return;
		case 17:
			runProps.setValue2(330, reader.readOnOffAttr());
			return;
		case 18:
			runProps.setValue2(132, reader.readOnOffAttr());
			return;
		case 19: {
			String color = reader.getAttribute("val", null);
			// A color element without a val attribute stores nothing.
			if (color != null) {
				runProps.setValue2(160, NameBuilder.parseColor(color));
			}
			return;
		}
		case 20:
			runProps.setValue2(150, reader.readIntAttr());
			return;
		case 21:
			runProps.setValue2(290, reader.readIntAttr());
			return;
		case 22:
			runProps.setValue2(220, reader.readIntAttr());
			return;
		case 23:
			runProps.setValue2(200, reader.readIntAttr());
			return;
		case 24:
			runProps.setValue2(190, reader.readIntAttr());
			return;
		case 25:
			runProps.setValue2(350, reader.readIntAttr());
			return;
		case 26:
			runProps.setValue2(20, StyleValueNames.parseColor(reader.getAttribute("val", null)));
			return;
		case 27:
			readFontFamily(runProps, reader);
			return;
		case 28:
			runProps.setValue2(310, StyleValueNames.parseBlinkType(reader.getAttribute("val", null)));
			return;
		case 29:
			runProps.setValue2(360, reader.readTableProperties());
			return;
		case 30:
			runProps.setValue2(370, reader.readTextProperties());
			return;
		case 31: {
			// Both values are stored together as one IntPair4: readIntAttr's value first, then id,
			// which defaults to 0 when absent.
			int revId = reader.getIntAttribute("id", 0);
			int dateStart = reader.readIntAttr();
			runProps.setValue2(880, new IntPair4(dateStart, revId));
			return;
		}
		case 32: {
			String fontKey = reader.getAttribute("val", null);
			runProps.setValue2(210, StyleValueNames.parseVerticalAlign(fontKey));
			return;
		}
		case 33:
			runProps.setValue2(265, reader.readOnOffAttr());
			return;
		case 34:
			runProps.setValue2(268, reader.readOnOffAttr());
			return;
		case 35:
			runProps.setValue2(770, StyleValueNames.parseEmphasisMark(reader.getAttribute("val", null)));
			return;
		case 36:
			readCharValue(runProps, reader);
			return;
		case 37:
			readTextEffect(runProps, reader);
			return;
		case 38:
			readFitText(runProps, reader);
			return;
		case 39:
			runProps.setValue2(10, reader.readOnOffAttr());
			return;
		case 40:
			// sym is consumed whole, so its content is neither read nor reported.
			reader.finishElement();
			return;
		case 41:
			// The annotation and r elements are handed to shared readers from RenderServices,
			// which receive the whole scoreLayout.
			RenderServices.getStyleRegistry().writeRunContent(runProps, scoreLayout);
			return;
		case 42:
			currentNode = scoreLayout.getCurrentNode();
			// gridSpan is stored on the nearest ancestor of type 7, not on runProps. If Casts.cast
			// yields null, the value is dropped without an error.
			PropertyElement paraProps = Casts.cast(currentNode.getAncestorOfType(7), PropertyElement.class);
			if (paraProps != null) {
				paraProps.getProperties().setValue2(3900, reader.readIntAttr());
				return;
			}
			return;
		case 43:
			RenderServices.getParagraphFactory().readRun(scoreLayout);
			return;
		case 44:
			// The break character (w:br type) is appended to the reader's buffer, not stored on runProps.
			reader.getTextBuffer().append(ElementHandlerBase.readBreak(reader));
			return;
		default:
			// The import error is reported only after readValueProperty also declines the name.
			if (!readValueProperty(scoreLayout, runProps)) {
				reader.reportImportError();
			}

			break;
		}
	}
}
