package app.core;

/**
 * Holds the long read at the last update. getValue returns 0 until updateValue has run.
 */
final class CachedSizeState extends ValueNode {
   private long value;

   @Override
   protected final void read() {
      this.value = this.getReader().readLong();
   }

   public final long getValue() {
      return this.value;
   }

   /** A state holding the packed value, as read from a metafile record. */
   static CachedSizeState of(long value) {
      CachedSizeState state = new CachedSizeState();
      state.value = value;
      return state;
   }
}
