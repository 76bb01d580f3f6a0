/*
 * Reads and writes a 24-byte record of which only two unsigned 16-bit indexes are kept; reading
 * skips the other fields, and write emits fixed values for them.
 */
package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;

final class PageHeader {
   int startIndex;
   int endIndex;

   PageHeader() {
   }

   PageHeader(DataReader r) {
      r.readByte();
      r.readByte();
      // The mask keeps the result within 0 to 65535.
      this.startIndex = r.readUnsignedShort() & '\uffff';
      this.endIndex = r.readUnsignedShort() & '\uffff';
      r.readUnsignedShort();
      r.skipInt();
      r.skipInt();
      r.skipInt();
      r.skipInt();
   }

   final void write(PrimitiveWriter writer) {
      writer.writeByte((byte)86);
      writer.writeByte((byte)0);
      writer.writeShort((short)this.startIndex);
      writer.writeShort((short)this.endIndex);
      writer.writeShort((short)-1);
      writer.writeLittleEndianInt(0);
      writer.writeLittleEndianInt(0);
      writer.writeLittleEndianInt(0);
      writer.writeLittleEndianInt(0);
   }
}
