/*
 * Reads and writes one 22-byte little-endian record: two ints, a two-byte flag, then three ints.
 * The reading constructor and visit must keep the same field order.
 */
package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;
import app.core.StringUtils2;

final class TextBoxRecord implements Visitor2 {
   static boolean debugEnabled = false;
   int txbxCount;
   int reusableCount;
   boolean reusable;
   int reserved;
   int lid;
   int txidUndo;

   TextBoxRecord() {
   }

   TextBoxRecord(DataReader reader) {
      this.txbxCount = reader.readLittleEndianInt();
      this.reusableCount = reader.readLittleEndianInt();
      // Any nonzero short reads as true, and visit writes it back as 1, so other nonzero values
      // are not kept.
      this.reusable = reader.readLittleEndianShort() != 0;
      this.reserved = reader.readLittleEndianInt();
      this.lid = reader.readLittleEndianInt();
      this.txidUndo = reader.readLittleEndianInt();
      if (debugEnabled) {
         StringUtils2.format("Txbx: cTxbx:{0}, cReusable:{1}, fReusable:{2}, reserved:{3}, lid:{4} x{4:X}, txidUndo:{5}", this.txbxCount, this.reusableCount, this.reusable, this.reserved, this.lid, this.txidUndo);
      }

   }

   @Override
   public final void visit(PrimitiveWriter writer) {
      writer.writeLittleEndianInt(this.txbxCount);
      writer.writeLittleEndianInt(this.reusableCount);
      writer.writeLittleEndianShort((short)(this.reusable ? 1 : 0));
      writer.writeLittleEndianInt(this.reserved);
      writer.writeLittleEndianInt(this.lid);
      writer.writeLittleEndianInt(this.txidUndo);
   }
}
