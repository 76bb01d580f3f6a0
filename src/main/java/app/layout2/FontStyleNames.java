/*
 * Maps embedded-font style names in English, Finnish and Dutch to style codes: 0 for normal, 1 for
 * bold, 2 for italic and 3 for bold italic. The static block fills the shared table once, before
 * any lookup.
 */
package app.layout2;

import app.core.MapUtil;
import app.core.StringUtils2;
import java.util.HashMap;

final class FontStyleNames {

	private static HashMap<String, Integer> styleCodes;

	static {
		styleCodes = new HashMap<String, Integer>();
		registerLatinNames();
		registerFinnishNames();
		registerDutchStandardNames();
	}

	/**
	 * An unknown name adds message 0x010000 to the model and yields 0, the same code as a regular
	 * style, instead of failing.
	 */
	static int parseStyle(String str, DocumentModel model) {
		Cursor2 code = new Cursor2(0);
		boolean found = MapUtil.applyIntIfPresent(styleCodes, str, code);
		int result = code.getValue();
		if (!found) {
			model.addMessage(0x010000, StringUtils2.format("Invalid embedded font style name: {0}.", str));
			result = 0;
		}
		return result;
	}

	private static void registerLatinNames() {
		MapUtil.add(styleCodes, "normal", 0);
		MapUtil.add(styleCodes, "regular", 0);
		MapUtil.add(styleCodes, "bold", 1);
		MapUtil.add(styleCodes, "italic", 2);
		MapUtil.add(styleCodes, "bolditalic", 3);
		MapUtil.add(styleCodes, "bold italic", 3);
	}

	private static void registerFinnishNames() {
		MapUtil.add(styleCodes, "normaali", 0);
		MapUtil.add(styleCodes, "s\u00E4\u00E4nn\u00f6llinen", 0);
		MapUtil.add(styleCodes, "lihavoitu", 1);
		MapUtil.add(styleCodes, "kursivoitu", 2);
		MapUtil.add(styleCodes, "lihavoitukursivoitu", 3);
		MapUtil.add(styleCodes, "lihavoitu kursivoitu", 3);
	}

	private static void registerDutchStandardNames() {
		MapUtil.add(styleCodes, "standaard", 0);
		MapUtil.add(styleCodes, "gedurfd", 1);
		MapUtil.add(styleCodes, "italiek", 2);
		MapUtil.add(styleCodes, "gedurfd italiek", 3);
	}

}
