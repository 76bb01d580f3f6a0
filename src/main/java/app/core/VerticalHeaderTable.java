/*
 * Reads a vertical header table field by field and writes it back in the same order: a 32-bit
 * version followed by sixteen 16-bit fields.
 */
package app.core;

/// <summary>
/// Vertical Header table
/// </summary>
final class VerticalHeaderTable extends RecordSerializer {

   /// <summary>
   /// A version number
   /// </summary>
   int version;

   short ascender;

   short descender;

   short lineGap;

   short advanceHeightMax;

   short minTopSideBearing;

   short minBottomSideBearing;

   short yMaxExtent;

   short caretSlopeRise;

   short caretSlopeRun;

   short caretOffset;

   /**
    * Reserved fields are read and written back as they are, so the round trip keeps every field.
    */
   short reserved1;

   short reserved2;

   short reserved3;

   short reserved4;

   short metricDataFormat;

   short numberOfVMetrics;

   VerticalHeaderTable(DataReader2 reader) {
      version = reader.readInt();
      // Only 0x10000, 0x11000 and 0x10001 are accepted; any other version throws before further
      // fields are read.
      if (version != 0x10000 && version != 0x11000 && version != 0x10001)
         throw new UnsupportedOperationException("Unsupported font vertical header version.");

      // Casting the unsigned read to short keeps the 16-bit pattern, so 0xFFFF is stored as -1.
      ascender = (short)reader.readUnsignedShort();
      descender = (short)reader.readUnsignedShort();
      lineGap = (short)reader.readUnsignedShort();
      advanceHeightMax = reader.readShort();
      minTopSideBearing = (short)reader.readUnsignedShort();
      minBottomSideBearing = (short)reader.readUnsignedShort();
      yMaxExtent = (short)reader.readUnsignedShort();
      caretSlopeRise = (short)reader.readUnsignedShort();
      caretSlopeRun = (short)reader.readUnsignedShort();
      caretOffset = (short)reader.readUnsignedShort();
      reserved1 = (short)reader.readUnsignedShort();
      reserved2 = (short)reader.readUnsignedShort();
      reserved3 = (short)reader.readUnsignedShort();
      reserved4 = (short)reader.readUnsignedShort();
      metricDataFormat = (short)reader.readUnsignedShort();
      numberOfVMetrics = reader.readShort();
   }

   @Override
   final void writeTo(ByteWriter w) {
      // The write order mirrors the constructor's read order, and changing one without the other
      // breaks the round trip.
      w.writeInt(version);
      w.writeShort(ascender);
      w.writeShort(descender);
      w.writeShort(lineGap);
      // Masking widens the value as unsigned, so -1 is passed as 65535, while the other fields
      // pass their shorts sign-extended.
      w.writeShort(advanceHeightMax & 0xFFFF);
      w.writeShort(minTopSideBearing);
      w.writeShort(minBottomSideBearing);
      w.writeShort(yMaxExtent);
      w.writeShort(caretSlopeRise);
      w.writeShort(caretSlopeRun);
      w.writeShort(caretOffset);
      w.writeShort(reserved1);
      w.writeShort(reserved2);
      w.writeShort(reserved3);
      w.writeShort(reserved4);
      w.writeShort(metricDataFormat);
      w.writeShort(numberOfVMetrics & 0xFFFF);
   }
}
