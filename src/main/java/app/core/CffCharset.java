/*
 * Parses a CFF charset table in format 0, 1 or 2 into a map from glyph position to value, with
 * position 0 fixed to 0. read parses once only to measure the table, then seeks back and copies
 * exactly that many raw bytes, so writeTo emits the table unchanged and size reports its byte
 * length.
 */
package app.core;

final class CffCharset {
	private SparseArray<Integer> charsetMap;
	private byte[] data;

	private CffCharset() {
	}

	public final int size() {
		return data.length;
	}

	// Parsing: decode tokens and construct structures
	private static int parseRanges(CffReader sr, int charSetsCount, boolean format1, CffCharset cs) {
		int index = 1;
		int serSize = 1;
		while (index < charSetsCount) {
			int firstGlyphID = sr.readFirstShort() & 0xFFFF;
			int length;
			if (format1) {
				length = sr.readSecondByte();
			} else {
				length = sr.readSecondShort() & 0xFFFF;
			}
			// Each range covers count + 1 positions. A first value of 100 with count 2 maps
			// positions 1, 2 and 3 to 100, 101 and 102, and adds 3 bytes in format 1 or 4 in
			// format 2.
			for (int j = 0; j <= length; j++) {
				cs.charsetMap.add(index, firstGlyphID + j);
				index++;
			}
			serSize += (format1 ? 1 : 2) + 2;
		}
		return serSize;
	}

	private static int parseFormat0(CffReader sr, int charSetsCount, CffCharset cs) {
		for (int i = 1; i < charSetsCount; i++) {
			cs.charsetMap.add(i, sr.readFirstShort() & 0xFFFF);
		}
		// One 2-byte value for each position after 0, plus the format byte: 4 entries give 3 * 2 +
		// 1 = 7 bytes.
		return (charSetsCount - 1) * 2 + 1;
	}

	private static int parseCharset(CffReader sr, int charSetsCount, CffCharset cs) {
		int charSetFormat = sr.readSecondByte();
		switch (charSetFormat) {
			case 0 :
				return parseFormat0(sr, charSetsCount, cs);

			case 1 :
				return parseRanges(sr, charSetsCount, true, cs);

			case 2 :
				return parseRanges(sr, charSetsCount, false, cs);

			default :
				throw new IllegalStateException("Unknown CFF charset format.");
		}
	}

	// Output operations: writing to streams
	public final void writeTo(OffsetWriter cw) {
		cw.writeBytes(data);
	}

	public static CffCharset read(CffReader sr, int charSetsCount) {
		CffCharset cs = new CffCharset();
		cs.charsetMap = new SparseArray<Integer>(charSetsCount);
		cs.charsetMap.add(0, 0);
		// Parsing moves the stream forward, so the start position is saved in order to reread the
		// same bytes as raw data.
		long oldPos = sr.getStream().getPosition();
		int serSize = parseCharset(sr, charSetsCount, cs);
		sr.getStream().seek(oldPos);
		cs.data = sr.readBytes(serSize);
		return cs;
	}

	// Properties: accessors, mutators
	public final SparseArray<Integer> getCharsetMap() {
		return charsetMap;
	}
}
