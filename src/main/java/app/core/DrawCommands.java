/*
 * Writes binary drawing records to a RecordWriter's output, each as a short id, a short (or two
 * bytes) of flags, a total size and a data size, then its payload. Most methods write fixed-size
 * records with both sizes known up front; the 12-byte header (2 + 2 + 4 + 4) is why every pair
 * differs by 12, for example 36 and 24, or 16 and 4. Records whose length depends on their
 * content, such as text, go through beginRecord, which writes zero sizes and remembers where the
 * header starts, and endGroup, which seeks back, fills in the sizes and returns to the end. Only
 * one such record can be open at a time.
 */
package app.core;

final class DrawCommands {
   private RecordWriter writer;
   /**
    * True between beginRecord and endGroup; guards both so that neither runs twice in a row.
    */
   private boolean open;
   /**
    * Stream position of the open record's header, set by beginRecord and read by endGroup to work
    * out the record's size.
    */
   private long startTime;

   DrawCommands(RecordWriter writer) {
      this.writer = writer;
   }

   /**
    * Fixed record with data size 24, filled entirely by the matrix.
    */
   public final void writeGradient(FloatMatrix rect) {
      this.writer.getOutput().writeShort((short)16428);
      this.writer.getOutput().writeShort((short)0);
      this.writer.getOutput().writeInt(36);
      this.writer.getOutput().writeInt(24);
      this.writer.getOutput().writeMatrix(rect);
   }

   public final void writeImage(Color2 color) {
      this.writer.getOutput().writeShort((short)16393);
      this.writer.getOutput().writeShort((short)0);
      this.writer.getOutput().writeInt(16);
      this.writer.getOutput().writeInt(4);
      this.writer.getOutput().writeColor(color);
   }

   /**
    * Header-only record: data size 0, so the total is the 12 header bytes.
    */
   public final void beginGroup() {
      this.writer.getOutput().writeShort((short)16415);
      this.writer.getOutput().writeByte((byte)3);
      this.writer.getOutput().writeByte((byte)0);
      this.writer.getOutput().writeInt(12);
      this.writer.getOutput().writeInt(0);
   }

   public final void writeFillStart() {
      this.writer.getOutput().writeShort((short)16432);
      this.writer.getOutput().writeByte((byte)3);
      this.writer.getOutput().writeByte((byte)0);
      this.writer.getOutput().writeInt(16);
      this.writer.getOutput().writeInt(4);
      this.writer.getOutput().writeFloat(1.0F);
   }

   // Closes the record opened by beginRecord and patches its two size fields.
   public final void endGroup() {
      if (!this.open) {
         return;
      } else {
         this.open = false;
         // Example: a record begun at position 100 and now at 148 gives size 48; 48 goes to 104
         // and 36 to 108, then writing resumes at 148.
         long currentPos = this.writer.getStream().getPosition();
         int size = (int)(currentPos - this.startTime);
         // The +4 skips the id short and the flags short to reach the first size field.
         this.writer.getStream().setPosition(this.startTime + 4L);
         this.writer.getOutput().writeInt(size);
         this.writer.getOutput().writeInt(size - 12);
         // Returning to the end is needed so later records append instead of overwriting this
         // one's payload.
         this.writer.getStream().setPosition(currentPos);
      }
   }

   public final void writeGroupClose() {
      this.writer.getOutput().writeShort((short)16386);
      this.writer.getOutput().writeFlags((short)0);
      this.writer.getOutput().writeInt(12);
      this.writer.getOutput().writeInt(0);
   }

   /**
    * Data size 16 is the version, the constant 1 and the two DPI values taken from the writer,
    * each DPI truncated to an int.
    */
   public final void writeGroupOpen() {
      this.writer.getOutput().writeShort((short)16385);
      this.writer.getOutput().writeFlags((short)0);
      this.writer.getOutput().writeInt(28);
      this.writer.getOutput().writeInt(16);
      this.writer.getOutput().writeVersion();
      this.writer.getOutput().writeInt(1);
      this.writer.getOutput().writeInt((int)this.writer.getDpiX());
      this.writer.getOutput().writeInt((int)this.writer.getDpiY());
   }

   public final void writeOffset(float x, float y) {
      this.writer.getOutput().writeShort((short)16430);
      this.writer.getOutput().writeShort((short)0);
      this.writer.getOutput().writeInt(20);
      this.writer.getOutput().writeInt(8);
      this.writer.getOutput().writeFloat(x);
      this.writer.getOutput().writeFloat(y);
   }

   public final void writeClip(int index) {
      this.writer.getOutput().writeShort((short)16417);
      this.writer.getOutput().writeByte((byte)7);
      this.writer.getOutput().writeByte((byte)0);
      this.writer.getOutput().writeInt(12);
      this.writer.getOutput().writeInt(0);
   }

   public final void writeRemove(int index) {
      this.writer.getOutput().writeShort((short)16414);
      this.writer.getOutput().writeShort((short)5);
      this.writer.getOutput().writeInt(12);
      this.writer.getOutput().writeInt(0);
   }

   /**
    * The id is written into the first flag byte, so only its low 8 bits survive.
    */
   public final void writeLayer(int id) {
      this.writer.getOutput().writeShort((short)16435);
      this.writer.getOutput().writeByte((byte)id);
      this.writer.getOutput().writeByte((byte)1);
      this.writer.getOutput().writeInt(12);
      this.writer.getOutput().writeInt(0);
   }

   public final void writeOpacity(int opacity) {
      this.writer.getOutput().writeShort((short)16422);
      this.writer.getOutput().writeShort((short)0);
      this.writer.getOutput().writeInt(16);
      this.writer.getOutput().writeInt(4);
      this.writer.getOutput().writeInt(opacity);
   }

   public final void writeBlend(int mode) {
      this.writer.getOutput().writeShort((short)16421);
      this.writer.getOutput().writeShort((short)0);
      this.writer.getOutput().writeInt(16);
      this.writer.getOutput().writeInt(4);
      this.writer.getOutput().writeInt(mode);
   }

   /**
    * Like writeLayer, the index travels in the first flag byte and is truncated to 8 bits.
    */
   public final void writeSegment(int index, Rectangle rect, Rectangle originRect) {
      this.writer.getOutput().writeShort((short)16410);
      this.writer.getOutput().writeByte((byte)index);
      this.writer.getOutput().writeByte((byte)0);
      this.writer.getOutput().writeInt(52);
      this.writer.getOutput().writeInt(40);
      this.writer.getOutput().writeUnsignedInt(-1);
      this.writer.getOutput().writeInt(2);
      this.writer.getOutput().writeRect(rect);
      this.writer.getOutput().writeRect(originRect);
   }

   /**
    * Shares id 16404 with writeReplace; here the second flag byte is -128, which sets its high
    * bit, while writeReplace writes 0.
    */
   public final void writeMask(int index, Color2 color) {
      this.writer.getOutput().writeShort((short)16404);
      this.writer.getOutput().writeByte((byte)index);
      this.writer.getOutput().writeByte((byte)-128);
      this.writer.getOutput().writeInt(16);
      this.writer.getOutput().writeInt(4);
      this.writer.getOutput().writeColor(color);
   }

   public final void writeText(int fontId, String text, Color2 color, long pos, int style) {
      // OR-ing 32768 sets the top bit of the flags, so fontId is kept in the low 15 bits.
      this.beginRecord(16412, (short)((short)fontId | 32768));
      byte[] buffer = TextEncoding.utf16Le().encode(text);
      this.writer.getOutput().writeColor(color);
      this.writer.getOutput().writeInt(style);
      // UTF-16LE uses two bytes per code unit, so this is the count of code units, not bytes.
      this.writer.getOutput().writeInt(buffer.length / 2);
      this.writer.getOutput().writeRect(new Rectangle(pos, FloatPacker.pack(0.0F, 0.0F)));
      this.writer.getOutput().writeBytes(buffer);
      this.writer.getOutput().writePadding(buffer.length);
      // The size is only known once the text and padding are written, which is why this record
      // uses beginRecord and endGroup instead of constants.
      this.endGroup();
   }

   // Starts a record whose size fields are written as zero and patched by endGroup.
   public final void beginRecord(int id, short param) {
      // A second call while a record is open writes nothing, so records built this way cannot
      // nest; the caller must call endGroup first.
      if (this.open) {
         return;
      } else {
         this.open = true;
         this.startTime = this.writer.getStream().getPosition();
         this.writer.getOutput().writeShort((short)id);
         this.writer.getOutput().writeFlags(param);
         this.writer.getOutput().writeInt(0);
         this.writer.getOutput().writeInt(0);
      }
   }

   public final void writeReplace(int retType, int oldType) {
      this.writer.getOutput().writeShort((short)16404);
      this.writer.getOutput().writeByte((byte)retType);
      this.writer.getOutput().writeByte((byte)0);
      this.writer.getOutput().writeInt(16);
      this.writer.getOutput().writeInt(4);
      this.writer.getOutput().writeInt(oldType);
   }

   public final void writeStyle(int styleId, int style) {
      this.writer.getOutput().writeShort((short)16405);
      this.writer.getOutput().writeByte((byte)styleId);
      this.writer.getOutput().writeByte((byte)-128);
      this.writer.getOutput().writeInt(16);
      this.writer.getOutput().writeInt(4);
      this.writer.getOutput().writeInt(style);
   }
}
