/*
 * Describes a character-map table whose single subtable is a GlyphIndexTable built from the stored
 * mode and depth plus the inherited glyphMap and numGlyphs; it counts as Unicode only for mode 3,
 * depth 0.
 */
package app.core;

final class BlockNode extends CmapTable {

	private int mode, depth;

	public BlockNode(SparseArray<Integer> info, int size, int m, int d) {
		super(info, size);
		mode = m;
		depth = d;
	}

	@Override
	public final boolean isUnicode() {
		return this.mode == 3 && this.depth == 0;
	}

	@Override
	protected final SerialRecord[] getSubtables() {
		return new SerialRecord[] { new GlyphIndexTable(mode, depth, glyphMap,
				numGlyphs) };
	}
}
