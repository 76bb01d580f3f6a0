/*
 * Holds a shape's id and a bitfield of shape flags for a record created with type 61450, and
 * serializes them as two ints with the id first. Each accessor tests or sets one bit through
 * FlagMerger. The two flip bits are also read and written together as a numeric flip mode.
 */
package app.layout2;

import app.core.FlagMerger;
import app.core.StringBuilders;

class ShapeRecord extends Action {
   /**
    * Bits used: 1 absolute, 2 visible, 4 stroked, 8 filled, 16 closed, 64 flip Y, 128 flip X, 256
    * background, 512 solid, 1024 locked. Bit 2048 is written by setPrinted and read by isBordered.
    */
   private int flags;
   private int shapeId;

   private boolean isFlipX() {
      return (this.flags & 128) != 0;
   }

   private boolean isFlipY() {
      return (this.flags & 64) != 0;
   }

   private void setFlipXBit(boolean value) {
      this.flags = FlagMerger.setFlag(this.flags, 128, value);
   }

   private void setFlipYBit(boolean value) {
      this.flags = FlagMerger.setFlag(this.flags, 64, value);
   }

   final void setSolid() {
      this.flags = FlagMerger.setFlag(this.flags, 512, true);
   }

   final boolean isLocked() {
      return (this.flags & 1024) != 0;
   }

   final boolean isClosed() {
      return (this.flags & 16) != 0;
   }

   final boolean isFilled() {
      return (this.flags & 8) != 0;
   }

   final void setStroked() {
      this.flags = FlagMerger.setFlag(this.flags, 4, true);
   }

   final boolean isStroked() {
      return (this.flags & 4) != 0;
   }

   final int getShapeId() {
      return this.shapeId;
   }

   @Override
   protected final void readBody(app.core.DataReader reader) {
      // The read order must match writeBody: id, then flags.
      this.shapeId = reader.readInt();
      this.flags = reader.readInt();
   }

   @Override
   protected final void writeBody(SpanWriter writer) {
      writer.writeInt(this.shapeId);
      writer.writeInt(this.flags);
   }

   final boolean isVisible() {
      return (this.flags & 2) != 0;
   }

   final boolean isAbsolute() {
      return (this.flags & 1) != 0;
   }

   /**
    * Mode 0 clears both flip bits, 1 sets only Y, 2 sets only X and 3 sets both. Any other value
    * throws IllegalStateException and leaves the flags unchanged.
    */
   final void setFlipMode(int mode) {
      switch(mode) {
      case 0:
         this.setFlipYBit(false);
         this.setFlipXBit(false);
         return;
      case 1:
         this.setFlipYBit(true);
         this.setFlipXBit(false);
         return;
      case 2:
         this.setFlipYBit(false);
         this.setFlipXBit(true);
         return;
      case 3:
         this.setFlipYBit(true);
         this.setFlipXBit(true);
         return;
      default:
         throw new IllegalStateException("Unknown flip type.");
      }
   }

   /** Sets the shape type (msospt, e.g. 75 picture frame) in the record header's instance. */
   final void applyFlipIndex(int index) {
      this.getParams().setInstance(index);
   }

   final void setShapeId(int value) {
      this.shapeId = value;
   }

   final void setPrinted(boolean value) {
      this.flags = FlagMerger.setFlag(this.flags, 2048, value);
   }

   final void setLocked(boolean value) {
      this.flags = FlagMerger.setFlag(this.flags, 1024, value);
   }

   final void setBackground(boolean value) {
      this.flags = FlagMerger.setFlag(this.flags, 256, value);
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      StringBuilders.appendFormatted(builder, "{0}\n", super.toString());
      StringBuilders.appendFormatted(builder, "ShapeId:{0:X}, ShapeRecordFlags:{1:X} ({2})\n", Integer.valueOf(this.shapeId), Integer.valueOf(this.flags), Integer.valueOf(this.flags));
      return builder.toString();
   }

   final void setClosed(boolean value) {
      this.flags = FlagMerger.setFlag(this.flags, 16, value);
   }

   final void setVisible(boolean value) {
      this.flags = FlagMerger.setFlag(this.flags, 2, value);
   }

   final void setAbsolute(boolean value) {
      this.flags = FlagMerger.setFlag(this.flags, 1, value);
   }

   /**
    * Inverse of setFlipMode: flags 0xC0 (both bits) give 3, 0x40 gives 1 and 0x80 gives 2.
    */
   final int getFlipMode() {
      return this.isFlipY() && this.isFlipX()?3:(this.isFlipY()?1:(this.isFlipX()?2:0));
   }

   final boolean isBordered() {
      return (this.flags & 2048) != 0;
   }

   ShapeRecord() {
      super(61450, 2);
   }
}
