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
	static ByteBuffer2 unescapeStream(ByteBuffer2 byteBuffer2) {
		ByteBuffer2 byteBuffer22 = new ByteBuffer2();
		RecordStream recordStream = new RecordStream(byteBuffer2);
		byte[] byArray = new byte[2];
		boolean bl = false;
		while (true) {
			// Each record is a 16-bit id, then a 16-bit length, then that many body bytes.
			int n = recordStream.readShort(byArray);
			if (recordStream.eof) {
				byteBuffer22.setPosition(0L);
				return byteBuffer22;
			}
			// The mask reads the id as unsigned. Only the first record with this id takes the
			// skipping path.
			if (!bl && (0xFFFF & n) == 92) {
				GlyfTransformer.copyEscape(byArray, recordStream, byteBuffer22);
				bl = true;
				continue;
			}
			GlyfTransformer.copyField(byArray, recordStream, byteBuffer22);
		}
	}

	private static void copyEscape(byte[] byArray, RecordStream recordStream, ByteBuffer2 byteBuffer2) {
		byteBuffer2.write(byArray, 0, byArray.length);
		byArray = new byte[2];
		int n = recordStream.readShort(byArray);
		byteBuffer2.write(byArray, 0, 2);
		// The id and length are still written, but the body is not copied.
		recordStream.skip(0xFFFF & n);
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
			// Every occurrence of the matched text is replaced in one pass.
			string = StringUtil.replace(string, match.getText(), Character.toString(c));
		}
		return string;
	}

	private static void copyField(byte[] byArray, RecordStream recordStream, ByteBuffer2 byteBuffer2) {
		byteBuffer2.write(byArray, 0, byArray.length);
		byte[] byArray2 = new byte[2];
		int n2 = recordStream.readShort(byArray2);
		byteBuffer2.write(byArray2, 0, 2);
		if ((0xFFFF & n2) != 0) {
			byArray = new byte[n2];
			recordStream.readFully(byArray);
			byteBuffer2.write(byArray, 0, n2);
		}
	}

	static String escapeAmpersand(String string) {
		return StringUtil.replace(string, "&", "&amp;");
	}
}
