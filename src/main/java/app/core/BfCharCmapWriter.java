/*
 * Writes the bfchar section of a CMap from a sparse cache that maps each code to an array of code
 * points. It counts the entries whose arrays are non-empty and writes that count in the opening
 * line. It then writes one hex code/value pair for each such entry and closes the section with
 * endbfchar.
 */
package app.core;

final class BfCharCmapWriter extends CMapBuilder {
   private IndexCache cmapSource;

   public BfCharCmapWriter(IndexCache cmapSource) {
      super(true);
      this.cmapSource = cmapSource;
   }

   @Override
   protected final void writeMappings(PdfWriter sb) {
      SparseArray<int[]> codes = this.cmapSource.getCache();
      // The count covers only the entries that write a pair.
      int count = 0;
      for (int i = 0; i < codes.size(); i++) {
         if (((int[])codes.valueAt(i)).length != 0) {
            count++;
         }
      }
      sb.writeFormattedLine("{0} beginbfchar", IntFormat.intToString(count));

      for (int i = 0; i < codes.size(); i++) {
         int key = codes.keyAt(i);
         int[] value = (int[])codes.valueAt(i);
         if (value.length != 0) {
            sb.writeFormatted("<{0}><{1}>", IntFormat.formatIntPad4(key), encodeCodePoints(value));
         }
      }

      sb.writeLine("endbfchar");
   }
}
