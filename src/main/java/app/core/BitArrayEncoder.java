package app.core;

/**
 * Writes the key set of source as a bitmap stream.
 */
final class BitArrayEncoder extends PdfStreamObject2 {
	private IndexCache source;
	public BitArrayEncoder(PdfDocument document, IndexCache source) {
		super(document);
		this.source = source;
	}
	// Writes one bit per index up to the last key, set where that key is present.
	public final void writeBits() {
		SparseArray<Integer> n = source.getKeys();
		// Treats the last key as the largest. The size is ceil((max+1)/8), so max 9 needs 2 bytes.
		int max = n.keyAt(n.size() - 1);
		byte[] bytes = new byte[MathUtil.ceilDiv(max + 1, 8)];
		BitPacker e = new BitPacker(bytes);
		for (int i = 0; i <= max; i++) {
			boolean bit = n.containsKey(i);
			if (bit) {
				e.accumulate();
			}
			e.advance();
		}
		e.flush();
		super.writeBytes(bytes, bytes.length);
	}
}
