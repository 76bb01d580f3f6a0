package app.layout;

import app.text.codec.ByteEncoder;

class NameRecord extends BaseRecord {

	/**
	 * The names of the built-in defined names by their one-byte code (BIFF NAME record with the
	 * built-in flag): 0 Consolidate_Area ... 13 _FilterDatabase.
	 */
	private static final String[] BUILTIN_NAMES = { "Consolidate_Area", "Auto_Open", "Auto_Close", "Extract",
			"Database", "Criteria", "Print_Area", "Print_Titles", "Recorder", "Data_Form", "Auto_Activate",
			"Auto_Deactivate", "Sheet_Title", "_FilterDatabase" };

	/** The name of the built-in name with that code; null for an unknown code. */
	static String getBuiltinName(byte code) {
		int index = code & 0xFF;
		return index < BUILTIN_NAMES.length ? BUILTIN_NAMES[index] : null;
	}

	/** The code of the built-in name spelled as text (case ignored); -1 when it is no built-in name. */
	static int findBuiltin(String text) {
		if (text == null) {
			return -1;
		}
		for (int i = 0; i < BUILTIN_NAMES.length; i++) {
			if (BUILTIN_NAMES[i].equalsIgnoreCase(text)) {
				return i;
			}
		}
		return -1;
	}

	NameRecord() {
		sid = 48;
	}

	/**
	 * The buffer is 12 bytes plus two per character of the full text. The full text, suffix
	 * included, is written at offset 8; the shortened name is used only for the lookup.
	 */
	void writeHeader(NameInfo nameInfo) {
		int index;
		int found = 0;
		String name = nameInfo.text;
		this.data = new byte[(name.length() * 2) + 12];
		// a short numeric suffix after the last '_' is split off and stored as an index
		int underscore = name.lastIndexOf((int) '_');
		if (underscore == -1 || underscore == 0) {
			index = 0;
		} else {
			int nameEnd = underscore + 0;
			String substring = name.substring(underscore + 1);
			// The suffix must have at most 3 characters, be numeric and contain no '.'. For
			// example, "Area_12" gives index 12 and looks up "Area".
			if ((name.length() - underscore) - 1 >= 4 || !MathUtil2.isNumeric(substring)
					|| substring.indexOf((int) '.') != -1) {
				index = 0;
			} else {
				index = IntParser.parse(substring);
				name = name.substring(0, nameEnd);
			}
		}
		int findIndex = Bytes.findIndex(name);
		byte[] encode = ByteEncoder.toBytes(nameInfo.code);
		System.arraycopy(encode, 0, this.data, 0, 4);
		// Byte 4 is 1 only when the lookup succeeds, and then byte 6 holds the found index cut to
		// one byte.
		if (findIndex != -1) {
			found = 1;
		}
		this.data[4] = (byte) found;
		if (findIndex != -1) {
			this.data[6] = (byte) findIndex;
		}
		this.data[7] = (byte) index;
		ByteWriter.writeText(this.data, 8, nameInfo.text);
	}
}
