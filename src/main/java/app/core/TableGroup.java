/*
 * Reads a run of ShortPairs followed by unsigned shorts from a DataReader2 and serves pairs by
 * index.
 */
package app.core;

final class TableGroup {
   ShortPair[] pairs;
   short[] values;

   TableGroup(DataReader2 reader, int pairCount, int totalCount) {
      // Negative counts are clamped to zero.
      this.pairs = new ShortPair[Math.max(0, pairCount)];

      int i;
      for(i = 0; i < this.pairs.length; ++i) {
         this.pairs[i] = new ShortPair(reader);
      }

      this.values = new short[Math.max(0, totalCount - this.pairs.length)];

      for(i = 0; i < this.values.length; ++i) {
         this.values[i] = reader.readUnsignedShort();
      }

   }

   // Indices past the stored pairs reuse the last pair's first value.
   final ShortPair getTable(int index) {
      // With 3 pairs, index 5 yields a new pair of pairs[2].first and values[2]; an index at or
      // past totalCount, or any overflow index with no pairs, throws
      // ArrayIndexOutOfBoundsException.
      return index < this.pairs.length ? this.pairs[index] : new ShortPair(this.pairs[this.pairs.length - 1].first, this.values[index - this.pairs.length]);
   }
}
