/*
 * Copies a length-prefixed record stream into a new buffer, dropping the body of the first record
 * whose id is 92 but keeping its id and length bytes. It also has small string helpers for numeric
 * character references and for ampersand escaping. unescapeStream drives the copy: it reads each
 * two-byte id through RecordStream and passes the rest of the record to copyEscape or copyField.
 * Both of those write the id, then read and write the two-byte length.
 */
package app.layout;

import app.layout.RegexMatch;
import java.util.Iterator;

class GlyfTransformer {
	/**
	 * Matches an escaped numeric character reference such as "&amp;#65;". Group 1 holds the
	 * digits.
	 */
	private static Regex entityPattern = new Regex("&amp;\\#(\\d+);");

	static TextDecoder newDocument() {
		return TextDecoder.getDefault();
	}

	// Copies the records of the stream; the body of the first record with id 92 is skipped.
	static ByteBuffer2 unescapeStream(ByteBuffer2 source) {
		ByteBuffer2 result = new ByteBuffer2();
		RecordStream recordStream = new RecordStream(source);
		byte[] byArray = new byte[2];
		boolean escapeCopied = false;
		while (true) {
			int recordId = recordStream.readShort(byArray);
			if (recordStream.eof) {
				// The buffer is rewound before returning so the caller reads the copy from its
				// first byte.
				result.setPosition(0L);
				return result;
			}
			// Masking reads the id as unsigned. escapeCopied makes only the first id-92 record
			// take the skipping path; later ones are copied whole by copyField.
			if (!escapeCopied && (0xFFFF & recordId) == 92) {
				GlyfTransformer.copyEscape(byArray, recordStream, result);
				escapeCopied = true;
				continue;
			}
			GlyfTransformer.copyField(byArray, recordStream, result);
		}
	}

	private static void copyEscape(byte[] byArray, RecordStream recordStream, ByteBuffer2 output) {
		output.write(byArray, 0, byArray.length);
		byArray = new byte[2];
		int bodyLength = recordStream.readShort(byArray);
		output.write(byArray, 0, 2);
		// The body length is masked to unsigned, e.g. length bytes read as -1 skip 65535 bytes.
		recordStream.skip(0xFFFF & bodyLength);
	}

	static boolean isWorkbookName(String string) {
		return string.equals("Workbook");
	}

	static String decodeNumericEntities(String string) {
		char c;
		RegexMatch match;
		Iterator<RegexMatch> iterator = ((Iterable<RegexMatch>) entityPattern.matchAll(string)).iterator();
		while (iterator.hasNext()) {
			match = iterator.next();
			// Casting to char keeps only the low 16 bits, e.g. "&amp;#65;" gives "A".
			c = (char) IntParser.parse(match.getGroups().get(1).getText());
			string = StringUtil.replace(string, match.getText(), Character.toString(c));
		}
		return string;
	}

	private static void copyField(byte[] byArray, RecordStream recordStream, ByteBuffer2 output) {
		output.write(byArray, 0, byArray.length);
		byte[] lengthBytes = new byte[2];
		int bodyLength = recordStream.readShort(lengthBytes);
		output.write(lengthBytes, 0, 2);
		// A zero length writes just the four header bytes and reads nothing further.
		if ((0xFFFF & bodyLength) != 0) {
			byArray = new byte[bodyLength];
			recordStream.readFully(byArray);
			output.write(byArray, 0, bodyLength);
		}
	}

	static String escapeAmpersand(String string) {
		// This produces the form entityPattern matches: a literal "&#65;" becomes "&amp;#65;",
		// which decodeNumericEntities then turns into "A".
		return StringUtil.replace(string, "&", "&amp;");
	}
}
