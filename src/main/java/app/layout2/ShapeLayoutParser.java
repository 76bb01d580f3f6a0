/*
 * Reads rule entries from a shapelayout element into a map keyed by idref. readDocument walks the
 * document's children down through shapelayout, rules, r and proxy. Each level reads children
 * until its own end tag and reports an import error for any unexpected element.
 */
package app.layout2;

import app.core.MapUtil;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.Map;

final class ShapeLayoutParser {
	/**
	 * Used for both element and attribute lookups: indices 0 and 1 are shapelayout children, and 2
	 * to 5 are proxy attributes.
	 */
	private static final StringIndexMap2 ELEMENT_NAMES = new StringIndexMap2("rules", "idmap", "start", "end", "idref", "connectloc");

	private static void reportUnsupportedTag(ElementReader reader) {
		reader.reportError(65536, 2, StringUtils2.format("Tag with name '{0}' is not supported.", reader.getLocalName()));
	}

	private static void readRule(ElementReader reader, Map<String, TextSegment> rules) {
		TextSegment text = new TextSegment();
		String idref = "";
		while (reader.moveToNextAttribute()) {
			if ("idref".equals(reader.getLocalName())) {
				idref = reader.getValue();
			}
		}
		while (reader.readNextChild("r")) {
			if ("proxy".equals(reader.getLocalName())) {
				readEndpoints(reader, text);
			} else {
				reader.reportImportError();
			}
		}
		// A rule is kept only when both endpoints gave a value, and the first rule for an idref
		// wins, so later duplicates are dropped. Example: a start proxy with idref A and an end
		// proxy with idref B store text A and style B.
		if (StringUtils3.isNotEmpty(text.text) && StringUtils3.isNotEmpty(text.style) && !rules.containsKey(idref)) {
			MapUtil.add(rules, idref, text);
		}
	}

	private static void readRules(ElementReader reader, Map<String, TextSegment> rules) {
		while (reader.readNextChild("rules")) {
			if ("r".equals(reader.getLocalName())) {
				readRule(reader, rules);
			} else {
				reader.reportImportError();
			}
		}
	}

	private static void readShapeLayout(ElementReader reader, Map<String, TextSegment> rules) {
		while (reader.readNextChild("shapelayout")) {
			switch (ELEMENT_NAMES.indexOf(reader.getLocalName())) {
			case 0:
				readRules(reader, rules);
				break;
			// idmap is accepted without taking any data from it.
			case 1:
				break;
			default:
				reader.reportImportError();
			}
		}
	}

	private static void readEndpoints(ElementReader reader, TextSegment text) {
		// "start" and "end" select which endpoint the element's idref and connectloc belong to
		boolean start = false;
		String value = null;
		int loc = 0;
		boolean hasLoc = false;
		while (reader.moveToNextAttribute()) {
			switch (ELEMENT_NAMES.indexOf(reader.getLocalName())) {
			case 2:
				start = true;
				break;
			case 3:
				start = false;
				break;
			case 4:
				value = reader.getValue();
				break;
			case 5:
				loc = reader.getIntValue();
				hasLoc = true;
				break;
			default:
				reportUnsupportedTag(reader);
			}
		}
		if (value != null) {
			if (start) {
				text.text = value;
			} else {
				text.style = value;
			}
		}
		if (hasLoc) {
			if (start) {
				text.x = loc;
			} else {
				text.width = loc;
			}
		}
	}

	static void readDocument(ElementReader reader, Map<String, TextSegment> rules) {
		String mmiter = reader.getLocalName();
		while (reader.readNextChild(mmiter)) {
			if ("shapelayout".equals(reader.getLocalName())) {
				readShapeLayout(reader, rules);
			} else {
				reader.reportImportError();
			}
		}
	}
}
