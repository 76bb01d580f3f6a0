package app.core;

final class Bytes {

	// product of the record's value and the glyph's scale divided by the unsigned size, rounded in 1/64 steps
	static final int computeSlotCount(
		final HdmxDeviceRecord record,
		final GlyphMetric glyph,
		short xppem
	) {
		// pixelHeight is read as an unsigned byte and xppem as unsigned 16 bits, and xppem must
		// not be zero. With pixelHeight 12, scale 100 and xppem 16: base is 76800, 76808/16 is
		// 4800, and (4800+32)/64 gives 75.
		final int base  = (255 & (int) record.pixelHeight) * 64
			* glyph.advanceWidth;
		final int size = 65535 & xppem;
		final int scaling = size / 2;
		return ((base + scaling) / size + 32) / 64;
	}

	// copy of the array with its first two bytes replaced by the big-endian short
	static byte[] prefixWithShort(final byte[] flag, final short bcp) {
		// flag must hold at least two bytes. The bytes from index 2 on are copied unchanged.
		final byte[] prefixed = new byte[flag.length];
		final int unmasked = 65535 & bcp;
		prefixed[0] = (byte) (unmasked >>> 8);
		prefixed[1] = (byte) (unmasked);
		ArrayUtils.arrayCopyConverting(flag, 2, prefixed, 2, flag.length - 2);
		return prefixed;
	}

}
