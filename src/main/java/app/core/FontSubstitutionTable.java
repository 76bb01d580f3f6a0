/*
 * Maps font names to ordered lists of substitute font names read from a settings stream, and
 * resolves a name to the first substitute a FontProvider can supply. load walks the
 * TableSubstitutionSettings element and hands its SubstitutesTable child to readSubstitutes, which
 * turns each Item's comma-separated SubstituteFonts into a map entry. The three platform loaders
 * differ only in which bundled resource they read. findFont tries the requested name first and
 * then the fallback.
 */
package app.core;

import java.util.ArrayList;

public final class FontSubstitutionTable {

	private static final StringIndexMap2 TAGS = new StringIndexMap2("SubstitutesTable");

	private ChildList<ArrayList<String>> substitutes = new ChildList<ArrayList<String>>(false);

	FontSubstitutionTable() {
	}

	private static ArrayList<String> parseSubstituteList(String string) {
		ArrayList<String> list = new ArrayList<String>();
		// Each comma-separated token is trimmed before it is added, so spaces after the commas do
		// not end up in the names.
		String[] tokens = StringUtils2.splitChar(string, ',');

		for (String token : tokens) {
			Lists.addAndGetIndex(list, StringUtils2.trim(token));
		}

		return list;
	}

	private FontProgram findSubstitute(String name, int encoding, FontProvider provider) {
		// Names that fail isNotEmpty return null without touching the map.
		if (!StringUtils3.isNotEmpty(name)) return null;

		ArrayList<String> names = this.substitutes.get(name);
		if (names != null) {
			// Substitutes are tried in listed order, and the first that the provider returns
			// non-null for wins.
			for (String substituteName : names) {
				FontProgram face = provider.lookupFont(substituteName, encoding);
				if (face != null) return face;
			}
		}

		return null;
	}

	private static void readSubstitutes(TokenReader reader, ChildList<ArrayList<String>> table) {
		while (reader.seekElement("SubstitutesTable")) {
			if ("Item".equals(reader.currentName())) {
				String originalFont = reader.readString("OriginalFont", "");
				String substituteList = reader.readString("SubstituteFonts", "");

				ArrayList<String> substituteFonts = parseSubstituteList(substituteList);
				// Items with an empty OriginalFont or no parsed substitutes are skipped and never
				// reach the map.
				if (StringUtils3.isNotEmpty(originalFont) && substituteFonts.size() > 0) {
					table.put(originalFont, substituteFonts);
				}
			}
		}
	}

	public static FontSubstitutionTable load(ByteSink2 stream) {
		TokenReader reader = new TokenReader(stream);
		ChildList<ArrayList<String>> table = new ChildList<ArrayList<String>>(false);

		while (reader.seekElement("TableSubstitutionSettings")) {
			// TAGS is built from the single name SubstitutesTable, so case 0 handles that element
			// and other child names fall through the switch.
			int index = TAGS.indexOf(reader.currentName());

			switch (index) {
			case 0:
				readSubstitutes(reader, table);
				break;
			}
		}

		// The instance is created only after the whole stream has been parsed into table.
		FontSubstitutionTable subTable = new FontSubstitutionTable();
		subTable.substitutes = table;
		return subTable;
	}

	public static FontSubstitutionTable loadAndroid() {
		ByteSink2 stream = FontLoader.loadDefaultResource("Aspose.Resources.TableSubstitutionAndroid.xml");
		// The stream is closed in finally whether load returns or throws; a null stream is passed
		// to load and is not closed.
		try {
			return load(stream);
		} finally {
			if (stream != null) stream.close();
		}
	}

	public static FontSubstitutionTable loadLinux() {
		ByteSink2 stream = FontLoader.loadDefaultResource("Aspose.Resources.TableSubstitutionLinux.xml");
		try {
			return load(stream);
		} finally {
			if (stream != null) stream.close();
		}
	}

	public static FontSubstitutionTable loadWin() {
		ByteSink2 stream = FontLoader.loadDefaultResource("Aspose.Resources.TableSubstitutionWin.xml");
		try {
			return load(stream);
		} finally {
			if (stream != null) stream.close();
		}
	}

	public final FontProgram findFont(String name, int encoding, String fallback, FontProvider provider) {
		FontProgram result = findSubstitute(name, encoding, provider);

		// The fallback is tried only when the name gave no font and the fallback passes
		// isNotEmpty.
		if (result == null && StringUtils3.isNotEmpty(fallback)) {
			result = findSubstitute(fallback, encoding, provider);
		}

		return result;
	}
}
