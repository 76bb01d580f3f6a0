/*
 * Describes a form control of kind 47 and control type 12, with a default size set from 13 by 64.
 * serialize and parse handle the same record layout: a flags word in which each bit marks one
 * property that is present, followed by the properties in a fixed order. parse must test the bits
 * in the same order in which serialize writes them.
 */
package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;

final class ShapeFormControl extends TextStyleBase {
   private RawSize size = RawSize.fromDoubles(13.0D, 64.0D);

   ShapeFormControl(String name) {
      super(name, new CharacterSetRange());
      this.setDefaultSize(this.size);
   }

   @Override
   final int getKind() {
      return 47;
   }

   @Override
   protected final String getClassId() {
      return "dfd181e0-5e2f-11ce-a449-00aa004a803d";
   }

   @Override
   final int serialize(PrimitiveWriter writer) {
      // The start position is kept so that writeRecord can place the header and the method can
      // return the number of bytes written.
      int start = (int)writer.getStream().getPosition();
      writer.writeLittleEndianShort((short)512);
      writer.computeChecksum(2, 1);
      writer.computeChecksum(4, 1);
      BinaryRecordWriter chartWriter = new BinaryRecordWriter(writer, this.properties);
      // every property that gets written sets its bit in the flags word
      int flags = (int)((chartWriter.writeProperty(31000, 4) ? 1L : 0L)
            | (chartWriter.writeProperty(31005, 4) ? 2L : 0L)
            | (chartWriter.writeProperty(31010, 4) ? 4L : 0L)
            | (chartWriter.writeProperty(31045, 1) ? 16L : 0L)
            | (chartWriter.writeProperty(31160, 4) ? 32L : 0L)
            | (chartWriter.writeProperty(31165, 4) ? 64L : 0L)
            | (chartWriter.writeProperty(31170, 4) ? 128L : 0L)
            | (chartWriter.writeProperty(31175, 4) ? 512L : 0L)
            | (chartWriter.writeProperty(31180, 4) ? 1024L : 0L)
            | (chartWriter.writeProperty(31185, 4) ? 2048L : 0L)
            | (chartWriter.writeProperty(31186, 4) ? 4096L : 0L)
            | (chartWriter.writeProperty(31190, 4) ? 8192L : 0L)
            | (chartWriter.writeProperty(31490, 2) ? 16384L : 0L)
            | (chartWriter.writeProperty(31195, 4) ? 32768L : 0L)
            | (chartWriter.writeProperty(31070, 2) ? 65536L : 0L));
      // Property 31025 is written after 4-byte alignment but still sets bit 8, so it is ORed into
      // flags separately.
      chartWriter.align(4);
      flags = (int)(flags | (chartWriter.writeProperty(31025, 8) ? 8L : 0L));
      chartWriter.align(4);
      chartWriter.writeRecord(start, flags);
      // When property 31070 was written, the binary data follows as a blob.
      if((flags & 0x10000) != 0) {
         chartWriter.writeBlob(this.getBinaryData());
      }

      return (int)(writer.getStream().getPosition() - (long)start);
   }

   @Override
   final void parse(DataReader reader) {
      // The two leading shorts are read past and not kept.
      reader.readUShort();
      reader.readUShort();
      // The mask keeps the low 32 bits of the unsigned value before it is narrowed to int.
      int flags = (int)(reader.readUInt32() & 0xffffffffL);
      ControlPropertyReader chartReader = new ControlPropertyReader(reader, this.properties);
      chartReader.flags = flags;
      // Each call reads its property only when the given bit is set in flags, using the same bits,
      // widths and order as serialize.
      chartReader.dispatchIntValue(1, 4, 31000);
      chartReader.dispatchIntValue(2, 4, 31005);
      chartReader.dispatchIntValue(4, 4, 31010);
      chartReader.dispatchIntValue(16, 1, 31045);
      chartReader.dispatchIntValue(32, 4, 31160);
      chartReader.dispatchIntValue(64, 4, 31165);
      chartReader.dispatchIntValue(128, 4, 31170);
      chartReader.dispatchIntValue(512, 4, 31175);
      chartReader.dispatchIntValue(1024, 4, 31180);
      chartReader.dispatchIntValue(2048, 4, 31185);
      chartReader.dispatchIntValue(4096, 4, 31186);
      chartReader.dispatchIntValue(8192, 4, 31190);
      chartReader.dispatchIntValue(16384, 2, 31490);
      chartReader.dispatchIntValue(32768, 4, 31195);
      chartReader.dispatchIntValue(65536, 2, 31070);
      chartReader.readBytesRecord(flags & 8, 31025);
      if((0x10000 & flags) != 0) {
         chartReader.readGuidRecord(31070);
      }

   }

   @Override
   public final int getControlType() {
      return 12;
   }
}
