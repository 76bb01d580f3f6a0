package app.layout;

class BitFlags {
   private long flags;

   // Only the low 32 bits take part in the test.
   boolean intersects(long mask) {
      return (mask & 4294967295L & this.flags & 4294967295L) != 0L;
   }

   /**
    * All 64 bits are stored, though intersects tests only the low 32.
    */
   void addFlags(long mask) {
      this.flags |= mask;
   }
}
