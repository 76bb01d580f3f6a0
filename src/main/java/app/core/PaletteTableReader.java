package app.core;

final class PaletteTableReader {
   /** The color palette. */
   private Color2[] palette;

   /**
    * Reads the color palette table.
    *
    * @param input the input source to read the table from.
    */
   public PaletteTableReader(DataReader2 input) {
      long cpal = input.getInput().getPosition();

      input.readShort(); // Version (ignore)
      int numPaletteEntries = 0xFFFF & input.readShort();
      input.readShort(); // Num palettes (ignore)
      input.readShort(); // Num color records (ignore)
      int offsetFirstColorRecord = input.readInt();
      int firstColorRecordIndex = 0xFFFF & input.readShort();

      input.getInput().seek(cpal + offsetFirstColorRecord +
            firstColorRecordIndex * 4);

      this.palette = new Color2[numPaletteEntries];
      for (int i = 0; i < numPaletteEntries; i++) {
         byte blue = input.readByte();
         byte green = input.readByte();
         byte red = input.readByte();
         byte alpha = input.readByte();

         this.palette[i] = new Color2((0xff & alpha), (0xff & red),
               (0xff & green), (0xff & blue));
      }
   }

   /** Gets the color palette. */
   public final Color2[] getPalette() {
      return this.palette;
   }
}
