package app.font.cff;

import app.core.Color2;

public class ColorEntry {
	public final int startIndex;
	public final int endIndex;
	public final Color2 color;

	/**
	 * Reads two 32-bit indexes, then four 16-bit channels. The read order must match the stream
	 * layout.
	 */
	public ColorEntry(MapDataReader mapDataReader) {
		startIndex = mapDataReader.readInt32();
		endIndex = mapDataReader.readInt32();

		// Each channel is stored as 16 bits; only the high byte is kept.
		int aShort = (byte) ((mapDataReader.readInt16() & 0xFFFF) >> 8) & 0xFF;
		int aShort2 = (byte) ((mapDataReader.readInt16() & 0xFFFF) >> 8) & 0xFF;
		int aShort3 = (byte) ((mapDataReader.readInt16() & 0xFFFF) >> 8) & 0xFF;
		int aShort4 = (byte) ((mapDataReader.readInt16() & 0xFFFF) >> 8) & 0xFF;
		// The fourth value read is alpha, and argb takes it first.
		color = Color2.argb(aShort4, aShort, aShort2, aShort3);
	}
}
