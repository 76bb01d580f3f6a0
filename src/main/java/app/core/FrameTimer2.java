/*
 * Reads a frame header from the owner's input and records where the frame ends, so the reader can
 * later skip straight there. start must run before waitUntilDeadline or the getters give
 * meaningful values.
 */
package app.core;

final class FrameTimer2 {

   private BitFlags buffer;
   /**
    * Absolute input position just past the frame, set by start.
    */
   private long deadline;
   private int frameLength;
   private int elapsed;
   private int startTime;
   private DataReader3 owner;


   public FrameTimer2(DataReader3 owner) {
      this.buffer = new BitFlags();
      this.owner = owner;
   }

   public final int getStartTime() {
      return this.startTime;
   }

   public final int getElapsed() {
      return this.elapsed;
   }

   public final int getFrameLength() {
      return this.frameLength;
   }

   public final BitFlags getBuffer() {
      return this.buffer;
   }

   public final void waitUntilDeadline() {
      this.owner.getInput().seek(this.deadline);
   }

   public final void start() {
      long position = this.owner.getInput().getPosition();
      this.frameLength = this.owner.readInt();
      this.buffer.readFrom(this.owner);
      this.elapsed = this.owner.readInt();
      this.startTime = this.owner.readInt();
      // The position is taken before the header is read, so elapsed counts from the header's
      // start; position 100 with elapsed 40 gives 140.
      this.deadline = position + (long)this.elapsed;
   }
}
