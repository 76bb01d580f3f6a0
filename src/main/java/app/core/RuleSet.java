/*
 * Cmap table that emits two subtables, platform 3 encodings 1 and 10, from the same glyph map and
 * count, and reports isUnicode as false.
 */
package app.core;

final class RuleSet extends CmapTable {
   public RuleSet(SparseArray<Integer> glyphs, int glyphCount) {
      super(glyphs, glyphCount);
   }

   protected final SerialRecord[] getSubtables() {
      return new SerialRecord[]{new GlyphIndexTable(3, 1, this.glyphMap, this.numGlyphs), new Format12CmapTable(3, 10, this.glyphMap, this.numGlyphs)};
   }

   public final boolean isUnicode() {
      return false;
   }
}
