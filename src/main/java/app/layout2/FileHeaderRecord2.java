/*
 * Header record holding one version number. Reading skips three fields, reads the version and
 * skips the rest. visit writes shorts 0, 36 and 2, then the version cast to a short, then a
 * little-endian int 0.
 */
package app.layout2;

final class FileHeaderRecord2 implements app.layout2.Visitor2 {
   private int version;

   FileHeaderRecord2() {
      this((byte)0);
   }

   private FileHeaderRecord2(byte zero) {
      this.version = 0;
   }

   FileHeaderRecord2(app.core.DataReader reader) {
      reader.skipField();
      reader.skipField();
      reader.skipField();
      this.version = reader.readVersion();
      reader.skipRemainder();
   }

   @Override
   public final void visit(app.core.PrimitiveWriter writer) {
      writer.writeShort((short)0);
      writer.writeShort((short)36);
      writer.writeShort((short)2);
      writer.writeShort((short)this.version);
      writer.writeLittleEndianInt(0);
   }

   final int getValue() {
      return this.version;
   }

   final void setValue(int value) {
      this.version = value;
   }
}
