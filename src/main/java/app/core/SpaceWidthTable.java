/*
 * Width table that maps each of the eleven code points 8192 through 8202 to 32. Every instance
 * shares one static map filled once when the class loads.
 */
package app.core;

final class SpaceWidthTable extends WidthTable {
   private static IntIntHashMap spaceWidths = new IntIntHashMap();

   static {
      spaceWidths.add(8192, 32);
      spaceWidths.add(8193, 32);
      spaceWidths.add(8194, 32);
      spaceWidths.add(8195, 32);
      spaceWidths.add(8196, 32);
      spaceWidths.add(8197, 32);
      spaceWidths.add(8198, 32);
      spaceWidths.add(8199, 32);
      spaceWidths.add(8200, 32);
      spaceWidths.add(8201, 32);
      spaceWidths.add(8202, 32);
   }

   public SpaceWidthTable() {
      super(spaceWidths);
   }
}
