/*
 * Walks length-prefixed records in a DataReader3. reset reads the header at the current position,
 * getPath lazily builds an AbstractLoader for that record, and start seeks past the whole record
 * to the next header. The cached loader is dropped on every reset, so it always belongs to the
 * current record, and updateCount counts how many headers have been read.
 */
package app.core;

final class FrameTimer implements Ticker {
   private DataReader3 stream;
   private long startTime;
   private int type;
   private long duration;
   private AbstractLoader cachedPath;
   private int updateCount;

   public FrameTimer(DataReader3 in) {
      this.stream = in;
   }

   @Override
   public final long getPosition() {
      return this.duration;
   }

   // Reads the record header: start offset, type and unsigned length.
   @Override
   public final void reset() {
      this.startTime = this.stream.getBaseStream().getPosition();
      this.type = this.stream.readInt();
      // Masking reads the length as unsigned, so a stored -1 becomes 4294967295 instead of a
      // negative offset.
      this.duration = this.stream.readInt() & 4294967295L;
      ++this.updateCount;
      this.cachedPath = null;
   }

   @Override
   public final void start() {
      // The length is counted from the header's start, so this lands on the next record however
      // much of the current one was consumed.
      this.stream.getBaseStream().setPosition(this.startTime + this.duration);
   }

   @Override
   public final boolean isActive() {
      // Only record types 0 and 14 count as active.
      return this.type == 0 || this.type == 14;
   }

   @Override
   public final int getState() {
      return 8;
   }

   public final int getType() {
      return this.type;
   }

   /** Same as {@link #getType()}: the type of the current record. */
   public final int getRecordType() {
      return this.type;
   }

   public final AbstractLoader getPath() {
      if (this.cachedPath != null) {
         return this.cachedPath;
      } else {
         return this.cachedPath = AbstractLoader.create(this.type, this.stream, this.startTime);
      }
   }

   public final int getUpdateCount() {
      return this.updateCount;
   }
}
